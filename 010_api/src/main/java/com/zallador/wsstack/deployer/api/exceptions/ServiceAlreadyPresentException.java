package com.zallador.wsstack.deployer.api.exceptions;

/**
 * Thrown when a service is deployed under a name that a deployed service has.
 */
public class ServiceAlreadyPresentException extends DynamicDeployerException {

	private static final long serialVersionUID = 1L;

	private String serviceName;

	public ServiceAlreadyPresentException(final String message) {
		super(message);
	}

	public ServiceAlreadyPresentException(final String message, final String serviceName) {
		super(message);
		this.serviceName = serviceName;
	}

	/** The name of the service that is already present, where known. */
	public String getServiceName() {
		return serviceName;
	}
}
