package com.zallador.wsstack.client.api.async;

import com.zallador.wsstack.adapter.api.AdapterContext;

import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.soap.SOAPEnvelope;

public interface IWSAsyncResult {
	/**
	 * An empty {@link SOAPEnvelope} returned if the asynchronous invocation is
	 * properly completed.
	 * 
	 * @return {@link SOAPEnvelope}
	 */
	SOAPEnvelope getSOAPResponseEnvelope();

	/**
	 * Get the response envelope encapsulated with an {@link XMLStreamReader}.
	 * Can be <code>null</code>
	 * 
	 * @return {@link XMLStreamReader}
	 */
	XMLStreamReader getResponseEnvelope();

	/**
	 * get the response {@link AdapterContext} which contain information about
	 * the response.
	 * 
	 * @return {@link AdapterContext}
	 */
	AdapterContext getResponseAdapterContext();

	/**
	 * Get the {@link Exception} during the response. Can be <code>null</code> if
	 * no exception occur.
	 * 
	 * @return {@link Exception}
	 */
	Exception getException();

	/**
	 * Set the {@link Exception}
	 * 
	 * @param exception
	 */
	void setException(Exception exception);

	/**
	 * Set <code>true</code> if the request failed.
	 * 
	 * @param isFailed
	 */
	void setFailed(boolean isFailed);

	/**
	 * Get <code>true</code> if the request failed.
	 */
	boolean hasFailed();
}
