/*
 * Describes a WS-Addressing endpoint reference: an address with its own attributes, plus reference
 * parameters, metadata and extensibility elements, all expressed as Axiom nodes. The raw Map and
 * ArrayList types leave element types unchecked, so callers cast what they read back.
 */
package com.zallador.wsstack.client.api;

import java.util.ArrayList;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMNode;

public interface IWSEndpointReference
{
    /**
     * Reference parameters can be given either as a ready Axiom element or as a qualified name
     * with a text value.
     */
    public abstract void addReferenceParameter(OMElement referenceParameter);
    public abstract void addReferenceParameter(QName name, String value);
    public abstract Map getAllReferenceParameters();
    public abstract String getAddress();
    public abstract void setAddress(String address);
    public abstract ArrayList getAddressAttributes();
    public abstract void setAddressAttributes(ArrayList attributes);
    public abstract ArrayList getMetadataAttributes();
    public abstract void setMetadataAttributes(ArrayList attributes);
    /**
     * These three checks test the address against the addressing anonymous and none forms; the
     * first is named for WS-Addressing anonymity, the second for anonymous addresses in general.
     */
    public abstract boolean isWSAddressingAnonymous();
    public abstract boolean hasAnonymousAddress();
    public abstract boolean hasNoneAddress();
    public abstract void addAttribute(String localName, OMNamespace namespace, String value);
    public abstract ArrayList getAttributes();
    public abstract void addAttribute(OMAttribute attribute);
    public abstract ArrayList getExtensibleElements();
    public abstract void setExtensibleElements(ArrayList elements);
    public abstract void addExtensibleElement(OMElement element);
    public abstract ArrayList getMetaData();
    public abstract void addMetaData(OMNode metaData);
    public abstract void setReferenceParameters(Map referenceParameters);
    /**
     * Redeclaring toString forces no implementation, because every class already inherits one from
     * Object.
     */
    public abstract String toString();
    /**
     * Use isEquivalent to compare references by their addressing content; equals is not redeclared
     * here.
     */
    public abstract boolean isEquivalent(IWSEndpointReference other);
}
