package com.zallador.wsstack.json.cache;

import com.zallador.wsstack.json.JsonUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMDataSource;
import org.apache.axiom.om.OMOutputFormat;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.json.AbstractJSONMessageFormatter;

/**
 * This formatter simply takes the JSON string from the message context property 'jsonString' and writes it out as a response. 
 * <p>
 * This formatter is intended to be used together with {@link JsonCachingBuilder}, which reads the JSON payload
 * as a string and stores it for later on.
 */
public class JsonCachingFormatter extends AbstractJSONMessageFormatter {

	@Override
	public byte[] getBytes(MessageContext messageContext, OMOutputFormat outputFormat) throws AxisFault {
		String charsetEncoding = JsonUtils.getCharsetEncoding(messageContext);
		Object json = JsonUtils.getFlowProperty(messageContext, "jsonString");
		if(json instanceof String) {
			String jsonString = (String) json;
			try {
				return jsonString.getBytes(charsetEncoding);
			} catch (UnsupportedEncodingException e) {
				throw new AxisFault("Could not find the JSON response.");
			}
		} else {
			throw new AxisFault("Could not find the JSON response."); 
		}
	}

	@Override
	public void writeTo(MessageContext messageContext, OMOutputFormat outputFormat, OutputStream outputStream, boolean preserve)
			throws AxisFault {
		byte[] response = getBytes(messageContext, outputFormat);
		try {
			outputStream.write(response);
		} catch (IOException e) {
			throw AxisFault.makeFault(e);
		}
	}

	@Override
	protected XMLStreamWriter getJSONWriter(Writer writer) {
		return getJSONWriter(writer, MessageContext.getCurrentMessageContext());
	}

	protected XMLStreamWriter getJSONWriter(Writer writer, MessageContext messageContext) {
		// not used / not applicable ... and should not be invoked
		throw new UnsupportedOperationException("Cannot get a JSON writer");
	}

	@Override
	protected String getStringToWrite(OMDataSource dataSource) {
		// not used / not applicable ... and should not be invoked
		throw new UnsupportedOperationException("Cannot get the JSON string");
	}
}
