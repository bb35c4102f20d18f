package org.zeroturnaround.common.options;

/**
 * The negation of a boolean option: setting one sets the other.
 */
public class InvertedBooleanOption extends ComputedOption<Boolean, Boolean> {

  public InvertedBooleanOption(IOption<Boolean> underlying) {
    super(underlying);
  }

  @Override
  public Boolean apply(Boolean value) {
    return (value == null) ? null : !value;
  }

  @Override
  public Boolean unapply(Boolean value) {
    return apply(value);
  }

}
