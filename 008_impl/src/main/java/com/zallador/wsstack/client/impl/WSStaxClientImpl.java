package com.zallador.wsstack.client.impl;

import com.zallador.wsstack.adapter.AdapterContextFactory;
import com.zallador.wsstack.client.api.IWSStaxClient;
import com.zallador.wsstack.client.api.WSClientException;
import com.zallador.wsstack.client.api.async.IWSCallback;
import com.zallador.wsstack.client.api.async.IWSClientCallback;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axis2.AxisFault;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.async.AxisCallback;
import org.apache.axis2.client.async.Callback;
import org.apache.axis2.context.MessageContext;
import org.apache.commons.httpclient.UsernamePasswordCredentials;

/**
 * The implementation of the {@link IWSStaxClient} interface.
 */
public class WSStaxClientImpl extends WSBasicClientImpl implements IWSStaxClient {
	protected WSStaxClientImpl() throws WSClientException {
		super();
	}

	/**
	 * @param wsdlDef The WSDL definition in the 'javax.wsdl' format.
	 * @param wsdlServiceName The name of the WSDL service; may be <code>null</code>.
	 * @param portName The name of the port; may be <code>null</code>.
	 * @param repoLocation The repository directory.
	 * @throws WSClientException if a client cannot be constructed.
	 */
	public WSStaxClientImpl(Definition wsdlDef, QName wsdlServiceName, String portName, String repoLocation)
		throws WSClientException {
		super(wsdlDef, wsdlServiceName, portName, repoLocation);
		super.setup();
	}

	/**
	 * @param wsdlURL The URL address used to get the WSDL document
	 * @param wsdlServiceName The name of the WSDL service; may be <code>null</code>.
	 * @param portName The name of the port; may be <code>null</code>.
	 * @param repoLocation The repository directory.
	 * @throws WSClientException if a client cannot be constructed.
	 */
	public WSStaxClientImpl(String wsdlURL, QName wsdlServiceName, String portName, String repoLocation)
		throws WSClientException {
		super(wsdlURL, wsdlServiceName, portName, repoLocation);
		super.setup();
	}

	/**
	 * @param wsdlURL The URL address used to get the WSDL document
	 * @param wsdlServiceName The name of the WSDL service; may be <code>null</code>.
	 * @param portName The name of the port; may be <code>null</code>.
	 * @param repoLocation The repository directory.
	 * @param usernamePasswordCredentials Username and password credentials passed to the base client.
	 * @throws WSClientException if a client cannot be constructed.
	 */
	public WSStaxClientImpl(String wsdlURL, QName wsdlServiceName, String portName, String repoLocation,
		UsernamePasswordCredentials usernamePasswordCredentials) throws WSClientException {
		super(wsdlURL, wsdlServiceName, portName, repoLocation, usernamePasswordCredentials);
		super.setup();
	}

	/**
	 * @param wsdlURL The URL address used to get the WSDL document
	 * @param repoLocation The repository directory.
	 * @throws WSClientException if a client cannot be constructed.
	 */
	public WSStaxClientImpl(String wsdlURL, String repoLocation) throws WSClientException {
		// The serviceName and portName are set to null.
		super(wsdlURL, null, null, repoLocation);
		super.setup();
	}

	public void addHeader(XMLStreamReader header) throws WSClientException {
		try {
			StAXOMBuilder staxBuilder = new StAXOMBuilder(header);
			OMElement ret = staxBuilder.getDocumentElement();
			serviceClient.addHeader(ret);
		} catch (Exception e) {
			throw new WSClientException(e);
		}
	}

	public void fireAndForget(XMLStreamReader payload) throws WSClientException {
		try {
			StAXOMBuilder staxBuilder = new StAXOMBuilder(payload);
			OMElement ret = staxBuilder.getDocumentElement();
			try {
				serviceClient.fireAndForget(ret);
			} catch (AxisFault e) {
				throw new WSClientException(e);
			}
		} catch (Exception e) {
			throw new WSClientException(e);
		}
	}

	public void fireAndForget(QName opName, XMLStreamReader payload) throws WSClientException {
		StAXOMBuilder staxBuilder = new StAXOMBuilder(payload);
		OMElement ret = staxBuilder.getDocumentElement();
		try {
			serviceClient.fireAndForget(opName, ret);
		} catch (AxisFault e) {
			throw new WSClientException(e);
		}
	}

	public void sendReceive(XMLStreamReader payload, XMLStreamWriter writer) throws WSClientException {
		try {
			StAXOMBuilder staxBuilder = new StAXOMBuilder(payload);
			OMElement ret = staxBuilder.getDocumentElement();
			try {
				OMElement result = serviceClient.sendReceive(ret);
				result.serializeAndConsume(writer);
			} catch (AxisFault e) {
				throw new WSClientException(e);
			}
		} catch (FactoryConfigurationError e) {
			throw new WSClientException(e.getException());
		} catch (XMLStreamException e) {
			throw new WSClientException(e);
		}
	}

