package com.zallador.wsstack.jaas.exceptions;

import com.zallador.wsstack.commons.Resources;

import java.util.Locale;

import org.apache.rampart.RampartException;

/**
 * Exception that is throw in case the credentials provided by user are somehow not valid
 * 
 */
public class InvalidCredentialsException extends RampartException {
	private static final long serialVersionUID = 1L;
	
	String key_;

	Object[] args_;

	public InvalidCredentialsException(String annotation, Object... arguments) {
		super("pwcbFailed"); // a key of Rampart's own messages; getMessage gives the project's
		this.key_ = annotation;
		this.args_ = arguments;
	}
	
	public InvalidCredentialsException(String annotation, Throwable cause, Object... arguments) {
		super("pwcbFailed", cause);
		this.key_ = annotation;
		this.args_ = arguments;
	}

	public String getMessage() {
		return Resources.getUnlocalizedMessage(key_, args_);
	}

	public String getLocalizedMessage() {
		return Resources.getMessage(key_, args_);
	}

	public String getLocalizedMessage(Locale locale) {
		return Resources.getMessage(locale, key_, args_);
	}
	
}
