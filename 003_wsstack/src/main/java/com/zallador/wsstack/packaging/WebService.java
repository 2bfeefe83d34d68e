/*
 * Holds one service of a services descriptor: its name, an optional class, and its operations and
 * message receivers. The lists are returned live, and ServicesDescriptor fills them in and clears
 * the receivers when it loads a descriptor.
 */
package com.zallador.wsstack.packaging;

import java.util.ArrayList;
import java.util.List;

/**
 * A service of a services descriptor: its class, operations and message
 * receivers (by default Axis2's RPC receivers for in-out and in-only).
 */
public class WebService {

	/**
	 * These MEP URIs are written as the mep attribute of the default receivers.
	 */
	public static final String IN_OUT = "http://www.w3.org/ns/wsdl/in-out";
	public static final String IN_ONLY = "http://www.w3.org/ns/wsdl/in-only";

	private final String name;
	private String serviceClass;
	private final List<ServiceOperation> operations = new ArrayList<ServiceOperation>();
	private final List<MessageReceiver> messageReceivers = new ArrayList<MessageReceiver>();

	public WebService(String name) {
		this.name = name;
		// Every new service starts with these two receivers, one for each MEP.
		messageReceivers.add(new MessageReceiver(Constants.RPC_MESSAGE_RECEIVER, IN_OUT));
		messageReceivers.add(new MessageReceiver(Constants.RPC_INONLY_MESSAGE_RECEIVER, IN_ONLY));
	}

	public String getName() {
		return name;
	}

	public String getServiceClass() {
		return serviceClass;
	}

	public void setServiceClass(String serviceClass) {
		this.serviceClass = serviceClass;
	}

	public List<ServiceOperation> getOperations() {
		return operations;
	}

	public void addOperation(ServiceOperation operation) {
		operations.add(operation);
	}

	public List<MessageReceiver> getMessageReceivers() {
		// The list is returned live, not as a copy.
		return messageReceivers;
	}
}
