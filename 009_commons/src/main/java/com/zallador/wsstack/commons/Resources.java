package com.zallador.wsstack.commons;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the texts of the message keys listed in {@link NLSConstants}, read from
 * one resource bundle. A text that is no key comes back as it is, with its
 * arguments filled.
 */
public final class Resources {

	/** The base name of the message bundle. */
	public static final String BUNDLE_NAME = "com.zallador.wsstack.commons.messages";

	private Resources() {
	}

	/**
	 * Gives the text of the key for the default locale.
	 */
	public static String getMessage(String key, Object... args) {
		return getMessage(Locale.getDefault(), key, args);
	}

	/**
	 * Gives the text of the key for the given locale.
	 */
	public static String getMessage(Locale locale, String key, Object... args) {
		return format(locale, key, args);
	}

	/**
	 * Gives the root (not localized) text of the key, for logs and exception messages.
	 */
	public static String getUnlocalizedMessage(String key, Object... args) {
		return format(Locale.ROOT, key, args);
	}

	private static String format(Locale locale, String key, Object[] args) {
		if (key == null) {
			return null;
		}
		String text = key;
		try {
			text = ResourceBundle.getBundle(BUNDLE_NAME, locale,
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES)).getString(key);
		} catch (MissingResourceException e) {
			if (args == null || args.length == 0) {
				return key;
			}
		}
		if (args == null) {
			args = new Object[0];
		}
		try {
			return new MessageFormat(text, locale).format(args);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}
}
