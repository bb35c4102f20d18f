/*
 * Callback that receives the option whose value changed, typed by that option's value type.
 */
package org.zeroturnaround.common.options;

public interface IValueChangedListener<T> {

  void valueChanged(IOption<T> option);

}
