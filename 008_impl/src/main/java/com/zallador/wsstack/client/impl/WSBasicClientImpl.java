/*
 * Base for a web-service client built on the Axis2 ServiceClient. The constructors only record a
 * WSDL definition (read from a URL, possibly through an authenticated HTTP GET), the service
 * QName, the port and the repository path. Nothing is built until setup(). It creates the
 * configuration context from the repository, then reuses a preset AxisService or builds one from
 * the WSDL. Next it creates the ServiceClient and wraps its Options. Finally it applies policies
 * and, when rampart is engaged, loads security properties and inserts a config-loader handler into
 * the Security phases. Most other methods act on serviceClient or options, so they need setup() to
 * have run. Policy removal walks the description tree and can also disengage modules whose policy
 * namespaces match.
 */
package com.zallador.wsstack.client.impl;

import com.zallador.wsstack.client.api.AbstractClientFactory;
import com.zallador.wsstack.client.api.IWSBasicClient;
import com.zallador.wsstack.client.api.IWSOperationClient;
import com.zallador.wsstack.client.api.IWSOptions;
import com.zallador.wsstack.client.api.WSClientException;
import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.commons.handler.security.WSRampartConfigLoader;
import com.zallador.wsstack.commons.module.ModuleUtils;
import com.zallador.wsstack.commons.uid.SimpleUniqueIdGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLLocator;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.SOAPHeaderBlock;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.builder.Builder;
import org.apache.axis2.client.OperationClient;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.AxisBinding;
import org.apache.axis2.description.AxisDescription;
import org.apache.axis2.description.AxisEndpoint;
import org.apache.axis2.description.AxisModule;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.AxisServiceGroup;
import org.apache.axis2.description.PolicySubject;
import org.apache.axis2.description.WSDL11ToAxisServiceBuilder;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.engine.Handler;
import org.apache.axis2.engine.Phase;
import org.apache.axis2.transport.MessageFormatter;
import org.apache.axis2.transport.http.HttpTransportProperties;
import org.apache.axis2.util.PolicyUtil;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.neethi.Assertion;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;
import org.apache.neethi.PolicyEngine;
import org.apache.ws.commons.schema.resolver.URIResolver;
import org.xml.sax.InputSource;

/**
 * Unchecked warnings are suppressed for the whole class because raw Iterators and Lists from Axis2
 * and Neethi are cast to typed values below.
 */
@SuppressWarnings("unchecked")
public abstract class WSBasicClientImpl implements IWSBasicClient {

	private static final Log log = LogFactory.getLog(WSBasicClientImpl.class);

	/**
	 * Stays null until setup() creates it; nearly every public method dereferences it.
	 */
	protected ServiceClient serviceClient = null;

	/**
	 * When this and wsdlLocator are both null and no client service is set, setup() creates a
	 * ServiceClient with no service description.
	 */
	private Definition wsdlDef = null;
	
	/**
	 * If set before setup() through setClientService, it is reused as is; otherwise setup() stores
	 * here the service built from the WSDL, with a unique suffix on its name.
	 */
	private AxisService axisService = null;
	
	/**
	 * Read only by cleanup(): with a factory set and this flag true, cleanup() releases nothing.
	 */
	private boolean cachedService = false;

	/**
	 * Wrapper around serviceClient's Options, created in setup() or passed to setOptions;
	 * setProperty, addStringHeader and the security loading all go through it.
	 */
	private IWSOptions options = null;

	/**
	 * Set only by setPolicy(InputStream); when non-null, enforcePolicies applies it instead of the
	 * policies attached to the service. The setPolicy(PolicyComponent, boolean) overloads never
	 * touch it.
	 */
	private Policy policy = null;

	private String repoLocation = null;

	protected boolean setUp = false;

	/**
	 * An empty local part is turned into null in setup(); when null, initClientOptions fills it in
	 * from the built service.
	 */
	private QName wsdlServiceName = null;

	private String portName = null;

	/**
	 * Built at most once, in setup(), and only when a repository location is known;
	 * setConfigContext can supply one beforehand so that step is skipped.
	 */
	private ConfigurationContext configContext = null;

	/**
	 * Decides how far cleanup() goes and where isReuseConfigurationContext reads its property.
	 */
	private AbstractClientFactory clientFactory = null;

	/**
	 * When set, it is handed to the WSDL builder and also lets setup() build a service with no
	 * Definition.
	 */
	private WSDLLocator wsdlLocator = null;

	private URIResolver schemaResolver = null;

	// value of the "clientConfig" parameter of the repository's conf/axis2.xml,
	// null if no such file was used
	private String config = null;

