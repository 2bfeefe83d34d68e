package com.zallador.wsstack.json.cache;

import com.zallador.wsstack.json.JsonUtils;

import java.io.InputStream;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axis2.AxisFault;
import org.apache.axis2.builder.Builder;
import org.apache.axis2.context.MessageContext;

/**
 * This builder simply stores the incoming JSON payload as a message context property (under 'jsonString')
 * and returns an empty default envelope.
 */
public class JsonCachingBuilder implements Builder {

	@Override
	public OMElement processDocument(InputStream inputStream, String contentType, MessageContext messageContext)
			throws AxisFault {
		String charSetEncoding = JsonUtils.getCharsetEncoding(messageContext);
		String json = JsonUtils.getJSONContent(inputStream, messageContext, charSetEncoding);
		messageContext.setProperty("jsonString", json);
		SOAPFactory factory = OMAbstractFactory.getSOAP12Factory();
		SOAPEnvelope envelope = factory.getDefaultEnvelope();
		return envelope;
	}
}
