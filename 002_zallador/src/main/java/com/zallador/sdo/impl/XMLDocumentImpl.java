/*
 * Holds what is known of a loaded document: the root element's namespace and local name, fixed at
 * construction, and the root data object, set afterwards. It also holds the output settings, which
 * start as UTF-8, with an XML declaration, and version 1.0.
 */
package com.zallador.sdo.impl;

import commonj.sdo.DataObject;
import commonj.sdo.helper.XMLDocument;

/**
 * A loaded XML document: its root data object and root element.
 */
public class XMLDocumentImpl implements XMLDocument {

	private final String rootElementURI;
	private final String rootElementName;
	private DataObject rootObject;
	private String encoding = "UTF-8";
	private boolean xmlDeclaration = true;
	private String xmlVersion = "1.0";
	/**
	 * Both schema locations stay null until set.
	 */
	private String schemaLocation;
	private String noNamespaceSchemaLocation;

	/** @param rootName the root element's name, a prefix before it is dropped */
	public XMLDocumentImpl(String rootURI, String rootName) {
		this.rootElementURI = rootURI;
		// Keeps what follows the first colon, so "ns:order" becomes "order". A name without a
		// colon is kept whole, because indexOf gives -1 and substring(0) is the whole string; a
		// null name stays null.
		this.rootElementName = rootName == null ? null : rootName.substring(rootName.indexOf(':') + 1);
	}

	public void setRootObject(DataObject rootObject) {
		this.rootObject = rootObject;
	}

	public DataObject getRootObject() {
		return rootObject;
	}

	public String getRootElementURI() {
		return rootElementURI;
	}

	public String getRootElementName() {
		return rootElementName;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public boolean isXMLDeclaration() {
		return xmlDeclaration;
	}

	public void setXMLDeclaration(boolean xmlDeclaration) {
		this.xmlDeclaration = xmlDeclaration;
	}

	public String getXMLVersion() {
		return xmlVersion;
	}

	public void setXMLVersion(String xmlVersion) {
		this.xmlVersion = xmlVersion;
	}

	public String getSchemaLocation() {
		return schemaLocation;
	}

	public void setSchemaLocation(String schemaLocation) {
		this.schemaLocation = schemaLocation;
	}

	public String getNoNamespaceSchemaLocation() {
		return noNamespaceSchemaLocation;
	}

	public void setNoNamespaceSchemaLocation(String noNamespaceSchemaLocation) {
		this.noNamespaceSchemaLocation = noNamespaceSchemaLocation;
	}
}
