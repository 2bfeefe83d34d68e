package com.zallador.sdo.impl;

import com.zallador.sdo.impl.registry.TypeRegistry;

import commonj.sdo.impl.HelperProvider;

/**
 * The default type registry: the types of SDO's default helper context (those
 * that {@link commonj.sdo.helper.XMLHelper#INSTANCE} and the other helper
 * singletons know).
 */
public final class TypeRegistryHelper {

	private static final TypeRegistry DEFAULT = new TypeRegistry(HelperProvider.getDefaultContext());

	private TypeRegistryHelper() {
	}

	public static TypeRegistry getDefaultTypeRegistry() {
		return DEFAULT;
	}
}
