/*
 * Presents an option of one type as a view over an option of another type. Reads pass the
 * underlying value through apply, writes pass through unapply, and default status comes from the
 * underlying option. The constructor registers the view as a listener on the underlying option, so
 * each change there is relayed to this view's own listeners.
 */
package org.zeroturnaround.common.options;

import org.zeroturnaround.common.ListenerList;

public abstract class ComputedOption<A, B> implements IOption<A>, IValueChangedListener<B> {

  private IOption<B> underlying;
  private ListenerList<IValueChangedListener<A>> listeners = new ListenerList<IValueChangedListener<A>>();
  
  public ComputedOption(IOption<B> underlying) {
    this.underlying = underlying;
    underlying.addValueChangedListener(this);
  }
  
  public abstract A apply(B value);
  
  public abstract B unapply(A value);

  @Override
  public A getDefaultValue() {
    return apply(underlying.getDefaultValue());
  }

  @Override
  public A getValue() {
    return apply(underlying.getValue());
  }

  @Override
  public A getValueOrDefault() {
    A value = getValue();
    return (value != null) ? value: getDefaultValue();
  }

  @Override
  public void setValue(A value) {
    underlying.setValue(unapply(value));
  }

  @Override
  public boolean isDefault() {
    return underlying.isDefault();
  }

  @Override
  public void addValueChangedListener(IValueChangedListener<A> listener) {
    listeners.add(listener);
  }

  @Override
  public void removeValueChangedListener(IValueChangedListener<A> listener) {
    listeners.remove(listener);
  }

  public void valueChanged(IOption<B> option) {
    // Listeners receive this view rather than the underlying option, so they read values already
    // converted by apply.
    for (IValueChangedListener<A> listener : listeners.getListeners()) {
      listener.valueChanged(this);
    }
  }
}
