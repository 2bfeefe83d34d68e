package com.zallador.wsstack.client.impl;

import com.zallador.wsstack.client.api.IWSBasicClient;
import com.zallador.wsstack.client.api.IWSOptions;
import com.zallador.wsstack.client.api.WSClientException;
import com.zallador.wsstack.client.api.WSClientFactory;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;

public class WSConfigurableClientFactory {

	// Shared HTTP Client, created lazily.
	private static HttpClient httpClient;

	public static final String HTTP_CLIENT_REUSE_SYSTEM_PROPERTY = "com.zallador.wss.http.client.reuse";
	/**
	 * Returns the shared HTTP Client backed by a multi-threaded connection
	 * manager. Set -D flag com.zallador.wss.http.client.reuse to a value other
	 * than true to disable reuse of the multi-threaded HTTP Client.
	 *
	 * @return shared HTTP Client
	 */
	private synchronized static Object getHttpClientInstance() {
		if (httpClient == null) {
			MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
			httpClient = new HttpClient(connectionManager);
		}
		return httpClient;
	}

	/**
	 * Create a new WSClient instance and configure it for HTTP Client reuse.
	 *
	 * @param clientImplClass
	 * @param wsdlDef
	 * @param wsdlServiceName
	 * @param portName
	 * @param repoLocation
	 * @return configured client instance
	 * @throws WSClientException
	 */
	public static IWSBasicClient newClient(String clientImplClass, Definition wsdlDef, QName wsdlServiceName,
			String portName, String repoLocation) throws WSClientException {
		IWSBasicClient client = WSClientFactory.newClient(clientImplClass, wsdlDef, wsdlServiceName, portName, repoLocation);
		configureClient(client);
		return client;
	}

	/**
	 * Create a new WSClient instance and configure it for HTTP Client reuse.
	 *
	 * @param clientImplClass
	 * @param wsdlURL
	 * @param wsdlServiceName
	 * @param portName
	 * @param repoLocation
	 * @return configured client instance
	 * @throws WSClientException
	 */
	public static IWSBasicClient newClient(String clientImplClass, String wsdlURL, QName wsdlServiceName,
			String portName, String repoLocation) throws WSClientException {
		IWSBasicClient client = WSClientFactory.newClient(clientImplClass, wsdlURL, wsdlServiceName, portName, repoLocation);
		configureClient(client);
		return client;
	}

	/**
	 * Create a new WSClient instance and configure it for HTTP Client reuse.
	 *
	 * @param clientImplClass
	 * @param wsdlURL
	 * @param wsdlServiceName
	 * @param portName
	 * @param repoLocation
	 * @param usernamePasswordCredentials
	 * @return configured client instance
	 * @throws WSClientException
	 */
	public static IWSBasicClient newClient(String clientImplClass, String wsdlURL, QName wsdlServiceName,
			String portName, String repoLocation, UsernamePasswordCredentials usernamePasswordCredentials)
					throws WSClientException {
		IWSBasicClient client = WSClientFactory.newClient(clientImplClass, wsdlURL, wsdlServiceName, portName, repoLocation,
				usernamePasswordCredentials);
		configureClient(client);
		return client;
	}

	/**
	 * Create a new WSClient instance and configure it for HTTP Client reuse.
	 *
	 * @param clientImplClass
	 * @param endpointURL
	 * @return configured client instance
	 * @throws WSClientException
	 */
	public static IWSBasicClient newClient(String clientImplClass, String endpointURL) throws WSClientException {
		IWSBasicClient client = WSClientFactory.newClient(clientImplClass, endpointURL);
		configureClient(client);
		return client;
	}

	/**
	 * Create a new WSClient instance and configure it for HTTP Client reuse.
	 *
	 * @param clientImplClass
	 * @param wsdlURL
	 * @param repoLocation
	 * @return configured client instance
	 * @throws WSClientException
	 */
	public static IWSBasicClient newClient(String clientImplClass, String wsdlURL, String repoLocation)
			throws WSClientException {
		IWSBasicClient client = WSClientFactory.newClient(clientImplClass, wsdlURL, repoLocation);
		configureClient(client);
		return client;
	}

	private static void configureClient(IWSBasicClient client) {
		if (doHttpClientReuse()) {
			IWSOptions options = client.getWSOptions();
			// Set the Multi-Threaded WS HTTP Client in the client options
			options.setProperty("CACHED_HTTP_CLIENT", getHttpClientInstance());
			// make it persistent across WS invocations
			options.setProperty("REUSE_HTTP_CLIENT", Boolean.TRUE.toString());
		}
	}

	/**
	 * The HTTP Client is only reused by default unless the
	 * HTTP_CLIENT_REUSE_SYSTEM_PROPERTY is switched off.
	 *
	 * @return true if the HTTP Client is to be reused
	 */
	private static boolean doHttpClientReuse() {
		boolean boo = Boolean.FALSE;
		String propertyStr = System.getProperty(HTTP_CLIENT_REUSE_SYSTEM_PROPERTY);

		if (propertyStr == null) {
			boo = Boolean.TRUE;
		} else if (Boolean.TRUE.toString().equals(propertyStr)) {
			boo = Boolean.TRUE;
		}
		return boo;
	}
}
