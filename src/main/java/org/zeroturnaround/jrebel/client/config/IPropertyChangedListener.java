/*
 * Callback that Property.setValue calls with the changed property, after the new value is stored.
 */
package org.zeroturnaround.jrebel.client.config;

public interface IPropertyChangedListener {

  void propertyChanged(Property property);

}
