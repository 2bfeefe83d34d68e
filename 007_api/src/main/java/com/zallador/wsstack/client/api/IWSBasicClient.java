/*
 * Defines the common contract for the web service clients in this package, built on Axis2, WSDL4J,
 * Neethi and XmlSchema types. A client holds an endpoint address, a service and port name, a WSDL
 * definition with its locator and schema resolver, and a repository location. It also holds
 * policies, engaged modules and message formatters and builders. Shared settings live in an
 * IWSOptions object reachable through getWSOptions and setOptions. createClient hands out an
 * IWSOperationClient for one named operation, and setup, cleanup and cleanupTransport bracket the
 * client's use.
 */
package com.zallador.wsstack.client.api;

import java.io.InputStream;
import java.io.OutputStream;

import javax.wsdl.Definition;
import javax.wsdl.xml.WSDLLocator;
import javax.xml.namespace.QName;

import org.apache.axis2.builder.Builder;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.transport.MessageFormatter;
import org.apache.neethi.PolicyComponent;
import org.apache.ws.commons.schema.resolver.URIResolver;

public abstract interface IWSBasicClient
{
	public static final String WSDL_MESSAGE_DIRECTION_IN = "In";
	public static final String WSDL_MESSAGE_DIRECTION_OUT = "Out";
	public static final String ANON_SERVICE = "anonService";
	/**
	 * These three QNames refer to the Axis2 ServiceClient fields, so they carry the same values
	 * and callers can name the anonymous operations without importing ServiceClient; ANON_SERVICE,
	 * by contrast, is a plain string constant declared here.
	 */
	public static final QName ANON_ROBUST_OUT_ONLY_OP = ServiceClient.ANON_ROBUST_OUT_ONLY_OP;
	public static final QName ANON_OUT_ONLY_OP = ServiceClient.ANON_OUT_ONLY_OP;
	public static final QName ANON_OUT_IN_OP = ServiceClient.ANON_OUT_IN_OP;

	/**
	 * There are three setPolicy overloads: a serialized policy read from a stream, or an already
	 * parsed Neethi PolicyComponent or stream, each with an extra boolean whose effect is left to
	 * implementations.
	 */
	public abstract void setPolicy(InputStream policyStream)
			throws WSClientException;

	public abstract void setPolicy(PolicyComponent policy,
			boolean flag) throws WSClientException;

	public abstract void setPolicy(InputStream policyStream,
			boolean flag) throws WSClientException;

	@Deprecated
	public abstract String getConfig();

	/**
	 * The policy is written into the caller's stream rather than returned, so the caller supplies
	 * and manages that stream.
	 */
	public abstract void getPolicy(OutputStream output)
			throws WSClientException;

	public abstract boolean isCustomPolicySet();

	public abstract void addStringHeader(QName headerName, String value)
			throws WSClientException;

	/**
	 * The returned operation client has its own getOptions and setOptions, separate from this
	 * client's getWSOptions.
	 */
	public abstract IWSOperationClient createClient(QName operationName)
			throws WSClientException;

	public abstract IWSOptions getWSOptions();
	
	public abstract void setup() throws WSClientException;

	public abstract void cleanup() throws WSClientException;

	public abstract void cleanupTransport() throws WSClientException;

	public abstract void setOptions(IWSOptions options);

	public abstract void setEPR(String epr);

	public abstract void engageModule(QName moduleName)
			throws WSClientException;

	/**
	 * Two location pairs exist: setRepositoryLocation with the deprecated getter may throw
	 * WSClientException, while setRepoLocation and getRepoLocation declare no exception.
	 */
	public abstract void setRepositoryLocation(String repositoryLocation)
			throws WSClientException;
	
	@Deprecated
	public abstract String getRepositoryLocation();

	public abstract String getEPR();

	public abstract void setProperty(String name, String value);

	public abstract QName getServiceName();

	public abstract void setServiceName(QName serviceName);

	public abstract Definition getWsdlDef();

	public abstract void setWsdlDef(Definition wsdlDef);

	public abstract String getRepoLocation();

	public abstract void setRepoLocation(String repoLocation);

	public abstract String getPortName();

	public abstract void setPortName(String portName);

	/**
	 * Adds a message formatter for the specified content type.
	 */
	public abstract void addMessageFormatter(String contentType,
			Class<? extends MessageFormatter> clazz)
			throws WSClientException;

	/**
	 * Adds a message builder for the specified content type.
	 */
	public abstract void addMessageBuilder(String contentType,
			Class<? extends Builder> clazz) throws WSClientException;

	/**
	 * Removes all previously set policies that are to be applied before using
	 * this client.
	 */
	public abstract void removeAllPolicies();

	/**
	 * Removes all previously set policies that are to be applied before using
	 * this client.
	 * 
	 * @param keepFactoryDefaultPolicy
	 *            whether or not to keep factory default policy
	 * @throws WSClientException
	 */
	public abstract void removeAllPolicies(boolean keepFactoryDefaultPolicy)
			throws WSClientException;

	/**
	 * Sets the client factory for this client.
	 */
	public abstract void setClientFactory(AbstractClientFactory factory);

	/**
	 * Retrieves the factory of this client.
	 */
	public abstract AbstractClientFactory getClientFactory();

	/**
	 * Takes a module name as a String, while engageModule takes a QName, so callers checking a
	 * module they engaged must pass matching text.
	 */
	public abstract boolean isEngaged(String moduleName);

	public abstract WSDLLocator getWsdlLocator();

	public abstract void setWsdlLocator(WSDLLocator wsdlLocator);

	/**
	 * The XmlSchema URIResolver is the hook that resolves schema locations when schemas referenced
	 * from the WSDL are read; it pairs with the WSDLLocator above.
	 */
	public abstract URIResolver getSchemaResolver();

	public abstract void setSchemaResolver(URIResolver schemaResolver);
}
