package com.zallador.wsstack.packaging;

/**
 * An operation of a service in a services descriptor.
 */
public class ServiceOperation {

	private final String name;

	public ServiceOperation(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