	// the HTTP authenticator of the credentials given to the constructor, set on the options in setup()
	private HttpTransportProperties.Authenticator authenticator = null;

	/**
	 * Only stores the values and does no I/O; setup() later turns them into a ServiceClient.
	 */
	private void createClient(Definition wsdlDef, QName wsdlServiceName,
			String portName, String repoLocation) throws WSClientException {
		this.repoLocation = repoLocation;
		this.wsdlDef = wsdlDef;
		this.wsdlServiceName = wsdlServiceName;
		this.portName = portName;
	}
	
	/** This method returns the value of the "clientConfig" parameter read from 
	 * the axis2.xml in the conf directory of the repository. If that axis2.xml 
	 * isn't used, the value is <code>null</code>, 
	 * so that you have to call <code>serviceClient.getAxisConfiguration().getParameterValue("clientConfig")</code> 
	 * to get the parameter value.
	 * @return the "clientConfig" parameter value or <code>null</code>
	 */
	public String getConfig(){
		return config;
	}

	/**
	 * Returns the raw Axis2 Options, not the IWSOptions wrapper.
	 */
	protected Options getOptions() {
		return serviceClient.getOptions();
	}

	/**
	 * Leaves every field null; the WSDL, service or client service must be set through setters
	 * before setup().
	 */
	protected WSBasicClientImpl() {
	}

	protected WSBasicClientImpl(String wsdlURL, QName wsdlServiceName,
			String portName, String repoLocation) throws WSClientException {
		try {
			WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
			Definition def = null;
			// A null or empty URL gives a null definition, so setup() falls back to a locator, a
			// preset service or a bare client.
			if (wsdlURL != null && !wsdlURL.equals("")) {
				def = reader.readWSDL(wsdlURL);
			}
			createClient(def, wsdlServiceName, portName, repoLocation);
		} catch (WSDLException e) {
			throw new WSClientException(e);
		}
	}

	protected WSBasicClientImpl(Definition wsdlDef, QName wsdlServiceName,
			String portName, String repoLocation) throws WSClientException {
		createClient(wsdlDef, wsdlServiceName, portName, repoLocation);
	}

	/**
	 * A URL starting with "file" is read directly by WSDL4J without credentials. Any other URL is
	 * fetched with an HTTP GET that authenticates against the URL's port. In both cases the
	 * credentials also become a preemptive Authenticator, which setup() puts on the options.
	 */
	protected WSBasicClientImpl(String wsdlURL, QName wsdlServiceName,
			String portName, String repoLocation,
			UsernamePasswordCredentials usernamePasswordCredentials)
			throws WSClientException {
		GetMethod get;
		Definition def;
		if (wsdlURL.startsWith("file")) {
			try {
				WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
				def = reader.readWSDL(wsdlURL);
				createClient(def, wsdlServiceName, portName, repoLocation);
			} catch (WSDLException e) {
				throw new WSClientException(e);
			}
		} else {
			get = new GetMethod(wsdlURL);
			try {
				WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();

				HttpClient client = new HttpClient();
				int port = get.getURI().getPort();
				// The scope has a null host and realm, so the credentials are offered to any host
				// and realm on that port.
				client.getState().setCredentials(
						new AuthScope(null, port, null),
						usernamePasswordCredentials);
				get.setDoAuthentication(true);
				int status = client.executeMethod(get);
				// Any status other than 200 stops before parsing; this exception is caught below
				// and wrapped again in a new WSClientException.
				if (status != HttpStatus.SC_OK) {
					throw new WSClientException("WSSCLE0035", status);
				}
				// No base URI is passed, so the definition is parsed only from the response body
				// stream.
				def = reader
						.readWSDL(null, new InputSource(get
								.getResponseBodyAsStream()));
				createClient(def, wsdlServiceName, portName, repoLocation);
			} catch (Exception e) {
				throw new WSClientException(e);
			} finally {
				// Runs on success and on failure, after the body has been fully parsed.
				get.releaseConnection();
			}
		}
		// Built after the WSDL is read, so a failed fetch never reaches this point; setup()
		// applies it.
		HttpTransportProperties.Authenticator auth = new HttpTransportProperties.Authenticator();
		auth.setUsername(usernamePasswordCredentials.getUserName());
		auth.setPassword(usernamePasswordCredentials.getPassword());
		auth.setPreemptiveAuthentication(true);
		authenticator = auth;

	}

