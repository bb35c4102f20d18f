/*
 * Holds a named, mutable option value with a fixed default and tells registered listeners when the
 * value actually changes. It also writes itself to, or reads itself from, a Properties object
 * under its name. The static factories build typed subclasses whose current value starts equal to
 * the default. Subclasses supply loadFrom, and saveIn uses the writeDefault flag and isDefault to
 * decide whether the key is written or removed.
 */
package org.zeroturnaround.common.options;

import java.io.File;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeroturnaround.common.ListenerList;

public abstract class Option<T> implements IOption<T> {

  private static final Logger log = LoggerFactory.getLogger(Option.class);

  private T value;
  protected final String name;
  
  private final T defaultValue;

  // This attribute is used to control whether or not to overwrite
  // the value currently in the final properties file with the value's
  // default
  private boolean writeDefault = false;
  
  private ListenerList<IValueChangedListener<T>> listeners = new ListenerList<IValueChangedListener<T>>();

  protected Option(String name, T val, T defaultVal) {
    this.name = name;
    value = val;
    defaultValue = defaultVal;
  }

  public static Option<Boolean> boolWithDefault(String name, Boolean defaultValue) {
    return new BooleanOption (name, defaultValue, defaultValue);
  }

  public static Option<Integer> intWithDefault(String name, Integer defaultValue) {
    return new IntegerOption (name, defaultValue, defaultValue);
  }

  public static Option<String> stringWithDefault(String name, String defaultValue) {
    return new StringOption (name, defaultValue, defaultValue);
  }

  public static Option<File> file(String name) {
    return new FileOption(name, null, null);
  }

  public static Option<File> fileWithDefault(String name, File defaultValue) {
    return new FileOption(name, defaultValue, defaultValue);
  }

  public static Option<File> fileWithDefaultForceSave(final String name, final File defaultValue) {
    return new FileOption(name, defaultValue, defaultValue) {
      @Override
      public void saveIn(Properties props) {
        // Unlike the base saveIn, this always leaves the key in the properties, writing the
        // default's string when the value is default or null.
        if(!isDefault() && getValue() != null) {
          props.put(this.name, getValue().toString());
        }
        else{
          props.put(this.name, getDefaultValue().toString());
        }
      }
    };
  }

  public static <T> ReadOnlyOption<T> readOnly(T value) {
    return new ReadOnlyOption<T>(value);
  }

  @Override
  public boolean isDefault() {
    // Two nulls count as default, and a non-null value is compared with equals, so a null value
    // against a non-null default is not default.
    return (value == null && defaultValue == null) || (value != null && value.equals(defaultValue));
  }

  @Override
  public T getValue() {
    return value;
  }

  @Override
  public T getValueOrDefault() {
    return (value != null) ? value : defaultValue;
  }

  public void setWriteDefault(boolean writeDefault) {
    this.writeDefault = writeDefault;
  }

  public boolean getWriteDefault() {
    return writeDefault;
  }

  public String getValueOrDefaultAsString() {
    T val = getValueOrDefault();
    return (val == null) ? null : val.toString();
  }

  @Override
  public void setValue(T val) {
    T oldValue = value;
    value = val;
    // Listeners fire only on a real change: for example, setting 5 when the value is already 5, or
    // null when it is null, notifies nobody.
    if ((oldValue == null && val != null) || (oldValue != null && !oldValue.equals(val)))
      notifyListeners();
  }

  public String getName() {
    return name;
  }

  public T getDefaultValue() {
    return defaultValue;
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
      // Each listener runs in its own try, so a failing listener is logged and does not stop the
      // rest from being notified.
      try{
        listener.valueChanged(this);
      } catch (Exception e){
        log.error(e.getMessage(), e);
      }
    }
  }

  public void saveIn(Properties props) {
    // The key is removed when the value is null, or when it equals the default and writeDefault is
    // false; with writeDefault true, a default non-null value is written out.
    if((!writeDefault && isDefault()) || value == null)
      props.remove(name);
    else
      props.put(name, value.toString());
  }

  public abstract void loadFrom(Properties props);

}
