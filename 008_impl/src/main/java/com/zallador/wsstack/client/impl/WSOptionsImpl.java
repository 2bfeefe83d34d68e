/*
 * Exposes the Axis2 client Options through the WS-Stack options interface by delegating to one
 * wrapped Options object, which getInternalOptions hands back. Endpoint references are offered
 * both as plain address strings and as wrapped IWSEndpointReference objects. Basic authentication,
 * proxy and extra headers are stored as Axis2 HTTP transport properties. The connection limits are
 * remembered in this wrapper and pushed into a cached HttpClient only if one is present when they
 * are set.
 */
package com.zallador.wsstack.client.impl;

import com.zallador.wsstack.client.api.IWSEndpointReference;
import com.zallador.wsstack.client.api.IWSOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.axis2.transport.http.HttpTransportProperties;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

/**
 * The client options: a view of Axis2 {@link Options}.
 */
public class WSOptionsImpl implements IWSOptions {

	private final Options options;

	/**
	 * Held only in this wrapper, not in the Options, so another WSOptionsImpl over the same
	 * Options starts with null here.
	 */
	private Integer maxHostConnections;

	private Integer maxTotalConnections;

	public WSOptionsImpl(Options options) {
		this.options = options;
	}

	public Options getInternalOptions() {
		return options;
	}

	/**
	 * Null stays null in all four helpers, so an address can be cleared through either form.
	 */
	private static IWSEndpointReference wrap(EndpointReference epr) {
		return epr == null ? null : new WSEndpointReferenceImpl(epr);
	}

	private static EndpointReference unwrap(IWSEndpointReference epr) {
		// Only WSEndpointReferenceImpl instances can be unwrapped; other implementations fail the
		// cast.
		return epr == null ? null : ((WSEndpointReferenceImpl) epr).getInternalEndpointReference();
	}

	private static String address(EndpointReference epr) {
		return epr == null ? null : epr.getAddress();
	}

	private static EndpointReference epr(String address) {
		return address == null ? null : new EndpointReference(address);
	}

	public String getAction() {
		return options.getAction();
	}

	public String getFaultTo() {
		return address(options.getFaultTo());
	}

	public IWSEndpointReference getFaultToEPR() {
		return wrap(options.getFaultTo());
	}

	public String getFrom() {
		return address(options.getFrom());
	}

	public IWSEndpointReference getFromEPR() {
		return wrap(options.getFrom());
	}

	public String getMessageId() {
		return options.getMessageId();
	}

	public Map getProperties() {
		return options.getProperties();
	}

	public Object getProperty(String name) {
		return options.getProperty(name);
	}

	public String getReplyTo() {
		return address(options.getReplyTo());
	}

	public IWSEndpointReference getReplyToEPR() {
		return wrap(options.getReplyTo());
	}

	public String getSOAPVersionURI() {
		return options.getSoapVersionURI();
	}

	public long getTimeoutMs() {
		return options.getTimeOutInMilliSeconds();
	}

	public String getTo() {
		return address(options.getTo());
	}

	public IWSEndpointReference getToEPR() {
		return wrap(options.getTo());
	}

	public boolean isUseSeparateListener() {
		return options.isUseSeparateListener();
	}

	public void setAction(String action) {
		options.setAction(action);
	}

	public void setFaultTo(String faultTo) {
		options.setFaultTo(epr(faultTo));
	}

	public void setFaultTo(IWSEndpointReference faultTo) {
		options.setFaultTo(unwrap(faultTo));
	}

	public void setFrom(String from) {
		options.setFrom(epr(from));
	}

	public void setFrom(IWSEndpointReference from) {
		options.setFrom(unwrap(from));
	}

	public void setMessageId(String messageId) {
		options.setMessageId(messageId);
	}

	public void setProperties(Map properties) {
		options.setProperties(properties);
	}

	public void setProperty(String name, Object value) {
		options.setProperty(name, value);
	}

	public void setReplyTo(String replyTo) {
		options.setReplyTo(epr(replyTo));
	}

	public void setReplyTo(IWSEndpointReference replyTo) {
		options.setReplyTo(unwrap(replyTo));
	}

	public void setSOAPVersionURI(String soapVersionURI) {
		options.setSoapVersionURI(soapVersionURI);
	}

	public void setTo(String to) {
		options.setTo(epr(to));
	}

	public void setTo(IWSEndpointReference to) {
		options.setTo(unwrap(to));
	}

