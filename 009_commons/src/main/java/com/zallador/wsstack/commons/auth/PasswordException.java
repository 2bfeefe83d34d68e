package com.zallador.wsstack.commons.auth;

import com.zallador.wsstack.commons.WSSCommonException;

/**
 * Thrown when the admin credentials cannot be read, checked or changed.
 */
public class PasswordException extends WSSCommonException {

	private static final long serialVersionUID = 1L;

	public PasswordException(String key, Object... args) {
		super(key, args);
	}

	public PasswordException(Throwable cause, String key, Object... args) {
		super(cause, key, args);
	}
}
