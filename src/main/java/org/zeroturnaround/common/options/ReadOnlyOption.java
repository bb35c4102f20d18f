/*
 * Wraps a value that callers cannot change through setValue, which throws
 * UnsupportedOperationException; only forceSetValue replaces it. The value doubles as the default,
 * so isDefault is always true, and listeners hear of each forced set.
 */
package org.zeroturnaround.common.options;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeroturnaround.common.ListenerList;

public class ReadOnlyOption<T> implements IOption<T> {

  private static final Logger log = LoggerFactory.getLogger(ReadOnlyOption.class);

  private T value;
  private ListenerList<IValueChangedListener<T>> listeners = new ListenerList<IValueChangedListener<T>>();

  public ReadOnlyOption(T value) {
    this.value = value;
  }

  @Override
  public T getValue() {
    return value;
  }

  @Override
  public T getValueOrDefault() {
    return value;
  }

  @Override
  public void setValue(T val) {
    throw new UnsupportedOperationException();
  }

  public void forceSetValue(T val) {
    this.value = val;
    // Listeners are notified on every forceSetValue, even when the new value equals the old one,
    // unlike the change check in Option.setValue.
    notifyListeners();
  }

  @Override
  public boolean isDefault() {
    return true;
  }

  @Override
  public T getDefaultValue() {
    return value;
  }

  @Override
  public void addValueChangedListener(IValueChangedListener<T> listener) {
    listeners.add(listener);
  }

  @Override
  public void removeValueChangedListener(IValueChangedListener<T> listener) {
    listeners.remove(listener);
  }

  public void notifyListeners() {
    for (IValueChangedListener<T> listener : listeners.getListeners()) {
      try{
        listener.valueChanged(this);
      } catch (Exception e){
        log.error(e.getMessage(), e);
      }
    }
  }

}
