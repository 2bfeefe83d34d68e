/*
 * Converts an incoming JSON request body into an Axis2 SOAP 1.2 envelope whose body holds the XML
 * form of that JSON. processDocument reads the text in the context's charset, may cache it on the
 * context, and wraps it in two fake JSON levels. parse streams events from the subclass's
 * getJSONReader into an XML string and builds an Axiom element from it. makeSoapBody then adds
 * that element whole or strips the fake levels so each inner child becomes its own body root,
 * recording the root count when it exceeds one.
 */
package com.zallador.wsstack.json.multiroot;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.json.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Iterator;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axis2.AxisFault;
import org.apache.axis2.builder.Builder;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.OperationContext;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jettison.json.JSONException;

public  abstract class AbstractJsonMultiRootBuilder implements Builder {
	private static final Log LOG = LogFactory.getLog(AbstractJsonMultiRootBuilder.class);
	

	@Override
	public OMElement processDocument(InputStream inputStream, String contentType, MessageContext messageContext)
			throws AxisFault {
		String charSetEncoding = (String) messageContext.getProperty("CHARACTER_SET_ENCODING");
		// Falls back to UTF-8 when the context has no CHARACTER_SET_ENCODING or it is blank.
		if(StringUtils.isBlank(charSetEncoding) ) {
			charSetEncoding = "UTF-8";
		}

		// pre-create a default envelope to return even in the case where we have no content at all
		SOAPFactory factory = OMAbstractFactory.getSOAP12Factory();
		SOAPEnvelope envelope = factory.getDefaultEnvelope();
		String jsonString = JsonUtils.getJSONContent(inputStream, messageContext, charSetEncoding);
		boolean isJsonCachePayload = JsonUtils.isCacheJsonPayload(LOG, messageContext);
		// The cached value is the raw text read before wrapping, so the property holds the
		// client's JSON, not the fakeroot form.
		if(isJsonCachePayload) {
			if(LOG.isDebugEnabled()) {
				LOG.debug("JSON caching is enabled, storing incoming JSON string under 'jsonString' message context property.");
			}
			messageContext.setProperty("jsonString", jsonString);
		}
		boolean wrapPayload;
		// Empty or whitespace-only content returns the default envelope with an empty body and
		// sets jsonEmptyBody to the string true.
		if (StringUtils.isBlank(jsonString)) {
			LogUtils.logInfo(LOG, "WSSJNI0002", new Object[]{contentType});
			messageContext.setProperty("jsonEmptyBody", "true");
			return envelope;
		} else {
			try{
				// Only the exact parameter value true keeps the payload whole; a missing or
				// different value makes makeSoapBody strip the fake levels.
				wrapPayload = "true".equals(JsonUtils.getParameterStringValue(messageContext, "wrapJsonPayload"));
				StringBuilder payload = new StringBuilder();
				//wrap our json payload with fake root node and a child
				 payload.append("{\"").append("fakeroot").append("\":").append("{\"").append("fakenode").append("\":").append(jsonString).append("}").append("}");
				//overwrite the original jsonString variable, so that we create OM tree from correct JSON
				 jsonString = payload.toString();
				 OMElement payloadElement = parse(jsonString);
				 makeSoapBody(envelope.getBody(), payloadElement, wrapPayload, messageContext);
				 return envelope;
	        } catch(Exception e) {
	        	// Every failure, including the RuntimeException from parse and the AxisFault
	        	// thrown by makeSoapBody, is rewrapped in a new AxisFault with this message.
	        	throw new AxisFault("Failed to convert JSON to XML payload. ", e);
	        }          		
		}
	}
	
