/*
 * Passes each XSD helper call to the XSD helper of one type registry's helper context. Types and
 * properties are first unwrapped from their AbstractTypeImpl and PropertyImpl views, and any other
 * object is passed as it is. A schema that Castor parsed is written back out as XSD text and then
 * defined through the same helper.
 */
package com.zallador.sdo.impl;

import com.zallador.sdo.impl.registry.TypeRegistry;

import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.XSDHelper;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.writer.SchemaWriter;

/**
 * The XSD helper of a type registry: defines SDO types from schemas, also from
 * schemas that Castor parsed.
 */
public class XSDHelperImpl implements XSDHelper {

	private final XSDHelper helper;

	public XSDHelperImpl(TypeRegistry registry) {
		// The helper is fetched once here, so every type this object defines goes into that
		// registry's context.
		this.helper = registry.getHelperContext().getXSDHelper();
	}

	/** Defines the types of a schema that Castor parsed, and gives them. */
	public List getTypes(Schema schema) {
		try {
			// The schema is written out to a string first, because define takes XSD text.
			StringWriter xsd = new StringWriter();
			new SchemaWriter(xsd).write(schema);
			return helper.define(xsd.toString());
		} catch (Exception e) {
			// Any failure, in writing the schema or in defining its types, is thrown as an
			// unchecked IllegalArgumentException that keeps the cause.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public String getLocalName(Type type) {
		// The underlying helper is given the implementation's type behind a view.
		return helper.getLocalName(AbstractTypeImpl.unwrap(type));
	}

	public String getLocalName(Property property) {
		return helper.getLocalName(PropertyImpl.unwrap(property));
	}

	public String getNamespaceURI(Property property) {
		return helper.getNamespaceURI(PropertyImpl.unwrap(property));
	}

	public boolean isAttribute(Property property) {
		return helper.isAttribute(PropertyImpl.unwrap(property));
	}

	public boolean isElement(Property property) {
		return helper.isElement(PropertyImpl.unwrap(property));
	}

	public boolean isMixed(Type type) {
		return helper.isMixed(AbstractTypeImpl.unwrap(type));
	}

	public boolean isXSD(Type type) {
		return helper.isXSD(AbstractTypeImpl.unwrap(type));
	}

	public Property getGlobalProperty(String uri, String propertyName, boolean isElement) {
		// This call takes only strings, so nothing is unwrapped, and the property comes back as
		// the helper gives it, not as a PropertyImpl view.
		return helper.getGlobalProperty(uri, propertyName, isElement);
	}

	public String getAppinfo(Type type, String source) {
		return helper.getAppinfo(AbstractTypeImpl.unwrap(type), source);
	}

	public String getAppinfo(Property property, String source) {
		return helper.getAppinfo(PropertyImpl.unwrap(property), source);
	}

	public List define(String xsd) {
		// The types returned are the helper's own, not AbstractTypeImpl views.
		return helper.define(xsd);
	}

	public List define(Reader xsdReader, String schemaLocation) {
		return helper.define(xsdReader, schemaLocation);
	}

	public List define(InputStream xsdInputStream, String schemaLocation) {
		return helper.define(xsdInputStream, schemaLocation);
	}

	public String generate(List types) {
		return helper.generate(types);
	}

	public String generate(List types, Map namespaceToSchemaLocation) {
		return helper.generate(types, namespaceToSchemaLocation);
	}
}
