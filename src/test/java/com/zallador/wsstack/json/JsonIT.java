/*
 * Checks JSON handling in each operationMode of axis2.xml. Every test starts its own server with
 * one mode and deploys a raw-XML echo service, an adapter-based echo service and the Calculator.
 * It then posts JSON with a chosen content type, compares the JSON answer, and stops the server in
 * finally. The modes covered are the standard and Badgerfish conventions, arrays at the root,
 * pass-through caching and Gson-based calls.
 */
package com.zallador.wsstack.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallador.wsstack.test.TestServer;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.junit.Test;

import sample.BodyEchoAdapter;
import sample.Calculator;
import sample.XmlEcho;

public class JsonIT {

	/** The server with axis2.xml parameter operationMode (and the parameters given) and the echo and calculator services. */
	private static TestServer server(String mode, String parameters) throws Exception {
		// The mode and extra parameters are inserted in front of the hotupdate parameter, so
		// axis2.xml must contain that text.
		TestServer server = new TestServer(axis2Xml -> axis2Xml.replace("<parameter name=\"hotupdate\">",
				"<parameter name=\"operationMode\">" + mode + "</parameter>" + parameters + "<parameter name=\"hotupdate\">"));
		server.deploy("Echo.aar", TestServer.aar("<service name=\"Echo\"><parameter name=\"ServiceClass\">" + XmlEcho.class.getName()
				+ "</parameter><operation name=\"echo\"><messageReceiver class=\"org.apache.axis2.receivers.RawXMLINOutMessageReceiver\"/>"
				+ "</operation></service>", XmlEcho.class));
		server.deploy("Body.aar", TestServer.aar("<service name=\"Body\"><parameter name=\"adapter\">" + BodyEchoAdapter.class.getName()
				+ "</parameter><operation name=\"echo\"><messageReceiver class=\"com.zallador.wsstack.messagereceivers.AdapterMessageReceiver\"/>"
				+ "</operation></service>"));
		server.deployCalculator("Calculator");
		return server;
	}

	/**
	 * Posts the JSON without credentials to services/ plus a service/operation path and returns
	 * the response body.
	 */
	private static String post(TestServer server, String path, String contentType, String json) throws Exception {
		PostMethod post = new PostMethod(server.url("services/" + path));
		post.setRequestEntity(new StringRequestEntity(json, contentType, "UTF-8"));
		return TestServer.call(post, null, null)[1];
	}

	@Test
	public void standardMappedAndBadgerfish() throws Exception {
		TestServer server = server("standard", "");
		try {
			// In standard mode the string "1" comes back as the number 1, while Badgerfish keeps
			// each value as a string under its $ key.
			assertEquals("{\"echoResponse\":{\"a\":1,\"b\":\"two\"}}",
					post(server, "Echo/echo", "application/json", "{\"echo\":{\"a\":\"1\",\"b\":\"two\"}}"));
			assertEquals("{\"echoResponse\":{\"a\":{\"$\":\"1\"},\"b\":{\"$\":\"two\"}}}", post(server, "Echo/echo",
					"application/json/badgerfish", "{\"echo\":{\"a\":{\"$\":\"1\"},\"b\":{\"$\":\"two\"}}}"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void multirootArraysAtTheRoot() throws Exception {
		TestServer server = server("multiroot", "");
		try {
			// the roots of the array are answered as an array again
			String answer = post(server, "Body/echo", "application/json", "[{\"a\":\"1\"},{\"b\":\"2\"}]");
			assertTrue(answer, answer.startsWith("[{") && answer.endsWith("}]") && answer.contains("\"a\":1") && answer.contains("\"b\":2"));
			assertEquals("{\"x\":\"y\"}", post(server, "Body/echo", "application/json", "{\"x\":\"y\"}"));
			// A truncated document is answered with a JSON object whose Fault member holds the
			// SOAP fault as text.
			String fault = post(server, "Body/echo", "application/json", "{\"x\":");
			assertTrue(fault, fault.startsWith("{\"Fault\":\"<soapenv:Fault"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void cachingPassesTheJsonThrough() throws Exception {
		TestServer server = server("caching", "");
		try {
			// Caching mode returns the posted JSON text unchanged, root array member included.
			assertEquals("{\"any\":[1,2]}", post(server, "Echo/echo", "application/json", "{\"any\":[1,2]}"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void gsonWithTheServiceSchema() throws Exception {
		TestServer server = server("gson", "");
		try {
			// Member order in the request doesn't matter: b before a still gives 2 + 40 = 42,
			// returned as a string.
			assertEquals("{\"addResponse\":{\"return\":\"42\"}}",
					post(server, "Calculator/add", "application/json", "{\"add\":{\"b\":40,\"a\":2}}"));
			// The POJO services.xml has its RPC receiver swapped by text for the JSON RPC
			// receiver. The service then takes an array of positional arguments arg0 and arg1 and
			// answers with a bare response member.
			server.deploy("JsonRpc.aar", TestServer.aar(TestServer.pojoServicesXml("JsonRpc", Calculator.class).replace(
					"org.apache.axis2.rpc.receivers.RPCMessageReceiver", "com.zallador.wsstack.json.gson.rpc.JsonInOutRpcMessageReceiver"),
					Calculator.class));
			assertEquals("{\"response\":42}", post(server, "JsonRpc/add", "application/json", "{\"add\":[{\"arg0\":40},{\"arg1\":2}]}"));
			// With one of the two arguments missing, the receiver refuses the message as not
			// valid.
			String invalid = post(server, "JsonRpc/add", "application/json", "{\"add\":[{\"arg0\":40}]}");
			assertTrue(invalid, invalid.contains("Input JSON message is not valid"));
		} finally {
			server.stop();
		}
	}
}
