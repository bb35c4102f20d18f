/*
 * Static factories for command-line argument objects: plain opaque strings, and
 * key-separator-value triples whose value is a string, one path or a path list. The property and
 * option helpers prefix the key with -D and use = as the separator, giving forms such as
 * -Dname=value. Path variants resolve each File to its absolute path so that a formatter can later
 * quote or shorten it.
 */
package org.zeroturnaround.common.args;

import java.io.File;

import org.zeroturnaround.common.options.Option;
import org.zeroturnaround.jrebel.client.config.Property;

public class Arg {
	
	public static ArgOpaque simple(String value) {
		return new ArgOpaque(value);
	}

	public static ArgTriple<String> triple(String key, String sep, String value) {
		return new ArgTriple<String>(key, sep, value);
	}
	
	public static ArgTriple<String> tripleWithPath(String key, String sep, File value) {
		return new ArgTriple<String>(key, sep, new ArgValuePath(value.getAbsolutePath()));
	}

	public static ArgTriple<String[]> tripleWithPaths(String key, String sep, File... value) {
		// Paths keep their input order; ArgValuePaths later joins them with the platform path
		// separator.
		String[] paths = new String[value.length];
		int i = 0;
		for (File path : value) {
			paths[i++] = path.getAbsolutePath();
		}
		return new ArgTriple<String[]>(key, sep, new ArgValuePaths(paths));
	}
	
	public static ArgTriple<String> property(String key, String value) {
		return new ArgTriple<String>("-D" + key, "=", value);
	}
	
	public static ArgTriple<String> propertyWithPath(String key, File value) {
		return new ArgTriple<String>("-D" + key, "=", new ArgValuePath(value.getAbsolutePath()));
	}

	public static ArgTriple<String> property(Property property) {
		return property(property.getKey(), property.getValue());
	}

	public static ArgTriple<String> option(Option<?> option) {
		return new ArgTriple<String>("-D" + option.getName(), "=", new ArgValueString(option.getValueOrDefaultAsString()));
	}
	
	public static ArgTriple<String> optionWithPath(Option<File> option) {
		return new ArgTriple<String>("-D" + option.getName(), "=", new ArgValuePath(option.getValueOrDefaultAsString()));
	}

}