	/**
	 * Needs setup() to have run, since the SOAP version comes from the options wrapper. For
	 * example, QName("urn:x", "Token", "t") with text "abc" adds a header block Token in namespace
	 * urn:x with prefix t and text abc.
	 */
	public void addStringHeader(QName headerName, String headerText)
			throws WSClientException {
		if (headerName.getNamespaceURI() == null || "".equals(headerName.getNamespaceURI())) {
			throw new WSClientException("Failed to add string header, you have to have namespaceURI for the QName");
		}
		String soapVersion = this.getWSOptions().getSOAPVersionURI();
		SOAPFactory soapFactory = null;
		// Any other version URI, including null, selects the SOAP 1.1 factory.
		if ("http://www.w3.org/2003/05/soap-envelope".equals(soapVersion)) {
			soapFactory = OMAbstractFactory.getSOAP12Factory();
		} else {
			soapFactory = OMAbstractFactory.getSOAP11Factory();
		}
		OMNamespace headerNamespace = soapFactory.createOMNamespace(
				headerName.getNamespaceURI(), headerName.getPrefix());
		SOAPHeaderBlock header = soapFactory.createSOAPHeaderBlock(headerName
				.getLocalPart(), headerNamespace);
		header.setText(headerText);
		serviceClient.addHeader(header);

	}

	public void cleanup() throws WSClientException {
		try {
			// without a factory the axis configuration is cleaned up as well;
			// with a factory a cached service is left untouched
			AbstractClientFactory clientFactory = getClientFactory();
			if (clientFactory == null) {
				serviceClient.cleanup();
				(serviceClient.getAxisConfiguration()).cleanup(); // finalize axis
				// configuration also
			} else if(!this.cachedService){
				serviceClient.cleanup();
			}
		} catch (AxisFault e) {
			throw new WSClientException(e);
		}
	}

	public void cleanupTransport() throws WSClientException {
		try {
			serviceClient.cleanupTransport();
		} catch (AxisFault e) {
			throw new WSClientException(e);
		}
	}

	/**
	 * Each call returns a new operation client wrapping a fresh Axis2 OperationClient for the
	 * named operation.
	 */
	public IWSOperationClient createClient(QName operationName)
			throws WSClientException {
		try {
			OperationClient client = serviceClient.createClient(operationName);
			return new WSOperationClientImpl(client);
		} catch (AxisFault e) {
			throw new WSClientException(e);
		}
	}

	/**
	 * Called at the end of setup() and after setPolicy(InputStream). With no custom policy, it
	 * re-applies whatever is attached to the service's policy subjects.
	 */
	private void enforcePolicies() throws WSClientException {
		try {
			if (policy == null) {
				serviceClient.getAxisService().applyPolicy();
			} else {
				serviceClient.getAxisService().applyPolicy(policy);
			}
		} catch (AxisFault e) {
			throw new WSClientException(e);
		}
	}

	public void engageModule(QName moduleName) throws WSClientException {
		try {
			serviceClient.engageModule(moduleName);
		} catch (AxisFault e) {
			throw new WSClientException(e);
		}
	}

	/**
	 * Works only when options carry a To address, which initClientOptions sets only when a
	 * matching endpoint was found.
	 */
	public String getEPR() {
		return serviceClient.getOptions().getTo().getAddress();
	}

	/**
	 * Writes only the custom policy from setPolicy(InputStream). A null stream throws
	 * IllegalArgumentException, and a missing policy logs a warning and writes nothing.
	 */
	public void getPolicy(OutputStream out) throws WSClientException {
		if (out == null) {
			String errMessage = Resources.getUnlocalizedMessage("WSSCLE0043");
			throw new IllegalArgumentException(errMessage);
		}
		if (policy == null) {
			LogUtils.logWarn(log, "WSSCLW0028");
			return;
		}
		XMLStreamWriter writer = null;
		try {
			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			writer = factory.createXMLStreamWriter(out);
			policy.serialize(writer);
		} catch (FactoryConfigurationError e) {
			// The error's nested exception is wrapped, not the error itself.
			throw new WSClientException(e.getException());
		} catch (XMLStreamException e) {
			throw new WSClientException(e);
		} finally {
			if (writer != null) {
				try {
					// Closing the StAX writer does not close the caller's stream.
					writer.close();
				} catch (XMLStreamException e) {
					if (log.isInfoEnabled()) {
						LogUtils.logInfo(log, "WSSCLI0026");
					}
				}
			}
		}
	}

	public String getRepositoryLocation() {
		return this.repoLocation;
	}

	public IWSOptions getWSOptions() {
		return options;
	}

	public void setEPR(String targetEPR) {
		serviceClient.setTargetEPR(new EndpointReference(targetEPR));
	}

	/**
	 * The argument must be a WSOptionsImpl. Its inner Options replace the ServiceClient's, and the
	 * wrapper is kept for getWSOptions.
	 */
	public void setOptions(IWSOptions options) {
		Options tmpOpts = ((WSOptionsImpl) options).getInternalOptions();
		serviceClient.setOptions(tmpOpts);
		this.options = options;
	}

