package com.zallador.wsstack.json.gson.rpc;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.receivers.AbstractInMessageReceiver;

/**
 * Calls the service class's method with the JSON arguments that Gson reads; no answer.
 */
public class JsonInOnlyRpcMessageReceiver extends AbstractInMessageReceiver {

	public void invokeBusinessLogic(MessageContext in) throws AxisFault {
		JsonRpcInvoker.invoke(in, getTheImplementationObject(in));
	}
}
