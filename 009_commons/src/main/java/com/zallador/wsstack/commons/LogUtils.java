/*
 * Writes log entries whose text is a message key resolved in the root locale, so the logs read the
 * same whatever the default locale is. A key missing from the bundle is logged as it is, or used
 * as the format pattern when arguments are given.
 */
package com.zallador.wsstack.commons;

import org.apache.commons.logging.Log;

/**
 * Logs the unlocalized texts of message keys (see {@link Resources}).
 */
public final class LogUtils {

	private LogUtils() {
	}

	public static void logError(Log log, String key, Object... args) {
		log.error(Resources.getUnlocalizedMessage(key, args));
	}

	public static void logError(Log log, Throwable t, String key, Object... args) {
		log.error(Resources.getUnlocalizedMessage(key, args), t);
	}

	public static void logError(Log log, Throwable t) {
		// Logs the throwable's own message together with its stack trace.
		log.error(t.getMessage(), t);
	}

	public static void logWarn(Log log, String key, Object... args) {
		log.warn(Resources.getUnlocalizedMessage(key, args));
	}

	public static void logWarn(Log log, Throwable t, String key, Object... args) {
		log.warn(Resources.getUnlocalizedMessage(key, args), t);
	}

	public static void logInfo(Log log, String key, Object... args) {
		log.info(Resources.getUnlocalizedMessage(key, args));
	}

	public static void logDebug(Log log, String key, Object... args) {
		log.debug(Resources.getUnlocalizedMessage(key, args));
	}

	public static void logDebug(Log log, Throwable t) {
		log.debug(t.getMessage(), t);
	}

	public static void logTrace(Log log, String key, Object... args) {
		log.trace(Resources.getUnlocalizedMessage(key, args));
	}
}
