package org.zeroturnaround.common.args;

/**
 * One JVM argument, or a pattern of them, that an argument store can find, add or remove.
 */
public interface IArgument {

	/**
	 * The argument as it is written on a command line.
	 */
	String asString(ArgFormatter formatter);

	/**
	 * Whether the given argument from a command line is this one.
	 */
	boolean matches(String argStr);

	/**
	 * This argument with the value read from the given argument from a command line.
	 */
	IArgument fromString(String arg);

}
