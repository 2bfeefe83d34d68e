/*
 * Writes an RM 1.0 policy assertion to an XML stream as an RMAssertion element, flagged with the
 * WS-Policy Optional attribute when requested. The element holds children for the inactivity
 * timeout, the base retransmission interval, an empty exponential-backoff marker and the
 * acknowledgement interval, with values read from the inherited policy bean.
 */
package com.zallador.wsstack.rm.policy;

import com.zallador.wsstack.rm.RMConstants;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.neethi.Constants;
import org.apache.sandesha2.SandeshaException;
import org.apache.sandesha2.policy.SandeshaPolicyBean;

/**
 * RM 1.0 assertion object.
 */
public class RMPolicyAssertion extends SandeshaPolicyBean {

	/**
	 * Defaults to false, so no Optional attribute is written unless a caller sets it.
	 */
	private boolean optional = false;

	public boolean isOptional() {
		return optional;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	public void serialize(XMLStreamWriter writer) throws XMLStreamException {

		try {
			// Start the RMAssertion element
			String localName = RMConstants.RMPolicy_V10.Q_ELEM_RMASSERTION.getLocalPart();
			String namespaceURI = RMConstants.RMPolicy_V10.Q_ELEM_RMASSERTION.getNamespaceURI();

			// Reuses a prefix already bound for the RM namespace, otherwise binds the constant's
			// prefix so the child elements below share it.
			String prefix = writer.getPrefix(namespaceURI);
			if (prefix == null) {
				prefix = RMConstants.RMPolicy_V10.Q_ELEM_RMASSERTION.getPrefix();
				writer.setPrefix(prefix, namespaceURI);
			}

			writer.writeStartElement(prefix, localName, namespaceURI);
			writer.writeNamespace(prefix, namespaceURI);

			// Write out WS-Policy namespace too
			Constants.Q_ELEM_POLICY.getLocalPart();
			String namespaceURI2 = Constants.Q_ELEM_POLICY.getNamespaceURI();
			String prefix2 = writer.getPrefix(namespaceURI2);
			// The WS-Policy namespace is declared only when unbound, so the Optional attribute's
			// prefix resolves.
			if (prefix2 == null) {
				prefix2 = Constants.Q_ELEM_POLICY.getPrefix();
				writer.writeNamespace(prefix2, namespaceURI2);
			}

			if (isOptional()) {
				writer.writeAttribute(prefix2, namespaceURI2, Constants.ATTR_OPTIONAL, "true");
			}

			// Write the value of the assertion
			writer.writeStartElement(prefix, RMConstants.RMPolicy_V10.Q_ELEM_INACTIVITY_TIMEOUT.getLocalPart(), namespaceURI);
			writer.writeAttribute(RMConstants.RMPolicy_V10.Q_ATTR_MILLISECONDS.getLocalPart(), Long.toString(getInactivityTimeoutInterval()));
			writer.writeEndElement();

			writer.writeStartElement(prefix, RMConstants.RMPolicy_V10.Q_ELEM_BASE_RETRANS_INTERVAL.getLocalPart(), namespaceURI);
			writer.writeAttribute(RMConstants.RMPolicy_V10.Q_ATTR_MILLISECONDS.getLocalPart(), Long.toString(getRetransmissionInterval()));
			writer.writeEndElement();

			// This child carries no value; its presence alone turns exponential backoff on.
			if (isExponentialBackoff()) {
				writer.writeStartElement(prefix, RMConstants.RMPolicy_V10.Q_ELEM_EXP_BACKOFF.getLocalPart(), namespaceURI);
				writer.writeEndElement();
			}

			writer.writeStartElement(prefix, RMConstants.RMPolicy_V10.Q_ELEM_ACK_INTERVAL.getLocalPart(), namespaceURI);
			writer.writeAttribute(RMConstants.RMPolicy_V10.Q_ATTR_MILLISECONDS.getLocalPart(), Long.toString(getAcknowledgementInterval()));
			writer.writeEndElement();

			writer.writeEndElement(); // RMAssertion
		} catch (SandeshaException e) {
			// Wrapped because serialize may only throw XMLStreamException.
			throw new XMLStreamException(e);
		}
	}
}
