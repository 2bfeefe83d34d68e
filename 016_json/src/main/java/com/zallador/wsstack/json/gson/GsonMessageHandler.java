package com.zallador.wsstack.json.gson;

import com.zallador.wsstack.json.gson.factory.JsonConstant;
import com.zallador.wsstack.json.gson.rpc.JsonInOnlyRpcMessageReceiver;
import com.zallador.wsstack.json.gson.rpc.JsonInOutRpcMessageReceiver;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.engine.Handler;
import org.apache.axis2.engine.MessageReceiver;
import org.apache.axis2.handlers.AbstractHandler;
import org.apache.ws.commons.schema.XmlSchema;

/**
 * Handles the inbound message. <br/>
 * This handler has three goals :- <br/>
 * <br/>
 * 1) Extract the GsonXMLStreamReader from message context and initialize it
 * with the request element name of the operation and the service schemas
 * using <b>initXmlStreamReader(...)</b> of {@link GsonXMLStreamReader}.<br/>
 * <br/>
 * 2) Build an XML element from that reader. <br/>
 * <b>StAXOMBuilder(...)</b> Constructs this builder around an already existing
 * XMLStreamReader.<br/>
 * <br/>
 * 3) To Add the converted XML request inside envelop by using <b>addChild(...)</b> .<br/>
 * Now the message looks like :- <br/>
 * 
 * 
 * <pre>
 *  &lt;api:request&gt;
 *     &lt;id&gt;12345&lt;/id&gt;
 *  &lt;/api:request&gt; 
 * </pre>
 */
public class GsonMessageHandler extends AbstractHandler {

	/**
	 * Invoke the handler
	 */
	public Handler.InvocationResponse invoke(MessageContext msgContext) throws AxisFault {
		MessageReceiver messageReceiver = msgContext.getAxisOperation().getMessageReceiver();
		// only for message receivers other than the JSON RPC ones
		if (!(messageReceiver instanceof JsonInOutRpcMessageReceiver)
				&& !(messageReceiver instanceof JsonInOnlyRpcMessageReceiver)) {
			Object isJsonStream = msgContext.getProperty(JsonConstant.IS_JSON_STREAM);
			if (isJsonStream != null) {
				Object readerObject = msgContext.getProperty(JsonConstant.GSON_XML_STREAM_READER);

				if (readerObject == null) {
					throw new AxisFault("GsonXMLStreamReader should not be null");
				}

				GsonXMLStreamReader gsonXMLStreamReader = (GsonXMLStreamReader) readerObject;
				// 1) fetch the element name of the input message
				QName elementQname = msgContext.getAxisOperation().getMessage("In").getElementQName();
				// 2) initialize the reader with the service schemas
				List<XmlSchema> schemas = msgContext.getAxisService().getSchema();
				gsonXMLStreamReader.initXmlStreamReader(elementQname, schemas, msgContext.getConfigurationContext());

				StAXOMBuilder stAXOMBuilder = new StAXOMBuilder(gsonXMLStreamReader);
				// add the converted element to the SOAP body
				OMElement omElement = stAXOMBuilder.getDocumentElement();
				msgContext.getEnvelope().getBody().addChild(omElement);
			}
		}
		return Handler.InvocationResponse.CONTINUE;
	}
}
