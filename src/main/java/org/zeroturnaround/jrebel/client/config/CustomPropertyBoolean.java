/*
 * Read-only boolean view of a free-form custom property; setValue always throws.
 */
package org.zeroturnaround.jrebel.client.config;

public class CustomPropertyBoolean extends CustomPropertyOption<Boolean> {

  public CustomPropertyBoolean(JRebelConfiguration config, String key, Boolean defaultValue) {
    super(config, key, defaultValue);
  }

  public Boolean getValue() {
    String stringValue = getStringValue();
    // An absent key gives null so callers fall back to the default; any present text other than
    // exact lowercase "true", such as "TRUE", reads as false.
    return stringValue != null ? "true".equals(stringValue) : null;
  }

  public void setValue(Boolean value) {
    throw new UnsupportedOperationException();
  }

}
