/*
 * Runs an RPC operation for the JSON message receivers. It looks the public method up by the
 * operation's name, parses the JSON from the GsonXMLStreamReader stored in the context, and
 * converts each value with Gson to the matching generic parameter type. It returns the result with
 * the method's generic return type, which the in-out receiver stores for GsonFormatter.
 */
package com.zallador.wsstack.json.gson.rpc;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zallador.wsstack.json.gson.GsonXMLStreamReader;
import com.zallador.wsstack.json.gson.factory.JsonConstant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;

/**
 * Calls the service method of the operation with the arguments of the JSON
 * request: <code>{"operation": [{"arg0": ...}, {"arg1": ...}]}</code> or
 * <code>{"operation": {"arg0": ..., "arg1": ...}}</code>, in the order of the
 * method's parameters.
 */
final class JsonRpcInvoker {

	private JsonRpcInvoker() {
	}

	static Object[] invoke(MessageContext in, Object service) throws AxisFault {
		Object reader = in.getProperty(JsonConstant.GSON_XML_STREAM_READER);
		if (!(reader instanceof GsonXMLStreamReader)) {
			throw new AxisFault(JsonConstant.IN_JSON_MESSAGE_NOT_VALID);
		}
		String operation = in.getAxisOperation().getName().getLocalPart();
		Method method = null;
		// With overloads of the name, the last match in getMethods order is taken. That order is
		// not fixed by Java.
		for (Method candidate : service.getClass().getMethods()) {
			if (candidate.getName().equals(operation)) {
				method = candidate;
			}
		}
		if (method == null) {
			throw new AxisFault("No method " + operation + " in " + service.getClass().getName());
		}
		try {
			JsonElement json = new JsonParser().parse(((GsonXMLStreamReader) reader).getJsonReader());
			// The operation key is unwrapped even when other members sit beside it.
			if (json.isJsonObject() && json.getAsJsonObject().has(operation)) {
				json = json.getAsJsonObject().get(operation);
			}
			List<JsonElement> values = new ArrayList<JsonElement>();
			if (json.isJsonArray()) {
				for (JsonElement item : (JsonArray) json) {
					// An item with a single member stands for its value, whatever the member's
					// name, so [{"a":1},{"b":"x"}] gives 1 and "x". Other items are passed whole.
					values.add(item.isJsonObject() && item.getAsJsonObject().entrySet().size() == 1
							? item.getAsJsonObject().entrySet().iterator().next().getValue() : item);
				}
			} else if (json.isJsonObject()) {
				// Values follow member order, and names are not matched to parameters. A primitive
				// or null JSON gives no values, which fits only a method without parameters.
				for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
					values.add(entry.getValue());
				}
			}
			Type[] types = method.getGenericParameterTypes();
			if (values.size() != types.length) {
				throw new AxisFault(JsonConstant.IN_JSON_MESSAGE_NOT_VALID + operation + " takes " + types.length + " arguments");
			}
			Object[] args = new Object[types.length];
			Gson gson = new Gson();
			for (int i = 0; i < types.length; i++) {
				args[i] = gson.fromJson(values.get(i), types[i]);
			}
			// The first entry is the return value, null for void. The second is the generic return
			// type.
			return new Object[] { method.invoke(service, args), method.getGenericReturnType() };
		} catch (InvocationTargetException e) {
			// An exception thrown by the service method becomes the fault, not the reflective
			// wrapper.
			throw AxisFault.makeFault(e.getTargetException());
		} catch (AxisFault e) {
			// The rethrow keeps faults raised above from gaining the prefix again.
			throw e;
		} catch (Exception e) {
			throw new AxisFault(JsonConstant.IN_JSON_MESSAGE_NOT_VALID + e.getMessage(), e);
		}
	}
}
