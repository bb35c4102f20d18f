/*
 * File option loaded from Properties. A missing key yields the default value, and any text that is
 * present, even empty text, becomes new File(text).
 */
package org.zeroturnaround.common.options;

import java.io.File;
import java.util.Properties;

public class FileOption extends Option<File> {

  protected FileOption(String name, File value, File defaultValue) {
    super(name, value, defaultValue);
  }

  @Override
  public void loadFrom(Properties props) {
    String value = props.getProperty(name);
    setValue((value == null) ? getDefaultValue(): new File(value));
  }

}
