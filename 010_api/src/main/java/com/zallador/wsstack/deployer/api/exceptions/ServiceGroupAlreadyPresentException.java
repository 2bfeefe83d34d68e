package com.zallador.wsstack.deployer.api.exceptions;

/**
 * Thrown when a service group is deployed under a name that a deployed group has.
 */
public class ServiceGroupAlreadyPresentException extends DynamicDeployerException {

	private static final long serialVersionUID = 1L;

	public ServiceGroupAlreadyPresentException(final String message) {
		super(message);
	}
}
