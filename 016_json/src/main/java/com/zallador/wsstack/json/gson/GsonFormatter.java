/*
 * Renders an Axis2 answer as a single JSON object. When the message context holds a return type,
 * the answer comes from the return value stored with it; otherwise it comes from the first element
 * of the envelope's body. getBytes writes the same output into a memory buffer. getContentType
 * derives the header from the context's properties, and the charset it adds is the one writeTo
 * encodes with.
 */
package com.zallador.wsstack.json.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.zallador.wsstack.json.gson.factory.JsonConstant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.Iterator;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMOutputFormat;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.transport.MessageFormatter;
import org.apache.axis2.transport.http.util.URLTemplatingUtil;

/**
 * The formatter of the <code>gson</code> operation mode: writes the return value
 * of a JSON RPC receiver as <code>{"response": ...}</code>, or else the element
 * of the answer's body as JSON (elements become members, repeated ones arrays,
 * texts strings).
 */
public class GsonFormatter implements MessageFormatter {

	public byte[] getBytes(MessageContext messageContext, OMOutputFormat format) throws AxisFault {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The result is the same UTF-8 or format-encoded text that writeTo produces, collected in
		// memory.
		writeTo(messageContext, format, out, false);
		return out.toByteArray();
	}

	public void writeTo(MessageContext messageContext, OMOutputFormat format, OutputStream outputStream, boolean preserve)
			throws AxisFault {
		try {
			// With no charset in the format, the writer falls back to UTF-8. In that case
			// getContentType adds no charset either.
			Writer writer = new OutputStreamWriter(outputStream, format.getCharSetEncoding() == null ? "UTF-8"
					: format.getCharSetEncoding());
			Gson gson = new Gson();
			com.google.gson.JsonObject json = new com.google.gson.JsonObject();
			// The branch is chosen by RETURN_TYPE, not by the value. A method that returns null
			// still gives {"response": null}, and the generic Type lets Gson write, for example, a
			// List<String> with its element type.
			if (messageContext.getProperty(JsonConstant.RETURN_TYPE) != null) {
				Object value = messageContext.getProperty(JsonConstant.RETURN_OBJECT);
				json.add(JsonConstant.RESPONSE, value == null ? JsonNull.INSTANCE : gson.toJsonTree(value,
						(Type) messageContext.getProperty(JsonConstant.RETURN_TYPE)));
			} else {
				OMElement element = messageContext.getEnvelope().getBody().getFirstElement();
				// An empty body writes {}. For example, <a><b>1</b></a> gives {"a":{"b":"1"}}.
				if (element != null) {
					json.add(element.getLocalName(), toJson(element));
				}
			}
			gson.toJson(json, writer);
			// The caller owns the stream, so it is flushed but not closed. Without the flush, text
			// buffered in the OutputStreamWriter could be lost.
			writer.flush();
		} catch (IOException e) {
			throw AxisFault.makeFault(e);
		}
	}

	/**
	 * Attributes are ignored, and leaves are always strings, even when they hold numbers. For
	 * example, <r><x>1</x><x>2</x></r> gives {"x":["1","2"]}.
	 */
	private static JsonElement toJson(OMElement element) {
		Iterator<?> children = element.getChildElements();
		if (!children.hasNext()) {
			return new JsonPrimitive(element.getText());
		}
		com.google.gson.JsonObject object = new com.google.gson.JsonObject();
		while (children.hasNext()) {
			OMElement child = (OMElement) children.next();
			JsonElement value = toJson(child);
			JsonElement present = object.get(child.getLocalName());
			if (present == null) {
				object.add(child.getLocalName(), value);
			} else {
				// The call returns only primitives or objects, so an array here is always one
				// built by this loop. The second child of a name wraps the first value in an
				// array, and every later child of that name is appended to it.
				if (!present.isJsonArray()) {
					com.google.gson.JsonArray array = new com.google.gson.JsonArray();
					array.add(present);
					object.add(child.getLocalName(), array);
					present = array;
				}
				present.getAsJsonArray().add(value);
			}
		}
		return object;
	}

	public String getContentType(MessageContext messageContext, OMOutputFormat format, String soapAction) {
		// The CONTENT_TYPE property is preferred over MESSAGE_TYPE.
		String contentType = (String) messageContext.getProperty(org.apache.axis2.Constants.Configuration.CONTENT_TYPE);
		String encoding = format.getCharSetEncoding();
		if (contentType == null) {
			contentType = (String) messageContext.getProperty(org.apache.axis2.Constants.Configuration.MESSAGE_TYPE);
		}
		// The charset is added only when the format names one and the type has none. For example,
		// application/json with UTF-8 gives "application/json; charset=UTF-8".
		return encoding == null || contentType.contains("charset") ? contentType : contentType + "; charset=" + encoding;
	}

	public URL getTargetAddress(MessageContext messageContext, OMOutputFormat format, URL targetURL) throws AxisFault {
		// The target URL is passed through Axis2's templating with the message context.
		return URLTemplatingUtil.getTemplatedURL(targetURL, messageContext, false);
	}

	public String formatSOAPAction(MessageContext messageContext, OMOutputFormat format, String soapAction) {
		// JSON messages carry no SOAP action.
		return null;
	}
}