	/**
	 * A second call replaces the earlier custom policy and logs a warning. Runtime failures from
	 * parsing or applying are wrapped in WSClientException.
	 */
	public void setPolicy(InputStream policyStream) throws WSClientException {
		if (policyStream == null) {
			String errMessage = Resources.getUnlocalizedMessage("WSSCLE0044");
			throw new IllegalArgumentException(errMessage);
		}
		try {
			if (policy != null) {
				LogUtils.logWarn(log, "WSSCLW0029");
			}
			this.policy = PolicyEngine.getPolicy(policyStream);
			enforcePolicies();
			// Applying a policy can change which modules are engaged, so rampart is checked only
			// after enforcePolicies.
			if (isRampartEngaged()) {
				loadSecurityConfiguration();
			}
		} catch (RuntimeException e) {
			throw new WSClientException(e);
		}
	}

	public boolean isCustomPolicySet() {
		return policy != null;
	}

	/**
	 * Attaches the component to the service's policy subject instead of the custom policy field.
	 * With clean true, the service, endpoint and binding policies are cleared first, so only this
	 * component remains attached.
	 */
	public void setPolicy(PolicyComponent policy, boolean clean) throws WSClientException {
		if (clean) {
			this.removeAllPolicies();
		}
		
		serviceClient.getAxisService().getPolicySubject().attachPolicyComponent(
				policy);

		try {
			serviceClient.getAxisService().applyPolicy();
		} catch (AxisFault af) {
			throw new WSClientException("WSSCLE0036", af);
		}

		if (isRampartEngaged()) {
			loadSecurityConfiguration();
		}
	}
	
	public void setPolicy(InputStream policyStream, boolean clean) throws WSClientException {
		if (policyStream == null) {
			String errMessage = Resources.getUnlocalizedMessage("WSSCLE0044");
			throw new IllegalArgumentException(errMessage);
		}
		// Parsing happens before any clearing, so a parse failure leaves the existing policies
		// untouched.
		Policy policy = PolicyEngine.getPolicy(policyStream);
		setPolicy(policy, clean);
	}

	public void setProperty(String key, String value) {
		options.setProperty(key, value);
	}

	/**
	 * Takes effect only if setup() has not yet created the configuration context.
	 */
	public void setRepositoryLocation(String repo) throws WSClientException {
		repoLocation = repo;
	}

	protected Policy getPolicy() {
		return policy;
	}

	public void setup() throws WSClientException {
		try {
			// Empty strings are normalised to null, so "" counts as unspecified for the WSDL
			// builder and the repository check.
			if ("".equals(portName)) {
				portName = null;
			}
			if (wsdlServiceName != null
					&& wsdlServiceName.getLocalPart().equals("")) {
				wsdlServiceName = null;
			}
			if ("".equals(repoLocation)) {
				repoLocation = null;
			}
			// A context from setConfigContext or an earlier setup() is reused. Without a
			// repository location it stays null and is passed to ServiceClient as is.
			if (configContext == null) {
				// setup configuration context
				if (repoLocation != null) {
					// tries to find an axis2.xml in the conf directory
					// of the repository
					String axis2conf = repoLocation
							+ File.separator + "conf" + File.separator
							+ "axis2.xml";
					File f = new File(axis2conf);
					if (f.exists()) {
						configContext = ConfigurationContextFactory
								.createConfigurationContextFromFileSystem(
										repoLocation, axis2conf);
						this.config = (String) configContext
								.getAxisConfiguration().getParameterValue(
										"clientConfig");
					} else {
						// No axis2.xml path is passed, and config stays null.
						configContext = ConfigurationContextFactory
								.createConfigurationContextFromFileSystem(
										repoLocation, null);
					}
				}
			}

			// Chooses between three cases: reuse a preset service, create a bare client when there
			// is no WSDL source, or build a service from the WSDL.
			if (axisService != null) {
				Options options = initClientOptions();
				serviceClient = new ServiceClient(configContext, axisService);
				serviceClient.setOptions(options);
			} else if( null==wsdlDef &&  null==wsdlLocator){
				serviceClient = new ServiceClient(configContext, null);
			}else {
				WSDL11ToAxisServiceBuilder serviceBuilder = new WSDL11ToAxisServiceBuilder(
						wsdlDef, wsdlServiceName, portName);
				// Builds a client-side description of the service, not one for deployment in a
				// server.
				serviceBuilder.setServerSide(false);
				
				if( null!= wsdlLocator){
					serviceBuilder.setCustomWSDLResolver(wsdlLocator);
				}
				
				if( null!= schemaResolver){
					serviceBuilder.setCustomResolver(schemaResolver);
				}

				// multiple threads using a single WSDL4J Definition is not
				// thread-safe
				if (wsdlDef != null) {
					synchronized (wsdlDef) {
						axisService = serviceBuilder.populateService();
					}
				} else {
					axisService = serviceBuilder.populateService();
				}
				// Options are derived before the rename, because initClientOptions may take
				// wsdlServiceName from the service name; after the rename that QName would carry
				// the suffix.
				Options options = initClientOptions();
				// append a unique id so that each client gets its own service name
				String serviceName = axisService.getName();
				axisService.setName(new StringBuffer(serviceName).append('-')
						.append(SimpleUniqueIdGenerator.generateUniqueId())
						.toString());
				serviceClient = new ServiceClient(configContext, axisService);
				serviceClient.setOptions(options);
			}
			// Built after the client exists, so the authenticator and any later security
			// properties land on the live Options.
			options = new WSOptionsImpl(serviceClient.getOptions());
			if (authenticator != null) {
				options.setProperty("_NTLM_DIGEST_BASIC_AUTHENTICATION_", authenticator);
			}
		} catch (AxisFault e) {
			throw new WSClientException(e);
		}
		// Runs in every branch, outside the try, because it already throws WSClientException
		// itself.
		enforcePolicies();
		if (isRampartEngaged()) {
			loadSecurityConfiguration();
		}

	}

