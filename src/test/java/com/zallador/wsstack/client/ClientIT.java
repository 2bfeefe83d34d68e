/*
 * Integration tests that drive the client API against a live test server hosting a calculator
 * service and an adapter-backed echo service. They cover WSDL-driven STAX and stream clients,
 * client options and SOAP headers, a low-level operation client, non-blocking calls with polled
 * and listener callbacks, the RPC proxy registry, and factory-level reuse of configuration
 * contexts, cached services and HTTP clients. All tests share one server and one WSDL URL, set up
 * once in start and shut down in stop. Each test builds its own clients, so a changed endpoint on
 * one client never reaches another test.
 */
package com.zallador.wsstack.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zallador.wsstack.adapter.api.AdapterContext;
import com.zallador.wsstack.client.api.AbstractClientFactory;
import com.zallador.wsstack.client.api.IWSOperationClient;
import com.zallador.wsstack.client.api.IWSStaxClient;
import com.zallador.wsstack.client.api.IWSStreamClient;
import com.zallador.wsstack.client.api.Registry;
import com.zallador.wsstack.client.api.WSCallbackFactory;
import com.zallador.wsstack.client.api.WSClientException;
import com.zallador.wsstack.client.api.WSClientFactory;
import com.zallador.wsstack.client.api.async.IWSCallback;
import com.zallador.wsstack.client.api.async.IWSClientCallback;
import com.zallador.wsstack.client.impl.ClientFactoryImpl;
import com.zallador.wsstack.client.impl.WSConfigurableClientFactory;
import com.zallador.wsstack.client.impl.WSStaxClientImpl;
import com.zallador.wsstack.client.impl.WSStreamClientImpl;
import com.zallador.wsstack.commons.config.DeployerConfigurationContext;
import com.zallador.wsstack.deployer.api.IDynamicService;
import com.zallador.wsstack.test.TestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.axis2.context.MessageContext;
import org.apache.axis2.wsdl.WSDLConstants;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sample.Calculator;
import sample.CalculatorPort;
import sample.CredentialsAdapter;

public class ClientIT {

	/**
	 * The service name of the calculator's WSDL; newClient uses it to choose which service of the
	 * WSDL the client binds to.
	 */
	private static final QName SERVICE = new QName("http://sample", "Calculator");
	private static final QName ADD = new QName("http://sample", "add");

	/**
	 * Shared by every test; it is created once in start and stopped in stop, so deployments made
	 * there are visible to all tests.
	 */
	private static TestServer server;
	private static String wsdl;

	@BeforeClass
	public static void start() throws Exception {
		server = new TestServer();
		server.deployCalculator("Calculator");
		// The Credentials archive is built from an inline services.xml: its one operation, echo,
		// goes through AdapterMessageReceiver, and the adapter parameter names CredentialsAdapter
		// as the class that produces the answer.
		server.deploy("Credentials.aar", TestServer.aar("<service name=\"Credentials\"><parameter name=\"adapter\">"
				+ CredentialsAdapter.class.getName() + "</parameter><operation name=\"echo\"><messageReceiver class=\""
				+ "com.zallador.wsstack.messagereceivers.AdapterMessageReceiver\"/></operation></service>"));
		// The WSDL URL is computed only after both deployments, so every client built from it
		// finds the calculator already deployed.
		wsdl = server.url("services/Calculator?wsdl");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * A new reader is built on each call because an XMLStreamReader can be read through only once,
	 * and several tests send more than one request.
	 */
	private static XMLStreamReader add(int a, int b) throws Exception {
		return XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(addXml(a, b)));
	}

	/**
	 * For example, addXml(2, 40) gives an add element with a=2 and b=40, and the calculator's
	 * answer then holds a return element of 42.
	 */
	private static String addXml(int a, int b) {
		return "<ns:add xmlns:ns=\"http://sample\"><ns:a>" + a + "</ns:a><ns:b>" + b + "</ns:b></ns:add>";
	}

	/**
	 * Sends the request and collects what the client writes to the XMLStreamWriter into a string,
	 * so tests can check the answer with contains.
	 */
	private static String sendReceive(IWSStaxClient client, QName operation, XMLStreamReader request) throws Exception {
		StringWriter answer = new StringWriter();
		client.sendReceive(operation, request, XMLOutputFactory.newInstance().createXMLStreamWriter(answer));
		return answer.toString();
	}

