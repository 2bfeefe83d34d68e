package com.zallador.wsstack.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The packaged web application (a fresh copy of its repository) in an embedded
 * Jetty on a free port of 127.0.0.1, its classes from the test class path.
 */
public class TestServer {

	/**
	 * Sent by deploy as Basic credentials to the deployer servlet.
	 */
	public static final String ADMIN = "admin";
	public static final String ADMIN_PASSWORD = "wsstack-admin";

	private final Server server;
	private final File webapp;
	private final int port;

	public TestServer() throws Exception {
		this(null);
	}

	/** The server with its axis2.xml changed by the given function first. */
	public TestServer(java.util.function.UnaryOperator<String> axis2Xml) throws Exception {
		// The system property overrides the default, which is resolved against the working
		// directory.
		File packaged = new File(System.getProperty("wsstack.webapp", "target/wsstack-1.0-SNAPSHOT"));
		// createTempFile only reserves a unique name; deleting the file frees it, because
		// copyDirectory refuses a destination that exists as a plain file.
		webapp = File.createTempFile("wsstack", "");
		webapp.delete();
		FileUtils.copyDirectory(packaged, webapp, new FileFilter() {
			public boolean accept(File f) {
				// The filter looks at the whole path text, so the lib folder and everything below
				// it are left out; the webapp then loads those classes from the test class path
				// (see the parent loader priority set below).
				return !f.getPath().contains("WEB-INF" + File.separator + "lib");
			}
		});
		// The function gets the whole axis2.xml text, read and written back as UTF-8, before
		// start, so the application only ever sees the changed file.
		if (axis2Xml != null) {
			File conf = new File(webapp, "WEB-INF/conf/axis2.xml");
			FileUtils.writeStringToFile(conf, axis2Xml.apply(FileUtils.readFileToString(conf, "UTF-8")), "UTF-8");
		}
		server = new Server();
		// No port is set, so the connector binds a free one on start.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext context = new WebAppContext(webapp.getAbsolutePath(), "/wsstack");
		// Classes on the test class path win over the webapp's own, which the copy needs since
		// WEB-INF/lib was not copied.
		context.setParentLoaderPriority(true);
		// A failing web application makes server.start throw, so the constructor fails instead of
		// serving an unavailable context.
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		server.start();
		// The real port is only known after start.
		port = connector.getLocalPort();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port + "/wsstack/" + path;
	}

	public File webInf() {
		return new File(webapp, "WEB-INF");
	}

	public void stop() throws Exception {
		// deleteQuietly swallows failures, so a copy that can't be removed does not fail the test.
		server.stop();
		FileUtils.deleteQuietly(webapp);
	}

	/** Runs the method with the admin's Basic credentials (or none) and gives the status and body. */
	public static String[] call(HttpMethod method, String user, String password) throws IOException {
		// A new client per call keeps credentials from carrying over between calls.
		HttpClient client = new HttpClient();
		if (user != null) {
			Credentials credentials = new UsernamePasswordCredentials(user, password);
			client.getState().setCredentials(AuthScope.ANY, credentials);
			// Preemptive mode sends the Authorization header with the first request instead of
			// waiting for a 401 challenge.
			client.getParams().setAuthenticationPreemptive(true);
		}
		try {
			// executeMethod does not throw on 4xx or 5xx, so callers check the status text
			// themselves; the body is read before the connection is released.
			int status = client.executeMethod(method);
			return new String[] { String.valueOf(status), method.getResponseBodyAsString() };
		} finally {
			method.releaseConnection();
		}
	}

	/** Posts a SOAP 1.1 envelope with the given body content and gives the answer. */
	public String[] soap(String service, String bodyContent) throws IOException {
		PostMethod post = new PostMethod(url("services/" + service));
		// bodyContent goes into the envelope unescaped, so it must already be well-formed XML.
		post.setRequestEntity(new StringRequestEntity("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ bodyContent + "</soapenv:Body></soapenv:Envelope>", "text/xml", "UTF-8"));
		// The SOAPAction header is sent with an empty quoted value.
		post.setRequestHeader("SOAPAction", "\"\"");
		return call(post, null, null);
	}

	/** Deploys an .aar through DeployServlet and gives its answer. */
	public String deploy(String fileName, byte[] archive) throws IOException {
		PostMethod post = new PostMethod(url("deployer/deploy"));
		post.setRequestEntity(new MultipartRequestEntity(new Part[] { new FilePart("file", new ByteArrayPartSource(fileName,
				archive)) }, post.getParams()));
		// Only the body is returned; the status is dropped.
		return call(post, ADMIN, ADMIN_PASSWORD)[1];
	}

	/** Deploys sample.Calculator as a POJO service of that name. */
	public String deployCalculator(String name) throws IOException {
		// deployCalculator("Calc") uploads Calc.aar holding a services.xml for service Calc and
		// sample/Calculator.class.
		return deploy(name + ".aar", aar(pojoServicesXml(name, sample.Calculator.class), sample.Calculator.class));
	}

	/** Calls add(1, 2) of the service with a UsernameToken (plain text password) and gives the answer. */
	public String addWithUsernameToken(String service, String user, String password) throws IOException {
		PostMethod post = new PostMethod(url("services/" + service));
		// user and password are inserted as raw text, and mustUnderstand="1" requires the service
		// to process the Security header; the body asks for add with a=1 and b=2.
		post.setRequestEntity(new StringRequestEntity("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Header>"
				+ "<wsse:Security s:mustUnderstand=\"1\" xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
				+ "<wsse:UsernameToken><wsse:Username>" + user + "</wsse:Username><wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/"
				+ "oasis-200401-wss-username-token-profile-1.0#PasswordText\">" + password + "</wsse:Password></wsse:UsernameToken></wsse:Security>"
				+ "</s:Header><s:Body><ns:add xmlns:ns=\"http://sample\"><ns:a>1</ns:a><ns:b>2</ns:b></ns:add></s:Body></s:Envelope>",
				"text/xml", "UTF-8"));
		post.setRequestHeader("SOAPAction", "\"urn:add\"");
		return call(post, null, null)[1];
	}

	/** The services.xml of a POJO service with the RPC message receiver. */
	public static String pojoServicesXml(String name, Class<?> serviceClass) {
		return "<service name=\"" + name + "\"><parameter name=\"ServiceClass\">" + serviceClass.getName() + "</parameter>"
				+ "<messageReceivers><messageReceiver mep=\"http://www.w3.org/ns/wsdl/in-out\" "
				+ "class=\"org.apache.axis2.rpc.receivers.RPCMessageReceiver\"/></messageReceivers></service>";
	}

	/** An .aar of the given classes of the test class path with the given services.xml. */
	public static byte[] aar(String servicesXml, Class<?>... classes) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		// services.xml is written first, under META-INF.
		zip.putNextEntry(new ZipEntry("META-INF/services.xml"));
		zip.write(servicesXml.getBytes("UTF-8"));
		for (Class<?> c : classes) {
			// sample.Calculator becomes sample/Calculator.class, which is read from that class's
			// own loader; nested classes are only packed if they are passed too.
			String name = c.getName().replace('.', '/') + ".class";
			zip.putNextEntry(new ZipEntry(name));
			InputStream in = c.getClassLoader().getResourceAsStream(name);
			zip.write(IOUtils.toByteArray(in));
			in.close();
		}
		zip.close();
		return out.toByteArray();
	}
}
