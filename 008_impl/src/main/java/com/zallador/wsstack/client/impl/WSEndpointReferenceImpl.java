/*
 * Adapts the Axis2 EndpointReference to the client-facing IWSEndpointReference interface by
 * holding one EndpointReference and forwarding each call to it. Reads and writes act on that
 * single wrapped object, so changes made through this wrapper and through
 * getInternalEndpointReference show up in both places. isEquivalent unwraps its argument so that
 * two wrapped Axis2 references are compared directly.
 */
package com.zallador.wsstack.client.impl;

import com.zallador.wsstack.client.api.IWSEndpointReference;

import java.util.ArrayList;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMNode;
import org.apache.axis2.addressing.EndpointReference;

public class WSEndpointReferenceImpl implements IWSEndpointReference {

	/**
	 * Assigned only by the constructors and never replaced afterwards. It can be null only when
	 * the protected constructor is handed null, in which case every forwarding method would throw.
	 */
	private EndpointReference endpointReference = null;
	
	public WSEndpointReferenceImpl(){
		endpointReference = new EndpointReference();
	}
	
	/**
	 * Passes the address straight to EndpointReference with no checking of its own.
	 */
	public WSEndpointReferenceImpl(String address){
		endpointReference = new EndpointReference(address);		
	}

	/**
	 * Wraps an existing Axis2 reference without copying it, so the caller and this wrapper share
	 * one object.
	 */
	protected WSEndpointReferenceImpl(EndpointReference epr){
		endpointReference = epr;
	}
	
	public void addReferenceParameter(OMElement omElement) {
		endpointReference.addReferenceParameter(omElement);
	}
	public void addReferenceParameter(QName qname, String value) {
		endpointReference.addReferenceParameter(qname, value);	
	}
	/**
	 * Returns whatever map the wrapped reference returns, and the wrapper adds no copy of its own.
	 */
	public Map getAllReferenceParameters() {
		return endpointReference.getAllReferenceParameters();
	}

	public String getAddress() {
		return endpointReference.getAddress();
	}
	public void setAddress(String address) {
		endpointReference.setAddress(address);
	}
	
	public ArrayList getAddressAttributes() {
		return endpointReference.getAddressAttributes();
	}
	public void setAddressAttributes(ArrayList al) {
		endpointReference.setAddressAttributes(al);
	}
	
	public ArrayList getMetadataAttributes() {
		return endpointReference.getMetadataAttributes();
	}
	public void setMetadataAttributes(ArrayList al) {
		endpointReference.setMetadataAttributes(al);
	}
	
	public boolean isWSAddressingAnonymous() {
		return endpointReference.isWSAddressingAnonymous();
	}

	public boolean hasAnonymousAddress() {
		return endpointReference.hasAnonymousAddress();
	}
	public boolean hasNoneAddress() {
		return endpointReference.hasNoneAddress();
	}
	
	public void addAttribute(String localName, OMNamespace ns, String value) {
		endpointReference.addAttribute(localName, ns, value);
	}
	public ArrayList getAttributes() {
		return endpointReference.getAttributes();
	}
	
	public void addAttribute(OMAttribute omAttribute) {
		endpointReference.addAttribute(omAttribute);
	}
	
	public ArrayList getExtensibleElements() {
		return endpointReference.getExtensibleElements();
	}
	public void setExtensibleElements(ArrayList extensibleElements) {
		endpointReference.setExtensibleElements(extensibleElements);
	}
	
	public void addExtensibleElement(OMElement extensibleElement) {
		endpointReference.addExtensibleElement(extensibleElement);
	}
	
	public ArrayList getMetaData() {
		return endpointReference.getMetaData();
	}
	public void addMetaData(OMNode metaData) {
		endpointReference.addMetaData(metaData);
	}
	
	public void setReferenceParameters(Map referenceParameters) {
		endpointReference.setReferenceParameters(referenceParameters);
	}
	
	/**
	 * Precondition: epr must be a WSEndpointReferenceImpl, because the cast throws
	 * ClassCastException for any other implementation and the field access throws
	 * NullPointerException for null. The comparison itself is delegated to
	 * EndpointReference.isEquivalent on the two wrapped objects.
	 */
	public boolean isEquivalent(IWSEndpointReference epr) {
		return endpointReference.isEquivalent(((WSEndpointReferenceImpl)epr).endpointReference);
	}
	
	/**
	 * Exposes the wrapped Axis2 object to this package and to subclasses so they can hand it to
	 * Axis2 directly. Edits made to it are visible through every method of this wrapper.
	 */
	protected EndpointReference getInternalEndpointReference(){
		return endpointReference;
	}
	
}
