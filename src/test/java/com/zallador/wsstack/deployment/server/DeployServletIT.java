/*
 * Integration tests for the deployer servlet over HTTP: servlet info and the service listing,
 * multipart deployment, undeployment by header, refusals without valid admin credentials, error
 * reports for bad archives and unknown names, and the ResetPassword command line that rewrites the
 * admin password in axis2.xml. Each test gets its own TestServer through @Before and @After,
 * because the tests change the deployed services and the admin password.
 */
package com.zallador.wsstack.deployment.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallador.wsstack.test.TestServer;
import com.zallador.wsstack.tools.auth.ResetPassword;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sample.Calculator;

public class DeployServletIT {

	/**
	 * A minimal services.xml that exposes sample.Calculator through the RPC message receiver for
	 * in-out operations.
	 */
	private static final String SERVICES_XML = "<service name=\"Calculator\">"
			+ "<parameter name=\"ServiceClass\">sample.Calculator</parameter><messageReceivers>"
			+ "<messageReceiver mep=\"http://www.w3.org/ns/wsdl/in-out\" class=\"org.apache.axis2.rpc.receivers.RPCMessageReceiver\"/>"
			+ "</messageReceivers></service>";

	private TestServer server;

	@Before
	public void start() throws Exception {
		server = new TestServer();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	/**
	 * Posts the archive as one multipart part named file, with the given file name, and
	 * authenticates as the admin user with the given password. The result holds the HTTP status at
	 * index 0 and the body at index 1.
	 */
	private String[] deploy(String fileName, byte[] content, String password) throws Exception {
		PostMethod post = new PostMethod(server.url("deployer/deploy"));
		post.setRequestEntity(new MultipartRequestEntity(new Part[] { new FilePart("file",
				new ByteArrayPartSource(fileName, content)) }, post.getParams()));
		return TestServer.call(post, TestServer.ADMIN, password);
	}

	private String[] admin(String operation, String password) throws Exception {
		// Every other deployer operation is a GET on deployer/ plus the operation name, sent with
		// the admin user.
		return TestServer.call(new GetMethod(server.url("deployer/" + operation)), TestServer.ADMIN, password);
	}

	@Test
	public void serverStartsWithItsListingAndServletInfo() throws Exception {
		String[] info = admin("getServletInfo", TestServer.ADMIN_PASSWORD);
		assertEquals("200", info[0]);
		// The servlet info reports the JVM's version, so the test compares it with the running
		// java.version.
		assertTrue(info[1], info[1].contains("<property name=\"javaVersion\" value=\"" + System.getProperty("java.version")));
		// SampleAdapterService is already listed on a fresh server, before anything has been
		// deployed.
		assertTrue(admin("listServices", TestServer.ADMIN_PASSWORD)[1].contains("<service>SampleAdapterService</service>"));
	}

	@Test
	public void deployCallListAndUndeployAService() throws Exception {
		String[] deployed = deploy("Calculator.aar", TestServer.aar(SERVICES_XML, Calculator.class), TestServer.ADMIN_PASSWORD);
		assertEquals("200", deployed[0]);
		assertTrue(deployed[1], deployed[1].contains("<deployResult fileName=\"Calculator.aar\"/>"));
		// A successful deployment stores the archive under WEB-INF/services, and undeploying it
		// below removes that file again.
		assertTrue(new File(server.webInf(), "services/Calculator.aar").isFile());

		String[] answer = server.soap("Calculator", "<ns:add xmlns:ns=\"http://sample\"><ns:a>2</ns:a><ns:b>40</ns:b></ns:add>");
		assertTrue(answer[1], answer[1].contains("<ns:return>42</ns:return>"));
		assertTrue(TestServer.call(new GetMethod(server.url("services/Calculator?wsdl")), null, null)[1].contains("wsdl:definitions"));
		assertTrue(admin("listServices", TestServer.ADMIN_PASSWORD)[1].contains("<service>Calculator</service>"));

		GetMethod undeploy = new GetMethod(server.url("deployer/undeploy"));
		// The service to undeploy is passed in the name request header, not as a query parameter.
		undeploy.setRequestHeader("name", "Calculator");
		String[] undeployed = TestServer.call(undeploy, TestServer.ADMIN, TestServer.ADMIN_PASSWORD);
		assertTrue(undeployed[1], undeployed[1].contains("<undeployResult serviceName=\"Calculator\"/>"));
		assertFalse(admin("listServices", TestServer.ADMIN_PASSWORD)[1].contains("Calculator"));
		assertFalse(new File(server.webInf(), "services/Calculator.aar").exists());
	}

	@Test
	public void undeployingOneServiceOfAGroupKeepsTheArchiveOfTheOther() throws Exception {
		// One archive holds a service group of two services, so undeploying one of them must keep
		// the shared archive on disk and leave the other service callable.
		server.deploy("Calculators.aar", TestServer.aar("<serviceGroup>" + TestServer.pojoServicesXml("CalcOne", Calculator.class)
				+ TestServer.pojoServicesXml("CalcTwo", Calculator.class) + "</serviceGroup>", Calculator.class));
		GetMethod undeploy = new GetMethod(server.url("deployer/undeploy"));
		undeploy.setRequestHeader("name", "CalcOne");
		String undeployed = TestServer.call(undeploy, TestServer.ADMIN, TestServer.ADMIN_PASSWORD)[1];
		assertTrue(undeployed, undeployed.contains("<undeployResult serviceName=\"CalcOne\"/>"));

		assertTrue(new File(server.webInf(), "services/Calculators.aar").isFile());
		String answer = server.soap("CalcTwo", "<ns:add xmlns:ns=\"http://sample\"><ns:a>2</ns:a><ns:b>40</ns:b></ns:add>")[1];
		assertTrue(answer, answer.contains("<ns:return>42</ns:return>"));
	}

	@Test
	public void refusalsAndErrors() throws Exception {
		// A wrong password and a missing Authorization header are both refused with 401, and the
		// check happens before the archive is looked at.
		assertEquals("401", deploy("Calculator.aar", TestServer.aar(SERVICES_XML, Calculator.class), "wrong")[0]);
		assertEquals("401", TestServer.call(new GetMethod(server.url("deployer/listServices")), null, null)[0]);

		// Bytes that are not an archive still get a deployResult element, but with an error that
		// mentions services.xml; a .txt file is refused with an error too.
		String broken = deploy("Broken.aar", "no archive".getBytes("UTF-8"), TestServer.ADMIN_PASSWORD)[1];
		assertTrue(broken, broken.contains("<deployResult fileName=\"Broken.aar\"><error>"));
		assertTrue(broken, broken.contains("services.xml"));
		assertTrue(deploy("notes.txt", new byte[1], TestServer.ADMIN_PASSWORD)[1].contains("<error>"));

		GetMethod undeploy = new GetMethod(server.url("deployer/undeploy"));
		undeploy.setRequestHeader("name", "Missing");
		String undeployed = TestServer.call(undeploy, TestServer.ADMIN, TestServer.ADMIN_PASSWORD)[1];
		// An unknown service name gives an undeployResult that contains an error element.
		assertTrue(undeployed, undeployed.contains("<undeployResult serviceName=\"Missing\"><error>"));
	}

	/**
	 * Runs ResetPassword.main in this JVM with System.in, out and err swapped: the input string
	 * feeds the password prompt, and both output streams go into one buffer. The finally block
	 * restores the three streams even if main throws.
	 */
	private String resetPassword(String input, String... args) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(input.getBytes("UTF-8")));
			System.setOut(new PrintStream(printed, true));
			System.setErr(new PrintStream(printed, true));
			ResetPassword.main(args);
		} finally {
			System.setIn(in);
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString();
	}

	@Test
	public void resetPasswordChangesTheAdminPassword() throws Exception {
		String axis2Xml = new File(server.webInf(), "conf/axis2.xml").getAbsolutePath();
		// With only -verbose and no path, the tool prints its usage.
		assertTrue(resetPassword("", "-verbose").contains("Usage: ResetPassword"));
		// The five-character password is refused, and the admin password still works afterwards.
		assertTrue(resetPassword("short\n", axis2Xml).contains("The password is not valid"));
		assertEquals("200", admin("listServices", TestServer.ADMIN_PASSWORD)[0]);

		// After a change the old password is refused at once and the new one is accepted, with no
		// restart of the server.
		assertTrue(resetPassword("new-secret-1\n", axis2Xml).contains("The password was changed."));
		assertEquals("401", admin("listServices", TestServer.ADMIN_PASSWORD)[0]);
		assertEquals("200", admin("listServices", "new-secret-1")[0]);
		String stored = new String(java.nio.file.Files.readAllBytes(new File(axis2Xml).toPath()), "UTF-8");
		// By default the new password is not stored as plain text in axis2.xml.
		assertFalse(stored.contains("new-secret-1"));
		// salted: the same password is stored differently each time
		resetPassword("new-secret-1\n", axis2Xml);
		// Storing the same password a second time gives a different file content, which shows that
		// a new salt is used each time, while the password still works.
		assertFalse(stored.equals(new String(java.nio.file.Files.readAllBytes(new File(axis2Xml).toPath()), "UTF-8")));
		assertEquals("200", admin("listServices", "new-secret-1")[0]);
		// a password hashed by an earlier version (SHA-256 of "old-secret-1") still counts
		org.apache.commons.io.FileUtils.writeStringToFile(new File(axis2Xml), stored.replaceAll("(name=\"password\">)[^<]*",
				"$1{SHA-256}fzhtAT2VXRqYqOpVkSfrDMjZhXQJVdf5uExwBKpD5dA="), "UTF-8");
		// A stored value with the unsalted SHA-256 prefix must still be checked correctly.
		assertEquals("200", admin("listServices", "old-secret-1")[0]);

		// With -storePlain the new password replaces the hashed one, so the hashed password is
		// refused and the new plain one is accepted.
		resetPassword("plain-secret\n", "-storePlain", axis2Xml);
		assertEquals("401", admin("listServices", "new-secret-1")[0]);
		assertEquals("200", admin("listServices", "plain-secret")[0]);
	}
}
