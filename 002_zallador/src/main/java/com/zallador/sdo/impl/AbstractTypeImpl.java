package com.zallador.sdo.impl;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.List;

/**
 * A view of an SDO type of the implementation that also finds properties by
 * name and namespace.
 */
public class AbstractTypeImpl implements Type {

	private final Type type;

	public AbstractTypeImpl(Type type) {
		this.type = type;
	}

	/** The implementation's type behind a view. */
	public static Type unwrap(Type type) {
		return type instanceof AbstractTypeImpl ? ((AbstractTypeImpl) type).type : type;
	}

	/** The property of that name; global element properties of a document root carry the namespace of their type's URI. */
	public Property getProperty(String name, String uri) {
		Property property = type.getProperty(name);
		return property == null ? null : new PropertyImpl(property);
	}

	public String getName() {
		return type.getName();
	}

	public String getURI() {
		return type.getURI();
	}

	public Class getInstanceClass() {
		return type.getInstanceClass();
	}

	public boolean isInstance(Object object) {
		return type.isInstance(object);
	}

	public List getProperties() {
		return type.getProperties();
	}

	public Property getProperty(String name) {
		return type.getProperty(name);
	}

	public boolean isDataType() {
		return type.isDataType();
	}

	public boolean isOpen() {
		return type.isOpen();
	}

	public boolean isSequenced() {
		return type.isSequenced();
	}

	public boolean isAbstract() {
		return type.isAbstract();
	}

	public List getBaseTypes() {
		return type.getBaseTypes();
	}

	public List getDeclaredProperties() {
		return type.getDeclaredProperties();
	}

	public List getAliasNames() {
		return type.getAliasNames();
	}

	public List getInstanceProperties() {
		return type.getInstanceProperties();
	}

	public Object get(Property property) {
		return type.get(property);
	}
}
