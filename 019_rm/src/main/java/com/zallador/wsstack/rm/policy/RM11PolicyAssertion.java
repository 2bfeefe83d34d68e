/*
 * Extends the Sandesha policy bean with flags for RM 1.1 nested assertions and writes them out as
 * a wsrmp:RMAssertion element through a StAX writer. Setters record which nested assertions are
 * present; serialize reads those flags and emits a wsp:Policy child holding only the flagged
 * elements. InOrder comes from the inherited isInOrder and is written only inside
 * DeliveryAssurance.
 */
package com.zallador.wsstack.rm.policy;

import com.zallador.wsstack.rm.RMConstants;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.neethi.Constants;
import org.apache.sandesha2.policy.SandeshaPolicyBean;

/**
 * RM 1.1 assertion object.
 */
public class RM11PolicyAssertion extends SandeshaPolicyBean {

    private boolean optional = false;

    private boolean sequenceSTRSet = false;
    private boolean sequenceTransportSecuritySet = false;

    /**
     * The type is consulted only when this flag is true, so setting a type without setting this
     * flag writes nothing.
     */
    private boolean deliveryAssuranceSet = false;
    private DeliveryAssuranceType deliveryAssuranceType = null;

    public boolean isDeliveryAssuranceSet() {
        return deliveryAssuranceSet;
    }

    public void setDeliveryAssuranceSet(boolean deliveryAssuranceSet) {
        this.deliveryAssuranceSet = deliveryAssuranceSet;
    }

    public DeliveryAssuranceType getDeliveryAssuranceType() {
        return deliveryAssuranceType;
    }

    public void setDeliveryAssuranceType(DeliveryAssuranceType deliveryAssuranceType) {
        this.deliveryAssuranceType = deliveryAssuranceType;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public boolean isSequenceSTRSet() {
        return sequenceSTRSet;
    }

    public void setSequenceSTRSet(boolean sequenceSTRSet) {
        this.sequenceSTRSet = sequenceSTRSet;
    }

    public boolean isSequenceTransportSecuritySet() {
        return sequenceTransportSecuritySet;
    }

    public void setSequenceTransportSecuritySet(boolean sequenceTransportSecuritySet) {
        this.sequenceTransportSecuritySet = sequenceTransportSecuritySet;
    }

    /**
     * Example: optional, deliveryAssuranceSet, EXACTLY_ONCE and inOrder all true give RMAssertion
     * with Optional="true", containing Policy, then DeliveryAssurance, then Policy holding
     * ExactlyOnce and InOrder.
     */
    public void serialize(XMLStreamWriter writer) throws XMLStreamException {

        // Start the RMAssertion element
        String localName = RMConstants.RMPolicy_V11.Q_ELEM_RMASSERTION.getLocalPart();
        String namespaceURI = RMConstants.RMPolicy_V11.Q_ELEM_RMASSERTION.getNamespaceURI();

        // Reuses a prefix the writer already has bound to the RM namespace; only when none exists
        // is the default wsrmp bound, so nested elements below use the same prefix.
        String prefix = writer.getPrefix(namespaceURI);

        if (prefix == null) {
            prefix = RMConstants.RMPolicy_V11.Q_ELEM_RMASSERTION.getPrefix();
            writer.setPrefix(prefix, namespaceURI);
        }

        writer.writeStartElement(prefix, localName, namespaceURI);
        // The namespace is declared on RMAssertion whether or not the prefix was reused.
        writer.writeNamespace(prefix, namespaceURI);

        // Write out WS-Policy namespace too
        String policyNamespaceURI = Constants.Q_ELEM_POLICY.getNamespaceURI();
        // If the policy namespace is already in scope no declaration is written here; otherwise
        // the default wsp prefix is declared on RMAssertion.
        String wspPrefix = writer.getPrefix(policyNamespaceURI);

        if (wspPrefix == null) {
            wspPrefix = Constants.Q_ELEM_POLICY.getPrefix();
            writer.writeNamespace(wspPrefix, policyNamespaceURI);
        }

        // Write out Optional="true" attribute if appropriate
        if (isOptional()) {
            // Attributes must be written straight after their start element, so this has to come
            // before the Policy child is opened.
            writer.writeAttribute("http://schemas.xmlsoap.org/ws/2004/09/policy", "Optional",
                    Boolean.toString(isOptional()));
        }

        // Start the Policy element
        String policyLocalName = Constants.Q_ELEM_POLICY.getLocalPart();

        // Opened even when no flag is set, which yields an empty Policy inside RMAssertion.
        writer.writeStartElement(wspPrefix, policyLocalName, policyNamespaceURI);

        // Write the SequenceSTR element
        if (isSequenceSTRSet()) {
            writer.writeStartElement(
                    prefix,
                    RMConstants.RMPolicy_V11.Q_ELEM_SEQUENCE_STR_ASSERTION.getLocalPart(),
                    namespaceURI);
            writer.writeEndElement();
        }

        // Write SequenceTransportSecurity element
        if (isSequenceTransportSecuritySet()) {
            writer.writeStartElement(
                    prefix,
                    RMConstants.RMPolicy_V11.Q_ELEM_SEQUENCE_TRANSPORT_SECURITY_ASSERTION.getLocalPart(),
                    namespaceURI);
            writer.writeEndElement();
        }


        //Write DeliveryAssurance element
        if (isDeliveryAssuranceSet()) {

            // DeliveryAssurance carries its own nested Policy, closed by the two end calls further
            // down.
            writer.writeStartElement(
                    prefix,
                    RMConstants.RMPolicy_V11.Q_ELEM_DELIVERY_ASSURANCE_ASSERTION.getLocalPart(),
                    namespaceURI);

            // Start Policy element

            writer.writeStartElement(
                    wspPrefix,
                    policyLocalName,
                    policyNamespaceURI);

            //Add the delivery assurance
            if (getDeliveryAssuranceType() == DeliveryAssuranceType.EXACTLY_ONCE) {
            // Only EXACTLY_ONCE writes a child here; AT_LEAST_ONCE, AT_MOST_ONCE or a null type
            // leave this Policy without a delivery element, and == avoids any failure on null.
            writer.writeStartElement(
                    prefix,
                    RMConstants.RMPolicy_V11.Q_ELEM_EXACTLY_ONCE_ASSERTION.getLocalPart(),
                    namespaceURI);
            writer.writeEndElement();
            }

            // Checked only inside the DeliveryAssurance branch, so an in-order bean with
            // deliveryAssuranceSet false writes no InOrder element.
            if (isInOrder()) {
                writer.writeStartElement(
                        prefix,
                        RMConstants.RMPolicy_V11.Q_ELEM_IN_ORDER_ASSERTION.getLocalPart(),
                        namespaceURI);
                writer.writeEndElement();
            }

            writer.writeEndElement(); //Policy
            writer.writeEndElement(); //DeliveryAssurance
        }

        // These two calls close the outer Policy and RMAssertion in reverse order of opening; each
        // flagged block above closes its own elements first.
        writer.writeEndElement(); //Policy
        writer.writeEndElement(); //RMAssertion
    }
}
