/*
 * Path-list value, joined and split on the platform path separator, such as ; on Windows. Each
 * element goes through formatPath on output and has its surrounding quotes removed on input.
 */
package org.zeroturnaround.common.args;

import java.io.File;

import org.zeroturnaround.common.args.parser.ArgsParser;

class ArgValuePaths extends ArgValue<String[]> {

	private static final String pathSeparator = File.pathSeparator;
	
	public ArgValuePaths(String[] value) {
		super(value);
	}

	@Override
	public String asString(ArgFormatter formatter) {
		StringBuilder buf = new StringBuilder();
		for (String path : value) {
			// The separator goes only between elements, so an empty array renders as an empty
			// string.
			if (buf.length() > 0) {
				buf.append(pathSeparator);
			}
			buf.append(formatter.formatPath(path));
		}
		return buf.toString();
	}

	@Override
	public ArgValue<String[]> fromString(String value) {
		String[] pathsStr = value.split(pathSeparator);
		String[] paths = new String[pathsStr.length];
		for (int i = 0; i < pathsStr.length; i++) {
			String rawPath = pathsStr[i];
			paths[i] = ArgsParser.unquote(rawPath);
		}
		return new ArgValuePaths(paths);
	}

}
