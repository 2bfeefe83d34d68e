/*
 * Integration tests for the policy repository and the policy manager: deploying, listing,
 * retrieving and undeploying policy files, and attaching and detaching policies at service,
 * message and binding level. The effect of each change is checked with plain SOAP calls to a
 * calculator. The server hosts the calculator and a copy named Addressed whose services.xml
 * requires WS-Addressing. Both tests use the server's one policy repository, so a policy deployed
 * in one test stays deployed for the other.
 */
package com.zallador.wsstack.deployer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zallador.wsstack.deployer.api.policy.AbstractPolicyManagerFactory;
import com.zallador.wsstack.deployer.api.policy.AbstractPolicyRepositoryFactory;
import com.zallador.wsstack.deployer.api.policy.IWSPolicyManager;
import com.zallador.wsstack.deployer.api.policy.IWSPolicyRepository;
import com.zallador.wsstack.commons.config.DeployerConfigurationContext;
import com.zallador.wsstack.test.TestServer;
import com.zallador.wsstack.wspolicy.PolicyFactory;

import java.io.File;

import javax.xml.namespace.QName;

import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.AxisMessage;
import org.apache.axis2.description.AxisService;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sample.Calculator;

public class PolicyIT {

	private static TestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new TestServer();
		server.deployCalculator("Calculator");
		// Addressed is the calculator POJO service with the addressingRequirementParameter set to
		// required, so plain SOAP calls that lack addressing headers are refused.
		server.deploy("Addressed.aar", TestServer.aar(TestServer.pojoServicesXml("Addressed", Calculator.class).replace("</service>",
				"<parameter name=\"addressingRequirementParameter\">required</parameter></service>"), Calculator.class));
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String add() throws Exception {
		return add("Calculator");
	}

	/**
	 * Sends 1 + 2 without any security or addressing headers and returns the second element of
	 * server.soap's result, which the assertions search for either the result or a fault code.
	 */
	private static String add(String service) throws Exception {
		return server.soap(service, "<ns:add xmlns:ns=\"http://sample\"><ns:a>1</ns:a><ns:b>2</ns:b></ns:add>")[1];
	}

	@Test
	public void repositoryAndManagerAttachPoliciesByName() throws Exception {
		IWSPolicyRepository repository = AbstractPolicyRepositoryFactory.newInstance().getPolicyRepository();
		assertTrue(repository.checkRepositoryValidity());
		// The shipped UsernameToken policy is read from disk, and its quoted name is replaced, so
		// that deploying it adds a second policy named UTPolicy with the same content.
		String shipped = FileUtils.readFileToString(new File(server.webInf(), "policies/UsernameToken.policy"), "UTF-8");
		assertTrue(repository.isPolicyDeployed("UsernameToken"));
		repository.deployPolicy(IOUtils.toInputStream(shipped.replace("UsernameToken\"", "UTPolicy\""), "UTF-8"));
		assertTrue(repository.listRepoPolicies().toString(), repository.isPolicyDeployed("UTPolicy"));
		assertTrue(IOUtils.toString(repository.retrievePolicy("UTPolicy"), "UTF-8").contains("UsernameToken"));

		File folder = new File(server.webInf(), "policies");
		// A malformed file and a renamed valid copy are written straight into the policies folder.
		// forceUpdatePolicyRepository must deploy the valid copy and move the malformed one into
		// the invalid subfolder.
		FileUtils.writeStringToFile(new File(folder, "broken.policy"), "<no policy", "UTF-8");
		FileUtils.writeStringToFile(new File(folder, "dropped.policy"), shipped.replace("UsernameToken\"", "Dropped\""), "UTF-8");
		repository.forceUpdatePolicyRepository();
		assertTrue(repository.listRepoPolicies().toString(), repository.isPolicyDeployed("Dropped"));
		assertTrue(new File(folder, "invalid/broken.policy").isFile());

		IWSPolicyManager manager = AbstractPolicyManagerFactory.newInstance().getPolicyManager();
		assertTrue(add().contains(">3</ns:return>"));
		// Attaching UTPolicy must engage the rampart module on the service, after which a call
		// without a UsernameToken fails with InvalidSecurity.
		manager.attachPolicy("UTPolicy", "Calculator");
		assertTrue(DeployerConfigurationContext.getAxisConfiguration().getService("Calculator").isEngaged(
				DeployerConfigurationContext.getAxisConfiguration().getModule("rampart")));
		String refused = add();
		assertTrue(refused, refused.contains("<faultcode>wsse:InvalidSecurity</faultcode>"));
		// attached again to a service that has a policy: what Rampart reads for a message of the default endpoint
		AxisService calculator = DeployerConfigurationContext.getAxisConfiguration().getService("Calculator");
		// Each pass attaches the policy again and builds a bare MessageContext for add's In
		// message, the lookup a real request goes through; a null effective policy would mean that
		// the repeated attach lost the policy.
		for (int i = 0; i < 3; i++) {
			manager.attachPolicy("UTPolicy", "Calculator");
			MessageContext in = new MessageContext();
			in.setAxisService(calculator);
			in.setAxisOperation(calculator.getOperation(new QName("add")));
			in.setAxisMessage(in.getAxisOperation().getMessage("In"));
			assertNotNull("attached again", in.getEffectivePolicy());
		}
		refused = add();
		assertTrue(refused, refused.contains("<faultcode>wsse:InvalidSecurity</faultcode>"));
		// detachPolicy takes the service name first and the policy name second, the reverse of
		// attachPolicy.
		manager.detachPolicy("Calculator", "UTPolicy");
		assertTrue(add().contains(">3</ns:return>"));

		AxisMessage out = DeployerConfigurationContext.getAxisConfiguration().getService("Calculator").getOperation(
				new QName("add")).getMessage("Out");
		// The policy is attached at message level, and the check is made on the Out message of
		// add; detachMessagePolicy with the same service, operation and number must remove it
		// again.
		manager.attachPolicyToMessage("Dropped", "Calculator", "add", 2, true);
		assertTrue(out.getPolicySubject().getAttachedPolicyComponents().toString(),
				out.getPolicySubject().getAttachedPolicyComponent("Dropped") != null);
		manager.detachMessagePolicy("Calculator", "add", 2, "Dropped");
		assertTrue(out.getPolicySubject().getAttachedPolicyComponent("Dropped") == null);

		// Undeploying removes the policy from the repository, so isPolicyDeployed turns false.
		repository.undeployPolicy("Dropped");
		assertFalse(repository.isPolicyDeployed("Dropped"));
	}

	@Test
	public void addressingDetachedFromABindingIsNoLongerRequired() throws Exception {
		// The addressing policy is built by PolicyFactory, turned into a string and deployed under
		// the name Addressing, which the binding calls below refer to.
		AbstractPolicyRepositoryFactory.newInstance().getPolicyRepository().deployPolicy(
				IOUtils.toInputStream(PolicyFactory.policyToString(PolicyFactory.getAddressingPolicy().getPolicy()), "UTF-8"));
		String refused = add("Addressed");
		assertTrue(refused, refused.contains("Message Addressing Property is not present"));
		IWSPolicyManager manager = AbstractPolicyManagerFactory.newInstance().getPolicyManager();
		// Attaching the policy to the SOAP 1.1 binding and then detaching it must remove the
		// addressing requirement, so that the same plain call now returns 3.
		manager.attachPolicyToBinding("Addressing", "Addressed", "AddressedSoap11Binding", false);
		manager.detachBindingPolicy("Addressed", "AddressedSoap11Binding", "Addressing");
		assertTrue(add("Addressed"), add("Addressed").contains(">3</ns:return>"));
	}
}
