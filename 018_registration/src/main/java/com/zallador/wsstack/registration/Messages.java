package com.zallador.wsstack.registration;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages {
	private static String bundleName = "com.zallador.wsstack.registration.messages";

	private static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(bundleName);

	/**
	 * get message with key
	 */
	static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * get message formatted with arg
	 */
	static String getString(String key, String arg) {
		Object[] args = { arg };
		return getString(key, args);
	}

	/**
	 * get message formatted with arg1, arg2
	 */
	static String getString(String key, String arg1, String arg2) {
		Object[] args = { arg1, arg2 };
		return getString(key, args);
	}

	/**
	 * get message formatted with arg1, arg2, arg3
	 */
	static String getString(String key, String arg1, String arg2, String arg3) {
		Object[] args = { arg1, arg2, arg3 };
		return getString(key, args);
	}

	/**
	 * get message formatted with arg1, arg2, arg3, arg4
	 */
	static String getString(String key, String arg1, String arg2, String arg3, String arg4) {
		Object[] args = { arg1, arg2, arg3, arg4 };
		return MessageFormat.format(getString(key), args);
	}

	/**
	 * get message formatted with given arguments
	 */
	static String getString(String key, Object[] args) {
		return MessageFormat.format(getString(key), args);
	}

}
