package com.zallador.wsstack.client.impl;

import com.zallador.sdo.helper.XMLStreamHelper;
import com.zallador.wsstack.adapter.AdapterContextFactory;
import com.zallador.wsstack.client.api.IWSSDOClient;
import com.zallador.wsstack.client.api.WSClientException;
import com.zallador.wsstack.client.api.async.IWSCallback;
import com.zallador.wsstack.client.api.async.IWSClientCallback;
import com.zallador.wsstack.client.util.wsdl.WSDLOperation;

import commonj.sdo.DataObject;
import commonj.sdo.helper.XMLDocument;

import java.io.IOException;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axis2.client.async.AxisCallback;
import org.apache.axis2.client.async.Callback;
import org.apache.axis2.context.MessageContext;

/**
 * The implementation of the {@link IWSSDOClient} interface.
 */
public class WSSDOClientImpl extends WSBasicClientImpl implements IWSSDOClient {
	protected WSSDOClientImpl() throws WSClientException {
		super();
	}

	/**
	 * @param wsdlDef The WSDL definition in the 'javax.wsdl' format.
	 * @param wsdlServiceName The name of the WSDL service; may be <code>null</code>.
	 * @param portName The name of the port; may be <code>null</code>.
	 * @param repoLocation The repository directory.
	 * @throws WSClientException if a client cannot be constructed.
	 */
	public WSSDOClientImpl(Definition wsdlDef, QName wsdlServiceName, String portName, String repoLocation)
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
	public WSSDOClientImpl(String wsdlURL, QName wsdlServiceName, String portName, String repoLocation)
		throws WSClientException {
		super(wsdlURL, wsdlServiceName, portName, repoLocation);
		super.setup();
	}

	/**
	 * @param wsdlURL
	 *            The URL address used to get the WSDL document
	 * @param repoLocation
	 *            The repository directory.
	 * @throws WSClientException
	 *             if a client cannot be constructed.
	 */
	public WSSDOClientImpl(String wsdlURL, String repoLocation) throws WSClientException {
		// The serviceName and portName are set to null.
		super(wsdlURL, null, null, repoLocation);
		super.setup();
	}

	public void addHeader(QName headerName, DataObject header) throws WSClientException {
		try {
			XMLStreamReader reader = getXMLStreamReader(headerName, header);
			StAXOMBuilder staxBuilder = new StAXOMBuilder(reader);
			OMElement ret = staxBuilder.getDocumentElement();
			serviceClient.addHeader(ret);
		} catch (Exception e) {
			throw new WSClientException(e);
		}
	}

	public void fireAndForget(WSDLOperation op, DataObject payload) throws WSClientException {
		try {
			XMLStreamReader reader = getXMLStreamReader(op.getRequestName(), payload);
			StAXOMBuilder staxBuilder = new StAXOMBuilder(reader);
			OMElement ret = staxBuilder.getDocumentElement();
			serviceClient.fireAndForget(new QName(op.getOperationName()), ret);
		} catch (Exception e) {
			throw new WSClientException(e);
		}
	}

	public DataObject sendReceive(WSDLOperation op, DataObject payload) throws WSClientException {
		try {
			XMLStreamReader payloadReader = getXMLStreamReader(op.getRequestName(), payload);
			StAXOMBuilder staxBuilder = new StAXOMBuilder(payloadReader);
			OMElement ret = staxBuilder.getDocumentElement();
			OMElement result = serviceClient.sendReceive(new QName(op.getOperationName()), ret);
			XMLStreamReader resultReader = result.getXMLStreamReader();
			XMLDocument xmldoc = XMLStreamHelper.getInstance().load(resultReader);
			return xmldoc.getRootObject();
		} catch (Exception e) {
			throw new WSClientException(e);
		}
	}

	public void sendReceiveNonBlocking(WSDLOperation op, DataObject payload, IWSCallback callback)
		throws WSClientException {
		try {
			XMLStreamReader payloadReader = getXMLStreamReader(op.getRequestName(), payload);
			StAXOMBuilder staxBuilder = new StAXOMBuilder(payloadReader);
			OMElement ret = staxBuilder.getDocumentElement();
			if (callback instanceof AxisCallback) {
				serviceClient.sendReceiveNonBlocking(new QName(op.getOperationName()), ret, (AxisCallback) callback);
			} else if (callback instanceof Callback) {
				serviceClient.sendReceiveNonBlocking(new QName(op.getOperationName()), ret, (Callback) callback);
			} else {
				throw new WSClientException("WSSCLE0040", new Object[0]);
			}
		} catch (Exception e) {
			throw new WSClientException(e);
		}
	}

	public void sendReceiveNonBlocking(WSDLOperation op, DataObject payload, final IWSClientCallback callback)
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
		try {
			XMLStreamReader payloadReader = getXMLStreamReader(op.getRequestName(), payload);
			StAXOMBuilder staxBuilder = new StAXOMBuilder(payloadReader);
			OMElement ret = staxBuilder.getDocumentElement();
			serviceClient.sendReceiveNonBlocking(new QName(op.getOperationName()), ret, adapterCallback);
		} catch (Exception e) {
			throw new WSClientException(e);
		}
	}

	public void sendRobust(WSDLOperation op, DataObject payload) throws WSClientException {
		try {
			XMLStreamReader payloadReader = getXMLStreamReader(op.getRequestName(), payload);
			StAXOMBuilder staxBuilder = new StAXOMBuilder(payloadReader);
			OMElement ret = staxBuilder.getDocumentElement();
			serviceClient.sendRobust(new QName(op.getOperationName()), ret);
		} catch (Exception e) {
			throw new WSClientException(e);
		}
	}

	private XMLStreamReader getXMLStreamReader(QName requestName, DataObject payload) throws XMLStreamException, IOException {
		return XMLStreamHelper.getInstance().createXMLStreamReader(payload, requestName.getNamespaceURI(), requestName.getLocalPart());
	}

}
