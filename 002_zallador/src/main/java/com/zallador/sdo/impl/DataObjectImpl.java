package com.zallador.sdo.impl;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.XSDHelper;

import java.util.Iterator;
import java.util.List;

import org.apache.tuscany.sdo.impl.DynamicDataObjectImpl;
import org.eclipse.emf.ecore.EClass;

/**
 * A data object of Tuscany's dynamic kind that the loader builds: it finds its
 * properties by name and namespace, hands out {@link PropertyImpl} views, and
 * keeps the containment property and prefix of a root object.
 */
public class DataObjectImpl extends DynamicDataObjectImpl {

	private static final long serialVersionUID = 1L;

	private Property containmentProperty;

	private String prefix;

	public DataObjectImpl(Type type) {
		super((EClass) AbstractTypeImpl.unwrap(type));
	}

	@Override
	public Property getInstanceProperty(String name) {
		Property property = super.getInstanceProperty(name);
		return property == null ? null : new PropertyImpl(property);
	}

	/** The property of that name whose namespace is the given URI. */
	public Property getInstanceProperty(String name, String uri) {
		for (Iterator<?> it = getInstanceProperties().iterator(); it.hasNext();) {
			Property property = (Property) it.next();
			String namespace = XSDHelper.INSTANCE.getNamespaceURI(property);
			if (name.equals(XSDHelper.INSTANCE.getLocalName(property)) && (uri == null || uri.equals(namespace) || namespace == null)) {
				return new PropertyImpl(property);
			}
		}
		return null;
	}

	/** The property of that name of the object's type (such as the "value" of simple content). */
	public Property getProperty(String name, String uri) {
		Property property = getType().getProperty(name);
		return property == null ? null : new PropertyImpl(property);
	}

	@Override
	public Object get(Property property) {
		return super.get(PropertyImpl.unwrap(property));
	}

	@Override
	public List getList(Property property) {
		return super.getList(PropertyImpl.unwrap(property));
	}

	@Override
	public void set(Property property, Object value) {
		super.set(PropertyImpl.unwrap(property), value);
	}

	@Override
	public DataObject createDataObject(Property property) {
		Property plain = PropertyImpl.unwrap(property);
		DataObjectImpl child = new DataObjectImpl(plain.getType());
		if (plain.isMany()) {
			super.getList(plain).add(child);
		} else {
			super.set(plain, child);
		}
		return child;
	}

	@Override
	public Property getContainmentProperty() {
		return containmentProperty != null ? containmentProperty : super.getContainmentProperty();
	}

	public void setContainmentProperty(Property containmentProperty) {
		this.containmentProperty = containmentProperty;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