	@Test
	public void factoryGivesWsdlDrivenClientsOfBothKinds() throws Exception {
		// No port name is passed here, so the test only checks that the To address contains the
		// service path, not which endpoint was chosen.
		IWSStaxClient stax = (IWSStaxClient) AbstractClientFactory.getFactory().newClient(WSStaxClientImpl.class.getName(), wsdl,
				SERVICE, null, null);
		assertTrue(stax.getWSOptions().getTo(), stax.getWSOptions().getTo().contains("/wsstack/services/Calculator"));
		assertTrue(sendReceive(stax, ADD, add(2, 40)).contains(">42</ns:return>"));

		// This client names the SOAP 1.1 port, so its EPR must end in the service name followed by
		// the port name; getFactoryWithRepo(null) is used instead of the default factory.
		IWSStreamClient stream = (IWSStreamClient) AbstractClientFactory.getFactoryWithRepo(null).newClient(
				WSStreamClientImpl.class.getName(), wsdl, SERVICE, "CalculatorHttpSoap11Endpoint", null);
		assertTrue(stream.getEPR(), stream.getEPR().endsWith("/wsstack/services/Calculator.CalculatorHttpSoap11Endpoint/"));
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		// The stream client takes raw UTF-8 bytes instead of a StAX reader; 5 + 6 must come back
		// as 11.
		stream.sendReceive(ADD, new ByteArrayInputStream(addXml(5, 6).getBytes("UTF-8")), answer);
		assertTrue(answer.toString("UTF-8"), answer.toString("UTF-8").contains(">11</ns:return>"));

		// Points the client at a service that was never deployed, so the call must fail with a
		// WSClientException whose message names the missing target.
		stax.setEPR(server.url("services/Nowhere"));
		try {
			sendReceive(stax, ADD, add(1, 1));
			fail();
		} catch (WSClientException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Nowhere"));
		}
	}

	@Test
	public void optionsHeadersAndOperationClient() throws Exception {
		// Built from a bare service URL with no WSDL; the requests go to the Credentials echo
		// service.
		IWSStaxClient client = (IWSStaxClient) WSClientFactory.newClient(WSStaxClientImpl.class.getName(),
				server.url("services/Credentials"));
		// The basic-auth user and password set here are what the adapter reports back, so the
		// asserted answer is built from them, followed by echo.
		client.getWSOptions().setBasicAuthenticator("bob", "pw", true);
		client.getWSOptions().setTimeoutMs(5000);
		client.getWSOptions().setSOAPVersionURI("http://www.w3.org/2003/05/soap-envelope");
		client.getWSOptions().setAction("urn:echo");
		client.addStringHeader(new QName("http://sample", "trace"), "t-1");
		StringWriter answer = new StringWriter();
		// No operation QName is passed on this call; the request carries the action set on the
		// options above.
		client.sendReceive(XMLInputFactory.newInstance().createXMLStreamReader(new StringReader("<echo xmlns=\"http://sample\"/>")),
				XMLOutputFactory.newInstance().createXMLStreamWriter(answer));
		assertEquals("<caller>bob/pw/echo</caller>", answer.toString());

		IWSStaxClient calculator = (IWSStaxClient) AbstractClientFactory.getFactory().newClient(WSStaxClientImpl.class.getName(),
				wsdl, SERVICE, null, null);
		// An operation client is given a full SOAP 1.1 envelope through an AdapterContext, so the
		// caller writes the envelope itself instead of only the body.
		IWSOperationClient operation = calculator.createClient(ADD);
		AdapterContext request = com.zallador.wsstack.adapter.AdapterContextFactory.newContext();
		request.setSOAPEnvelope(new ByteArrayInputStream(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ addXml(20, 22) + "</s:Body></s:Envelope>").getBytes("UTF-8")), true);
		operation.addAdapterContext(request);
		operation.execute(true);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The response is read from the adapter context stored under the IN message label; 20 + 22
		// must give 42.
		operation.getAdapterContext(WSDLConstants.MESSAGE_LABEL_IN_VALUE).serializeSOAPBody(body);
		assertTrue(body.toString("UTF-8"), body.toString("UTF-8").contains(">42</ns:return>"));
		// an answer without WS-Addressing headers has no From, ReplyTo or FaultTo
		AdapterContext response = operation.getAdapterContext(WSDLConstants.MESSAGE_LABEL_IN_VALUE);
		assertNull(response.getFrom());
		assertNull(response.getReplyTo());
		assertNull(response.getFaultTo());

