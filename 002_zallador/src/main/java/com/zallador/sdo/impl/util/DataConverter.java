package com.zallador.sdo.impl.util;

import com.zallador.sdo.impl.AbstractTypeImpl;

import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.DataHelper;

/**
 * Turns the text of an XML value into the instance of a property's data type.
 */
public final class DataConverter {

	private DataConverter() {
	}

	public static Object convertStringDataToType(Property property, Type type, Class instanceClass, String value) {
		if (value == null || instanceClass == null || instanceClass == String.class) {
			return value;
		}
		return DataHelper.INSTANCE.convert(AbstractTypeImpl.unwrap(type), value);
	}
}
