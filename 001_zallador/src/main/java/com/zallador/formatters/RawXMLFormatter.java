/*
 * Serializes outgoing Axis2 messages either as a bare XML document or as a normal SOAP message.
 * getBytes and writeTo apply the same test: the SOAP body must be non-null, and either the
 * isRawXML flag is set or the message is REST. When the test passes, they write only the body's
 * first child element as the root of a document instead of the envelope. Otherwise, and always for
 * the SOAP action, content type and target address, the work goes to SOAPMessageFormatter after a
 * debug line is logged. isRawXML reads the flag from the outgoing context or, failing that, from
 * the operation's incoming message.
 */
package com.zallador.formatters;

import com.zallador.wsstack.commons.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMDocument;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMMetaFactory;
import org.apache.axiom.om.OMOutputFormat;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.OperationContext;
import org.apache.axis2.transport.http.SOAPMessageFormatter;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Node;

/**
 * Custom RawXMLFormatter implementation.
 */

public class RawXMLFormatter extends SOAPMessageFormatter {
	private static final Log LOG = LogFactory.getLog(RawXMLFormatter.class);

	public RawXMLFormatter() {

	}

	/**
	 * @param messageContext
	 * @param format
	 * @param soapActionString
	 * @return the SOAP Action
	 */
	public String formatSOAPAction(MessageContext messageContext,
			OMOutputFormat format, String soapActionString) {
		if (LOG.isDebugEnabled()) {
			LogUtils.logDebug(LOG, "WSSXTI0006");
		}
		return super.formatSOAPAction(messageContext, format, soapActionString);

	}

	/**
     * If the message is rawxml(if it is having only a document and no soap)
     * returns the document bytes. otherwise let super read bytes from message
     * context
     */
    public byte[] getBytes(MessageContext messageContext, OMOutputFormat format)
            throws AxisFault {
        if (LOG.isDebugEnabled()) {
			LogUtils.logDebug(LOG, "WSSXTI0007");
		}

        // Only the body's contents are used on the raw path; the envelope and its headers are not
        // written.
        OMElement dataOut = messageContext.getEnvelope().getBody();
        // A null body always falls through to the SOAP path, whatever the flag or REST setting
        // says.
        if ((dataOut != null && isRawXML(messageContext))
				|| (dataOut != null && messageContext.isDoingREST())) {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            try {
                // Only the first child element is emitted; any sibling elements after it in the
                // body are left out of the output.
                OMElement omXmlInput = dataOut.getFirstElement();

                if (omXmlInput instanceof OMDocument) {
                    // If there is a OMDocument simply serialize and consume it
                    omXmlInput.serializeAndConsume(bOut,format);
                } else if (omXmlInput != null){
                    OMFactory  omFac = null;
                    //Put the given element under an OMDocument created by a factory
                    //matching the element's implementation
                    if(omXmlInput instanceof Node) {
                        OMMetaFactory mf = OMAbstractFactory.getMetaFactory("dom");
                        omFac = mf.getOMFactory();
                    } else  {
                        omFac = OMAbstractFactory.getOMFactory();
                    }

                    OMDocument xmlDocument = omFac.createOMDocument();
                    // The element becomes the document's root, so the output is a standalone XML
                    // document rather than a fragment of a SOAP body.
                    xmlDocument.addChild(omXmlInput);
                    // serializeAndConsume streams the tree out without keeping it, so the body may
                    // not be readable again after getBytes returns.
                    xmlDocument.serializeAndConsume(bOut,format);
                }

                // If the body has no child element, nothing is written and an empty byte array is
                // returned.
                return bOut.toByteArray();

            } catch (javax.xml.stream.XMLStreamException xmlse) {
                // XML stream errors are rethrown as an AxisFault, so callers handle a single
                // exception type.
                throw AxisFault.makeFault(xmlse);
            }
        } else {
            return super.getBytes(messageContext, format);
        }
    }
    
