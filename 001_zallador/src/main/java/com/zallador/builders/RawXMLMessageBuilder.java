/*
 * Parses an incoming message with a StAX reader whose factory has DTD support, entity replacement
 * and external entities switched off, then picks how to build the Axis2 message from the root
 * element's namespace. The pre-parse reads through a BoundedInputStream that is capped at
 * MAX_SIZE_READ_BYTES and marked at byte 0. This lets every branch rewind the shared
 * BufferedInputStream and hand it to the inherited SOAPBuilder, to an ApplicationXMLBuilder for
 * REST, or into a default SOAP 1.1 envelope. For SOAP envelopes, optional checks run first, and
 * parser errors raised during them fall back to a build without checks. The raw bytes can also be
 * copied to a temp file first.
 */
package com.zallador.builders;

import com.ctc.wstx.api.WstxInputProperties;
import com.ctc.wstx.exc.WstxIOException;
import com.ctc.wstx.exc.WstxLazyException;
import com.ctc.wstx.exc.WstxParsingException;
import com.ctc.wstx.stax.WstxInputFactory;
import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.Resources;
import org.apache.commons.io.input.BoundedInputStream;

import java.io.BufferedInputStream;
import java.io.CharConversionException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMDocType;
import org.apache.axiom.om.OMDocument;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMException;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMNode;
import org.apache.axiom.om.impl.builder.StAXBuilder;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axiom.soap.SOAP11Constants;
import org.apache.axiom.soap.SOAP12Constants;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.util.stax.dialect.StAXDialect;
import org.apache.axiom.util.stax.dialect.StAXDialectDetector;
import org.apache.axis2.AxisFault;
import org.apache.axis2.builder.ApplicationXMLBuilder;
import org.apache.axis2.builder.SOAPBuilder;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.i18n.Messages;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.axis2.util.JavaUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extends SOAPBuilder so each SOAP path can finish by calling super.processDocument on the rewound
 * buffered stream.
 */
public class RawXMLMessageBuilder extends SOAPBuilder {

    /**
     * Used both as a service parameter name and as a message context property key; a context
     * property that parses as true or false overrides the parameter.
     */
    public static final String ENABLE_SOAP_VALIDATION = "enableSoapValidation";
    /**
     * Service parameter; only a value that JavaUtils.isTrueExplicitly accepts turns on the temp
     * file copy.
     */
    public static final String ENABLE_RAW_XML_LOGGING = "enableRawXmlLogging";
    public static final String RAW_XML_FILE_PREFIX = "wss-raw-msg-";
    public static final String RAW_XML_FILE_SUFFIX = ".xml.bin";
    /**
     * Not final, so changing it affects later calls on every instance. It is both the read cap of
     * the bounded stream and the mark limit: 1024 * 1024 = 1,048,576 bytes.
     */
    public static int MAX_SIZE_READ_BYTES = 1024 * 1024; // 1MB

    /**
     * One factory per builder instance, configured once in the constructor and used for every
     * reader this instance creates.
     */
    private final XMLInputFactory inputFactory = XMLInputFactory.newInstance();

    /**
     * Null when the factory class is not a recognised dialect; the reader-creation branches then
     * fall back to inputFactory itself.
     */
    private StAXDialect staxDialect = StAXDialectDetector.getDialect(inputFactory.getClass());

    /**
     * Context property key that is only read for debug logging.
     */
    private static final String MY_S_O_A_P_ACTION = "MySOAPAction";


    private static final Log LOG = LogFactory.getLog(RawXMLMessageBuilder.class);

    /**
     * Configures the shared factory before any reader exists. The Woodstox documents parsing mode
     * set here is what assertSingleEnvelope checks before it drains the reader.
     */
    public RawXMLMessageBuilder() {

        // Disable DTDs and external entities

        // Non-standard property used by some parsers
        inputFactory.setProperty("javax.xml.stream.supportDTD", Boolean.FALSE);

        // With replacement off, entity references are reported as reader events instead of being
        // expanded into the text.
        inputFactory.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, Boolean.FALSE);
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

