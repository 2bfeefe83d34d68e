/*
 * Static shortcuts that look up the default factory through AbstractClientFactory.getFactory() on
 * every call and pass their arguments on unchanged. The endpoint-only variant first builds a
 * client without a WSDL and then points it at the given address.
 */
package com.zallador.wsstack.client.api;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import org.apache.commons.httpclient.UsernamePasswordCredentials;

/**
 * Static shortcuts that create clients through the default client factory
 * ({@link AbstractClientFactory#getFactory()}).
 */
public final class WSClientFactory {

	private WSClientFactory() {
	}

	public static IWSBasicClient newClient(String clientImplClass, Definition wsdlDef, QName serviceName,
			String portName, String repoLocation) throws WSClientException {
		return AbstractClientFactory.getFactory().newClient(clientImplClass, wsdlDef, serviceName, portName, repoLocation);
	}

	public static IWSBasicClient newClient(String clientImplClass, String wsdlURL, QName serviceName,
			String portName, String repoLocation) throws WSClientException {
		return AbstractClientFactory.getFactory().newClient(clientImplClass, wsdlURL, serviceName, portName, repoLocation);
	}

	public static IWSBasicClient newClient(String clientImplClass, String wsdlURL, QName serviceName,
			String portName, String repoLocation, UsernamePasswordCredentials credentials) throws WSClientException {
		return AbstractClientFactory.getFactory().newClient(clientImplClass, wsdlURL, serviceName, portName,
				repoLocation, credentials);
	}

	public static IWSBasicClient newClient(String clientImplClass, String wsdlURL, String repoLocation)
			throws WSClientException {
		return AbstractClientFactory.getFactory().newClient(clientImplClass, wsdlURL, repoLocation);
	}

	/**
	 * A client without a WSDL that sends to the given endpoint.
	 */
	public static IWSBasicClient newClient(String clientImplClass, String endpointURL) throws WSClientException {
		// The cast selects the Definition overload, because a bare null would match both the
		// Definition and the String variants and not compile. Service, port and repository are
		// left null.
		IWSBasicClient client = newClient(clientImplClass, (Definition) null, null, null, null);
		// With no WSDL, the target address is set here, after the client has been created.
		client.setEPR(endpointURL);
		return client;
	}
}