	/**
	 * Requires axisService to be non-null; only the preset-service and WSDL branches of setup()
	 * call it.
	 */
	private Options initClientOptions() {
		if (wsdlServiceName == null) {
			wsdlServiceName = new QName(axisService.getTargetNamespace(),
					axisService.getName());
		}

		// Looks up the endpoint named by the service's endpoint name. If none matches, the
		// returned Options have no To address and no SOAP version.
		AxisEndpoint axisEndpoint = axisService.getEndpoints()
				.get(axisService.getEndpointName());
		Options options = new Options();
		if (axisEndpoint != null) {
			options.setTo(new EndpointReference(axisEndpoint.getEndpointURL()));
			options.setSoapVersionURI((String) axisEndpoint.getBinding()
					.getProperty("wsoap:version"));
		}
		return options;
	}

	public String getPortName() {
		return portName;
	}

	public String getRepoLocation() {
		return repoLocation;
	}

	public Definition getWsdlDef() {
		return wsdlDef;
	}

	public QName getServiceName() {
		return wsdlServiceName;
	}

	public ServiceClient getInternalClient() {
		return serviceClient;
	}

	/**
	 * This method figures out whether the module is engaged at service, service
	 * group or globally
	 */
	public boolean isEngaged(String moduleName) {
		// Needs setup() to have run. Checks the global configuration first, then the service
		// group, then the service itself through ModuleUtils, and stops at the first hit.
		AxisService service = serviceClient.getAxisService();

		AxisConfiguration axisConfig = service.getAxisConfiguration();

		AxisModule module = axisConfig.getModule(moduleName);
		// A module not deployed in the configuration counts as not engaged.
		if (module == null) {
			return false;
		}

		boolean engage = axisConfig.isEngaged(module);
		if (engage) {
			return true;
		}

		AxisServiceGroup axisServiceGroup = service.getAxisServiceGroup();
		if (axisServiceGroup != null) {
			engage = axisServiceGroup.isEngaged(module);
			if (engage) {
				return true;
			}
		}

		engage = ModuleUtils.isModuleEngaged(service, module);
		
		return engage;
	}

