/*
 * Holds the per-call settings shared by clients and operation clients. These include addressing
 * headers (action, to, from, reply-to, fault-to, message id), the SOAP version, a timeout and
 * listener choice, and HTTP transport details such as authentication, proxy, headers, sessions and
 * connection limits. A free-form property map carries anything else.
 */
package com.zallador.wsstack.client.api;

import java.util.Map;

public abstract interface IWSOptions
{
	public abstract String getAction();

	/**
	 * Each addressing target can be read or set either as a plain address string or as an
	 * IWSEndpointReference, and both forms refer to the same setting.
	 */
	public abstract String getFaultTo();

	public abstract IWSEndpointReference getFaultToEPR();

	public abstract String getFrom();

	public abstract IWSEndpointReference getFromEPR();

	public abstract String getMessageId();

	/**
	 * The property map is a raw Map, so keys and values are unchecked; getProperty and setProperty
	 * work on single entries.
	 */
	public abstract Map getProperties();

	public abstract Object getProperty(String name);

	public abstract String getReplyTo();

	public abstract IWSEndpointReference getReplyToEPR();

	public abstract String getSOAPVersionURI();

	/**
	 * The timeout is a long in milliseconds, so a value such as 30000 means thirty seconds.
	 */
	public abstract long getTimeoutMs();

	public abstract String getTo();

	public abstract IWSEndpointReference getToEPR();

	public abstract boolean isUseSeparateListener();

	public abstract void setAction(String action);

	public abstract void setFaultTo(String faultTo);

	public abstract void setFaultTo(IWSEndpointReference faultTo);

	public abstract void setFrom(String from);

	public abstract void setFrom(IWSEndpointReference from);

	public abstract void setMessageId(String messageId);

	public abstract void setProperties(Map properties);

	public abstract void setProperty(String name, Object value);

	public abstract void setReplyTo(String replyTo);

	public abstract void setReplyTo(IWSEndpointReference replyTo);

	public abstract void setSOAPVersionURI(String soapVersionURI);

	public abstract void setTo(String to);

	public abstract void setTo(IWSEndpointReference to);

	public abstract void setTimeoutMs(long timeoutMs);

	public abstract void setUseSeparateListener(boolean useSeparateListener);

	public abstract void setTransportInProtocol(String protocol);

	/**
	 * When this is set, a SOAP fault in the response surfaces as an exception instead of being
	 * handed back as a message.
	 */
	public abstract void setExceptionToBeThrownOnSOAPFault(boolean throwException);

	public abstract boolean isExceptionToBeThrownOnSOAPFault();

	public abstract void setBasicAuthenticator(String username,
			String password);

	/**
	 * The three-argument form decides whether credentials go out on the first request or only
	 * after the server asks for them; the two-argument form leaves that choice to the
	 * implementation.
	 */
	public abstract void setBasicAuthenticator(String username,
			String password, boolean doPreemptiveAuth);

	/**
	 * The proxy port is passed as a String, not a number, alongside optional credentials and a
	 * domain.
	 */
	public abstract void setProxy(String host, String port,
			String username, String password, String domain);

	public abstract void setHttpHeader(String name, String value);

	public abstract boolean isCallTransportCleanup();

	public abstract void setCallTransportCleanup(boolean callTransportCleanup);

	public abstract boolean isManageSession();

	public abstract void setManageSession(boolean manageSession);

	/**
	 * Connection limits are boxed Integers, so null is a possible value that callers can pass and
	 * the getters can return.
	 */
	public abstract void setMaxHostConnections(Integer maxHostConnections);

	public abstract Integer getMaxHostConnections();

	public abstract void setMaxTotalConnections(Integer maxTotalConnections);

	public abstract Integer getMaxTotalConnections();
}
