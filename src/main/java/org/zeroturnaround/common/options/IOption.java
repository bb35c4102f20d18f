/*
 * A typed setting with a default value, which can be set and whose changes are reported to
 * listeners.
 */
package org.zeroturnaround.common.options;

public interface IOption<T> {

  T getDefaultValue();

  T getValue();

  T getValueOrDefault();

  void setValue(T value);

  boolean isDefault();

  void addValueChangedListener(IValueChangedListener<T> listener);

  void removeValueChangedListener(IValueChangedListener<T> listener);

}
