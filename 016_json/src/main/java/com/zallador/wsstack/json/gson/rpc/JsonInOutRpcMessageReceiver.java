package com.zallador.wsstack.json.gson.rpc;

import com.zallador.wsstack.json.gson.factory.JsonConstant;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.receivers.AbstractInOutMessageReceiver;

/**
 * Calls the service class's method with the JSON arguments that Gson reads and
 * answers with the return value (written by the Gson formatter).
 */
public class JsonInOutRpcMessageReceiver extends AbstractInOutMessageReceiver {

	public void invokeBusinessLogic(MessageContext in, MessageContext out) throws AxisFault {
		Object[] result = JsonRpcInvoker.invoke(in, getTheImplementationObject(in));
		out.setProperty(JsonConstant.RETURN_OBJECT, result[0]);
		out.setProperty(JsonConstant.RETURN_TYPE, result[1]);
		out.setEnvelope(getSOAPFactory(in).getDefaultEnvelope());
	}
}
