/*
 * Non-null typed argument value that renders through a formatter and parses text into a new value
 * of its own kind.
 */
package org.zeroturnaround.common.args;

public abstract class ArgValue<T> {
	public final T value;
	public ArgValue(T value) {
		if (value == null)
			throw new IllegalArgumentException("Argument value can not be null");
		this.value = value;
	}
	public abstract String asString(ArgFormatter formatter);
	public abstract ArgValue<T> fromString(String value);
}
