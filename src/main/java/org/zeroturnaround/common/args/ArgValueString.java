/*
 * Plain string value rendered through formatValue, so it is quoted only when it contains a space;
 * parsing keeps the text as given.
 */
package org.zeroturnaround.common.args;

class ArgValueString extends ArgValue<String> {
	
	public ArgValueString(String value) {
		super(value);
	}

	@Override
	public String asString(ArgFormatter formatter) {
		return formatter.formatValue(value);
	}

	@Override
	public ArgValue<String> fromString(String value) {
		return new ArgValueString(value);
	}
	
}
