/*
 * Renders argument values and paths for a command line, driven by two flags: Windows short names
 * and quoting.
 */
package org.zeroturnaround.common.args;

import org.zeroturnaround.jrebel.client.util.ShortFilenameUtil;

public class ArgFormatter {
	
	public static final ArgFormatter ID = new ArgFormatter(false, false);
	public static final ArgFormatter QUOTED = new ArgFormatter(false, true);
	public static final ArgFormatter SHORT_FILE_NAMES = new ArgFormatter(true, false);
	
	private boolean useWindowsShortNames;
	private boolean useQuotes;
	
	public ArgFormatter() {
		this(false, true);
	}
	
	public ArgFormatter(boolean useWindowsShortNames, boolean useQuotes) {
		this.useWindowsShortNames = useWindowsShortNames;
		this.useQuotes = useQuotes;
	}
	
	public String formatValue(String value) {
		// Only values that contain a space are quoted, and inner quotes are backslash-escaped, so
		// a "b" c becomes "a \"b\" c".
		if (useQuotes && value.contains(" ")) {
			value = "\"" + value.replace("\"", "\\\"") + "\"";
		}
		return value;
	}
	
	public String formatPath(String path) {
		// Short-name mode takes precedence and adds no quotes. When quoting is on, every path is
		// quoted, even one without spaces, unlike formatValue.
		if (useWindowsShortNames) {
			path = ShortFilenameUtil.ifWindowsReplaceSpacesWithShortNames(path);
		}
		else if (useQuotes) {
			while (path != null && path.endsWith("\\")) {
				// trailing backslashes would escape the closing quote
				path = path.substring(0, path.length() - 1);
			}
			path = "\"" + path + "\"";
		}
		return path;
	}
}
