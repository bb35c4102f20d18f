/*
 * Single path value rendered through formatPath, so quoting or short names apply; parsing keeps
 * the text as given.
 */
package org.zeroturnaround.common.args;

class ArgValuePath extends ArgValue<String> {
	
	public ArgValuePath(String value) {
		super(value);
	}

	@Override
	public String asString(ArgFormatter formatter) {
		return formatter.formatPath(value);
	}

	@Override
	public ArgValue<String> fromString(String value) {
		return new ArgValuePath(value);
	}
	
}
