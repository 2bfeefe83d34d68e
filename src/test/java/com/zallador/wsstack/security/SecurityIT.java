/*
 * Integration tests for UsernameToken security with Rampart. On the service side, calculator
 * copies secured by policy get their passwords from a users file inside the archive, from a file
 * named by a parameter, or from an LDAP directory. On the client side, the user name comes from
 * wsclientsec.properties in a client repository, and WSRampartConfigLoader copies property keys
 * into a RampartConfig. An in-memory LDAP server with two entries is started on the loopback
 * interface next to the test server; both are shared by all tests and shut down in stop.
 */
package com.zallador.wsstack.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zallador.wsstack.client.api.AbstractClientFactory;
import com.zallador.wsstack.client.api.IWSStaxClient;
import com.zallador.wsstack.client.api.WSClientException;
import com.zallador.wsstack.client.impl.WSStaxClientImpl;
import com.zallador.wsstack.commons.handler.security.WSRampartConfigLoader;
import com.zallador.wsstack.test.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.context.MessageContext;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyEngine;
import org.apache.rampart.policy.model.RampartConfig;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import sample.Calculator;

public class SecurityIT {

	// users of the archives and of the client repository, not of the class path's users.xml (alice, bob)
	private static final String USERS = "<users><user username=\"zoe\" password=\"zoe-pw\"/><user username=\"yann\" password=\"yann-pw\"/></users>";

	private static TestServer server;
	/**
	 * The directory listens on a free port chosen at start, so the ldap.properties written in
	 * start embed that port.
	 */
	private static InMemoryDirectoryServer ldap;

	@BeforeClass
	public static void start() throws Exception {
		server = new TestServer();
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Port 0 lets the listener choose any free port, which is read back later through
		// getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getByName("127.0.0.1"), 0, null));
		// A null schema turns off schema checking in the in-memory server, so the entries are
		// added without validation.
		config.setSchema(null);
		ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		ldap.add("dn: uid=carol,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: carol", "cn: Carol", "sn: C", "userPassword: carol-pw");
		ldap.add("dn: uid=dave,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: dave", "cn: Dave", "sn: D", "userPassword: dave-pw");
		ldap.startListening();

		// Secured reads its users from the users.xml packed into its own archive, through
		// ConfigFilePasswordCallbackHandler.
		server.deploy("Secured.aar", securedAar("Secured", "com.zallador.wsstack.pwcb.ConfigFilePasswordCallbackHandler", "", "users.xml", USERS));
		// Vault uses the same handler, but the PWCBConfigFileLocation parameter points it to
		// vault-users.xml, which holds a different user.
		server.deploy("Vault.aar", securedAar("Vault", "com.zallador.wsstack.pwcb.ConfigFilePasswordCallbackHandler",
				"<parameter name=\"PWCBConfigFileLocation\">vault-users.xml</parameter>", "vault-users.xml",
				"<users><user username=\"victor\" password=\"victor-pw\"/></users>"));
		// The properties tell LdapPasswordCallbackHandler how to reach the directory and which
		// object class and attributes hold the user id and the password.
		String ldapProperties = "initialFactory=com.sun.jndi.ldap.LdapCtxFactory\nproviderURL=ldap://127.0.0.1:" + ldap.getListenPort()
				+ "/dc=example,dc=com\nobjectclass=inetOrgPerson\nidentifier=uid\npassword=userPassword\n";
		server.deploy("LdapSecured.aar", securedAar("LdapSecured", "com.zallador.wsstack.pwcb.LdapPasswordCallbackHandler", "", "ldap.properties",
				ldapProperties));
		// LdapElsewhere gets the same properties, except that the port is replaced by 1, so its
		// lookups cannot reach the in-memory directory.
		server.deploy("LdapElsewhere.aar", securedAar("LdapElsewhere", "com.zallador.wsstack.pwcb.LdapPasswordCallbackHandler", "",
				"ldap.properties", ldapProperties.replace(":" + ldap.getListenPort() + "/", ":1/")));
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		// The directory is shut down after the server, so any calls still running never lose the
		// directory first.
		ldap.shutDown(true);
	}

