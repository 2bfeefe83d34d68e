/*
 * Checked exception for deployer failures; its four constructors only pass an optional message and
 * cause on to Exception.
 */
package com.zallador.wsstack.deployer.api.exceptions;

public class DynamicDeployerException extends Exception {

	private static final long serialVersionUID = 1L;

    /**
     * Leaves both message and cause null.
     */
    public DynamicDeployerException() {	
    }
	    
	public DynamicDeployerException(final String message) {
		super(message);
	}
	
	public DynamicDeployerException(final Throwable cause) {
		super(cause);
	}

	public DynamicDeployerException(final String message, final Throwable cause) {
		super (message, cause);
	}
}
