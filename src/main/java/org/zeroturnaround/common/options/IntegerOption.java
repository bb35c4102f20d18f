/*
 * Loads an integer option from properties, using the default when the key is missing.
 */
package org.zeroturnaround.common.options;

import java.util.Properties;

public class IntegerOption extends Option<Integer> {

  protected IntegerOption(String name, Integer value, Integer defaultValue) {
    super(name, value, defaultValue);
  }

  @Override
  public void loadFrom(Properties props) {
    String value = props.getProperty(name);
    // A value that is present but not numeric makes Integer.valueOf throw NumberFormatException.
    setValue((value == null) ? getDefaultValue(): Integer.valueOf(value));
  }

}
