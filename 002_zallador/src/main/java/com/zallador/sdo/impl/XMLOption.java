package com.zallador.sdo.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * The options of {@link XMLStreamHelperImpl#load}: the prefixes to give the
 * namespaces of properties, and the type of a root element that no global
 * element declares.
 */
public class XMLOption {

	private final Map<String, String> namespacePrefixes = new HashMap<String, String>();

	private String loadRootTypeURI;

	private String loadRootTypeName;

	public static XMLOption getDefaultLoadOptions() {
		return new XMLOption();
	}

	public String getNamespacePrefix(String namespaceURI) {
		return namespacePrefixes.get(namespaceURI);
	}

	public void setNamespacePrefix(String namespaceURI, String prefix) {
		namespacePrefixes.put(namespaceURI, prefix);
	}

	public String getLOAD_ROOTTYPE_URI() {
		return loadRootTypeURI;
	}

	public String getLOAD_ROOTTYPE_NAME() {
		return loadRootTypeName;
	}

	public void setLoadRootType(String uri, String name) {
		this.loadRootTypeURI = uri;
		this.loadRootTypeName = name;
	}
}
