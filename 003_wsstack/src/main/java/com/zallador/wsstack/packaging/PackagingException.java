package com.zallador.wsstack.packaging;

/**
 * The unchecked exception of the packaging API.
 */
public class PackagingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PackagingException(String message) {
		super(message);
	}

	public PackagingException(Throwable cause) {
		super(cause);
	}
}