	  /**
	   * Copies each event from the subclass reader into an in-memory XML writer, then parses the
	   * finished string into an Axiom element, so the returned tree is built from text rather than
	   * from the reader.
	   */
	  private OMElement parse(String payload) throws JSONException, XMLStreamException, IOException {
	        StringWriter sw = new StringWriter();
	        XMLStreamReader reader = getJSONReader(payload);
	        OMElement element;
	        XMLOutputFactory factory = XMLOutputFactory.newInstance();
	        XMLStreamWriter xmlStreamWriter = factory.createXMLStreamWriter(sw);
	        xmlStreamWriter.writeStartDocument();
		    while(reader.hasNext()) {
		        int eventType = reader.next();
		        switch(eventType) {
		        case XMLStreamConstants.START_ELEMENT:
		            xmlStreamWriter.writeStartElement(reader.getPrefix(),
		                    reader.getLocalName(), reader.getNamespaceURI());
		            int namespaceCount = reader.getNamespaceCount();
		            // StAX requires namespace declarations to follow writeStartElement and come
		            // before any content, which writing them here keeps.
		            for (int i = namespaceCount - 1; i >= 0; i--) {
		                xmlStreamWriter.writeNamespace(reader.getNamespacePrefix(i),
		                        reader.getNamespaceURI(i));
		            }
		            int attributeCount = reader.getAttributeCount();
		            for (int i = 0; i < attributeCount; i++) {
		                xmlStreamWriter.writeAttribute(reader.getAttributePrefix(i),
		                        reader.getAttributeNamespace(i),
		                        reader.getAttributeLocalName(i),
		                        reader.getAttributeValue(i));
		            }
		            break;
		        case XMLStreamConstants.END_ELEMENT:            
		            xmlStreamWriter.writeEndElement();            
		            break;
		        case XMLStreamConstants.CHARACTERS:
		            xmlStreamWriter.writeCharacters(reader.getText());
		            break;
		        case XMLStreamConstants.CDATA:
		            xmlStreamWriter.writeCData(reader.getText());
		            break;
		        case XMLStreamConstants.DTD:
		            xmlStreamWriter.writeDTD(reader.getText());
		            break;
		        case XMLStreamConstants.PROCESSING_INSTRUCTION:
		            xmlStreamWriter.writeProcessingInstruction(reader.getPITarget(), 
		                    reader.getPIData());
		            break;
		        case XMLStreamConstants.COMMENT:
		            xmlStreamWriter.writeComment(reader.getText());
		            break;
		        case XMLStreamConstants.ENTITY_REFERENCE:
		            xmlStreamWriter.writeEntityRef(reader.getLocalName());
		            break;
		        // START_DOCUMENT and END_DOCUMENT are skipped because writeStartDocument before
		        // the loop and writeEndDocument after it already produce them.
		        case XMLStreamConstants.SPACE:
		        case XMLStreamConstants.START_DOCUMENT:
		        case XMLStreamConstants.END_DOCUMENT:
		            //insignificant for conversion / ignore these events
		            continue;
		        // Any other event type aborts the conversion; processDocument turns the exception
		        // into an AxisFault.
		        default:
		            throw new RuntimeException("Error in converting JSON to XML");
		        }
		    }
		    xmlStreamWriter.writeEndDocument();
		    // Flushing before sw.toString() ensures no buffered output is missing from the string
		    // that gets parsed.
		    xmlStreamWriter.flush();
		    xmlStreamWriter.close();
		    element = AXIOMUtil.stringToOM(sw.toString());
	        return element;
	    }
	  
		private void makeSoapBody(SOAPBody body, OMElement payload, boolean preserveRoot, MessageContext msgContext) throws AxisFault {
			if(preserveRoot) {
				// when preserveRoot is 'true' we are forwarding the full payload with a root node (only) -> there is no point here in counting roots
				body.addChild(payload);
			} else {
				// otherwise we skip the root node of original payload, which is either 'a normal' root node or an array; 
				// and forward each child of that root as a separate root for the resulting payload
				if (!"fakeroot".equals(payload.getLocalName())) {
					 throw new AxisFault("Parsing faulty payload - expected a fake root element to unwrap but found: " + payload.getLocalName());
				}
				// Each child element of fakeroot counts as one root and must be named fakenode, or
				// the build fails.
				Iterator<OMElement> fakenodes = payload.getChildElements();
				int roots = 0;
				while(fakenodes.hasNext()) {
					OMElement fakenode = fakenodes.next();
					roots++;
					if (!"fakenode".equals(fakenode.getLocalName())) {
						throw new AxisFault("Parsing faulty payload - expected a fake element to unwrap but found: " + fakenode.getLocalName());
					}
					Iterator<OMElement> children = fakenode.getChildElements();
					while(children.hasNext()) {
						OMElement e = children.next();
						// Removing the child through the iterator before adding it to the body
						// lets the loop go on over its remaining siblings while the element moves.
						children.remove();
						body.addChild(e);
					}
				}
				// A single root leaves rootArraySize unset; with two or more, the count is stored
				// as an Integer on the message context and, when one exists, on the operation
				// context.
				if(roots > 1) {
					msgContext.setProperty("rootArraySize", roots);
					OperationContext opContext = msgContext.getOperationContext();
					if(opContext != null) {
						opContext.setProperty("rootArraySize", roots);
					}
				}
			}
		}

	/**
	 * Must return a reader over the wrapped JSON string; unless wrapping is on, makeSoapBody
	 * expects the resulting root to be named fakeroot with fakenode children.
	 */
	protected abstract XMLStreamReader getJSONReader(String payload) throws JSONException, XMLStreamException;
}
