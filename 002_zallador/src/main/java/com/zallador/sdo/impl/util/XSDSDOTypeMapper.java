package com.zallador.sdo.impl.util;

import com.zallador.sdo.impl.registry.TypeRegistry;

import commonj.sdo.Type;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the XML Schema built-in types to the SDO data types (commonj.sdo).
 */
public final class XSDSDOTypeMapper {

	private static final Map<String, String> SDO_NAMES = new HashMap<String, String>();

	static {
		String[] pairs = { "string", "String", "boolean", "Boolean", "int", "Int", "integer", "Integer", "long", "Long",
				"short", "Short", "byte", "Byte", "float", "Float", "double", "Double", "decimal", "Decimal",
				"dateTime", "DateTime", "date", "Date", "time", "Time", "anyURI", "URI", "base64Binary", "Bytes",
				"hexBinary", "Bytes", "QName", "URI", "anySimpleType", "Object", "anyType", "DataObject" };
		for (int i = 0; i < pairs.length; i += 2) {
			SDO_NAMES.put(pairs[i], pairs[i + 1]);
		}
	}

	private XSDSDOTypeMapper() {
	}

	/** The SDO type of an XML Schema type, the type itself where it is no built-in type. */
	public static Type getMappedSDOType(TypeRegistry registry, Type xsdType) {
		if (xsdType == null || !SDO_NAMES.containsKey(xsdType.getName())) {
			return xsdType;
		}
		return registry.getHelperContext().getTypeHelper().getType("commonj.sdo", SDO_NAMES.get(xsdType.getName()));
	}
}
