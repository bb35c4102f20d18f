/*
 * Literal argument that every formatter outputs unchanged and that matches only by exact equality;
 * fromString returns this same instance for an equal string and null otherwise.
 */
package org.zeroturnaround.common.args;

public class ArgOpaque implements IArgument {
	
	public final String value;

	public ArgOpaque(String value) {
		this.value = value;
	}

	public String asString(ArgFormatter formatter) {
		return value;
	}

	public boolean matches(String argStr) {
		return argStr.equals(value);
	}

	public IArgument fromString(String arg) {
		return value.equals(arg) ? this : null;
	}

	@Override
	public String toString() {
		return "ArgOpaque: " + value;
	}
	
}
