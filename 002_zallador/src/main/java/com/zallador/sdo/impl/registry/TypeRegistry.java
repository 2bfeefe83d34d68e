package com.zallador.sdo.impl.registry;

import com.zallador.sdo.impl.AbstractTypeImpl;

import commonj.sdo.Type;
import commonj.sdo.helper.HelperContext;

/**
 * The SDO types that a loader and the helpers share: those of one Tuscany
 * {@link HelperContext}.
 */
public class TypeRegistry {

	private final HelperContext context;

	public TypeRegistry(HelperContext context) {
		this.context = context;
	}

	public HelperContext getHelperContext() {
		return context;
	}

	/** The type of that URI and name, null where none is defined. */
	public Type getType(String uri, String name) {
		Type type = context.getTypeHelper().getType(uri, name);
		return type == null ? null : new AbstractTypeImpl(type);
	}
}