	@Override
	protected Options getOptions() {
		return serviceClient.getOptions();
	}

	public void sendReceive(QName opName, XMLStreamReader payload, XMLStreamWriter writer) throws WSClientException {
		try {
			StAXOMBuilder staxBuilder = new StAXOMBuilder(payload);
			OMElement ret = staxBuilder.getDocumentElement();
			try {
				OMElement result = serviceClient.sendReceive(opName, ret);
				result.serializeAndConsume(writer);
			} catch (AxisFault e) {
				throw new WSClientException(e);
			}
		} catch (FactoryConfigurationError e) {
			throw new WSClientException(e.getException());
		} catch (XMLStreamException e) {
			throw new WSClientException(e);
		}
	}

	public void sendReceiveNonBlocking(XMLStreamReader payload, IWSCallback callback) throws WSClientException {
		StAXOMBuilder staxBuilder = new StAXOMBuilder(payload);
		OMElement ret = staxBuilder.getDocumentElement();
		try {
			if (callback instanceof AxisCallback) {
				serviceClient.sendReceiveNonBlocking(ret, (AxisCallback) callback);
			} else if (callback instanceof Callback) {
				serviceClient.sendReceiveNonBlocking(ret, (Callback) callback);
			} else {
				throw new WSClientException("WSSCLE0040", new Object[0]);
			}
		} catch (AxisFault e) {
			throw new WSClientException(e);
		}
	}

	public void sendReceiveNonBlocking(QName opName, XMLStreamReader payload, IWSCallback callback)
		throws WSClientException {
		StAXOMBuilder staxBuilder = new StAXOMBuilder(payload);
		OMElement ret = staxBuilder.getDocumentElement();
		try {
			if (callback instanceof AxisCallback) {
				serviceClient.sendReceiveNonBlocking(opName, ret, (AxisCallback) callback);
			} else if (callback instanceof Callback) {
				serviceClient.sendReceiveNonBlocking(opName, ret, (Callback) callback);
			} else {
				throw new WSClientException("WSSCLE0040", new Object[0]);
			}
		} catch (AxisFault e) {
			throw new WSClientException(e);
		}
	}

	public void sendReceiveNonBlocking(QName opName, XMLStreamReader payload, final IWSClientCallback callback)
		throws WSClientException {
		// Adapts the client callback to an Axis2 callback.
		AxisCallback adapterCallback = new AxisCallback() {
			public void onComplete() {
				callback.onComplete();
			}

			public void onError(Exception e) {
				callback.onError(e);
			}

			public void onFault(MessageContext msgContext) {
				callback.onFault(AdapterContextFactory.newContext(msgContext));
			}

			public void onMessage(MessageContext msgContext) {
				callback.onMessage(AdapterContextFactory.newContext(msgContext));
			}
		};

		StAXOMBuilder staxBuilder = new StAXOMBuilder(payload);
		OMElement ret = staxBuilder.getDocumentElement();

		try {
			serviceClient.sendReceiveNonBlocking(opName, ret, adapterCallback);
		} catch (AxisFault e) {
			throw new WSClientException(e);
		}
	}

	public void sendReceiveNonBlocking(XMLStreamReader payload, final IWSClientCallback callback)
		throws WSClientException {
		// Adapts the client callback to an Axis2 callback.
		AxisCallback adapterCallback = new AxisCallback() {
			public void onComplete() {
				callback.onComplete();
			}

			public void onError(Exception e) {
				callback.onError(e);
			}

			public void onFault(MessageContext msgContext) {
				callback.onFault(AdapterContextFactory.newContext(msgContext));
			}

			public void onMessage(MessageContext msgContext) {
				callback.onMessage(AdapterContextFactory.newContext(msgContext));
			}
		};

		StAXOMBuilder staxBuilder = new StAXOMBuilder(payload);
		OMElement ret = staxBuilder.getDocumentElement();

		try {
			serviceClient.sendReceiveNonBlocking(ret, adapterCallback);
		} catch (AxisFault e) {
			throw new WSClientException(e);
		}
	}

	public void sendRobust(XMLStreamReader payload) throws WSClientException {
		StAXOMBuilder staxBuilder = new StAXOMBuilder(payload);
		OMElement ret = staxBuilder.getDocumentElement();

		try {
			serviceClient.sendRobust(ret);
		} catch (AxisFault e) {
			throw new WSClientException(e);
		}
	}

	public void sendRobust(QName opName, XMLStreamReader payload) throws WSClientException {
		StAXOMBuilder staxBuilder = new StAXOMBuilder(payload);
		OMElement ret = staxBuilder.getDocumentElement();

		try {
			serviceClient.sendRobust(opName, ret);
		} catch (AxisFault e) {
			throw new WSClientException(e);
		}
	}

}
