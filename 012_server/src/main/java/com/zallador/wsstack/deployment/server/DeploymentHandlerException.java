/*
 * Exception raised by the deployment archive reader; each constructor passes its message key,
 * arguments or cause on to a WSSCommonException constructor.
 */
package com.zallador.wsstack.deployment.server;

import com.zallador.wsstack.commons.WSSCommonException;

public class DeploymentHandlerException extends WSSCommonException {

	public DeploymentHandlerException() {
		super();
	}
	
	public DeploymentHandlerException(String key) {
		super(key, new Object[]{});
	}
	
	public DeploymentHandlerException(String key, Throwable cause) {
		super(key, new Object[]{cause});
	}
	
	public DeploymentHandlerException(String key, Object... args) {
		super(key, args);
	}
	
	public DeploymentHandlerException(java.lang.Throwable cause, java.lang.String key, java.lang.Object... args) {
		super(cause, key, args);
	}
	
	public DeploymentHandlerException(java.lang.Throwable cause) {
		super(cause);
	}

}