	/**
	 * A securityConfigFile parameter must name an existing file, or an exception is thrown. The
	 * default wsclientsec.properties is optional and only logged when absent. Each property found
	 * is copied onto the options, and the config loader is added whether or not a file was read.
	 */
	private void loadSecurityConfiguration() throws WSClientException {
		String wssecConfig = (String) this.serviceClient
				.getAxisConfiguration().getParameterValue("securityConfigFile");
		File secConfFile = null;
		if (wssecConfig != null) {
			// Trimmed so surrounding whitespace in the axis2.xml parameter value does not break
			// the path.
			secConfFile = this.locateConfigFile(wssecConfig.trim());
			if (!secConfFile.exists()) {
				throw new WSClientException("WSSCLE0037", wssecConfig.trim());
			}
		} else {
			secConfFile = this.locateConfigFile("wsclientsec.properties");
			if (!secConfFile.exists()) {
				if (log.isDebugEnabled()) {
					LogUtils.logDebug(log, "WSSCLI0000", secConfFile
							.getAbsolutePath());
				}
			}
		}

		if (secConfFile != null && secConfFile.exists()) {
			
			InputStream in = null;
			try {
				in = new FileInputStream(secConfFile);
				Properties props = new Properties();
				props.load(in);
				Iterator iterator = props.keySet().iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					String value = props.getProperty(key);
					if (key != null) {
						this.options.setProperty(key, value);
					}
				}

			} catch (IOException e) {
				throw new WSClientException(e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						LogUtils.logError(log, e, "WSSCLE0038");
					}
				}
			}
		}
		addRampartConfigLoader(this.serviceClient.getAxisConfiguration());
	}
	
	/**
	 * One loader instance is placed first in every phase named "Security" in the in, in-fault, out
	 * and out-fault flows. A flow that already holds a WSRampartConfigLoader in any phase is
	 * skipped, so repeated setup or setPolicy calls add no duplicates.
	 */
	protected void addRampartConfigLoader(AxisConfiguration axisConfig) {
		WSRampartConfigLoader loader = new WSRampartConfigLoader();
		List<Phase> inFlowPhases = this.serviceClient.getAxisConfiguration()
				.getInFlowPhases();
		if (!isRampartConfigLoaderPresent(inFlowPhases)) {
			for (Phase phase : inFlowPhases) {
				if (phase.getPhaseName().equals("Security")) {
					phase.addHandler((Handler)loader, 0);
				}
			}
		}

		List<Phase> inFaultFlowPhases = this.serviceClient
				.getAxisConfiguration().getInFaultFlowPhases();
		if (!isRampartConfigLoaderPresent(inFaultFlowPhases)) {
			for (Phase phase : inFaultFlowPhases) {
				if (phase.getPhaseName().equals("Security")) {
					phase.addHandler((Handler)loader, 0);
				}
			}
		}
		List<Phase> outFlowPhases = this.serviceClient.getAxisConfiguration()
				.getOutFlowPhases();
		if (!isRampartConfigLoaderPresent(outFlowPhases)) {
			for (Phase phase : outFlowPhases) {
				if (phase.getPhaseName().equals("Security")) {
					phase.addHandler((Handler)loader, 0);
				}
			}
		}
		List<Phase> outFaultFlowPhases = this.serviceClient
				.getAxisConfiguration().getOutFaultFlowPhases();
		if (!isRampartConfigLoaderPresent(outFaultFlowPhases)) {
			for (Phase phase : outFaultFlowPhases) {
				if (phase.getPhaseName().equals("Security")) {
					phase.addHandler((Handler)loader, 0);
				}
			}
		}
	}

	/**
	 * Scans every phase of the flow, not only the Security phase, and skips phases whose handler
	 * list is null.
	 */
	protected boolean isRampartConfigLoaderPresent(List<Phase> phases) {
		for (Phase phase : phases) {
			List<Handler> handlers = phase.getHandlers();
			if (handlers != null) {
				for (Handler handler : handlers) {
					if (handler instanceof WSRampartConfigLoader) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean isRampartEngaged() {
		return isEngaged("rampart");
	}

	/**
	 * The builder class needs an accessible no-argument constructor. It is registered on the whole
	 * AxisConfiguration, not on this service.
	 */
	public void addMessageBuilder(String contentType, Class<? extends Builder> clazz) throws WSClientException {
		try {
			Builder messageBuilder = clazz.newInstance();
			serviceClient.getAxisConfiguration().addMessageBuilder(contentType,
					messageBuilder);
		} catch (InstantiationException e) {
			throw new WSClientException(e);
		} catch (IllegalAccessException e) {
			throw new WSClientException(e);
		}
	}

	public void addMessageFormatter(String contentType, Class<? extends MessageFormatter> clazz) throws WSClientException {
		try {
			MessageFormatter messageFormatter = clazz.newInstance();
			serviceClient.getAxisConfiguration().addMessageFormatter(
					contentType, messageFormatter);
		} catch (InstantiationException e) {
			throw new WSClientException(e);
		} catch (IllegalAccessException e) {
			throw new WSClientException(e);
		}
	}

	/**
	 * Clears the subjects of the service subtree, then each endpoint's own subject and its binding
	 * subtree, without disengaging modules. With disengaging off, clearAllPolicies only clears
	 * subjects, and any checked exception is rethrown unchecked.
	 */
	public void removeAllPolicies() {
		try {
			clearAllPolicies(this.serviceClient.getAxisService(), false);
			Iterator endpoints = this.serviceClient.getAxisService()
					.getEndpoints().values().iterator();
			while (endpoints.hasNext()) {
				Object next = endpoints.next();
				if (next != null && next instanceof AxisEndpoint) {
					AxisEndpoint nextEndpoint = (AxisEndpoint) next;
					PolicySubject policySubject = nextEndpoint
							.getPolicySubject();
					policySubject.clear();
					AxisBinding binding = nextEndpoint.getBinding();
					clearAllPolicies(binding, false);
				}
			}
		} catch (WSClientException e) {
			throw new IllegalStateException(Resources.getUnlocalizedMessage(
					"WSSDIE0171"), e);
		}

	} 
	
	/**
	 * Unlike the no-argument form, this clears each endpoint's whole subtree and skips a null
	 * binding.
	 */
	public void removeAllPolicies(boolean disengageModules) throws WSClientException {
		clearAllPolicies(this.serviceClient.getAxisService(), disengageModules);
		Iterator endpoints = this.serviceClient.getAxisService().getEndpoints()
				.values().iterator();
		while (endpoints.hasNext()) {
			Object next = endpoints.next();
			if (next instanceof AxisEndpoint) {
				AxisEndpoint endpoint = (AxisEndpoint) next;
				clearAllPolicies(endpoint, disengageModules);
				AxisBinding binding = endpoint.getBinding();
				if (binding != null) {
					clearAllPolicies(binding, disengageModules);
				}
			}
		}
	}
	
	/**
	 * With disengaging on, the attached components are merged and the namespaces of their
	 * assertions collected. The subject is then cleared, and modules supporting those namespaces
	 * are disengaged below the top-most description under the configuration, after which policy is
	 * re-applied there. If the merged policy is null or no namespace is found, this subject keeps
	 * its policies.
	 */
	private void clearAllPolicies(AxisDescription description,
			boolean disengageModules) throws WSClientException {
		PolicySubject policySubject = description.getPolicySubject();

		if (disengageModules) {
			List<PolicyComponent> policyComponents = new ArrayList<PolicyComponent>();
			// The copy is taken before clearing so the original components can be reattached if
			// disengaging fails.
			policyComponents.addAll((Collection<? extends PolicyComponent>) policySubject
					.getAttachedPolicyComponents());
			Policy policy = PolicyUtil.getMergedPolicy(policyComponents, description);
			if (policy != null) {
				@SuppressWarnings("rawtypes")
                HashSet<String> assertionNamespaceURIs = new HashSet<String>();
				Iterator assertionListsIt = policy.getAlternatives();
				while (assertionListsIt.hasNext()) {
					@SuppressWarnings("rawtypes")
                    List assertionList = (List) assertionListsIt.next();
					Iterator assertions = assertionList.iterator();
					while (assertions.hasNext()) {
						Assertion assertion = (Assertion) assertions.next();
						String namespaceURI = assertion.getName()
								.getNamespaceURI();
						if (namespaceURI != null) {
							assertionNamespaceURIs.add(namespaceURI);
						}
					}
				}

				if (!assertionNamespaceURIs.isEmpty()) {
					policySubject.clear();
					// walk up to the top-most description below the axis configuration
					while (description.getParent() != null
							&& !(description.getParent() instanceof AxisConfiguration)) {
						// The variable itself is reassigned, so the recursion below then starts
						// from this ancestor's children.
						description = description.getParent();
					}
					try {
						disengageModulesForPolicyURIs(description,
								assertionNamespaceURIs);
					} catch (WSClientException e) {
						policySubject.attachPolicyComponents(policyComponents);
						throw e;
					}
					try {
						description.applyPolicy();
					} catch (AxisFault e) {
						throw new WSClientException(e.getMessage(), e);
					}
				}
			}
		} else {
			policySubject.clear();
		}

		Iterator<? extends AxisDescription> iterator = description.getChildren();
		while (iterator.hasNext()) {
			AxisDescription next = iterator.next();
			if (next != null) {
				this.clearAllPolicies(next, disengageModules);
			}
		}

	}
	/**
	 * Given a file name that represents a configuration file this method will
	 * return a File reference that points to that configuration location.
	 * 
	 * The method will first search for the given <code>fileName</code> itself
	 * and if not found inside <code>conf</code> dir.
	 * 
	 * @param fileName
	 * @return A {@link File} reference that points to the configuration regardless whether
	 *         the file could be located.
	 */
	private File locateConfigFile(String fileName) {
		// For example, "wsclientsec.properties" not found in the working directory, with
		// repoLocation "/opt/repo", gives "/opt/repo/conf/wsclientsec.properties". An absolute
		// path is returned even if it does not exist.
		File file = new File(fileName);
		if (file.isAbsolute() || file.exists()) {
			return file;
		} else {
			file = null;			
			file = new File(this.repoLocation + "/conf/" + fileName);
			return file;
		}
	}

	/**
	 * These setters affect only a later setup(); after it, the built ServiceClient does not see
	 * them.
	 */
	public void setWsdlDef(Definition wsdlDef) {
		this.wsdlDef = wsdlDef;

	}

	public void setRepoLocation(String repoLocation) {
		this.repoLocation = repoLocation;
	}

	public void setServiceName(QName wsdlServiceName) {
		this.wsdlServiceName = wsdlServiceName;
	}

	public void setPortName(String portName) {
		this.portName = portName;
	}

	protected ConfigurationContext getConfigContext() {
		return configContext;
	}

	/**
	 * A null context is ignored. The repository path is taken from the context only when no
	 * location was set.
	 */
	protected void setConfigContext(ConfigurationContext configContext) {
		if (configContext != null) {
			this.configContext = configContext;
			if (this.repoLocation == null
					&& configContext.getAxisConfiguration().getRepository() != null) {
				this.repoLocation = configContext.getAxisConfiguration()
						.getRepository().getPath();
			}
		}
	}

	public AbstractClientFactory getClientFactory() {
		return clientFactory;
	}

	public void setClientFactory(AbstractClientFactory factory) {
		this.clientFactory = factory;
	}

	/**
	 * Only a Boolean.TRUE value counts; a String "true" returns false.
	 */
	public boolean isReuseConfigurationContext() {
		if (this.clientFactory != null) {
			Object property = this.clientFactory.getProperties().get(
					"reuse.config.context");
			if (property != null && Boolean.TRUE.equals(property)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A module matches when any of its supported policy namespaces is in the set; the break keeps
	 * a module from being added twice. Matches are collected first, so the engaged-module
	 * collection is not changed while it is iterated. The method then recurses into children and,
	 * for a service, into its endpoints and their bindings.
	 */
	protected static void disengageModulesForPolicyURIs(
			AxisDescription description, HashSet<String> policyNamespaceURIs)
			throws WSClientException {
		Collection<AxisModule> modulesToDisengage = new ArrayList<AxisModule>();

		for (Iterator it = description.getEngagedModules().iterator(); it
				.hasNext();) {
			AxisModule axisModule = (AxisModule) it.next();

			String[] supportedPolicyNamespaceURIs = axisModule
					.getSupportedPolicyNamespaces();
			if (supportedPolicyNamespaceURIs != null) {
				for (int i = 0; i < supportedPolicyNamespaceURIs.length; i++) {
					if (policyNamespaceURIs
							.contains(supportedPolicyNamespaceURIs[i])) {
						modulesToDisengage.add(axisModule);
						break;
					}
				}
			}
		}

		for (AxisModule module : modulesToDisengage) {
			try {
				description.disengageModule(module);
			} catch (AxisFault af) {
				// The message names the module as name-version along with the Axis2 fault text.
				throw new WSClientException(Resources.getUnlocalizedMessage(
						"WSSDIE0170", module.getName() + "-"
								+ module.getVersion(), af.getMessage()), af);
			}
		}
		for (Iterator it = description.getChildren(); it.hasNext();) {
			AxisDescription child = (AxisDescription) it.next();
			disengageModulesForPolicyURIs(child, policyNamespaceURIs);
		}

		if (description instanceof AxisService) {
			AxisService axisService = (AxisService) description;
			for (Iterator it = axisService.getEndpoints().values().iterator(); it
					.hasNext();) {
				AxisEndpoint axisEndpoint = (AxisEndpoint) it.next();
				disengageModulesForPolicyURIs(axisEndpoint, policyNamespaceURIs);

				AxisBinding axisBinding = axisEndpoint.getBinding();
				if (axisBinding != null) {
					disengageModulesForPolicyURIs(axisBinding,
							policyNamespaceURIs);
				}
			}
		}
	}

	public WSDLLocator getWsdlLocator() {
		return wsdlLocator;
	}

	public void setWsdlLocator(WSDLLocator wsdlLocator) {
		this.wsdlLocator = wsdlLocator;
	}

	public URIResolver getSchemaResolver() {
		return schemaResolver;
	}

	public void setSchemaResolver(URIResolver schemaResolver) {
		this.schemaResolver = schemaResolver;
	}

	public AxisService getClientService() {
		return axisService;
	}

	/**
	 * A service set here before setup() is reused without the unique-name suffix.
	 */
	public void setClientService(AxisService clientService) {
		this.axisService = clientService;
	}

	public boolean isCachedService() {
		return cachedService;
	}

	/**
	 * Affects only cleanup(), and only when a client factory is set.
	 */
	public void setCachedService(boolean cachedService) {
		this.cachedService = cachedService;
	}
}
