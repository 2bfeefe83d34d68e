package com.zallador.wsstack.packaging;

/**
 * A name and value, such as a parameter of the manifest of a service archive.
 */
public class ServiceParameter {

	private final String name;
	private final String value;

	public ServiceParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
