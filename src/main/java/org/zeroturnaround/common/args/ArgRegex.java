/*
 * Pattern argument that must match the whole string; it can recognise arguments but cannot be
 * rendered, and fromString wraps a matching string in a new ArgOpaque, returning null otherwise.
 */
package org.zeroturnaround.common.args;

import java.util.regex.Pattern;

public class ArgRegex implements IArgument {

	private final Pattern pattern;
	
	public ArgRegex(String regex) {
		pattern = Pattern.compile(regex);
	}
	
	public String asString(ArgFormatter formatter) {
		throw new UnsupportedOperationException("Turning regex argument to String is not supported.");
	}

	public IArgument fromString(String arg) {
		return matches(arg) ? new ArgOpaque(arg) : null;
	}

	public boolean matches(String argStr) {
		return pattern.matcher(argStr).matches();
	}

}
