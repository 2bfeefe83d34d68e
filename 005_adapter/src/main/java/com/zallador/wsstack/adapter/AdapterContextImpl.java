/*
 * Wraps one Axis2 MessageContext behind the AdapterContext interface, so adapter code can read and
 * write SOAP envelopes, attachments, addressing headers, properties and service parameters. Almost
 * every method delegates straight to the wrapped context and turns failures into
 * AdapterContextException. The serialization methods first create a default envelope matching the
 * context's SOAP version when none is set, so they also work on an empty context. The addFault
 * variants build SOAP 1.1 or 1.2 fault structures and install them in an envelope on the context.
 * Security credentials are extracted on first request and cached, and externalization plus the
 * activate methods pass through to the wrapped context.
 */
package com.zallador.wsstack.adapter;

import com.zallador.wsstack.adapter.api.AdapterContext;
import com.zallador.wsstack.adapter.api.AdapterContextException;
import com.zallador.wsstack.adapter.api.ISecurityCredentials;
import com.zallador.wsstack.adapter.http.HTTPConstants;
import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.commons.security.SecurityUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.activation.DataHandler;
import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMException;
import org.apache.axiom.om.impl.builder.StAXBuilder;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axiom.om.util.StAXParserConfiguration;
import org.apache.axiom.om.util.StAXUtils;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.SOAPFault;
import org.apache.axiom.soap.SOAPFaultCode;
import org.apache.axiom.soap.SOAPFaultDetail;
import org.apache.axiom.soap.SOAPFaultReason;
import org.apache.axiom.soap.SOAPFaultText;
import org.apache.axiom.soap.SOAPFaultValue;
import org.apache.axiom.soap.SOAPProcessingException;
import org.apache.axiom.soap.impl.builder.StAXSOAPModelBuilder;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.OperationContext;
import org.apache.axis2.description.AxisMessage;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.Parameter;

/**
 * An adapter context implementation.
 * 
 */
public class AdapterContextImpl implements AdapterContext {

    /**
     * Serialization version identifier, fixed at -1; Java serialization compares it when reading a
     * stream, so changing it makes previously written forms unreadable.
     */
    static final long serialVersionUID = -1;

    /**
     * The single wrapped Axis2 context that all state lives in; most methods dereference it
     * without a null check, so it must be non-null before they are called.
     */
    private MessageContext       messageContext;
    /**
     * Null until getSecurityCredentials first runs; after that the same cached object is returned,
     * even if the message context changes later.
     */
    private SecurityCredentials  securityCredentials;

    /**
     * Stores the given context itself, so changes made through this adapter are visible to every
     * other holder of that context.
     */
    protected AdapterContextImpl( final MessageContext messageContext ) {
        this.messageContext = messageContext;
    }

    /**
     * Starts from a newly created, empty Axis2 context; the serialization methods can still run on
     * it because they build a default envelope when none is set.
     */
    public AdapterContextImpl() {
        this.messageContext = new MessageContext();
    }

