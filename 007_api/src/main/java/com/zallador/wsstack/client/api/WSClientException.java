package com.zallador.wsstack.client.api;

import com.zallador.wsstack.commons.WSSCommonException;

/**
 * The exception of the client API. Its message is a message key
 * (WSSCLE..., WSSTRE..., WSSDIE...) resolved through the message bundle, or a
 * ready text that stays as it is.
 */
public class WSClientException extends WSSCommonException {

	private static final long serialVersionUID = 1L;

	public WSClientException(String message) {
		super(message);
	}

	public WSClientException(Throwable cause) {
		super(cause);
	}

	public WSClientException(String message, Throwable cause) {
		super(cause, message);
	}

	public WSClientException(String key, Object... args) {
		super(key, args);
	}

	public WSClientException(String key, Throwable cause, Object... args) {
		super(cause, key, args);
	}
}
