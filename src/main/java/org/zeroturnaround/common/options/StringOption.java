/*
 * String option loaded from Properties. A missing key yields the default value, and a value that
 * is present, even an empty one, is kept as it is.
 */
package org.zeroturnaround.common.options;

import java.util.Properties;

public class StringOption extends Option<String> {

  protected StringOption(String name, String value, String defaultValue) {
    super(name, value, defaultValue);
  }

  @Override
  public void loadFrom(Properties props) {
    String value = props.getProperty(name);
    setValue((value == null) ? getDefaultValue(): value);
  }

}
