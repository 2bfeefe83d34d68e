/*
 * Parses WS-RM policy XML with Neethi's PolicyEngine and checks the assertion objects it produces.
 * An RM 1.0 assertion becomes an RMPolicyAssertion with its timing settings, an RM 1.1 assertion
 * becomes an RM11PolicyAssertion with delivery assurance and ordering, and both are written back
 * to XML. AtLeastOnce and AtMostOnce must be refused with an IllegalArgumentException. The rm11
 * builder is also used by the reliable-messaging integration test to make the policy of its
 * service.
 */
package com.zallador.wsstack.rm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zallador.wsstack.rm.policy.DeliveryAssuranceType;
import com.zallador.wsstack.rm.policy.RM11PolicyAssertion;
import com.zallador.wsstack.rm.policy.RMPolicyAssertion;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;
import org.apache.neethi.PolicyEngine;
import org.junit.Test;

public class RMPolicyTest {

	/**
	 * Sets inactivity timeout 600000 ms, base retransmission interval 3000 ms, exponential backoff
	 * and acknowledgement interval 200 ms, which the first test reads back.
	 */
	static final String RM10 = "<wsp:Policy xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\">"
			+ "<wsrm:RMAssertion xmlns:wsrm=\"http://schemas.xmlsoap.org/ws/2005/02/rm/policy\"><wsp:Policy>"
			+ "<wsrm:InactivityTimeout Milliseconds=\"600000\"/><wsrm:BaseRetransmissionInterval Milliseconds=\"3000\"/>"
			+ "<wsrm:ExponentialBackoff/><wsrm:AcknowledgementInterval Milliseconds=\"200\"/></wsp:Policy></wsrm:RMAssertion></wsp:Policy>";

	/**
	 * The given assurance element goes before InOrder inside DeliveryAssurance; an empty string
	 * leaves InOrder as the only delivery setting.
	 */
	static String rm11(String deliveryAssurance) {
		return "<wsp:Policy xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\">"
				+ "<wsrmp:RMAssertion xmlns:wsrmp=\"http://docs.oasis-open.org/ws-rx/wsrmp/200702\"><wsp:Policy>"
				+ "<wsrmp:SequenceSTR/><wsrmp:DeliveryAssurance><wsp:Policy>" + deliveryAssurance
				+ "<wsrmp:InOrder/></wsp:Policy></wsrmp:DeliveryAssurance></wsp:Policy></wsrmp:RMAssertion></wsp:Policy>";
	}

	/**
	 * Returns the first assertion of the parsed top-level policy; its class depends on the
	 * namespace of the RMAssertion, as the casts in the tests show.
	 */
	static PolicyComponent parse(String policy) {
		Policy parsed = PolicyEngine.getPolicy(new ByteArrayInputStream(policy.getBytes()));
		return (PolicyComponent) parsed.getAssertions().get(0);
	}

	static String serialize(PolicyComponent assertion) throws Exception {
		StringWriter out = new StringWriter();
		// The stream writer may buffer, so it is flushed before the StringWriter's text is read.
		XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
		assertion.serialize(writer);
		writer.flush();
		return out.toString();
	}

	@Test
	public void rm10AssertionGivesTheSandeshaSettingsAndIsWrittenBack() throws Exception {
		RMPolicyAssertion rm = (RMPolicyAssertion) parse(RM10);
		assertEquals(600000, rm.getInactivityTimeoutInterval());
		assertEquals(3000, rm.getRetransmissionInterval());
		assertTrue(rm.isExponentialBackoff());
		assertEquals(200, rm.getAcknowledgementInterval());
		String written = serialize(rm);
		assertTrue(written, written.contains("InactivityTimeout Milliseconds=\"600000\""));
		assertTrue(written, written.contains("BaseRetransmissionInterval Milliseconds=\"3000\""));
		assertTrue(written, written.contains("ExponentialBackoff"));
		assertTrue(written, written.contains("AcknowledgementInterval Milliseconds=\"200\""));
	}

	@Test
	public void rm11AssertionGivesDeliveryAssuranceAndOrder() throws Exception {
		RM11PolicyAssertion rm = (RM11PolicyAssertion) parse(rm11("<wsrmp:ExactlyOnce/>"));
		assertTrue(rm.isSequenceSTRSet());
		assertEquals(DeliveryAssuranceType.EXACTLY_ONCE, rm.getDeliveryAssuranceType());
		assertTrue(rm.isInOrder());
		String written = serialize(rm);
		assertTrue(written, written.contains("SequenceSTR"));
		assertTrue(written, written.contains("ExactlyOnce"));

		// With no assurance element the written assertion keeps InOrder and adds no ExactlyOnce.
		String inOrderOnly = serialize(parse(rm11("")));
		assertTrue(inOrderOnly, inOrderOnly.contains("InOrder"));
		assertFalse(inOrderOnly, inOrderOnly.contains("ExactlyOnce"));
	}

	@Test
	public void refusedDeliveryAssurances() throws Exception {
		for (String assurance : new String[] { "AtLeastOnce", "AtMostOnce" }) {
			try {
				parse(rm11("<wsrmp:" + assurance + "/>"));
				// fail(assurance) names the assurance that was wrongly accepted.
				fail(assurance);
			} catch (IllegalArgumentException e) {
				assertEquals(assurance + " assertion is not supported by Web Services Stack!", e.getMessage());
			}
		}
	}
}
