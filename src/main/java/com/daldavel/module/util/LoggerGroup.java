package com.daldavel.module.util;

import java.util.HashMap;

/**
 * One logger a tag: the classes of a module share its logger, so turning the module's logging
 * on turns it on for all of them.
 */
public class LoggerGroup {
	private static final HashMap<String, Logger> loggers = new HashMap<String, Logger>();

	public static synchronized Logger createLogger(String tag) {
		Logger logger = loggers.get(tag);
		if (logger == null) {
			logger = new Logger(tag);
			loggers.put(tag, logger);
		}
		return logger;
	}
}
