package org.zeroturnaround.jrebel.client.config;

import org.zeroturnaround.common.ListenerList;

/**
 * A custom property of the configuration; a change of its value is told to its listeners.
 */
public class Property {

  private final String key;
  private String value;
  private final ListenerList<IPropertyChangedListener> listeners = new ListenerList<IPropertyChangedListener>();

  public Property(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
    for (IPropertyChangedListener listener : listeners.getListeners()) {
      listener.propertyChanged(this);
    }
  }

  public void addPropertyChangedListener(IPropertyChangedListener listener) {
    listeners.add(listener);
  }

}