	/** The Calculator with a policy that asks for a UsernameToken, the given parameters and one more file in the archive. */
	private static byte[] securedAar(String name, String callbackClass, String parameters, String fileName, String fileContent)
			throws Exception {
		// The shipped UsernameToken policy is used as a template: the callback class is swapped,
		// and XML comments that do not span lines are removed before the policy is placed inside
		// services.xml.
		String policy = FileUtils.readFileToString(new File(server.webInf(), "policies/UsernameToken.policy"), "UTF-8")
				.replace("com.zallador.wsstack.pwcb.ConfigFilePasswordCallbackHandler", callbackClass).replaceAll("<!--.*?-->", "");
		// The rampart module reference, the policy and any extra parameters are inserted just
		// before the closing service tag.
		String servicesXml = TestServer.pojoServicesXml(name, Calculator.class).replace("</service>",
				"<module ref=\"rampart\"/>" + policy + parameters + "</service>");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(TestServer.aar(servicesXml, Calculator.class)));
		// Each entry of the plain archive is copied under a new ZipEntry, so sizes and compression
		// are computed again; then the extra file is added at the archive root.
		for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
			zip.putNextEntry(new ZipEntry(entry.getName()));
			IOUtils.copy(in, zip);
		}
		zip.putNextEntry(new ZipEntry(fileName));
		zip.write(fileContent.getBytes("UTF-8"));
		zip.close();
		return out.toByteArray();
	}

	private static String call(String service, String user, String password) throws Exception {
		// Delegates to the server helper, which sends 1 + 2 with a UsernameToken for the given
		// user and password and returns the response text.
		return server.addWithUsernameToken(service, user, password);
	}

	@Test
	public void usersFileServiceAnswersListedUsersOnly() throws Exception {
		assertTrue(call("Secured", "zoe", "zoe-pw").contains(">3</ns:return>"));
		// A known user with another user's password is refused with a FailedAuthentication fault
		// code.
		assertTrue(call("Secured", "zoe", "yann-pw").contains("FailedAuthentication</faultcode>"));
		// A user listed only in the class path's users.xml is refused, which shows that the
		// archive's own file is used.
		assertTrue(call("Secured", "alice", "alice-pw").contains("Fault"));
		assertTrue(call("Vault", "victor", "victor-pw").contains(">3</ns:return>"));
		// The Vault service accepts only the user of its own file; a user of the default users
		// file is refused.
		assertTrue(call("Vault", "zoe", "zoe-pw").contains("Fault"));
	}

	@Test
	public void ldapServiceAnswersDirectoryUsersOnly() throws Exception {
		assertTrue(call("LdapSecured", "carol", "carol-pw").contains(">3</ns:return>"));
		assertTrue(call("LdapSecured", "dave", "dave-pw").contains(">3</ns:return>"));
		// A directory user is refused when sending another entry's password.
		assertTrue(call("LdapSecured", "carol", "dave-pw").contains("Fault"));
		// each service asks the directory of its own ldap.properties
		assertTrue(call("LdapElsewhere", "carol", "carol-pw").contains("Fault"));
		// The same user still passes on LdapSecured after the failure on LdapElsewhere, so one
		// service's directory settings do not affect another's.
		assertTrue(call("LdapSecured", "carol", "carol-pw").contains(">3</ns:return>"));
	}

	@Test
	public void clientSendsTheUsernameTokenFromItsPropertiesFile() throws Exception {
		File repo = new File("target/client-repo");
		// The client repository gets the server's modules, so rampart can be engaged, and a
		// users.xml in conf where the client password callback finds passwords.
		FileUtils.copyDirectory(new File(server.webInf(), "modules"), new File(repo, "modules"));
		FileUtils.writeStringToFile(new File(repo, "conf/users.xml"), USERS, "UTF-8");
		assertTrue(secureAdd(repo, "yann").contains(">42</ns:return>"));
		try {
			// A user missing from the client's users.xml makes the call fail with a
			// WSClientException that names the user.
			secureAdd(repo, "mallory");
			fail();
		} catch (WSClientException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("mallory"));
		}
	}

	private static String secureAdd(File repo, String user) throws Exception {
		// The properties file is rewritten before each client is built, so each call sends the
		// user named here and uses the config-file password callback.
		FileUtils.writeStringToFile(new File(repo, "conf/wsclientsec.properties"), "USERNAME=" + user
				+ "\nPASSWORD_CALLBACK_HANDLER_CLASS=com.zallador.wsstack.client.pwcb.ConfigFileClientPasswordCallbackHandler\n", "UTF-8");
		IWSStaxClient client = (IWSStaxClient) AbstractClientFactory.getFactory().newClient(WSStaxClientImpl.class.getName(),
				server.url("services/Secured?wsdl"), new QName("http://sample", "Secured"), "SecuredHttpSoap11Endpoint",
				repo.getAbsolutePath());
		assertTrue(client.isEngaged("rampart"));
		StringWriter answer = new StringWriter();
		client.sendReceive(new QName("http://sample", "add"), XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(
				"<ns:add xmlns:ns=\"http://sample\"><ns:a>20</ns:a><ns:b>22</ns:b></ns:add>")),
				XMLOutputFactory.newInstance().createXMLStreamWriter(answer));
		return answer.toString();
	}

	@Test
	public void eachMessageUpdatesItsOwnCopyOfThePolicysRampartConfig() throws Exception {
		File repo = new File("target/client-repo");
		FileUtils.copyDirectory(new File(server.webInf(), "modules"), new File(repo, "modules"));
		ServiceClient client = new ServiceClient(ConfigurationContextFactory.createConfigurationContextFromFileSystem(repo.getAbsolutePath(),
				null), null);
		client.engageModule("rampart");
		Policy policy = PolicyEngine.getPolicy(new FileInputStream(new File(server.webInf(), "policies/UsernameToken.policy")));
		client.getAxisService().getPolicySubject().attachPolicy(policy);
		// Two messages are prepared, one with a user and one with no user. Each MessageContext
		// must get its own copy of the policy under rampartPolicy whose RampartConfig carries that
		// message's user.
		for (String user : new String[] { "yann", null }) {
			MessageContext message = new MessageContext();
			message.setConfigurationContext(client.getServiceContext().getConfigurationContext());
			message.setAxisService(client.getAxisService());
			message.setAxisOperation(client.getAxisService().getOperation(ServiceClient.ANON_OUT_IN_OP));
			message.setAxisMessage(message.getAxisOperation().getMessage("Out"));
			message.getOptions().setProperty("USERNAME", user);
			new WSRampartConfigLoader().invoke(message);
			assertEquals(user, WSRampartConfigLoader.getRampartConfig((Policy) message.getProperty("rampartPolicy")).getUser());
		}
		// After both messages, the RampartConfig of the policy attached to the service still has
		// no user, which shows that the loader changed copies and not the shared policy.
		assertNull(WSRampartConfigLoader.getRampartConfig(policy).getUser());
	}

	@Test
	public void everyPropertyKeyReachesTheRampartConfiguration() throws Exception {
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("USERNAME", "alice");
		properties.put("ENCRYPTION_USER", "service");
		properties.put("PASSWORD_CALLBACK_HANDLER_CLASS", "my.Handler");
		properties.put("TIMESTAMP_TTL", "600");
		properties.put("KEYSTORE_FILE_SIGN", "client.jks");
		// An unknown key is included to check that it is ignored, while every known key is copied.
		properties.put("NO_SUCH_KEY", "ignored");
		RampartConfig config = WSRampartConfigLoader.updateRampartConfig(new RampartConfig(), properties);
		assertEquals("alice", config.getUser());
		assertEquals("service", config.getEncryptionUser());
		assertEquals("my.Handler", config.getPwCbClass());
		assertEquals("600", config.getTimestampTTL());
		// Only the keystore file is given for signing, which is still enough to create a signature
		// crypto config.
		assertNotNull(config.getSigCryptoConfig());

		// The same properties are also applied to a RampartConfig given as an XML element, and the
		// result must contain the user element and the handler class.
		OMElement element = WSRampartConfigLoader.updateRampartConfig(AXIOMUtil.stringToOM(
				"<ramp:RampartConfig xmlns:ramp=\"http://ws.apache.org/rampart/policy\"/>"), properties);
		assertTrue(element.toString(), element.toString().contains("<ramp:user>alice</ramp:user>"));
		assertTrue(element.toString(), element.toString().contains("my.Handler"));
	}
}
