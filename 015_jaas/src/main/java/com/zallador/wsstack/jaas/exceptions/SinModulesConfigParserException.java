/*
 * XML stream exception for config parse errors that keeps a message key and arguments instead of
 * fixed text. Its three message methods all resolve them through Resources: by default locale,
 * unlocalized, or for a given locale.
 */
package com.zallador.wsstack.jaas.exceptions;

import com.zallador.wsstack.commons.Resources;

import java.util.Locale;

import javax.xml.stream.XMLStreamException;

/**
 * Thrown if error parsing XML config file.
 * 
 */
public class SinModulesConfigParserException extends XMLStreamException {
	private static final long serialVersionUID = 4133265517230427818L;
	
	private String key_;
	private Object[] args_;

	public SinModulesConfigParserException(String annotation, Throwable nested, Object... arguments) {
		super(nested);
		key_ = annotation;
		args_ = arguments;
	}

	/**
	 * No cause is set here, unlike the other constructor.
	 */
	public SinModulesConfigParserException(String annotation, Object... arguments) {
		key_ = annotation;
		args_ = arguments;
	}
	
	public String getLocalizedMessage() {
		return Resources.getMessage(key_, args_);
	}
	
	public String getMessage() {
		return Resources.getUnlocalizedMessage(key_, args_);
	}
	
	public String getLocalizedMessage(Locale locale) {
		return Resources.getMessage(locale, key_, args_);
	}
}