		try {
			// multiply is not an operation of the calculator's WSDL, so the call fails, and the
			// exception message must name the operation.
			sendReceive(calculator, new QName("http://sample", "multiply"), add(1, 2));
			fail();
		} catch (WSClientException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("multiply"));
		}
	}

	@Test
	public void asynchronousCalls() throws Exception {
		IWSStaxClient client = (IWSStaxClient) AbstractClientFactory.getFactory().newClient(WSStaxClientImpl.class.getName(), wsdl,
				SERVICE, null, null);
		// The default callback is polled with isComplete instead of being notified.
		IWSCallback polled = WSCallbackFactory.newDefaultCallback();
		client.sendReceiveNonBlocking(ADD, add(1, 2), polled);
		// Waits at most 100 times 50 ms, about five seconds, before the completion check; the loop
		// stops as soon as the callback reports completion.
		for (int i = 0; i < 100 && !polled.isComplete(); i++) {
			Thread.sleep(50);
		}
		assertTrue(polled.isComplete());
		assertTrue(polled.getResult().getSOAPResponseEnvelope().toString().contains(">3</ns:return>"));
		assertFalse(polled.getResult().hasFailed());

		// The failing case uses an unknown service: the callback must report hasFailed and keep
		// the exception.
		client.setEPR(server.url("services/Nowhere"));
		IWSCallback failed = WSCallbackFactory.newDefaultCallback();
		client.sendReceiveNonBlocking(ADD, add(1, 2), failed);
		for (int i = 0; i < 100 && !failed.isComplete(); i++) {
			Thread.sleep(50);
		}
		assertTrue(failed.getResult().hasFailed());
		assertNotNull(failed.getResult().getException());
		// The EPR is reset to the calculator so the listener-style call below has a working
		// target.
		client.setEPR(server.url("services/Calculator"));

		// The latch is counted down only in onComplete, so the await waits for the whole exchange.
		// received gathers whatever arrived through onMessage, onFault or onError, so a failed
		// assertion shows which path ran; 3 + 4 must give 7.
		final CountDownLatch done = new CountDownLatch(1);
		final StringBuilder received = new StringBuilder();
		client.sendReceiveNonBlocking(ADD, add(3, 4), new IWSClientCallback() {
			public void onMessage(AdapterContext context) {
				received.append(context.getSOAPEnvelope().toString());
			}

			public void onFault(AdapterContext context) {
				received.append("fault");
			}

			public void onError(Exception exception) {
				received.append(exception);
			}

			public void onComplete() {
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertTrue(received.toString(), received.toString().contains(">7</ns:return>"));
	}

	@Test
	public void rpcRegistryProxy() throws Exception {
		// Registry.bind builds a proxy for the CalculatorPort interface from the WSDL; 40 + 2 =
		// 42, and 1 + (-2) = -1 shows that negative numbers survive the round trip.
		CalculatorPort calculator = (CalculatorPort) Registry.bind(wsdl, CalculatorPort.class);
		assertEquals(42, calculator.add(40, 2));
		assertEquals(-1, calculator.add(1, -2));
		assertNotNull(Registry.getOptions(calculator).getTo());
		try {
			// getOptions accepts only proxies; for any other object it throws
			// IllegalArgumentException, and the message names the argument's class.
			Registry.getOptions("no proxy");
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("java.lang.String"));
		}
	}

	@Test
	public void connectionAndContextReuse() throws Exception {
		ClientFactoryImpl factory = new ClientFactoryImpl();
		// All three reuse switches are set on this one factory instance, so other factories and
		// tests are not affected.
		factory.getProperties().put(AbstractClientFactory.PROP_REUSE_CONFIGURATION_CONTEXT, Boolean.TRUE);
		factory.getProperties().put(AbstractClientFactory.PROP_CACHE_CLIENT_SIDE_SERVICES, Boolean.TRUE);
		factory.getProperties().put(AbstractClientFactory.PROP_REUSE_HTTP_CONNECTIONS, Boolean.TRUE);
		Definition definition = WSDLFactory.newInstance().newWSDLReader().readWSDL(wsdl);
		// Both clients come from the same parsed Definition and the same port, which is the key
		// findCachedService uses further down.
		IWSStaxClient first = (IWSStaxClient) factory.newClient(WSStaxClientImpl.class.getName(), definition, SERVICE, "CalculatorHttpSoap11Endpoint", null);
		IWSStaxClient second = (IWSStaxClient) factory.newClient(WSStaxClientImpl.class.getName(), definition, SERVICE, "CalculatorHttpSoap11Endpoint", null);
		// With context reuse on, the Axis2 ServiceClient inside the client must share the
		// deployer's configuration context; the casts reach into the implementation classes to
		// check this.
		assertSame(DeployerConfigurationContext.getConfigurationContext(),
				((org.apache.axis2.client.ServiceClient) ((com.zallador.wsstack.client.impl.WSBasicClientImpl) first).getInternalClient())
						.getServiceContext().getConfigurationContext());
		assertTrue(sendReceive(first, ADD, add(1, 1)).contains(">2</ns:return>"));
		assertTrue(sendReceive(second, ADD, add(2, 2)).contains(">4</ns:return>"));
		// The cached service is looked up by definition and port name; cleanupCache is then called
		// with the same definition.
		IDynamicService cached = factory.findCachedService(definition, "CalculatorHttpSoap11Endpoint", null);
		assertNotNull(cached);
		factory.cleanupCache(definition);

		// This system property makes WSConfigurableClientFactory put a cached HTTP client into the
		// client options. It is cleared in the finally block so that it never reaches other tests
		// running in the same JVM.
		System.setProperty(WSConfigurableClientFactory.HTTP_CLIENT_REUSE_SYSTEM_PROPERTY, "true");
		try {
			IWSStaxClient configured = (IWSStaxClient) WSConfigurableClientFactory.newClient(WSStaxClientImpl.class.getName(), wsdl,
					SERVICE, null, null);
			assertNotNull(configured.getWSOptions().getProperty("CACHED_HTTP_CLIENT"));
			assertTrue(sendReceive(configured, ADD, add(3, 3)).contains(">6</ns:return>"));
		} finally {
			System.clearProperty(WSConfigurableClientFactory.HTTP_CLIENT_REUSE_SYSTEM_PROPERTY);
		}
	}
}
