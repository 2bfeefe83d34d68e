/*
 * Checks JAAS login for a Rampart-secured service. A login configuration file with one login
 * context is written and named in axis2.xml. The service's UsernameToken policy is given a
 * validator class that logs in through JAAS. A call with credentials known to the login module
 * succeeds, while a user missing from the module's list is refused.
 */
package com.zallador.wsstack.jaas;

import static org.junit.Assert.assertTrue;

import com.zallador.wsstack.test.TestServer;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sample.Calculator;
import sample.JaasPolicyValidator;
import sample.UsersLoginModule;

public class JaasIT {

	private static TestServer server;

	@BeforeClass
	public static void start() throws Exception {
		final File sinModules = new File("target/sin-modules.xml");
		FileUtils.writeStringToFile(sinModules, "<sinModules><loginContext name=\"WSStack\">"
				+ "<loginModule flag=\"required\"/>"
				+ "<loginModule class=\"" + UsersLoginModule.class.getName() + "\" flag=\"required\">"
				+ "<option name=\"users\" value=\"alice:alice-pw\"/></loginModule></loginContext></sinModules>", "UTF-8");
		// The sinConfFile parameter is inserted in front of hotupdate, so the stock axis2.xml must
		// contain that parameter text.
		server = new TestServer(axis2Xml -> axis2Xml.replace("<parameter name=\"hotupdate\">",
				"<parameter name=\"sinConfFile\">" + sinModules.getAbsolutePath() + "</parameter><parameter name=\"hotupdate\">"));
		// Comments are stripped from the shipped policy and the validator class is added to its
		// Rampart configuration. The result is embedded in services.xml, with the rampart module
		// engaged for the service.
		String policy = FileUtils.readFileToString(new File(server.webInf(), "policies/UsernameToken.policy"), "UTF-8")
				.replaceAll("<!--.*?-->", "").replace("</ramp:RampartConfig>", "<ramp:policyValidatorCbClass>"
						+ JaasPolicyValidator.class.getName() + "</ramp:policyValidatorCbClass></ramp:RampartConfig>");
		server.deploy("Jaas.aar", TestServer.aar(TestServer.pojoServicesXml("Jaas", Calculator.class).replace("</service>",
				"<module ref=\"rampart\"/>" + policy + "</service>"), Calculator.class));
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String call(String user, String password) throws Exception {
		return server.addWithUsernameToken("Jaas", user, password);
	}

	@Test
	public void jaasLoginWithTheModulesOfTheSinFile() throws Exception {
		String answer = call("alice", "alice-pw");
		assertTrue(answer, answer.contains(">3</ns:return>"));
		// A successful login also leaves the JAAS config system property pointing at a
		// sin-jaas.config file, not at the XML written above.
		assertTrue(System.getProperty(SecurityConstants.JAAS_LOGIN_CONFIG_PROPERTY).endsWith("sin-jaas.config"));
		// bob is in users.xml but not in the login module's users
		String refused = call("bob", "bob-pw");
		assertTrue(refused, refused.contains("Login Failed for Username Token on Message"));
	}
}
