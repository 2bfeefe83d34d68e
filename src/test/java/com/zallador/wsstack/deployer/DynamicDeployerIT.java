/*
 * Tests the dynamic deployer against one test server that is shared by all tests. The server is
 * started before any test and stopped after all of them. The Calculator service is deployed once
 * and its WSDL is fetched. Each test then rebuilds a service model from that WSDL under a new
 * service name, deploys it and calls its add operation over SOAP. Because the server is shared,
 * the tests use distinct service names: a second deployment under a name already taken is refused.
 */
package com.zallador.wsstack.deployer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zallador.wsstack.commons.config.DeployerConfigurationContext;
import com.zallador.wsstack.deployer.api.DynamicDeployerFactory;
import com.zallador.wsstack.deployer.api.IDynamicDeployer;
import com.zallador.wsstack.deployer.api.IDynamicOperation;
import com.zallador.wsstack.deployer.api.IDynamicService;
import com.zallador.wsstack.deployer.api.exceptions.ServiceAlreadyPresentException;
import com.zallador.wsstack.deployer.api.utils.MessageType;
import com.zallador.wsstack.test.TestServer;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.apache.axis2.rpc.receivers.RPCMessageReceiver;
import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sample.Calculator;

public class DynamicDeployerIT {

	private static TestServer server;
	/**
	 * Raw WSDL of the Calculator service as served at its ?wsdl URL; entry 1 of the call result is
	 * the response body and entry 0 is the status.
	 */
	private static String wsdl;

	@BeforeClass
	public static void start() throws Exception {
		server = new TestServer();
		server.deployCalculator("Calculator");
		wsdl = TestServer.call(new GetMethod(server.url("services/Calculator?wsdl")), null, null)[1];
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Builds a service model from the shared WSDL. Replacing the wsdl:service name attribute gives
	 * the model the requested name, for example Adder. The ServiceClass parameter and an RPC
	 * receiver on add let calls reach the Calculator methods. The replacement is plain text, so it
	 * matches only that exact attribute spelling.
	 */
	private static IDynamicService calculatorFromWsdl(String name) throws Exception {
		IDynamicService service = DynamicDeployerFactory.newInstance().newDynamicService(new ByteArrayInputStream(
				wsdl.replace("wsdl:service name=\"Calculator\"", "wsdl:service name=\"" + name + "\"").getBytes("UTF-8")), name);
		service.addParameter("ServiceClass", Calculator.class.getName());
		service.getOperation("add").setMessageReceiver(new RPCMessageReceiver());
		return service;
	}

	/**
	 * Sends an add request with a and b to the named service and returns the response body; the
	 * sum sits in the return element, for example 2 and 40 give 42.
	 */
	private static String add(String service, int a, int b) throws Exception {
		return server.soap(service, "<ns:add xmlns:ns=\"http://sample\"><ns:a>" + a + "</ns:a><ns:b>" + b + "</ns:b></ns:add>")[1];
	}

	@Test
	public void deployFromWsdlCallAndUndeploy() throws Exception {
		IDynamicDeployer deployer = DynamicDeployerFactory.newInstance().newDynamicDeployer();
		deployer.deployService(null, calculatorFromWsdl("Adder"));
		// add runs once for the failure message and once for the condition, so the service answers
		// two requests here.
		assertTrue(add("Adder", 2, 40), add("Adder", 2, 40).contains(">42</ns:return>"));
		assertNotNull(deployer.getService("Adder"));
		// Deploying the same name again without the overwrite flag must throw
		// ServiceAlreadyPresentException with the project's message text.
		try {
			deployer.deployService(null, calculatorFromWsdl("Adder"));
			fail();
		} catch (ServiceAlreadyPresentException e) {
			assertEquals("The service Adder is already deployed.", e.getMessage());
		}
		// With the third argument true, the same name is accepted again without the exception.
		deployer.deployService(null, calculatorFromWsdl("Adder"), true);
		deployer.undeployService("Adder");
		// The check asks the Axis configuration directly, so it sees whether the service left the
		// running engine.
		assertNull(DeployerConfigurationContext.getAxisConfiguration().getService("Adder"));
	}

	@Test
	public void buildChangeAndPersistAServiceModel() throws Exception {
		IDynamicDeployer deployer = DynamicDeployerFactory.newInstance().newDynamicDeployer();
		IDynamicService service = calculatorFromWsdl("Persisted");
		IDynamicOperation add = service.getOperation("add");
		// A model built from this WSDL holds In and Out messages for add but no In-fault message.
		assertNotNull(add.getMessage(MessageType.IN));
		assertNotNull(add.getMessage(MessageType.OUT));
		assertNull(add.getMessage(MessageType.IN_FAULT));
		deployer.deployService(null, service);
		// The parameter is added after deployment. persist then writes an archive named after the
		// service under WEB-INF/services, and the service still answers afterwards (1 + 2 = 3).
		service.addParameter("note", "changed");
		service.persist();
		File aar = new File(server.webInf(), "services/Persisted.aar");
		assertTrue(aar.isFile());
		assertTrue(add("Persisted", 1, 2).contains(">3</ns:return>"));
	}
}
