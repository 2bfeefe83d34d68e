package com.zallador.wsstack.json;

public class TypeConverterConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 *            message
	 */
	public TypeConverterConfigurationException(final String message) {
		super(message);
	}

	/**
	 * @param cause
	 *            exception cause
	 */
	public TypeConverterConfigurationException(final Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 *            message
	 * @param cause
	 *            exception cause
	 */
	public TypeConverterConfigurationException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
