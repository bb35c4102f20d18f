/*
 * Boolean option loaded from Properties. A missing key yields the default value. Any text that is
 * present goes through Boolean.valueOf, so "yes" yields false.
 */
package org.zeroturnaround.common.options;

import java.util.Properties;

public class BooleanOption extends Option<Boolean> {

  protected BooleanOption(String name, Boolean value, Boolean defaultValue) {
    super(name, value, defaultValue);
  }

  @Override
  public void loadFrom(Properties props) {
    String value = props.getProperty(name);
    setValue((value == null) ? getDefaultValue(): Boolean.valueOf(value));
  }

}
