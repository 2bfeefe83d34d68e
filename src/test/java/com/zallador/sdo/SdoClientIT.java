/*
 * Integration test of the SDO client side. It deploys Calculator on a test server and loads the
 * service's WSDL with WSDLLoader to define SDO types. It then builds request data objects for the
 * add operation through WSDLOperation and sends them with an SDO client made by the client
 * factory.
 */
package com.zallador.sdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zallador.wsstack.client.api.AbstractClientFactory;
import com.zallador.wsstack.client.api.IWSSDOClient;
import com.zallador.wsstack.client.impl.WSSDOClientImpl;
import com.zallador.wsstack.client.util.wsdl.WSDLLoader;
import com.zallador.wsstack.client.util.wsdl.WSDLOperation;
import com.zallador.wsstack.test.TestServer;

import commonj.sdo.DataObject;

import java.io.File;

import javax.xml.namespace.QName;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sample.Calculator;

public class SdoClientIT {

	private static TestServer server;
	private static String wsdl;

	@BeforeClass
	public static void start() throws Exception {
		server = new TestServer();
		server.deployCalculator("Calculator");
		wsdl = server.url("services/Calculator?wsdl");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void typesAndRequestsFromAWsdl() throws Exception {
		WSDLLoader loader = new WSDLLoader(wsdl);
		// Both tests define the SDO types before building the WSDLOperation.
		loader.defineSDOTypes();
		// The arguments are the service name, the port (endpoint) name and the operation name.
		WSDLOperation operation = new WSDLOperation(loader, "Calculator", "CalculatorHttpSoap11Endpoint", "add");
		assertEquals(new QName("http://sample", "add"), operation.getRequestName());
		assertEquals("add", operation.getOperationName());
		DataObject request = operation.createRequestObject();
		request.setInt("a", 1);
		assertEquals(1, request.getInt("a"));
		assertEquals(request.getType(), operation.getRequestType());

		// a WSDL that imports the service's WSDL
		File outer = new File("target/outer.wsdl");
		// The outer WSDL holds nothing but an import of the live service WSDL, to check that types
		// are still defined when reached through an import.
		FileUtils.writeStringToFile(outer, "<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" targetNamespace=\"urn:outer\">"
				+ "<wsdl:import namespace=\"http://sample\" location=\"" + wsdl + "\"/></wsdl:definitions>", "UTF-8");
		WSDLLoader importing = new WSDLLoader(outer.toURI().toString());
		assertNotNull(importing.defineSDOTypes());
	}

	@Test
	public void serviceIsCalledWithDataObjects() throws Exception {
		WSDLLoader loader = new WSDLLoader(wsdl);
		loader.defineSDOTypes();
		WSDLOperation operation = new WSDLOperation(loader, "Calculator", "CalculatorHttpSoap11Endpoint", "add");
		// The client is made by class name from the same WSDL URL, service QName and SOAP 1.1 port
		// that the operation uses.
		IWSSDOClient client = (IWSSDOClient) AbstractClientFactory.getFactory().newClient(WSSDOClientImpl.class.getName(), wsdl,
				new QName("http://sample", "Calculator"), "CalculatorHttpSoap11Endpoint", null);
		// Two calls on one client: 2 + 40 gives 42 and 10 + 40 gives 50, read from the answer's
		// "return" property.
		for (int a : new int[] { 2, 10 }) {
			DataObject request = operation.createRequestObject();
			request.setInt("a", a);
			request.setInt("b", 40);
			DataObject answer = client.sendReceive(operation, request);
			assertNotNull(answer);
			assertEquals(a + 40, answer.getInt("return"));
		}
	}
}
