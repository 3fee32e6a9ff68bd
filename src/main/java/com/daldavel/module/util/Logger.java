package com.daldavel.module.util;

import android.util.Log;

/**
 * A module's log: lines reach android.util.Log only while logging is on, which it is not until
 * setLogged(true).
 */
public class Logger {
	private final String tag;
	private volatile boolean logged = false;

	Logger(String tag) {
		this.tag = tag;
	}

	public void setLogged(boolean enabled) {
		logged = enabled;
	}

	public void i(String tag, String msg) {
		if (logged) Log.i(tag, msg);
	}

	public void d(String msg) {
		if (logged) Log.d(tag, msg);
	}

	public void d(String msg, Throwable tr) {
		if (logged) Log.d(tag, msg, tr);
	}

	public void e(String tag, String msg, Throwable tr) {
		if (logged) Log.e(tag, msg, tr);
	}
}
