/*
 * Integration test that starts a test server whose axis2.xml is changed to turn on the
 * enableSoapValidation parameter, and deploys the Calculator service. It then posts raw HTTP
 * bodies to check how a SOAP envelope, a bare payload and an application/xml request are answered,
 * and that malformed envelopes are refused.
 */
package com.zallador.builders;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallador.wsstack.test.TestServer;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sample.Calculator;

public class RawXmlIT {

	private static final String ADD = "<ns:add xmlns:ns=\"http://sample\"><ns:a>40</ns:a><ns:b>2</ns:b></ns:add>";

	private static TestServer server;

	@BeforeClass
	public static void start() throws Exception {
		// The new parameter is inserted just before the hotupdate parameter, so this edit relies
		// on that element being present in the axis2.xml text.
		server = new TestServer(axis2Xml -> axis2Xml.replace("<parameter name=\"hotupdate\">",
				"<parameter name=\"enableSoapValidation\">true</parameter><parameter name=\"hotupdate\">"));
		server.deployCalculator("Calculator");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String post(String path, String contentType, String body) throws Exception {
		PostMethod post = new PostMethod(server.url("services/" + path));
		post.setRequestEntity(new StringRequestEntity(body, contentType, "UTF-8"));
		// Every post carries the urn:add SOAPAction, even the bare payload without an envelope.
		post.setRequestHeader("SOAPAction", "\"urn:add\"");
		// Element 1 of the call result is taken as the response body.
		return TestServer.call(post, null, null)[1];
	}

	@Test
	public void soapEnvelopeAndPlainXmlOverTextXml() throws Exception {
		String soap = post("Calculator", "text/xml", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + ADD
				+ "</s:Body></s:Envelope>");
		assertTrue(soap, soap.contains("Envelope") && soap.contains(">42</ns:return>"));
		// A bare payload sent as text/xml is answered with a bare addResponse (40 + 2 = 42) and no
		// envelope.
		String raw = post("Calculator", "text/xml", ADD);
		assertTrue(raw, raw.contains("<ns:addResponse") && raw.contains(">42</ns:return>"));
		assertFalse(raw, raw.contains("Envelope"));
	}

	@Test
	public void applicationXmlAnswersWithTheXmlDeclaration() throws Exception {
		// Here the operation is named in the URL path rather than found from the body.
		String answer = post("Calculator/add", "application/xml", ADD);
		assertTrue(answer, answer.startsWith("<?xml"));
		assertTrue(answer, answer.contains(">42</ns:return>"));
	}

	@Test
	public void validationRefusesEnvelopesWithoutBodyOrWithMore() throws Exception {
		// An envelope with only a header and no body must come back as a fault.
		String noBody = post("Calculator", "text/xml", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Header/></s:Envelope>");
		assertTrue(noBody, noBody.contains("Fault"));
		// A second envelope after the first must also be refused with a fault.
		String twoEnvelopes = post("Calculator", "text/xml", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + ADD
				+ "</s:Body></s:Envelope><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"/>");
		assertTrue(twoEnvelopes, twoEnvelopes.contains("Fault"));
	}
}
