/*
 * Argument split into a key, a separator and a typed value, rendered as key+separator+value
 * through the value's formatter. Matching tests only the key+separator prefix. fromString parses
 * text into a copy with the same key and separator and a new value of the same ArgValue kind.
 * WithValuesMatchingRegex narrows matching to values that fully match a regex and keeps that
 * restriction through withValue.
 */
package org.zeroturnaround.common.args;

import java.util.regex.Pattern;

import org.zeroturnaround.common.args.parser.ArgsParser;

public class ArgTriple<T> implements IArgument {
	
	public final String key;
	public final String separator;
	public final ArgValue<T> value;
	
	public ArgTriple(String key, String separator, ArgValue<T> value) {
		this.key = key;
		this.separator = separator;
		this.value = value;
	}
	
	@SuppressWarnings("unchecked")
	public ArgTriple(String key, String separator, String value) {
		this(key, separator, (ArgValue<T>)new ArgValueString(value));
	}
	
	public String getValue(ArgFormatter formatter) {
		// With no value this returns an empty string, so asString still renders key+separator, for
		// example -Dx=.
		return value != null ? value.asString(formatter) : "";
	}
	
	public boolean matches(String argStr) {
		return argStr.startsWith(key + separator);
	}
	
	@Override
	public String toString() {
		return "ArgTriple: " + asString(ArgFormatter.ID);
	}

	public String asString(ArgFormatter formatter) {
		StringBuilder buf = new StringBuilder();
		buf.append(key);
		String value = getValue(formatter);
		if (value != null) {
			buf.append(separator);
			buf.append(value);
		}
		return buf.toString();
	}
	
	public ArgTriple<T> fromString(String arg) {
		// Only the key prefix is checked here. The split keeps everything after the first
		// separator, so -Dx=a=b yields a=b, and text without the separator yields an empty value.
		if (arg.startsWith(key)) {
			String[] kv = arg.split(Pattern.quote(separator), 2);
			String value = kv.length == 2 ? kv[1] : "";
			return withValue(ArgsParser.unquote(value));
		}
		return null;
	}

	public ArgTriple<T> withValue(String value) {
		// The current value acts as a prototype: its fromString decides the concrete value type of
		// the copy.
		if (this.value == null) {
			throw new IllegalStateException("Don't know the type of the argument triple value");
		}
		ArgValue<T> newValue = this.value.fromString(value);
		return new ArgTriple<T>(key, separator, newValue);
	}
	
	public ArgTriple<T> withValuesMatching(String regex) {
		return new WithValuesMatchingRegex<T>(this, regex);
	}

	public final class WithValuesMatchingRegex<U> extends ArgTriple<U> {

		private final ArgTriple<U> underlying;
		private final String regex;
		
		public WithValuesMatchingRegex(ArgTriple<U> that, String regex) {
			super(that.key, that.separator, that.value);
			this.underlying = that;
			this.regex = regex;
		}
		
		@Override
		public boolean matches(String argStr) {
			if (underlying.matches(argStr)) {
				String[] kv = argStr.split(Pattern.quote(separator), 2);
				if (kv.length == 2) {
					String v = kv[1];
					// The whole value must match the regex, so for -Dx=abc the pattern ab fails
					// and ab.* succeeds.
					return v.matches(regex);
				}
			}
			return false;
		}
		
		@Override
		public String getValue(ArgFormatter formatter) {
			return underlying.getValue(formatter);
		}
		
		@Override
		public ArgTriple<U> withValue(String value) {
			return new WithValuesMatchingRegex<U>(super.withValue(value), regex);
		}
		
	}
}
