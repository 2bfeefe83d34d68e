package com.zallador.sdo.impl;

import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.XSDHelper;

import java.util.List;

/**
 * A view of an SDO property of the implementation with what the loader keeps
 * of its XML form: its namespace and prefix, and whether it is an attribute.
 */
public class PropertyImpl implements Property {

	private final Property property;

	private String targetNamespacePrefix;

	private Boolean attribute;

	public PropertyImpl(Property property) {
		this.property = property;
	}

	/** The implementation's property behind a view. */
	public static Property unwrap(Property property) {
		return property instanceof PropertyImpl ? ((PropertyImpl) property).property : property;
	}

	public String getPropertyTargetNamespace() {
		return XSDHelper.INSTANCE.getNamespaceURI(property);
	}

	public String getPropertyTargetNamespacePrefix() {
		return targetNamespacePrefix;
	}

	public void setPropertyTargetNamespacePrefix(String prefix) {
		this.targetNamespacePrefix = prefix;
	}

	public boolean isAttribute() {
		return attribute != null ? attribute.booleanValue() : XSDHelper.INSTANCE.isAttribute(property);
	}

	public void setIsAttribute(boolean attribute) {
		this.attribute = Boolean.valueOf(attribute);
	}

	/** The type the property was declared with (the SDO type the XSD type maps to). */
	public Type getOriginalType() {
		return property.getType();
	}

	public String getName() {
		return property.getName();
	}

	public Type getType() {
		return property.getType();
	}

	public boolean isMany() {
		return property.isMany();
	}

	public boolean isContainment() {
		return property.isContainment();
	}

	public Type getContainingType() {
		return property.getContainingType();
	}

	public Object getDefault() {
		return property.getDefault();
	}

	public boolean isReadOnly() {
		return property.isReadOnly();
	}

	public Property getOpposite() {
		return property.getOpposite();
	}

	public List getAliasNames() {
		return property.getAliasNames();
	}

	public boolean isNullable() {
		return property.isNullable();
	}

	public boolean isOpenContent() {
		return property.isOpenContent();
	}

	public List getInstanceProperties() {
		return property.getInstanceProperties();
	}

	public Object get(Property instanceProperty) {
		return property.get(instanceProperty);
	}
}
