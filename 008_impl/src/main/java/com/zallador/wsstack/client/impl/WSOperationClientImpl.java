/*
 * Adapts an Axis2 OperationClient to the WS-Stack operation-client interface. Adapter contexts
 * passed in are unwrapped to their Axis2 message contexts, and message contexts coming back are
 * wrapped through AdapterContextFactory. Each AxisFault is rethrown as a WSClientException that
 * carries the fault as its cause.
 */
package com.zallador.wsstack.client.impl;

import com.zallador.wsstack.adapter.AdapterContextFactory;
import com.zallador.wsstack.adapter.AdapterContextImpl;
import com.zallador.wsstack.adapter.api.AdapterContext;
import com.zallador.wsstack.client.api.IWSOperationClient;
import com.zallador.wsstack.client.api.IWSOptions;
import com.zallador.wsstack.client.api.WSClientException;
import com.zallador.wsstack.client.api.async.IWSCallback;
import com.zallador.wsstack.client.api.async.IWSClientCallback;

import org.apache.axis2.AxisFault;
import org.apache.axis2.client.OperationClient;
import org.apache.axis2.client.async.AxisCallback;
import org.apache.axis2.client.async.Callback;
import org.apache.axis2.context.MessageContext;

/**
 * The operation client: a view of an Axis2 {@link OperationClient} whose
 * message contexts are handed out as adapter contexts.
 */
public class WSOperationClientImpl implements IWSOperationClient {

	private final OperationClient client;

	public WSOperationClientImpl(OperationClient client) {
		this.client = client;
	}

	public void addAdapterContext(AdapterContext context) throws WSClientException {
		try {
			// Only AdapterContextImpl instances are accepted; any other AdapterContext fails this
			// cast with a ClassCastException.
			client.addMessageContext(((AdapterContextImpl) context).getInternalMessageContext());
		} catch (AxisFault e) {
			// The cause-only constructor sets no message key, so getMessage falls back to the
			// message Exception builds from the cause.
			throw new WSClientException(e);
		}
	}

	public void complete(AdapterContext context) throws WSClientException {
		try {
			client.complete(((AdapterContextImpl) context).getInternalMessageContext());
		} catch (AxisFault e) {
			throw new WSClientException(e);
		}
	}

	public void execute(boolean block) throws WSClientException {
		try {
			client.execute(block);
		} catch (AxisFault e) {
			throw new WSClientException(e);
		}
	}

	public AdapterContext getAdapterContext(String name) throws WSClientException {
		try {
			MessageContext messageContext = client.getMessageContext(name);
			// A name with no message context yields null rather than an empty adapter.
			return messageContext == null ? null : AdapterContextFactory.newContext(messageContext);
		} catch (AxisFault e) {
			throw new WSClientException(e);
		}
	}

	public IWSOptions getOptions() {
		// Each call makes a new wrapper over the client's live Options, so settings made through
		// it reach the client. Connection limits remembered by an earlier wrapper are not carried
		// over.
		return new WSOptionsImpl(client.getOptions());
	}

	public void reset() throws WSClientException {
		try {
			client.reset();
		} catch (AxisFault e) {
			throw new WSClientException(e);
		}
	}

	public void setCallback(IWSCallback callback) throws WSClientException {
		// Only callbacks that also extend the Axis2 Callback class can be handed over; others are
		// rejected with key WSSCLE0040.
		if (!(callback instanceof Callback)) {
			throw new WSClientException("WSSCLE0040", new Object[0]);
		}
		client.setCallback((Callback) callback);
	}

	public void setCallback(final IWSClientCallback callback) throws WSClientException {
		// Each Axis2 event is forwarded, with every message context wrapped in a fresh adapter
		// context.
		client.setCallback(new AxisCallback() {
			public void onMessage(MessageContext msgContext) {
				callback.onMessage(AdapterContextFactory.newContext(msgContext));
			}

			public void onFault(MessageContext msgContext) {
				callback.onFault(AdapterContextFactory.newContext(msgContext));
			}

			public void onError(Exception e) {
				callback.onError(e);
			}

			public void onComplete() {
				callback.onComplete();
			}
		});
	}

	public void setOptions(IWSOptions options) {
		client.setOptions(((WSOptionsImpl) options).getInternalOptions());
	}
}
