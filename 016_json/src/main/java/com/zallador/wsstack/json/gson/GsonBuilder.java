package com.zallador.wsstack.json.gson;

import com.google.gson.stream.JsonReader;
import com.zallador.wsstack.json.JsonUtils;
import com.zallador.wsstack.json.gson.factory.JsonConstant;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.apache.axis2.builder.Builder;
import org.apache.axis2.context.MessageContext;

/**
 * The builder of the <code>gson</code> operation mode: keeps a reader over the
 * request's JSON for {@link GsonMessageHandler} (or the JSON RPC message
 * receivers) and gives an empty envelope.
 */
public class GsonBuilder implements Builder {

	public OMElement processDocument(InputStream inputStream, String contentType, MessageContext messageContext)
			throws AxisFault {
		try {
			JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream, JsonUtils.getCharsetEncoding(messageContext)));
			messageContext.setProperty(JsonConstant.IS_JSON_STREAM, Boolean.TRUE);
			messageContext.setProperty(JsonConstant.GSON_XML_STREAM_READER, new GsonXMLStreamReader(jsonReader));
		} catch (UnsupportedEncodingException e) {
			throw AxisFault.makeFault(e);
		}
		return OMAbstractFactory.getSOAP11Factory().getDefaultEnvelope();
	}
}
