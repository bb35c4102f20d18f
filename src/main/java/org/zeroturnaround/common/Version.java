/*
 * Parses version strings into major, minor and micro numbers plus an optional qualifier, and
 * orders them. Numbers compare part by part, then an unqualified release sorts after any qualified
 * version with the same numbers, and two qualifiers compare as strings.
 */
package org.zeroturnaround.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version such as 5.1.4 or 6.0.0-M1.
 */
public class Version implements Comparable<Version> {

	public static final Version EMPTY = new Version(0, 0, 0, null);

	/**
	 * Minor, micro and the separator before the qualifier are all optional: 5.1 gives 5.1.0 with
	 * no qualifier, and 6.0.0-M1 gives the qualifier M1.
	 */
	private static final Pattern VERSION = Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?[-._ ]?(.*)");

	private final int major;
	private final int minor;
	private final int micro;
	private final String qualifier;

	public Version(int major, int minor, int micro, String qualifier) {
		this.major = major;
		this.minor = minor;
		this.micro = micro;
		this.qualifier = qualifier;
	}

	/**
	 * Parses a version as written in a jar's Specification-Version.
	 */
	public Version(String version) {
		Matcher m = VERSION.matcher(version.trim());
		if (!m.matches()) {
			throw new IllegalArgumentException("Not a version: " + version);
		}
		this.major = Integer.parseInt(m.group(1));
		this.minor = m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
		this.micro = m.group(3) != null ? Integer.parseInt(m.group(3)) : 0;
		// Group 4 always matches, possibly empty, so an empty tail means no qualifier.
		this.qualifier = m.group(4).length() > 0 ? m.group(4) : null;
	}

	public int getMajor() {
		return major;
	}

	public int compareTo(Version that) {
		if (major != that.major) {
			return major - that.major;
		}
		if (minor != that.minor) {
			return minor - that.minor;
		}
		if (micro != that.micro) {
			return micro - that.micro;
		}
		if (qualifier == null || that.qualifier == null) {
			// a release comes after its milestones and release candidates
			return (qualifier == null ? 1 : 0) - (that.qualifier == null ? 1 : 0);
		}
		return qualifier.compareTo(that.qualifier);
	}
}
