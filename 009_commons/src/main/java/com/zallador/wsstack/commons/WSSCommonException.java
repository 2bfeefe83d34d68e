/*
 * Carries a message key and its arguments, and resolves them into text through Resources only when
 * a message is asked for.
 */
package com.zallador.wsstack.commons;

import java.util.Locale;

/**
 * The checked exception of WS-Stack whose message is given by a message key
 * and its arguments (see {@link Resources}).
 */
public class WSSCommonException extends Exception {

	private static final long serialVersionUID = 1L;

	private String key_;
	private Object[] args_;

	public WSSCommonException() {
		super();
	}

	public WSSCommonException(String key, Object... args) {
		super(key);
		key_ = key;
		args_ = args;
	}

	public WSSCommonException(Throwable cause, String key, Object... args) {
		super(key, cause);
		key_ = key;
		args_ = args;
	}

	public WSSCommonException(Throwable cause) {
		super(cause);
	}

	public String getMessage() {
		// Exceptions built from a cause alone, or with no arguments, have no key and keep
		// Exception's own message.
		return key_ == null ? super.getMessage() : Resources.getUnlocalizedMessage(key_, args_);
	}

	public String getLocalizedMessage() {
		return key_ == null ? super.getLocalizedMessage() : Resources.getMessage(key_, args_);
	}

	public String getLocalizedMessage(Locale locale) {
		// Without a key, the locale argument is ignored.
		return key_ == null ? super.getLocalizedMessage() : Resources.getMessage(locale, key_, args_);
	}
}
