package com.daldavel.module.util;

/**
 * A module's version, written as "major.minor.build", then the status and the revision where
 * there are any: "1.0.4", "1.2.0 beta r3".
 */
public class VersionEx {
	private final int major;
	private final int minor;
	private final int build;
	private final String status;
	private final int revision;

	public VersionEx(int major, int minor, int build, String status, int revision) {
		this.major = major;
		this.minor = minor;
		this.build = build;
		this.status = status;
		this.revision = revision;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder().append(major).append('.').append(minor).append('.').append(build);
		if (status != null) sb.append(' ').append(status);
		if (revision > 0) sb.append(" r").append(revision);
		return sb.toString();
	}
}