    /**
     * @param messageContext
     * @param format
     * @param soapActionString
     * @return the content type
     */
    public String getContentType(MessageContext messageContext,
            OMOutputFormat format, String soapActionString) {
    	if (LOG.isDebugEnabled()) {
			LogUtils.logDebug(LOG, "WSSXTI0008");
		}
        return super.getContentType(messageContext, format, soapActionString);
    }

    /**
     * @param messageContext
     * @param format
     * @param targetURL
     * @return target address as an URL.
	 * @throws AxisFault
     */
    public URL getTargetAddress(MessageContext messageContext,
            OMOutputFormat format, URL targetURL) throws AxisFault {
    	 if (LOG.isDebugEnabled()) {
			LogUtils.logDebug(LOG, "WSSXTI0009");
		}
        return super.getTargetAddress(messageContext, format, targetURL);
    }

    /**
     * Streams the same payload as getBytes straight to out. Unlike getBytes it uses serialize,
     * which leaves the object model intact after writing. The preserve flag only matters on the
     * SOAP path, where it is handed to the superclass.
     */
    public void writeTo(MessageContext messageContext, OMOutputFormat format,
                        OutputStream out,boolean preserve) throws AxisFault {
    	 if (LOG.isDebugEnabled()) {
			LogUtils.logDebug(LOG, "WSSXTI0010");
		}
        
        OMElement dataOut = messageContext.getEnvelope().getBody();
        
        if(dataOut != null) {
        	OMElement omXmlInput = dataOut.getFirstElement();
        	
        	// At trace level the first body element is logged in full, or a separate message is
        	// logged when the body is empty; this happens before the raw or SOAP decision, so both
        	// paths log it.
        	if (LOG.isTraceEnabled()) {
				if(omXmlInput != null) LogUtils.logTrace(LOG,"WSSXTI0011", omXmlInput.toString());
				else LogUtils.logTrace(LOG,"WSSXTI0012");
			}
        }

        if ((dataOut != null && isRawXML(messageContext))
				|| (dataOut != null && messageContext.isDoingREST())) {
            try {
                OMElement omXmlInput = dataOut.getFirstElement();

                if (omXmlInput instanceof OMDocument) {
                    // If there is a OMDocument simply serialize it
                    omXmlInput.serialize(out, format);
                } else if (omXmlInput != null){
                    OMFactory  omFac = null;
                    //Put the given element under an OMDocument created by a factory
                    //matching the element's implementation
                    if(omXmlInput instanceof Node) {
                        OMMetaFactory mf = OMAbstractFactory.getMetaFactory("dom");
                        omFac = mf.getOMFactory();
                    } else  {
                        omFac = OMAbstractFactory.getOMFactory();
                    }
                    OMDocument xmlDocument = omFac.createOMDocument();
                    xmlDocument.addChild(omXmlInput);
                    xmlDocument.serialize(out, format);
                }

            } catch (javax.xml.stream.XMLStreamException xmlse) {
                throw AxisFault.makeFault(xmlse);
            }
        } else {
            super.writeTo(messageContext, format, out,preserve);
        }
    }

    /**
     * Looks up the isRawXML property on the outgoing context first, then on the operation's "In"
     * message context. A missing property counts as false, and so does any value that is not a
     * Boolean, such as the String "true".
     */
    private boolean isRawXML(MessageContext outMessageContext) {
        Object rawXml = outMessageContext.getProperty("isRawXML");

        if (rawXml == null) {
            try {
                OperationContext opContext = outMessageContext.getOperationContext();
                if(opContext != null){
                    MessageContext inMessageContext = opContext.getMessageContext("In");
                    if(inMessageContext != null){
                        rawXml = inMessageContext.getProperty("isRawXML");
                    }
                }
            } catch (AxisFault e) {
            	 // A failure to fetch the incoming context is only logged; rawXml stays null, so
            	 // the method returns false.
            	 LogUtils.logWarn(LOG, e, "WSSXTW0019");
            }
        }
        
        if(rawXml instanceof Boolean)
        	return ((Boolean)rawXml).booleanValue();
        else return false;
    }

}
