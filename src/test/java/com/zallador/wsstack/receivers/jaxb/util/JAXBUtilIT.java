/*
 * Deploys an Orders service whose operation lists sample.jaxb as its JAXB context package, then
 * calls JAXBUtil directly against that deployed operation. The test finds the service method, gets
 * the JAXB context, unmarshals and invokes a request with and without the optimize flag, and
 * expects a request outside the expected namespace to be rejected. Deployment goes through the
 * deployer's multipart upload, so the service must already be in the running Axis configuration
 * when the test reads it.
 */
package com.zallador.wsstack.receivers.jaxb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zallador.wsstack.commons.config.DeployerConfigurationContext;
import com.zallador.wsstack.test.TestServer;

import java.lang.reflect.Method;

import javax.xml.namespace.QName;

import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.ServiceContext;
import org.apache.axis2.datasource.jaxb.JAXBDSContext;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sample.jaxb.Order;
import sample.jaxb.OrderService;

public class JAXBUtilIT {

	private static TestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new TestServer();
		// The descriptor is written inline: the service class, one operation "order" carrying the
		// JAXB package parameter, and the RPC message receiver.
		String servicesXml = "<service name=\"Orders\"><parameter name=\"ServiceClass\">" + OrderService.class.getName() + "</parameter>"
				+ "<operation name=\"order\"><parameter name=\"jaxb.context.packages\"><package>sample.jaxb</package></parameter>"
				+ "<messageReceiver class=\"org.apache.axis2.rpc.receivers.RPCMessageReceiver\"/></operation></service>";
		PostMethod post = new PostMethod(server.url("deployer/deploy"));
		// The archive holds both OrderService and Order, so the JAXB context for sample.jaxb can
		// bind the request type.
		post.setRequestEntity(new MultipartRequestEntity(new Part[] { new FilePart("file",
				new ByteArrayPartSource("Orders.aar", TestServer.aar(servicesXml, OrderService.class, Order.class))) }, post.getParams()));
		// The upload is sent with the admin account's credentials.
		TestServer.call(post, TestServer.ADMIN, TestServer.ADMIN_PASSWORD);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** A message context for the operation, made from the running server's configuration. */
	private static MessageContext messageContext(AxisOperation operation) throws AxisFault {
		ConfigurationContext configContext = DeployerConfigurationContext.getConfigurationContext();
		AxisService service = operation.getAxisService();
		ServiceContext serviceContext = configContext.createServiceGroupContext(service.getAxisServiceGroup()).getServiceContext(service);
		MessageContext messageContext = configContext.createMessageContext();
		messageContext.setAxisService(service);
		messageContext.setOperationContext(serviceContext.createOperationContext(operation));
		return messageContext;
	}

	@Test
	public void findsTheMethodAndCallsItWithTheUnmarshalledRequest() throws Exception {
		// The operation is looked up by the unqualified name "order" that the inline descriptor
		// declares.
		AxisOperation operation = DeployerConfigurationContext.getAxisConfiguration().getService("Orders").getOperation(new QName("order"));
		OrderService service = new OrderService();
		Method method = JAXBUtil.findOperationMethod(messageContext(operation), service);
		assertEquals("order", method.getName());
		JAXBDSContext context = JAXBUtil.getContext(operation);
		// At this point the In message has no optimize parameter, so it is not treated as
		// optimized.
		assertFalse(JAXBUtil.isJAXBOptimized(operation.getMessage("In")));

		Object answer = JAXBUtil.invokeServiceClass(operation.getMessage("In"), method, service, AXIOMUtil.stringToOM(
				"<o:order xmlns:o=\"http://jaxb.sample\"><item>tea</item><quantity>3</quantity></o:order>"), context);
		assertEquals("3 x tea", answer);

		// This parameter is added to the deployed operation's In message itself, so it stays in
		// place for as long as the server runs.
		operation.getMessage("In").addParameter("optimize.jaxb.processing", "true");
		assertTrue(JAXBUtil.isJAXBOptimized(operation.getMessage("In")));
		assertEquals("1 x jam", JAXBUtil.invokeServiceClass(operation.getMessage("In"), method, service, AXIOMUtil.stringToOM(
				"<o:order xmlns:o=\"http://jaxb.sample\"><item>jam</item><quantity>1</quantity></o:order>"), context));
		try {
			// An element with no namespace must raise an AxisFault; fail() is reached only if no
			// fault is thrown.
			JAXBUtil.invokeServiceClass(operation.getMessage("In"), method, service, AXIOMUtil.stringToOM("<order><item>x</item></order>"), context);
			fail();
		} catch (AxisFault e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("namespace mismatch require http://jaxb.sample"));
		}
	}
}
