/*
 * Checks the message receiver that hands SOAP requests to an adapter class named by the service's
 * adapter parameter. Three services are uploaded through the deployer servlet before the tests:
 * one without the parameter, one naming a class that is no adapter, and one whose adapter reports
 * the caller. The tests also call the SampleAdapterService the server starts with, capturing its
 * log output, and send a SOAP 1.2 request with basic credentials.
 */
package com.zallador.wsstack.messagereceivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallador.wsstack.samples.SampleAdapter;
import com.zallador.wsstack.test.TestServer;

import java.io.StringWriter;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sample.CredentialsAdapter;

public class AdapterMessageReceiverIT {

	private static TestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new TestServer();
		deploy("NoAdapter", "");
		deploy("NotAnAdapter", "<parameter name=\"adapter\">java.lang.String</parameter>");
		deploy("Credentials", "<parameter name=\"adapter\">" + CredentialsAdapter.class.getName() + "</parameter>");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Wraps the parameter in a services.xml whose single echo operation uses
	 * AdapterMessageReceiver. The service is uploaded as name plus .aar, and a self-closing
	 * deployResult, meaning no error, is asserted.
	 */
	private static void deploy(String name, String parameter) throws Exception {
		String servicesXml = "<service name=\"" + name + "\">" + parameter + "<operation name=\"echo\">"
				+ "<messageReceiver class=\"" + AdapterMessageReceiver.class.getName() + "\"/></operation></service>";
		PostMethod post = new PostMethod(server.url("deployer/deploy"));
		post.setRequestEntity(new MultipartRequestEntity(new Part[] { new FilePart("file",
				new ByteArrayPartSource(name + ".aar", TestServer.aar(servicesXml))) }, post.getParams()));
		assertTrue(TestServer.call(post, TestServer.ADMIN, TestServer.ADMIN_PASSWORD)[1].contains("fileName=\"" + name + ".aar\"/>"));
	}

	/**
	 * Request payload for echo; the text is inserted unescaped, so it must already be valid XML
	 * content.
	 */
	private static String echo(String text) {
		return "<ns:echo xmlns:ns=\"http://sample\"><ns:text>" + text + "</ns:text></ns:echo>";
	}

	@Test
	public void sampleAdapterAnswersAndLogsEachRequest() throws Exception {
		StringWriter log = new StringWriter();
		// Gets the logger context of SampleAdapter's class loader and adds a writer appender to
		// the logger config named after that class. updateLoggers applies the change, after which
		// the adapter's log lines land in the StringWriter.
		LoggerContext context = (LoggerContext) LogManager.getContext(SampleAdapter.class.getClassLoader(), false);
		WriterAppender appender = WriterAppender.createAppender(PatternLayout.createDefaultLayout(), null, log, "test", false, true);
		appender.start();
		context.getConfiguration().getLoggerConfig(SampleAdapter.class.getName()).addAppender(appender, null, null);
		context.updateLoggers();

		String first = server.soap("SampleAdapterService", echo("first request"))[1];
		String second = server.soap("SampleAdapterService", echo("second request"))[1];
		// Both requests get the same fixed answer, so only the captured log tells them apart.
		for (String answer : new String[] { first, second }) {
			assertTrue(answer, answer.contains("<ns:echoResponse xmlns:ns=\"http://sample03.policy.samples.rampart.apache.org\"><ns:return>Hi</ns:return>"));
		}
		assertTrue(log.toString(), log.toString().contains("<ns:text>first request</ns:text>"));
		assertTrue(log.toString(), log.toString().contains("<ns:text>second request</ns:text>"));
	}

	@Test
	public void adapterGetsBasicCredentialsAndSoap12IsAnsweredInSoap12() throws Exception {
		PostMethod post = new PostMethod(server.url("services/Credentials"));
		// The SOAP 1.2 envelope namespace and the application/soap+xml type with an action make
		// this a SOAP 1.2 request; the answer must use the same envelope namespace.
		post.setRequestEntity(new StringRequestEntity("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body>"
				+ echo("x") + "</s:Body></s:Envelope>", "application/soap+xml; action=\"urn:echo\"", "UTF-8"));
		String[] answer = TestServer.call(post, "alice", "secret");
		assertEquals(answer[1], "200", answer[0]);
		assertTrue(answer[1], answer[1].contains("http://www.w3.org/2003/05/soap-envelope"));
		// The adapter reports the basic-auth user, the password and the operation name joined by
		// slashes.
		assertTrue(answer[1], answer[1].contains("<caller>alice/secret/echo</caller>"));
	}

	@Test
	public void missingOrWrongAdapterGivesAFault() throws Exception {
		String missing = server.soap("NoAdapter", echo("x"))[1];
		// Both services deployed without error, so these faults come from the receiver when it
		// looks up the adapter at call time.
		assertTrue(missing, missing.contains("<faultstring>No adapter is specified: the service has no parameter adapter.</faultstring>"));
		String wrong = server.soap("NotAnAdapter", echo("x"))[1];
		assertTrue(wrong, wrong.contains("<faultstring>Adapter java.lang.String does not implement the Adapter interface.</faultstring>"));
	}
}
