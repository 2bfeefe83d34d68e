/*
 * Makes RPC-style calls through the inherited service client. Java arguments become a request
 * element built with BeanUtil and the service's type table, and the reply is bound back to the
 * requested Java types. loadTypeTableFromClass can fill that type table from a Java class before
 * calls are made.
 */
package com.zallador.wsstack.client.impl;

import com.zallador.wsstack.client.api.IWSRpcClient;
import com.zallador.wsstack.client.api.WSClientException;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.apache.axis2.databinding.utils.BeanUtil;
import org.apache.axis2.description.AxisMessage;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.java2wsdl.DefaultSchemaGenerator;
import org.apache.axis2.engine.DefaultObjectSupplier;

/**
 * A client that calls the operations of a WSDL-described service with Java
 * objects as arguments and results, the way Axis2's RPCServiceClient does.
 */
public class WSRpcClientImpl extends WSBasicClientImpl implements IWSRpcClient {

	protected WSRpcClientImpl() {
		super();
	}

	public Object[] invokeBlocking(QName operationName, Object[] parameters, Class[] returnTypes)
			throws WSClientException {
		try {
			AxisService service = serviceClient.getAxisService();
			AxisOperation operation = service.getOperation(operationName);
			// The operation name serves as the element name when the service does not know the
			// operation or its input message names no element.
			QName elementName = operationName;
			if (operation != null) {
				AxisMessage in = operation.getMessage(WSDL_MESSAGE_DIRECTION_IN);
				if (in != null && in.getElementQName() != null) {
					elementName = in.getElementQName();
				}
				// Sends under the service's own operation QName.
				operationName = operation.getName();
			}
			// Null parameters become an empty array, which gives a request element with no
			// children.
			OMElement request = BeanUtil.getOMElement(elementName, parameters == null ? new Object[0] : parameters,
					null, false, service.getTypeTable());
			OMElement response = serviceClient.sendReceive(operationName, request);
			return BeanUtil.deserialize(response, returnTypes, new DefaultObjectSupplier());
		} catch (AxisFault e) {
			// The fault text is used as the message key; a text missing from the bundle is kept as
			// it is.
			throw new WSClientException(e.getMessage(), e);
		}
	}

	/**
	 * Maps the complex types that the methods of the class use to the schema
	 * types, for the arguments of later calls.
	 */
	public void loadTypeTableFromClass(Class clazz) {
		AxisService service = serviceClient.getAxisService();
		try {
			DefaultSchemaGenerator generator = new DefaultSchemaGenerator(clazz.getClassLoader(), clazz.getName(),
					service.getTargetNamespace(), null, new AxisService(clazz.getName()));
			generator.generateSchema();
			service.setTypeTable(generator.getTypeTable());
		} catch (Exception e) {
			// Every failure is rethrown as an unchecked IllegalArgumentException.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public Object getProperty(String key) {
		return getWSOptions().getProperty(key);
	}
}
