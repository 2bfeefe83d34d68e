/*
 * Wraps WSSCommonException, passing key, arguments and optional cause, with the cause moved first
 * for the parent.
 */
package com.zallador.wsstack.jaas.exceptions;

import com.zallador.wsstack.commons.WSSCommonException;

public class WssJaasException extends WSSCommonException {
	private static final long serialVersionUID = 1L;
	public WssJaasException( String key, Object ... args ) { super(key, args); }
	public WssJaasException( String key, Throwable cause, Object ... args ) { super(cause, key, args); }
}
