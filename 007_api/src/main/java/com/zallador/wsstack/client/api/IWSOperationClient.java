/*
 * Drives a single operation exchange. Adapter contexts are added, looked up by name and completed,
 * and execute runs the exchange, blocking or not. reset clears the client for reuse, and a
 * callback set beforehand receives an asynchronous result.
 */
package com.zallador.wsstack.client.api;

import com.zallador.wsstack.adapter.api.AdapterContext;
import com.zallador.wsstack.client.api.async.IWSCallback;
import com.zallador.wsstack.client.api.async.IWSClientCallback;

public abstract interface IWSOperationClient
{
	public abstract void addAdapterContext(AdapterContext context)
			throws WSClientException;

	public abstract void complete(AdapterContext context)
			throws WSClientException;

	/**
	 * The block flag chooses whether the call waits for the exchange; when it is false, results
	 * reach the callback set through setCallback.
	 */
	public abstract void execute(boolean block)
			throws WSClientException;

	public abstract AdapterContext getAdapterContext(String name)
			throws WSClientException;

	public abstract IWSOptions getOptions();

	public abstract void reset() throws WSClientException;

	/**
	 * Two callback types are accepted, IWSCallback and IWSClientCallback, each with its own
	 * overload.
	 */
	public abstract void setCallback(IWSCallback callback)
			throws WSClientException;

	/**
	 * Sets the callback object to be used for receiving the asynchronous
	 * response.
	 */
	public abstract void setCallback(IWSClientCallback callback)
			throws WSClientException;

	public abstract void setOptions(IWSOptions options);
}