    /**
     * Any failure, including a null envelope, is rethrown as AdapterContextException; the caching
     * reader lets Axiom keep the envelope tree for later reads.
     */
    public XMLStreamReader getEnvelopeReader() throws AdapterContextException {
        try {
            return messageContext.getEnvelope().getXMLStreamReader();
        } catch ( Exception e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Axiom streams straight from the parser without building the tree here, so the part of the
     * envelope consumed through this reader cannot be read again.
     */
    public XMLStreamReader getEnvelopeReaderWithoutCaching() throws AdapterContextException {
        try {
            return messageContext.getEnvelope().getXMLStreamReaderWithoutCaching();
        } catch ( Exception e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * No wrapping here: if no service is attached, the runtime exception reaches the caller
     * directly instead of AdapterContextException.
     */
    public String getServiceName() {
        return messageContext.getAxisService().getName();
    }

    public String getTargetNamespace() {
        return messageContext.getAxisService().getTargetNamespace();
    }

    /**
     * The content type comes from the servlet request stored under the HTTP servlet request
     * property; if that property is absent or not a servlet request, the resulting exception is
     * wrapped.
     */
    public String getContentType() throws AdapterContextException {
        try {
            HttpServletRequest request = (HttpServletRequest) messageContext.getProperty( HTTPConstants.MC_HTTP_SERVLETREQUEST );
            return request.getContentType();
        } catch ( Exception e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Reads only the Body element, not the header; the caching reader keeps the body tree usable
     * afterwards.
     */
    public XMLStreamReader getBodyReader()
            throws AdapterContextException {
        try {
            return messageContext.getEnvelope().getBody().getXMLStreamReader();
        } catch ( Exception e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Streams the body without building it, so the body content can be read through this reader
     * only once.
     */
    public XMLStreamReader getBodyReaderWithoutCaching() throws AdapterContextException {
        try {
            return messageContext.getEnvelope().getBody().getXMLStreamReaderWithoutCaching();
        } catch ( Exception e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * A new XMLOutputFactory is made on every call and the writer is not tied to the message
     * context; the caller must flush and close it.
     */
    public XMLStreamWriter getWriter( final OutputStream os )
            throws AdapterContextException {
        try {
            XMLOutputFactory xof = XMLOutputFactory.newInstance();
            XMLStreamWriter writer = xof.createXMLStreamWriter( os );
            return writer;
        } catch ( FactoryConfigurationError e ) {
            throw new AdapterContextException( e );
        } catch ( XMLStreamException e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * The URL is wrapped in a DataHandler and the message context chooses and returns the content
     * ID under which the attachment is stored.
     */
    public String addAttachment( final URL attachmentUrl )
            throws AdapterContextException {
        try {
            DataHandler dataHandler = new DataHandler( attachmentUrl );
            return messageContext.addAttachment( dataHandler );
        } catch ( Exception e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Same as the other addAttachment, except the caller supplies the content ID used to look the
     * attachment up again through getAttachment.
     */
    public void addAttachment( final String contentID,
                               final URL attachmentUrl )
            throws AdapterContextException {
        try {
            DataHandler dataHandler = new DataHandler( attachmentUrl );
            messageContext.addAttachment( contentID, dataHandler );
        } catch ( Exception e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * If the content ID does not resolve to an attachment, the failure surfaces as
     * AdapterContextException rather than a null stream.
     */
    public InputStream getAttachment( final String contentID )
            throws AdapterContextException {
        try {
            return messageContext.getAttachment( contentID ).getInputStream();
        } catch ( Exception e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Returns the SOAP action held by the message context, with any exception wrapped.
     */
    public String getSOAPAction()
            throws AdapterContextException {
        try {
            return messageContext.getSoapAction();
        } catch ( Exception e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Returns the WS-Addressing action, which can differ from the SOAP action returned above.
     */
    public String getWSAAction() throws AdapterContextException {
        try {
            return messageContext.getWSAAction();
        } catch ( Exception e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Writes only the Body; "consume" means Axiom pulls the body from the parser without keeping
     * it, so the body cannot be read or serialized again afterwards.
     */
    public void serializeAndConsumeSOAPBody( final OutputStream os )
            throws AdapterContextException {
        try {
            {
                // If an envelope was not set on the message context prior to
                // message serialization,
                // then create a default envelope based on the message context's
                // soap version.
                try {
                    // The envelope must exist before getBody is called; when none was set, the
                    // default envelope's body is written.
                    if ( messageContext.getEnvelope() == null ) {
                        if ( messageContext.isSOAP11() ) {
                            messageContext.setEnvelope( OMAbstractFactory.getSOAP11Factory()
                                                                         .getDefaultEnvelope() );
                        } else { // Assume Soap 1.2
                            messageContext.setEnvelope( OMAbstractFactory.getSOAP12Factory()
                                                                         .getDefaultEnvelope() );
                        }
                    }
                } catch ( AxisFault e ) {
                    // Only setEnvelope throws AxisFault here; it is wrapped so callers see the
                    // same exception type as for write errors.
                    throw new AdapterContextException( e );
                }
            }
            // Other runtime exceptions from this chain are not caught and reach the caller
            // unwrapped.
            messageContext.getEnvelope().getBody().serializeAndConsume( os );
        } catch ( OMException e ) {
            throw new AdapterContextException( e );
        } catch ( XMLStreamException e ) {
            throw new AdapterContextException( e );
        }

    }

    /**
     * Unlike the consuming variant, the body tree is kept, so this can be called repeatedly or
     * followed by other reads.
     */
    public void serializeSOAPBody( final OutputStream os )
            throws AdapterContextException {
        try {
            {
                // If an envelope was not set on the message context prior to
                // message serialization,
                // then create a default envelope based on the message context's
                // soap version.
                try {
                    if ( messageContext.getEnvelope() == null ) {
                        if ( messageContext.isSOAP11() ) {
                            messageContext.setEnvelope( OMAbstractFactory.getSOAP11Factory()
                                                                         .getDefaultEnvelope() );
                        } else { // Assume Soap 1.2
                            messageContext.setEnvelope( OMAbstractFactory.getSOAP12Factory()
                                                                         .getDefaultEnvelope() );
                        }
                    }
                } catch ( AxisFault e ) {
                    throw new AdapterContextException( e );
                }
            }
            // A default envelope is created above when none was set, so with an empty context this
            // writes the default envelope's body.
            messageContext.getEnvelope().getBody().serialize( os );
        } catch ( OMException e ) {
            throw new AdapterContextException( e );
        } catch ( XMLStreamException e ) {
            throw new AdapterContextException( e );
        }

    }

    /**
     * Writes only the Header element and consumes it, so the header cannot be read again
     * afterwards.
     */
    public void serializeAndConsumeSOAPHeader( final OutputStream os )
            throws AdapterContextException {
        try {

            {
                // If an envelope was not set on the message context prior to
                // message serialization,
                // then create a default envelope based on the message context's
                // soap version.
                try {
                    if ( messageContext.getEnvelope() == null ) {
                        if ( messageContext.isSOAP11() ) {
                            messageContext.setEnvelope( OMAbstractFactory.getSOAP11Factory()
                                                                         .getDefaultEnvelope() );
                        } else { // Assume Soap 1.2
                            messageContext.setEnvelope( OMAbstractFactory.getSOAP12Factory()
                                                                         .getDefaultEnvelope() );
                        }
                    }
                } catch ( AxisFault e ) {
                    throw new AdapterContextException( e );
                }
            }
            // The default envelope created above, when needed, supplies the header that is written
            // here.
            messageContext.getEnvelope().getHeader().serializeAndConsume( os );
        } catch ( OMException e ) {
            throw new AdapterContextException( e );
        } catch ( XMLStreamException e ) {
            throw new AdapterContextException( e );
        }

    }

    /**
     * Non-consuming header write; initEnvelope performs the same default-envelope step the methods
     * above perform in place.
     */
    public void serializeSOAPHeader( final OutputStream os )
            throws AdapterContextException {
        try {
            // If an envelope was not set on the message context prior to
            // message serialization, then
            // create a default envelope based on the message context's soap
            // version.
            initEnvelope();
            // The header tree stays intact, so other methods can still read it afterwards.
            messageContext.getEnvelope().getHeader().serialize( os );
        } catch ( OMException e ) {
            throw new AdapterContextException( e );
        } catch ( XMLStreamException e ) {
            throw new AdapterContextException( e );
        }

    }

    /**
     * Writes header and body together and consumes the envelope, so no later method can read it
     * from the stream again.
     */
    public void serializeAndConsumeSOAPEnvelope( final OutputStream os )
            throws AdapterContextException {
        try {
            // If an envelope was not set on the message context prior to
            // message serialization, then
            // create a default envelope based on the message context's soap
            // version.
            initEnvelope();
            // OMException is not caught in this method, so it reaches the caller unwrapped.
            messageContext.getEnvelope().serializeAndConsume( os );
        } catch ( XMLStreamException e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Writes the whole envelope and keeps the tree, so the envelope can be serialized again.
     */
    public void serializeSOAPEnvelope( final OutputStream os )
            throws AdapterContextException {
        try {
            // If an envelope was not set on the message context prior to
            // message serialization, then
            // create a default envelope based on the message context's soap
            // version.
            initEnvelope();
            messageContext.getEnvelope().serialize( os );
        } catch ( XMLStreamException e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Replaces whatever envelope the context held; the earlier envelope is no longer reachable
     * through this adapter.
     */
    public void setSOAPEnvelope( final SOAPEnvelope envelope )
            throws AdapterContextException {
        try {
            messageContext.setEnvelope( envelope );
        } catch ( AxisFault e ) {
            throw new AdapterContextException( e );
        }

    }

    /**
     * Drives the choice between the SOAP 1.1 and 1.2 factories in the envelope and fault builders
     * of this class.
     */
    public boolean isSOAP11() {
        return messageContext.isSOAP11();
    }

    /**
     * Parses the stream into an Axiom SOAP model and installs it as the context's envelope; CDATA
     * sections are kept as CDATA instead of being merged into text.
     */
    public void setSOAPEnvelope( final InputStream is,
                                 final boolean soap11 )
            throws AdapterContextException {
        try {
            XMLStreamReader xmlreader = StAXUtils.createXMLStreamReader( StAXParserConfiguration.PRESERVE_CDATA_SECTIONS,
                                                                         is );
            StAXBuilder builder = new StAXSOAPModelBuilder( xmlreader, null );
            // Axiom builds the tree on demand, so the input stream must stay open until the
            // envelope has been fully read or serialized.
            OMElement ret = builder.getDocumentElement();
            try {
                // The cast and setEnvelope can fail with processing or model errors; each is
                // wrapped in AdapterContextException.
                messageContext.setEnvelope( (SOAPEnvelope) ret );
            } catch ( AxisFault e ) {
                throw new AdapterContextException( e );
            } catch ( SOAPProcessingException e ) {
                throw new AdapterContextException( e );
            } catch ( OMException e ) {
                throw new AdapterContextException( e );
            }
        } catch ( FactoryConfigurationError e ) {
            throw new AdapterContextException( e );
        } catch ( XMLStreamException e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Returns false instead of failing when the context, envelope or body is missing; only when
     * all three exist does the body decide.
     */
    public boolean hasFault() throws AdapterContextException {
        try {
            if ( ( messageContext == null )
                 || ( messageContext.getEnvelope() == null )
                 || ( messageContext.getEnvelope().getBody() == null ) ) {
                return false;
            }
            return messageContext.getEnvelope().getBody().hasFault();
        } catch ( Exception e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Turns a Java exception into a SOAP fault in the body, keeping an existing envelope and its
     * headers when one is set.
     */
    public void addFault( final Exception e ) throws AdapterContextException {
        try {
            if ( messageContext.getEnvelope() == null ) {
                // Without an envelope, a new one with body and header is built using the factory
                // that matches the context's SOAP version.
                SOAPFactory factory = messageContext.isSOAP11()
                                                               ? OMAbstractFactory.getSOAP11Factory()
                                                               : OMAbstractFactory.getSOAP12Factory();
                SOAPEnvelope envelope = factory.createSOAPEnvelope();
                factory.createSOAPBody( envelope );
                factory.createSOAPHeader( envelope );
                messageContext.setEnvelope( envelope );
            }
            // Axiom converts the exception into the fault element added to the body.
            messageContext.getEnvelope().getBody().addFault( e );
        } catch ( Exception ex ) {
            throw new AdapterContextException( ex );
        }
    }

    /**
     * Serializes the body's fault element and consumes it; exceptions other than OMException and
     * XMLStreamException, such as a null somewhere in the chain, are not wrapped.
     */
    public void getFault( final OutputStream os ) throws AdapterContextException {
        try {
            messageContext.getEnvelope().getBody().getFault().serializeAndConsume( os );
        } catch ( OMException e ) {
            throw new AdapterContextException( e );
        } catch ( XMLStreamException e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Builds a fault in the SOAP 1.1 or 1.2 shape from its parts; for 1.1 the code and reason
     * carry plain text, while for 1.2 they carry nested Value and Text children.
     */
    public void addFault( final QName faultValueQName,
                          final String faultReason,
                          final QName detailQName,
                          final QName exceptionQName,
                          final String exceptionText )
            throws AdapterContextException {

        SOAPFactory soapFactory;
        if ( messageContext.isSOAP11() ) {
            soapFactory = OMAbstractFactory.getSOAP11Factory();
        } else {
            soapFactory = OMAbstractFactory.getSOAP12Factory();
        }

        SOAPFaultCode soapFaultCode = soapFactory.createSOAPFaultCode();
        if ( messageContext.isSOAP11() ) {
            soapFaultCode.setText( faultValueQName );
        } else {
            // The SOAP 1.2 Value is created under the code and then set as its value, so the code
            // QName sits one level down.
            SOAPFaultValue soapFaultValue = soapFactory.createSOAPFaultValue( soapFaultCode );
            soapFaultValue.setText( faultValueQName );
            soapFaultCode.setValue( soapFaultValue );
        }

        SOAPFaultReason soapFaultReason = soapFactory.createSOAPFaultReason();
        if ( messageContext.isSOAP11() ) {
            soapFaultReason.setText( faultReason );
        } else {
            // The SOAP 1.2 Text is created under the reason and then added to it, producing Reason
            // with one Text child.
            SOAPFaultText soapFaultText = soapFactory.createSOAPFaultText( soapFaultReason );
            soapFaultText.setText( faultReason );
            soapFaultReason.addSOAPText( soapFaultText );
        }

        // Stays null when no exceptionQName is given, so the fault then carries no exception
        // object.
        Exception ex = null;
        SOAPFaultDetail soapFaultDetail = soapFactory.createSOAPFaultDetail();
        // The detail always contains an element named detailQName, even when no exception is
        // given.
        OMElement detail = soapFactory.createOMElement( detailQName,
                                                        soapFaultDetail );
        if ( exceptionQName != null ) {
            // Example: exceptionQName with local part InvalidInput and exceptionText "bad id" give
            // ex the message "InvalidInput" with a cause whose message is "bad id", and an
            // InvalidInput element with text "bad id" under the detail element.
            Throwable e = new Exception( exceptionText );
            ex = new Exception( exceptionQName.getLocalPart(), e );
            OMElement exception = soapFactory.createOMElement( exceptionQName,
                                                               null );
            exception.setText( e.getMessage() );
            detail.addChild( exception );
        }

        // Copies of the code and reason are stored as context properties under the SOAP 1.1 names
        // faultcode and faultstring plus Reason, or under Code and Reason for 1.2; this variant
        // stores no detail property.
        if ( messageContext.isSOAP11() ) {
            messageContext.setProperty( "faultcode",
                                        soapFaultCode );
            messageContext.setProperty( "faultstring",
                                        soapFaultReason );
            messageContext.setProperty( "Reason",
                                        soapFaultReason );
        } else {
            messageContext.setProperty( "Code",
                                        soapFaultCode );
            messageContext.setProperty( "Reason",
                                        soapFaultReason );
        }
        SOAPFault fault = soapFactory.createSOAPFault();
        fault.setCode( soapFaultCode );
        fault.setReason( soapFaultReason );
        fault.setDetail( soapFaultDetail );
        fault.setException( ex );

        // A new envelope with only a body replaces any existing envelope, so earlier headers and
        // body content are dropped; only setEnvelope throws a checked exception in this method.
        try {
            SOAPEnvelope envelope = soapFactory.createSOAPEnvelope();
            soapFactory.createSOAPBody( envelope );

            messageContext.setEnvelope( envelope );
        } catch ( AxisFault e ) {
            throw new AdapterContextException( e );
        }

        // The fault is added after the new envelope is installed, so it goes into that new body.
        messageContext.getEnvelope().getBody().addFault( fault );
    }

    /*
     * (non-Javadoc)
     * @see
     * com.zallador.wsstack.adapter.api.AdapterContext#addFault(javax.xml.namespace.QName,
     * java.lang.String, javax.xml.namespace.QName)
     */
    public void addFault( final QName faultValueQName,
                          final String faultReason,
                          final QName detailQName )
            throws AxisFault {

        // Same fault layout as above, but the detail holds the detailQName as text, the properties
        // include Detail, and AxisFault is thrown unwrapped.
        boolean isSOAP11 = isSOAP11();
        SOAPFactory soapFactory;
        if ( isSOAP11 ) {
            soapFactory = OMAbstractFactory.getSOAP11Factory();
        } else {
            soapFactory = OMAbstractFactory.getSOAP12Factory();
        }

        SOAPFaultCode soapFaultCode = soapFactory.createSOAPFaultCode();
        if ( isSOAP11 ) {
            soapFaultCode.setText( faultValueQName );
        } else {
            // The Value is created with the fault code as its parent by the factory call; no
            // further set call is made in this variant.
            SOAPFaultValue soapFaultValue = soapFactory.createSOAPFaultValue( soapFaultCode );
            soapFaultValue.setText( faultValueQName );
        }

        SOAPFaultReason soapFaultReason = soapFactory.createSOAPFaultReason();
        if ( isSOAP11 ) {
            soapFaultReason.setText( faultReason );
        } else {
            // The Text is created with the reason as its parent through the factory, as with the
            // Value above.
            SOAPFaultText soapFaultText = soapFactory.createSOAPFaultText( soapFaultReason );
            soapFaultText.setText( faultReason );
        }

        SOAPFaultDetail soapFaultDetail = soapFactory.createSOAPFaultDetail();
        // The QName itself becomes the detail's text content rather than the name of a child
        // element.
        soapFaultDetail.setText( detailQName );

        if ( isSOAP11 ) {
            messageContext.setProperty( "faultcode",
                                        soapFaultCode );
            messageContext.setProperty( "faultstring",
                                        soapFaultReason );
            messageContext.setProperty( "Reason",
                                        soapFaultReason );
            messageContext.setProperty( "Detail",
                                        soapFaultDetail );
        } else {
            messageContext.setProperty( "Code",
                                        soapFaultCode );
            messageContext.setProperty( "Reason",
                                        soapFaultReason );
            messageContext.setProperty( "Detail",
                                        soapFaultDetail );
        }
        SOAPFault fault = soapFactory.createSOAPFault();
        fault.setCode( soapFaultCode );
        fault.setReason( soapFaultReason );
        fault.setDetail( soapFaultDetail );

        // The new envelope has both body and header; the fault is added before the envelope
        // replaces the context's current one.
        SOAPEnvelope envelope = soapFactory.createSOAPEnvelope();
        soapFactory.createSOAPBody( envelope );
        soapFactory.createSOAPHeader( envelope );

        envelope.getBody().addFault( fault );
        messageContext.setEnvelope( envelope );
    }

    /*
     * (non-Javadoc)
     * @see
     * com.zallador.wsstack.adapter.api.AdapterContext#addFault(javax.xml.namespace.QName,
     * java.lang.String, java.lang.String)
     */
    public void addFault( final QName faultValueQName,
                          final String faultReason,
                          final String detailSection )
            throws AdapterContextException {
        // Like the variant above, but the detail comes from parsing detailSection as XML; it must
        // be a well-formed document with a single root element.
        try {
            boolean isSOAP11 = isSOAP11();
            SOAPFactory soapFactory;
            if ( isSOAP11 ) {
                soapFactory = OMAbstractFactory.getSOAP11Factory();
            } else {
                soapFactory = OMAbstractFactory.getSOAP12Factory();
            }

            SOAPFaultCode soapFaultCode = soapFactory.createSOAPFaultCode();
            if ( isSOAP11 ) {
                soapFaultCode.setText( faultValueQName );
            } else {
                SOAPFaultValue soapFaultValue = soapFactory.createSOAPFaultValue( soapFaultCode );
                soapFaultValue.setText( faultValueQName );
            }

            SOAPFaultReason soapFaultReason = soapFactory.createSOAPFaultReason();
            if ( isSOAP11 ) {
                soapFaultReason.setText( faultReason );
            } else {
                SOAPFaultText soapFaultText = soapFactory.createSOAPFaultText( soapFaultReason );
                soapFaultText.setText( faultReason );
            }

            SOAPFaultDetail soapFaultDetail = soapFactory.createSOAPFaultDetail();
            // The string is turned into bytes with the platform default charset, and the parsed
            // root element becomes the only detail entry; malformed XML gives an
            // XMLStreamException that is wrapped below.
            soapFaultDetail.addDetailEntry( new StAXOMBuilder( new ByteArrayInputStream( detailSection.getBytes() ) ).getDocumentElement() );

            SOAPFault fault = soapFactory.createSOAPFault();
            fault.setCode( soapFaultCode );
            fault.setReason( soapFaultReason );
            fault.setDetail( soapFaultDetail );

            SOAPEnvelope envelope = soapFactory.createSOAPEnvelope();
            soapFactory.createSOAPBody( envelope );
            soapFactory.createSOAPHeader( envelope );

            envelope.getBody().addFault( fault );
            // Any previous envelope, including its headers and body, is replaced by this fault
            // envelope.
            messageContext.setEnvelope( envelope );
        } catch ( AxisFault e ) {
            throw new AdapterContextException( e );
        } catch ( XMLStreamException e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Returns the property stored under key, or whatever the context returns for an unknown key;
     * exceptions are wrapped.
     */
    public Object getProperty( final String key )
            throws AdapterContextException {
        try {
            return messageContext.getProperty( key );
        } catch ( Exception e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Returns the map the message context returns, without wrapping any exception.
     */
    public Map getProperties() {
        return messageContext.getProperties();
    }

    /**
     * Only the local part of the QName is used, so modules whose local names are equal but
     * namespaces differ are not told apart.
     */
    public boolean isModuleEngaged( final QName moduleQName )
            throws AdapterContextException {
        try {
            return messageContext.isEngaged( moduleQName.getLocalPart() );
        } catch ( Exception e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Reports whether MTOM is in use for this message, with exceptions wrapped.
     */
    public boolean isDoingMTOM() throws AdapterContextException {
        try {
            return messageContext.isDoingMTOM();
        } catch ( Exception e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Reports whether the message is handled as REST instead of SOAP.
     */
    public boolean isDoingREST()
            throws AdapterContextException {
        try {
            return messageContext.isDoingREST();
        } catch ( Exception e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Reports whether SOAP with Attachments is in use for this message.
     */
    public boolean isDoingSwA()
            throws AdapterContextException {
        try {
            return messageContext.isDoingSwA();
        } catch ( Exception e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Stores the value in the wrapped context, replacing an earlier value under the same key.
     */
    public void setProperty( final String key,
                             final Object value )
            throws AdapterContextException {
        try {
            messageContext.setProperty( key, value );
        } catch ( Exception e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Reads service-level parameters only; returns null when the service has no parameter with
     * that name, and wraps the failure when no service is attached.
     */
    public Object getParamter( final String key )
            throws AdapterContextException {
        try {
            Object param = null;
            Parameter parameter = messageContext.getAxisService().getParameter( key );
            if ( parameter != null ) {
                param = parameter.getValue();
            }
            return param;
        } catch ( Exception e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Builds a new map from parameter name to value; if two parameters share a name, the later one
     * in the list wins.
     */
    public Map getParameters() {
        Map m = new HashMap();
        ArrayList params = messageContext.getAxisService().getParameters();
        Iterator iter = params.iterator();
        while ( iter.hasNext() ) {
            Parameter param = (Parameter) iter.next();
            m.put( param.getName(), param.getValue() );
        }

        return m;
    }

    /**
     * Returns the operation name, filling in a missing namespace from the operation's message
     * element.
     */
    public QName getOperationName() throws AdapterContextException {
        try {
            QName opName = messageContext.getAxisOperation().getName();
            // The message element is looked up even when the operation already has a namespace, so
            // a missing message makes the call fail in both cases.
            QName msgName = messageContext.getAxisMessage().getElementQName();
            // Example: operation name getQuote with empty namespace and message element
            // urn:stock:getQuoteRequest give urn:stock:getQuote, keeping the operation's local
            // part and prefix.
            if ( ( ( opName.getNamespaceURI() == null ) ) || "".equals( opName.getNamespaceURI() ) ) {
                opName = new QName( msgName.getNamespaceURI(), opName.getLocalPart(), opName.getPrefix() );
            }
            return opName;
        } catch ( Exception e ) {
            throw new AdapterContextException( e );
        }
    }

    /**
     * Returns the To address as text, the same value as getTo; with no To address the call fails
     * without wrapping.
     */
    public String getTargetEPR() {
        return messageContext.getTo().toString();
    }

    /**
     * Returns the QName of the body's first child element, or null when there is no envelope or
     * the body has no element.
     */
    public QName getBaseElementQName() {
        SOAPEnvelope envelope = messageContext.getEnvelope();

        if ( envelope != null ) {
            OMElement baseElement = envelope.getBody().getFirstElement();

            if ( baseElement != null ) {
                return baseElement.getQName();
            }
        }

        return null;
    }

    /**
     * Looks up the operation's message by the label "In"; returns null when the operation or that
     * message is missing, but the operation context itself must exist.
     */
    public QName getInMessageQName() {
        AxisOperation operation = messageContext.getOperationContext().getAxisOperation();

        if ( operation != null ) {
            AxisMessage message = operation.getMessage( "In" );

            if ( message != null ) {
                return message.getElementQName();
            }
        }

        return null;
    }

    /**
     * Same lookup as above with the label "Out".
     */
    public QName getOutMessageQName() {
        AxisOperation operation = messageContext.getOperationContext().getAxisOperation();

        if ( operation != null ) {
            AxisMessage message = operation.getMessage( "Out" );

            if ( message != null ) {
                return message.getElementQName();
            }
        }

        return null;
    }

    /**
     * Same lookup with the label "Fault".
     */
    public QName getFaultMessageQName() {
        AxisOperation operation = messageContext.getOperationContext().getAxisOperation();

        if ( operation != null ) {
            AxisMessage message = operation.getMessage( "Fault" );

            if ( message != null ) {
                return message.getElementQName();
            }
        }

        return null;
    }

    /**
     * Records the exception as the context's failure reason; this does not add a fault to the
     * envelope.
     */
    public void setFailureReason( final Exception failureReason ) {
        messageContext.setFailureReason( failureReason );
    }

    /**
     * Exposes the wrapped context directly; changes through it bypass the exception wrapping and
     * default-envelope steps of this class.
     */
    public MessageContext getInternalMessageContext() {
        return this.messageContext;
    }

    public String getTo() {
        return this.messageContext.getTo().toString();
    }

    /**
     * Null-safe: returns null when no From reference is set, unlike getTo.
     */
    public String getFrom() {
        EndpointReference from = this.messageContext.getFrom();
        return from == null ? null : from.toString();
    }

    /**
     * Returns null when no ReplyTo reference is set.
     */
    public String getReplyTo() {
        EndpointReference replyTo = this.messageContext.getReplyTo();
        return replyTo == null ? null : replyTo.toString();
    }

    /**
     * Returns null when no FaultTo reference is set.
     */
    public String getFaultTo() {
        EndpointReference faultTo = this.messageContext.getFaultTo();
        return faultTo == null ? null : faultTo.toString();
    }

    public String getMessageId() {
        return this.messageContext.getMessageID();
    }

    /**
     * Wraps the address in a new EndpointReference, so the previous reference and anything carried
     * on it are replaced.
     */
    public void setTo( final String setTo ) {
        this.messageContext.setTo( new EndpointReference( setTo ) );
    }

    /**
     * Same replacement as setTo, for the From reference.
     */
    public void setFrom( final String from ) {
        this.messageContext.setFrom( new EndpointReference( from ) );
    }

    /**
     * Replaces the ReplyTo reference with one built from the address string.
     */
    public void setReplyTo( final String replyTo ) {
        this.messageContext.setReplyTo( new EndpointReference( replyTo ) );
    }

    /**
     * Replaces the FaultTo reference with one built from the address string.
     */
    public void setFaultTo( final String faultTo ) {
        this.messageContext.setFaultTo( new EndpointReference( faultTo ) );
    }

    public void setMessageId( final String messageId ) {
        this.messageContext.setMessageID( messageId );
    }

    public void setWSAAction( final String action ) {
        this.messageContext.setWSAAction( action );
    }

    /**
     * Restores state into the existing wrapped context; the cached credentials are not reset, and
     * activate or activateWithOperationContext is used afterwards to link the context to its
     * configuration again.
     */
    public void readExternal( final ObjectInput in )
            throws IOException, ClassNotFoundException {
        this.messageContext.readExternal( in );
    }

    /**
     * Writes out only the wrapped context; the cached credentials are not part of the written
     * form.
     */
    public void writeExternal( final ObjectOutput out ) throws IOException {
        this.messageContext.writeExternal( out );
    }

    /**
     * The guard applies only if the context was set to null through the protected constructor; the
     * error text comes from the resource bundle key with the method name filled in.
     */
    public void activate( final ConfigurationContext configCtx ) {
        if ( messageContext == null ) {
            throw new IllegalStateException( Resources.getMessage( "WSSADE0000", new Object[] { "activate" } ) );
        }
        this.messageContext.activate( configCtx );
    }

    /**
     * Same guard as activate, but links the context through an operation context instead of a
     * configuration context.
     */
    public void activateWithOperationContext( final OperationContext operationCtx ) {
        if ( messageContext == null ) {
            throw new IllegalStateException( Resources.getMessage( "WSSADE0000", new Object[] { "activateWithOperationContext" } ) );
        }
        this.messageContext.activateWithOperationContext( operationCtx );
    }

    /**
     * On the first call, an empty credentials object is created and filled from the message
     * context; later calls return the cached object without extracting again.
     */
    public ISecurityCredentials getSecurityCredentials() {
        if ( securityCredentials == null ) {
            securityCredentials = new SecurityCredentials();
            SecurityUtils.extractSecurityCredentials( messageContext,
                                                      null,
                                                      securityCredentials );
        }
        return securityCredentials;
    }

    /**
     * Unlike most methods, this one tolerates a null context and returns null; it also returns
     * null when no envelope is set.
     */
    public SOAPEnvelope getSOAPEnvelope() {
        if ( messageContext == null ) {
            return null;
        }
        return messageContext.getEnvelope();
    }

    /**
     * Creates the default envelope for the context's SOAP version when none is set; any context
     * not reporting SOAP 1.1 is given a SOAP 1.2 envelope.
     */
    private void initEnvelope() throws AdapterContextException {
        try {
            if ( messageContext.getEnvelope() == null ) {
                if ( messageContext.isSOAP11() ) {
                    messageContext.setEnvelope( OMAbstractFactory.getSOAP11Factory()
                                                                 .getDefaultEnvelope() );
                } else { // Assume Soap 1.2
                    messageContext.setEnvelope( OMAbstractFactory.getSOAP12Factory()
                                                                 .getDefaultEnvelope() );
                }
            }
        } catch ( AxisFault e ) {
            throw new AdapterContextException( e );
        }
    }

}
