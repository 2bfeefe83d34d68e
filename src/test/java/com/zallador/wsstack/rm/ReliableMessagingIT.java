/*
 * Deploys a Calculator service named Reliable with the sandesha2 module and the RM 1.1 ExactlyOnce
 * policy built by RMPolicyTest. It checks that the service gets the parsed policy as its Sandesha
 * property bean and how client sequences end. reliableClient makes a client through the client
 * factory, using a repository that holds the server's modules. It engages addressing and
 * sandesha2, sends three add calls in one sequence, and returns the underlying Axis2 ServiceClient
 * so that ReliableMessagingClient can terminate that sequence. Under RM 1.1 termination returns a
 * TerminateSequenceResponse, blocking or through a callback; under RM 1.0 the blocking call
 * returns null.
 */
package com.zallador.wsstack.rm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zallador.wsstack.client.api.AbstractClientFactory;
import com.zallador.wsstack.client.api.IWSStaxClient;
import com.zallador.wsstack.client.impl.WSBasicClientImpl;
import com.zallador.wsstack.client.impl.WSStaxClientImpl;
import com.zallador.wsstack.commons.config.DeployerConfigurationContext;
import com.zallador.wsstack.rm.client.BlockingCallback;
import com.zallador.wsstack.rm.client.ReliableMessagingClient;
import com.zallador.wsstack.rm.policy.RM11PolicyAssertion;
import com.zallador.wsstack.test.TestServer;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.client.ServiceClient;
import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sample.Calculator;

public class ReliableMessagingIT {

	private static TestServer server;
	private static File repo = new File("target/rm-client-repo");

	@BeforeClass
	public static void start() throws Exception {
		server = new TestServer();
		String rmPolicy = RMPolicyTest.rm11("<wsrmp:ExactlyOnce/>");
		// The module reference and the policy are inserted just before the closing service tag of
		// the generated descriptor.
		server.deploy("Reliable.aar", TestServer.aar(TestServer.pojoServicesXml("Reliable", Calculator.class).replace("</service>",
				"<module ref=\"sandesha2\"/>" + rmPolicy + "</service>"), Calculator.class));
		// The client repository gets copies of the server's modules so the client can engage
		// addressing and sandesha2.
		FileUtils.copyDirectory(new File(server.webInf(), "modules"), new File(repo, "modules"));
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static ServiceClient reliableClient(String specVersion) throws Exception {
		IWSStaxClient client = (IWSStaxClient) AbstractClientFactory.getFactory().newClient(WSStaxClientImpl.class.getName(),
				server.url("services/Reliable?wsdl"), new QName("http://sample", "Reliable"), "ReliableHttpSoap11Endpoint",
				repo.getAbsolutePath());
		client.engageModule(new QName("addressing"));
		client.engageModule(new QName("sandesha2"));
		// The spec version chooses the RM protocol: "Spec_2007_02" for RM 1.1 and "Spec_2005_02"
		// for RM 1.0, as the tests pass it.
		client.getWSOptions().setProperty("Sandesha2RMSpecVersion", specVersion);
		client.getWSOptions().setAction("urn:add");
		// Three calls in one sequence; each adds 10 and expects i + 10, for example i = 2 gives
		// 12.
		for (int i = 1; i <= 3; i++) {
			StringWriter answer = new StringWriter();
			client.sendReceive(new QName("http://sample", "add"), XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(
					"<ns:add xmlns:ns=\"http://sample\"><ns:a>" + i + "</ns:a><ns:b>10</ns:b></ns:add>")),
					XMLOutputFactory.newInstance().createXMLStreamWriter(answer));
			assertTrue(answer.toString(), answer.toString().contains(">" + (i + 10) + "</ns:return>"));
		}
		// The client from the factory is cast to WSBasicClientImpl to reach the ServiceClient that
		// carried the sequence.
		return ((WSBasicClientImpl) client).getInternalClient();
	}

	@Test
	public void serviceGetsTheSandeshaSettingsOfItsPolicy() throws Exception {
		Object bean = DeployerConfigurationContext.getAxisConfiguration().getService("Reliable").getParameterValue("Sandesha2PropertyBean");
		assertTrue(String.valueOf(bean), bean instanceof RM11PolicyAssertion);
		assertTrue(((RM11PolicyAssertion) bean).isInOrder());
	}

	@Test
	public void rm11SequenceIsTerminatedBlockingAndWithACallback() throws Exception {
		ServiceClient client = reliableClient("Spec_2007_02");
		long start = System.currentTimeMillis();
		OMElement response = ReliableMessagingClient.terminateSequenceBlocking(client, 20000);
		// The limit is 20000 ms, but the call must return within 10000 ms, so a response, not the
		// expiring timeout, must end the wait.
		assertTrue("returned after the timeout", System.currentTimeMillis() - start < 10000);
		assertNotNull(response);
		assertEquals("TerminateSequenceResponse", response.getLocalName());

		BlockingCallback callback = new BlockingCallback();
		// Sending the terminate request and waiting up to 10000 ms for the callback both happen
		// while holding the callback's monitor.
		synchronized (callback) {
			ReliableMessagingClient.terminateSequence(reliableClient("Spec_2007_02"), callback);
			assertEquals("TerminateSequenceResponse", callback.waitForCallbackComplete(10000).getLocalName());
		}
	}

	@Test
	public void rm10SequenceEndsWithTheLastMessage() throws Exception {
		ServiceClient client = reliableClient("Spec_2005_02");
		long start = System.currentTimeMillis();
		// Under RM 1.0 no terminate response is returned, and the call must still come back well
		// before its 20000 ms limit.
		assertNull(ReliableMessagingClient.terminateSequenceBlocking(client, 20000));
		assertTrue("returned after the timeout", System.currentTimeMillis() - start < 10000);
	}
}
