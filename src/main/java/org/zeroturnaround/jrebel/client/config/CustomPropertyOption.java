/*
 * Base for options backed by the configuration's free-form custom properties instead of a stored
 * value. Each read looks the key up again through the configuration, so edits to the custom
 * property list show up at once. Subclasses supply parsing in getValue; change listeners are not
 * supported.
 */
package org.zeroturnaround.jrebel.client.config;

import org.zeroturnaround.common.options.IOption;
import org.zeroturnaround.common.options.IValueChangedListener;

public abstract class CustomPropertyOption<T> implements IOption<T> {
  private final JRebelConfiguration config;
  protected final String key;
  private final T defaultValue;

  public CustomPropertyOption(JRebelConfiguration config, String key, T defaultValue) {
    this.config = config;
    this.key = key;
    this.defaultValue = defaultValue;
  }

  public static IOption<Boolean> boolWithDefault(JRebelConfiguration config, String key, boolean defaultValue) {
    return new CustomPropertyBoolean(config, key, defaultValue);
  }

  public T getDefaultValue() {
    return defaultValue;
  }

  /**
   * Null-safe equality: both null counts as default, as does a present value equal to the default.
   */
  public boolean isDefault() {
    T value = getValue();
    return (value == null && defaultValue == null)
        || (value != null && value.equals(defaultValue));
  }


  /**
   * Linear scan of the configuration's custom properties; null when the key is absent.
   */
  protected String getStringValue() {
    return config.getCustomProperty(key);
  }

  public void addValueChangedListener(IValueChangedListener<T> listener) {
    throw new UnsupportedOperationException();
  }

  public void removeValueChangedListener(IValueChangedListener<T> listener) {
    throw new UnsupportedOperationException();
  }

  public T getValueOrDefault() {
    T value = getValue();
    return value != null ? value : defaultValue;
  }
}