	public void setTimeoutMs(long timeoutMs) {
		options.setTimeOutInMilliSeconds(timeoutMs);
	}

	public void setUseSeparateListener(boolean useSeparateListener) {
		options.setUseSeparateListener(useSeparateListener);
	}

	public void setTransportInProtocol(String protocol) {
		options.setTransportInProtocol(protocol);
	}

	public void setExceptionToBeThrownOnSOAPFault(boolean throwException) {
		options.setExceptionToBeThrownOnSOAPFault(throwException);
	}

	public boolean isExceptionToBeThrownOnSOAPFault() {
		return options.isExceptionToBeThrownOnSOAPFault();
	}

	public void setBasicAuthenticator(String username, String password) {
		// Defaults to non-preemptive authentication.
		setBasicAuthenticator(username, password, false);
	}

	public void setBasicAuthenticator(String username, String password, boolean doPreemptiveAuth) {
		HttpTransportProperties.Authenticator authenticator = new HttpTransportProperties.Authenticator();
		authenticator.setUsername(username);
		authenticator.setPassword(password);
		authenticator.setPreemptiveAuthentication(doPreemptiveAuth);
		// Replaces any authenticator stored earlier under the same property.
		options.setProperty(HTTPConstants.AUTHENTICATE, authenticator);
	}

	public void setProxy(String host, String port, String username, String password, String domain) {
		HttpTransportProperties.ProxyProperties proxy = new HttpTransportProperties.ProxyProperties();
		proxy.setProxyName(host);
		// A null or non-numeric port throws NumberFormatException here, before anything is stored
		// in the options.
		proxy.setProxyPort(Integer.parseInt(port));
		proxy.setUserName(username);
		proxy.setPassWord(password);
		proxy.setDomain(domain);
		options.setProperty(HTTPConstants.PROXY, proxy);
	}

	public void setHttpHeader(String name, String value) {
		// Headers accumulate in one list kept in the options. The first call creates and stores
		// the list, and later calls add to that same list. Setting a name twice therefore sends it
		// twice, and nothing is replaced.
		List<Header> headers = (List<Header>) options.getProperty(HTTPConstants.HTTP_HEADERS);
		if (headers == null) {
			headers = new ArrayList<Header>();
			options.setProperty(HTTPConstants.HTTP_HEADERS, headers);
		}
		headers.add(new Header(name, value));
	}

	public boolean isCallTransportCleanup() {
		return options.isCallTransportCleanup();
	}

	public void setCallTransportCleanup(boolean callTransportCleanup) {
		options.setCallTransportCleanup(callTransportCleanup);
	}

	public boolean isManageSession() {
		return options.isManageSession();
	}

	public void setManageSession(boolean manageSession) {
		options.setManageSession(manageSession);
	}

	/** The connection manager parameters of the reused HTTP client, if the options carry one. */
	private HttpConnectionManagerParams connectionParams() {
		Object client = options.getProperty(HTTPConstants.CACHED_HTTP_CLIENT);
		// Null when no HttpClient is cached under CACHED_HTTP_CLIENT or the property holds another
		// type; the limit setters then only remember their value.
		return client instanceof HttpClient ? ((HttpClient) client).getHttpConnectionManager().getParams() : null;
	}

	public void setMaxHostConnections(Integer maxHostConnections) {
		// Stored even when no cached client exists yet, but a client cached later does not receive
		// the value through this wrapper.
		this.maxHostConnections = maxHostConnections;
		HttpConnectionManagerParams params = connectionParams();
		// A null argument clears the remembered value but leaves the connection manager's current
		// limit unchanged.
		if (params != null && maxHostConnections != null) {
			params.setDefaultMaxConnectionsPerHost(maxHostConnections.intValue());
		}
	}

	public Integer getMaxHostConnections() {
		// Gives the value last set through this wrapper, not the limit the connection manager
		// currently applies.
		return maxHostConnections;
	}

	public void setMaxTotalConnections(Integer maxTotalConnections) {
		// Follows the same rules as setMaxHostConnections, applied to the total limit across all
		// hosts.
		this.maxTotalConnections = maxTotalConnections;
		HttpConnectionManagerParams params = connectionParams();
		if (params != null && maxTotalConnections != null) {
			params.setMaxTotalConnections(maxTotalConnections.intValue());
		}
	}

	public Integer getMaxTotalConnections() {
		return maxTotalConnections;
	}
}