        if (inputFactory instanceof WstxInputFactory) {
            // Woodstox: parse in document mode
            inputFactory.setProperty(WstxInputProperties.P_INPUT_PARSING_MODE, WstxInputProperties.PARSING_MODE_DOCUMENTS);
        }
    }

    /**
     * Returns the built message element, or throws AxisFault when the document has no root or a
     * stream or XML error escapes. The root namespace selects the SOAP, REST or raw-wrap branch,
     * and every branch rewinds the stream before its final build.
     */
    public OMElement processDocument(InputStream inputStream,
                                     String contentType, MessageContext messageContext) throws AxisFault {


        // All of this block is debug-only logging of the SOAP action and the custom action
        // property.
        if (LOG.isDebugEnabled()) {
            LOG.debug(" ..... RawXMLMessageBuilder->processDocument()");
            if (null != messageContext.getSoapAction()) {
                LOG.debug("SOAPAction: ==>" + messageContext.getSoapAction());
            }
            if (null != messageContext.getProperty(MY_S_O_A_P_ACTION)) {
                LOG.debug((String) messageContext.getProperty(MY_S_O_A_P_ACTION));
            } else {
                LogUtils.logDebug(LOG, "WSSXTI0004", MY_S_O_A_P_ACTION);
            }
        }

        // returned when a wrapped validation error cannot be handled
        OMElement element = null;

        // Buffering supplies the mark/reset support that every later rewind relies on; the bounded
        // wrapper lets the pre-parse read at most MAX_SIZE_READ_BYTES of it.
        BufferedInputStream buff = new BufferedInputStream(inputStream);
        BoundedInputStream boundedStream = new BoundedInputStream(buff, MAX_SIZE_READ_BYTES);
        boundedStream.setPropagateClose(false); // the buffered stream is read again after the checks
        XMLStreamReader xmlReader = null;
        StAXBuilder xmlBuilder = null;
        StAXOMBuilder rawXmlBuilder = null;
        try {
            // Captured before any reader exists: the first encoding branch overwrites this
            // property, but the raw-wrap branch still uses the value held in this local.
            final String charSetEncoding = (String) messageContext.getProperty("CHARACTER_SET_ENCODING");
            // Marks byte 0 with the same limit as the read cap. The pre-parse therefore never
            // consumes more than the mark keeps, so each reset lands back at the start.
            boundedStream.mark(MAX_SIZE_READ_BYTES);
            Parameter enableRawXmlLoggingParam = messageContext.getParameter(ENABLE_RAW_XML_LOGGING);
            Object enableRawXmlLoggingValue = enableRawXmlLoggingParam != null ? enableRawXmlLoggingParam.getValue() : null;
            if (JavaUtils.isTrueExplicitly(enableRawXmlLoggingValue)) {
                File tempFile = File.createTempFile(RAW_XML_FILE_PREFIX, RAW_XML_FILE_SUFFIX);
                LOG.info(String.format(
                        "Start logging raw xml content in file: [%s]. ContentType: [%s], charset: [%s]",
                        tempFile.getAbsolutePath(),
                        contentType,
                        charSetEncoding));
                int copiedBytes;
                try (FileOutputStream rawOut = new FileOutputStream(tempFile)) {
                    // Copies only up to the cap: a 3 MB body logs 1,048,576 copied bytes, and the
                    // file holds just that prefix.
                    copiedBytes = IOUtils.copy(boundedStream, rawOut);
                }
                LOG.info(String.format("End logging raw xml content. Copied bytes:[%s] in file: [%s]", copiedBytes,
                                       tempFile.getAbsolutePath()));
                // Rewinds so the parser below starts at byte 0 again instead of at the end of the
                // copied data.
                boundedStream.reset();
            }
            XMLInputFactory disallowDoctypeDeclInputFactory = null;
            // Wraps the factory so the dialect rejects a DOCTYPE declaration; it stays null when
            // no dialect was detected.
            if (staxDialect != null) {
                disallowDoctypeDeclInputFactory = staxDialect.disallowDoctypeDecl(inputFactory);
            }

            // Three encoding cases. A content type with no charset parameter, such as text/xml,
            // lets the parser detect the encoding itself. An empty content type or one with a
            // charset uses the context property, or UTF-8 when that property is empty.
            if (StringUtils.isNotEmpty(contentType)
                    && (contentType.indexOf(HTTPConstants.CHAR_SET_ENCODING) == -1)) {
                if (staxDialect != null) {
                    xmlReader = disallowDoctypeDeclInputFactory.createXMLStreamReader(boundedStream);
                } else {
                    xmlReader = inputFactory.createXMLStreamReader(boundedStream);
                }
                // Stores the encoding from the XML declaration under the same key read above; it
                // is null when the document has no declaration.
                messageContext.setProperty(
                        "CHARACTER_SET_ENCODING",
                        xmlReader.getCharacterEncodingScheme());
            } else if (StringUtils.isEmpty(charSetEncoding)) {
                if (staxDialect != null) {
                    xmlReader = disallowDoctypeDeclInputFactory.createXMLStreamReader(boundedStream, "UTF-8");
                } else {
                    xmlReader = inputFactory.createXMLStreamReader(boundedStream, "UTF-8");
                }
            } else {
                if (staxDialect != null) {
                    xmlReader = disallowDoctypeDeclInputFactory.createXMLStreamReader(boundedStream, charSetEncoding);
                } else {
                    xmlReader = inputFactory.createXMLStreamReader(boundedStream, charSetEncoding);
                }
            }
            // Also recorded under a second key, whichever branch created the reader.
            messageContext.setProperty(
                    "characterSetEncoding",
                    xmlReader.getCharacterEncodingScheme());
            if (LOG.isDebugEnabled()) {
                LogUtils.logDebug(LOG, "WSSXTI0005", charSetEncoding);
            }

            // The builder creates the tree lazily, pulling events from xmlReader as nodes are
            // visited, so parser errors can surface later inside the checks.
            xmlBuilder = new StAXOMBuilder(xmlReader);

            OMDocument omDocument = xmlBuilder.getDocument();
            if (omDocument == null) {
                throw AxisFault.makeFault(new RuntimeException(
                        Resources.getUnlocalizedMessage("WSSXTE0000", this.getClass().getName())));
            }

            OMElement docElement = null;
            // A leading DOCTYPE node is kept on the message context
            OMNode firstOMNode;
            // Only the first child is examined, so a DOCTYPE that follows a comment or processing
            // instruction is not stored.
            firstOMNode = omDocument.getFirstOMChild();
            if (firstOMNode != null) {
                if (firstOMNode instanceof OMDocType) {
                    messageContext.setProperty("dtd", firstOMNode);
                }

                docElement = omDocument.getOMDocumentElement();
            }
            String ns = null;
            // An empty document and a document without a root element both end here with the same
            // fault message.
            if (docElement == null) {
                throw AxisFault.makeFault(new RuntimeException(
                        Resources.getUnlocalizedMessage("WSSXTE0000", this.getClass().getName())));
            }
            // A root with no namespace leaves ns null, which skips both SOAP branches.
            OMNamespace omNs = docElement.getNamespace();

            if (null != omNs) {
                ns = omNs.getNamespaceURI();
            }

            // Configured value from the service parameter; it is used only when the runtime
            // property below is absent.
            Parameter enableReflectiveValidationParam = messageContext.getParameter(ENABLE_SOAP_VALIDATION);

            Object enableReflectiveValidationConfigured = enableReflectiveValidationParam != null ? enableReflectiveValidationParam.getValue() : null;

            Object enableReflectiveValidationRuntime = messageContext.getProperty(ENABLE_SOAP_VALIDATION);


            // SOAP 1.1 or SOAP 1.2 envelope: checks are applied only here.
            if (SOAP11Constants.SOAP_ENVELOPE_NAMESPACE_URI.equals(ns)
                    || SOAP12Constants.SOAP_ENVELOPE_NAMESPACE_URI.equals(ns)) {

                boolean enableReflectiveValidation = false;

                // A message context property overrides the configured service parameter.

                if (enableReflectiveValidationRuntime == null) {
                    enableReflectiveValidation = JavaUtils.isTrue(enableReflectiveValidationConfigured);
                } else {
                    if (JavaUtils.isTrue(enableReflectiveValidationRuntime)) {
                        enableReflectiveValidation = true;
                    } else if (JavaUtils.isFalse(enableReflectiveValidationRuntime)) {
                        enableReflectiveValidation = false;
                    }
                }

                if (!enableReflectiveValidation) {
                    // reset the stream and build without validation
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("The SOAP validation is disabled for this document.");
                    }
                    // After the rewind, super reads buff directly rather than the bounded wrapper,
                    // so this final build is not limited to MAX_SIZE_READ_BYTES.
                    boundedStream.reset();
                    return super.processDocument(buff, contentType, messageContext);
                }

                try {
                    // Order matters: walking to the Body's sibling makes the builder consume the
                    // whole envelope, so assertSingleEnvelope then sees only what follows it. A
                    // body past the cap raises a parser error here that the handlers below catch.
                    assertSOAPBodyPresent(docElement);
                    assertSingleEnvelope(xmlReader);

                    // False only for a Fault whose faultcode, faultstring or detail child is
                    // namespace-qualified.
                    if (!isAccordingToSpec(docElement))  //process non standard
                    {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Processing non-standart fault message.");
                        }
                        boundedStream.reset();
                        // Builds a fresh envelope from the rewound stream, then replaces its first
                        // body element with the first body element from the checked tree. The Body
                        // is known to exist here, because isAccordingToSpec returns false only
                        // after finding one.
                        SOAPEnvelope envelope = (SOAPEnvelope) super.processDocument(buff, contentType, messageContext);
                        envelope.getBody().getFirstElement().detach(); //remove the non valid fault

                        String nsUri = docElement.getNamespace().getNamespaceURI();
                        QName bodyQName = new QName(nsUri, "Body");
                        OMElement body = docElement.getFirstChildWithName(bodyQName);
                        envelope.getBody().addChild(body.getFirstElement());  //add the orig body

                        return (OMElement) envelope;
                    }

                    // Processing a standard message
                    if (LOG.isDebugEnabled()) {
                        LogUtils.logDebug(LOG, "WSSXTI0001");
                    }
                    // reset the document, so that's it always in a consistent
                    // state
                    boundedStream.reset();
                    return super.processDocument(buff, contentType, messageContext);
                } catch (OMException ome) {
                    Throwable cause = ome.getCause();
                    if (cause instanceof WstxParsingException) {
                        WstxParsingException parsingException = (WstxParsingException) cause;
                        return handleValidationException(boundedStream, buff, contentType, messageContext, parsingException);
                    } else if (cause instanceof WstxIOException) {
                        WstxIOException parsingException = (WstxIOException) cause;
                        return handleValidationException(boundedStream, buff, contentType, messageContext, parsingException);
                    } else if (cause instanceof WstxLazyException && cause.getCause() instanceof WstxParsingException) {
                        cause = cause.getCause();
                        if (cause instanceof WstxParsingException) {
                            WstxParsingException parsingException = (WstxParsingException) cause;
                            return handleValidationException(boundedStream, buff, contentType, messageContext,
                                                             parsingException);
                        }
                    } else {
                        throw ome;
                    }
                } catch (WstxParsingException e) {
                    return handleValidationException(boundedStream, buff, contentType, messageContext, e);
                }
                catch (WstxIOException e) {
                    return handleValidationException(boundedStream, buff, contentType, messageContext, e);
                } catch (WstxLazyException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof WstxParsingException) {
                        WstxParsingException parsingException = (WstxParsingException) cause;
                        return handleValidationException(boundedStream, buff, contentType, messageContext, parsingException);
                    } else if (cause instanceof WstxIOException) {
                        cause = cause.getCause();
                        if (cause instanceof CharConversionException) {
                            return handleValidationException(boundedStream, buff, contentType, messageContext, (CharConversionException) cause);
                        }
                    }
                    throw e;
                } catch (RuntimeException e) {
                    // Other runtime exceptions fall back only when caused by a
                    // CharConversionException.
                    Throwable cause = e.getCause();
                    if (cause instanceof CharConversionException) {
                        return handleValidationException(boundedStream, buff, contentType, messageContext, (Exception) cause);
                    } else {
                        throw e;
                    }
                }

                return element;
            } else if (messageContext.isDoingREST()) {
                if (LOG.isDebugEnabled()) {
                    LogUtils.logDebug(LOG, "WSSXTI0002");
                }

                ApplicationXMLBuilder applicationXMLBuilder = new RawXMLApplicationXMLBuilder();
                boundedStream.reset();
                return applicationXMLBuilder.processDocument(buff, contentType, messageContext);
            } else {

                if (LOG.isDebugEnabled()) {
                    LogUtils.logDebug(LOG, "WSSXTI0003");
                }

                // wrap the raw XML document into the body of a default SOAP 1.1 envelope
                boundedStream.reset();
                // A non-SOAP root outside REST becomes the single child of a fresh default SOAP
                // 1.1 body.
                SOAPFactory fac = OMAbstractFactory.getSOAP11Factory();
                org.apache.axiom.soap.SOAPEnvelope env = fac.getDefaultEnvelope();

                // A second reader over buff, not the bounded wrapper, so the wrapped document is
                // not capped. It uses the original charset property, or UTF-8 when that is empty.
                XMLStreamReader rawXmlReader =
                        staxDialect.disallowDoctypeDecl(inputFactory)
                                .createXMLStreamReader(buff,
                                                       (StringUtils.isNotEmpty(charSetEncoding)) ? charSetEncoding : "UTF-8");

                rawXmlBuilder = new StAXOMBuilder(rawXmlReader);
                OMElement omDocElement = rawXmlBuilder.getDocumentElement();
                env.getBody().addChild(omDocElement);

                // Marks the context so later code can tell the envelope was built around a
                // non-SOAP document.
                messageContext.setProperty("isRawXML", Boolean.TRUE);
                return env;
            }
        } catch (XMLStreamException xmlse) {
            // Stream and I/O errors, including a failed reset inside handleValidationException,
            // reach the caller as AxisFault.
            throw AxisFault.makeFault(xmlse);
        } catch (IOException ioe) {
            throw AxisFault.makeFault(ioe);
        } finally {
            // Runs on every exit, so the tree built for the checks is closed even when the
            // returned message came from a separate build.
            if (xmlBuilder != null) {
                xmlBuilder.close();
            }
            if (rawXmlBuilder != null) {
                rawXmlBuilder.close();
            }
        }
    }

    /**
     * Accepts a Body only as the first or second child element, matched by local name in any
     * namespace, and requires it to be the last element. Example: Header then Body passes; Header,
     * Foo, Body fails because Foo is the second element.
     */
    private void assertSOAPBodyPresent(OMElement envelope) throws AxisFault {
        // Now check that we have a SOAP Body
        OMElement firstChild = envelope.getFirstElement();
        OMElement body = null;
        if (firstChild != null) {
            if ("Body".equals(firstChild.getLocalName())) {
                body = firstChild;
            } else {
                // Text and comment nodes are skipped, so whitespace between Header and Body does
                // not matter.
                firstChild = nextOMElementSibling(firstChild);
                if (firstChild != null) {
                    if ("Body".equals(firstChild.getLocalName())) {
                        body = firstChild;
                    }
                }
            }
        }
        if (body == null) {
            throw new AxisFault(Resources.getUnlocalizedMessage("WSSXTE0013"));
        }
        // The Body must be the last element inside the envelope, so check
        // that the next sibling is null
        OMElement bodySibling = nextOMElementSibling(body);
        if (bodySibling != null) {
            throw new AxisFault("Unexpected element found after the SOAP Body element: " + bodySibling.getQName());
        }
    }

    /**
     * Does nothing unless the factory is Woodstox in documents mode. Otherwise it pulls events
     * directly from the reader the builder used, so any start element found after the envelope
     * fails the message.
     */
    private void assertSingleEnvelope(XMLStreamReader xmlReader) throws AxisFault, XMLStreamException {
        if (inputFactory instanceof WstxInputFactory && WstxInputProperties.PARSING_MODE_DOCUMENTS.equals(
                inputFactory.getProperty(WstxInputProperties.P_INPUT_PARSING_MODE))) {
            // In document mode, any further start element means content after the envelope.
            while (xmlReader.hasNext()) {
                int event = xmlReader.next();
                if (event == XMLStreamConstants.START_ELEMENT) {
                    throw new AxisFault("Unexpected element found after the SOAP envelope has been consumed: " + xmlReader.getName());
                }
            }
        }
    }

    /**
     * Walks forward past text, comment and other non-element siblings, returning null when no
     * element follows.
     */
    private OMElement nextOMElementSibling(OMElement el) {
        OMNode next = el.getNextOMSibling();
        while (next != null && next.getType() != OMNode.ELEMENT_NODE) {
            next = next.getNextOMSibling();
        }
        return (OMElement) next;
    }

    /**
     * Looks only at Body and Fault in the envelope's own namespace; a missing Body or Fault counts
     * as conforming. Example: a namespace-prefixed faultcode returns false, while faultcode with
     * no namespace returns true.
     */
    private boolean isAccordingToSpec(OMElement docElement) {

        String nsUri = docElement.getNamespace().getNamespaceURI();
        QName bodyQName = new QName(nsUri, "Body");
        QName faultQName = new QName(nsUri, "Fault");
        OMElement body = docElement.getFirstChildWithName(bodyQName);
        if (body != null) {
            OMElement fault = body.getFirstChildWithName(faultQName);
            if (fault != null) {
                Iterator it = fault.getChildElements();
                while (it.hasNext()) {
                    Object el = it.next();
                    if (el instanceof OMElement) {
                        OMElement faultEl = (OMElement) el;
                        if (faultEl.getLocalName() == "faultcode" || faultEl.getLocalName() == "faultstring" || faultEl.getLocalName() == "detail") {
                            OMNamespace ns = faultEl.getNamespace();
                            //fault sub-elements must not be qualified
                            if (ns != null && !"".equals(ns.getNamespaceURI())) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Fallback used when a check hit a parser error. Resetting the bounded stream rewinds the
     * buffered stream to the mark at byte 0, and the message is then built by super without any
     * checks.
     */
    private OMElement handleValidationException(BoundedInputStream bis, BufferedInputStream in, String contentType,
                                                MessageContext msgContext, Exception e) throws IOException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("The SOAP document might be too large and it couldn't be validated.", e);
        }
        bis.reset();
        return super.processDocument(in, contentType, msgContext);
    }

}
