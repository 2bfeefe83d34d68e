/*
 * Sends XML payloads read from InputStreams through the inherited serviceClient: one-way, robust
 * one-way, blocking request-response with the reply written to an OutputStream, and non-blocking
 * with callbacks. Each send has a form without an operation name and a form that takes an
 * operation QName. Every method parses its stream the same way: a new StAX factory with external
 * entities turned off, a reader, then an Axiom element built over that reader. The element then
 * goes to serviceClient. Factory, parse and call failures all surface as WSClientException. The
 * public constructors run the base class setup() before returning, so a client built through them
 * is ready for these calls.
 */
package com.zallador.wsstack.client.impl;

import com.zallador.wsstack.adapter.AdapterContextFactory;
import com.zallador.wsstack.client.api.IWSStreamClient;
import com.zallador.wsstack.client.api.WSClientException;
import com.zallador.wsstack.client.api.async.IWSCallback;
import com.zallador.wsstack.client.api.async.IWSClientCallback;

import java.io.InputStream;
import java.io.OutputStream;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axis2.AxisFault;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.async.AxisCallback;
import org.apache.axis2.client.async.Callback;
import org.apache.axis2.context.MessageContext;
import org.apache.commons.httpclient.UsernamePasswordCredentials;

/**
 * 
 * @see IWSStreamClient
 */
public class WSStreamClientImpl extends WSBasicClientImpl implements IWSStreamClient {

    /**
     * Unlike the public constructors, this one does not call setup(), so the instance is left as
     * the no-argument base constructor makes it.
     */
    protected WSStreamClientImpl() throws WSClientException {
        super();

    }

    public WSStreamClientImpl(Definition wsdlDef, QName wsdlServiceName, String portName, String repoLocation) throws WSClientException {
        super(wsdlDef, wsdlServiceName, portName, repoLocation);
        // setup() runs after the base constructor has stored the WSDL, service, port and
        // repository arguments, because it works from that state.
        super.setup();
    }

    public WSStreamClientImpl(String wsdlURL, QName wsdlServiceName, String portName, String repoLocation) throws WSClientException {
        super(wsdlURL, wsdlServiceName, portName, repoLocation);
        super.setup();
    }

    public WSStreamClientImpl(String wsdlURL, QName wsdlServiceName, String portName, String repoLocation,
            UsernamePasswordCredentials usernamePasswordCredentials) throws WSClientException {
        super(wsdlURL, wsdlServiceName, portName, repoLocation, usernamePasswordCredentials);
        super.setup();
    }

    /**
     * Passes null for both the service QName and the port name and leaves their handling to the
     * base class.
     */
    public WSStreamClientImpl(String wsdlURL, String repoLocation) throws WSClientException {
        super(wsdlURL, null, null, repoLocation);
        super.setup();
    }

    public void addHeader(InputStream header) throws WSClientException {
        try {
            // A new factory is made on each call and no factory is kept on the instance.
            XMLInputFactory xif = XMLInputFactory.newInstance();
            // Turning off external entities means the parser will not resolve external entity
            // references while reading the caller's stream.
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader reader = xif.createXMLStreamReader(header);
            // The builder makes the Axiom tree from the reader on demand, so the header stream can
            // still be read after getDocumentElement returns and should stay open while
            // serviceClient uses the element.
            StAXOMBuilder staxBuilder = new StAXOMBuilder(reader);
            OMElement ret = staxBuilder.getDocumentElement();
            serviceClient.addHeader(ret);
        } catch (FactoryConfigurationError e) {
            // Only the nested exception of the factory error is passed on. The error itself is
            // dropped.
            throw new WSClientException(e.getException());
        } catch (XMLStreamException e) {
            throw new WSClientException(e);
        }
    }

    /**
     * Parses the payload and sends it one-way with no reply. Any AxisFault raised by the send is
     * wrapped in WSClientException.
     */
    public void fireAndForget(InputStream payload) throws WSClientException {
        try {
            XMLInputFactory xif = XMLInputFactory.newInstance();
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader reader = xif.createXMLStreamReader(payload);
            StAXOMBuilder staxBuilder = new StAXOMBuilder(reader);
            OMElement ret = staxBuilder.getDocumentElement();
            try {
                serviceClient.fireAndForget(ret);
            } catch (AxisFault e) {
                throw new WSClientException(e);
            }
        } catch (FactoryConfigurationError e) {
            throw new WSClientException(e.getException());
        } catch (XMLStreamException e) {
            throw new WSClientException(e);
        }
    }

    /**
     * Same as the one-way send above, but the message goes to the operation named by opName.
     */
    public void fireAndForget(QName opName, InputStream payload) throws WSClientException {
        try {
            XMLInputFactory xif = XMLInputFactory.newInstance();
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader reader = xif.createXMLStreamReader(payload);
            StAXOMBuilder staxBuilder = new StAXOMBuilder(reader);
            OMElement ret = staxBuilder.getDocumentElement();
            try {
                serviceClient.fireAndForget(opName, ret);
            } catch (AxisFault e) {
                throw new WSClientException(e);
            }
        } catch (FactoryConfigurationError e) {
            throw new WSClientException(e.getException());
        } catch (XMLStreamException e) {
            throw new WSClientException(e);
        }
    }

    /**
     * Blocking request-response: the parsed payload is sent, the method waits for the reply
     * element, and then serializes that element into out.
     */
    public void sendReceive(InputStream payload, OutputStream out) throws WSClientException {
        try {
            XMLInputFactory xif = XMLInputFactory.newInstance();
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader reader = xif.createXMLStreamReader(payload);
            StAXOMBuilder staxBuilder = new StAXOMBuilder(reader);
            OMElement ret = staxBuilder.getDocumentElement();
            try {
                OMElement result = serviceClient.sendReceive(ret);
                // serializeAndConsume writes the reply to out while reading the reply's underlying
                // stream, so the result element is not meant to be walked again afterwards. The
                // out stream is neither flushed nor closed here.
                result.serializeAndConsume(out);
            } catch (AxisFault e) {
                throw new WSClientException(e);
            }
        } catch (FactoryConfigurationError e) {
            throw new WSClientException(e.getException());
        } catch (XMLStreamException e) {
            throw new WSClientException(e);
        }
    }

    /**
     * Same as the blocking request-response above, with the request sent to the operation opName.
     */
    public void sendReceive(QName opName, InputStream payload, OutputStream out) throws WSClientException {
        try {
            XMLInputFactory xif = XMLInputFactory.newInstance();
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader reader = xif.createXMLStreamReader(payload);
            StAXOMBuilder staxBuilder = new StAXOMBuilder(reader);
            OMElement ret = staxBuilder.getDocumentElement();
            try {
                OMElement result = serviceClient.sendReceive(opName, ret);
                result.serializeAndConsume(out);
            } catch (AxisFault e) {
                throw new WSClientException(e);
            }
        } catch (FactoryConfigurationError e) {
            throw new WSClientException(e.getException());
        } catch (XMLStreamException e) {
            throw new WSClientException(e);
        }
    }

    /**
     * IWSCallback carries no Axis2 type by itself, so the callback object must also be an
     * AxisCallback or a Callback. WSCallbackImpl is one such object, because it extends Callback.
     */
    public void sendReceiveNonBlocking(InputStream payload, IWSCallback callback) throws WSClientException {
        try {
            XMLInputFactory xif = XMLInputFactory.newInstance();
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader reader = xif.createXMLStreamReader(payload);
            StAXOMBuilder staxBuilder = new StAXOMBuilder(reader);
            // The payload is parsed before the callback type is checked, so the stream is read
            // even when the callback is then refused.
            OMElement ret = staxBuilder.getDocumentElement();
            try {
                // AxisCallback is checked first, so an object that is both an AxisCallback and a
                // Callback takes the AxisCallback path.
                if (callback instanceof AxisCallback) {
                    serviceClient.sendReceiveNonBlocking(ret, (AxisCallback) callback);
                } else if (callback instanceof Callback) {
                    serviceClient.sendReceiveNonBlocking(ret, (Callback) callback);
                } else {
                    // This is not an AxisFault, so it passes through the inner catch and leaves
                    // the method unchanged.
                    throw new WSClientException("WSSCLE0040", new Object[0]);
                }
            } catch (AxisFault e) {
                throw new WSClientException(e);
            }
        } catch (FactoryConfigurationError e) {
            throw new WSClientException(e.getException());
        } catch (XMLStreamException e) {
            throw new WSClientException(e);
        }
    }

    /**
     * Same dispatch on the callback's runtime type as the form without an operation name, with the
     * request sent to operation opName.
     */
    public void sendReceiveNonBlocking(QName opName, InputStream payload, IWSCallback callback) throws WSClientException {
        try {
            XMLInputFactory xif = XMLInputFactory.newInstance();
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader reader = xif.createXMLStreamReader(payload);
            StAXOMBuilder staxBuilder = new StAXOMBuilder(reader);
            OMElement ret = staxBuilder.getDocumentElement();
            try {
                if (callback instanceof AxisCallback) {
                    serviceClient.sendReceiveNonBlocking(opName, ret, (AxisCallback) callback);
                } else if (callback instanceof Callback) {
                    serviceClient.sendReceiveNonBlocking(opName, ret, (Callback) callback);
                } else {
                    throw new WSClientException("WSSCLE0040", new Object[0]);
                }
            } catch (AxisFault e) {
                throw new WSClientException(e);
            }
        } catch (FactoryConfigurationError e) {
            throw new WSClientException(e.getException());
        } catch (XMLStreamException e) {
            throw new WSClientException(e);
        }
    }

    /**
     * The caller's IWSClientCallback sees the adapter's contexts and never sees Axis2 message
     * contexts. A wrapper AxisCallback converts them before forwarding.
     */
    public void sendReceiveNonBlocking(InputStream payload, final IWSClientCallback callback) throws WSClientException {
        /* just a wrapper callback */
        AxisCallback adapterCallback = new AxisCallback() {

            public void onComplete() {
                callback.onComplete();
            }

            public void onError(Exception e) {
                callback.onError(e);
            }

            public void onFault(MessageContext msgContext) {
                // Fault and message events carry a MessageContext. Each one is turned into an
                // adapter context through AdapterContextFactory before forwarding, while complete
                // and error events are forwarded as they are.
                callback.onFault(AdapterContextFactory.newContext(msgContext));
            }

            public void onMessage(MessageContext msgContext) {
                callback.onMessage(AdapterContextFactory.newContext(msgContext));
            }
        };
        try {
            XMLInputFactory xif = XMLInputFactory.newInstance();
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader reader = xif.createXMLStreamReader(payload);
            StAXOMBuilder staxBuilder = new StAXOMBuilder(reader);
            OMElement ret = staxBuilder.getDocumentElement();
            try {
                serviceClient.sendReceiveNonBlocking(ret, adapterCallback);
            } catch (AxisFault e) {
                throw new WSClientException(e);
            }
        } catch (FactoryConfigurationError e) {
            throw new WSClientException(e.getException());
        } catch (XMLStreamException e) {
            throw new WSClientException(e);
        }
    }

    /**
     * Same as the wrapper form above, with the request sent to operation opName through the same
     * kind of adapter callback.
     */
    public void sendReceiveNonBlocking(QName opName, InputStream payload, final IWSClientCallback callback) throws WSClientException {
        /* just a wrapper callback */
        AxisCallback adapterCallback = new AxisCallback() {

            public void onComplete() {
                callback.onComplete();
            }

            public void onError(Exception e) {
                callback.onError(e);
            }

            public void onFault(MessageContext msgContext) {
                callback.onFault(AdapterContextFactory.newContext(msgContext));
            }

            public void onMessage(MessageContext msgContext) {
                callback.onMessage(AdapterContextFactory.newContext(msgContext));
            }
        };
        try {
            XMLInputFactory xif = XMLInputFactory.newInstance();
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader reader = xif.createXMLStreamReader(payload);
            StAXOMBuilder staxBuilder = new StAXOMBuilder(reader);
            OMElement ret = staxBuilder.getDocumentElement();
            try {
                serviceClient.sendReceiveNonBlocking(opName, ret, adapterCallback);
            } catch (AxisFault e) {
                throw new WSClientException(e);
            }
        } catch (FactoryConfigurationError e) {
            throw new WSClientException(e.getException());
        } catch (XMLStreamException e) {
            throw new WSClientException(e);
        }
    }

    /**
     * Sends the payload one-way without a reply body. Any AxisFault that serviceClient raises,
     * including a fault the service sends back, reaches the caller as WSClientException.
     */
    public void sendRobust(InputStream payload) throws WSClientException {
        try {
            XMLInputFactory xif = XMLInputFactory.newInstance();
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader reader = xif.createXMLStreamReader(payload);
            StAXOMBuilder staxBuilder = new StAXOMBuilder(reader);
            OMElement ret = staxBuilder.getDocumentElement();
            try {
                serviceClient.sendRobust(ret);
            } catch (AxisFault e) {
                throw new WSClientException(e);
            }
        } catch (FactoryConfigurationError e) {
            throw new WSClientException(e.getException());
        } catch (XMLStreamException e) {
            throw new WSClientException(e);
        }
    }

    /**
     * Same robust send as above, with the request sent to operation opName.
     */
    public void sendRobust(QName opName, InputStream payload) throws WSClientException {
        try {
            XMLInputFactory xif = XMLInputFactory.newInstance();
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader reader = xif.createXMLStreamReader(payload);
            StAXOMBuilder staxBuilder = new StAXOMBuilder(reader);
            OMElement ret = staxBuilder.getDocumentElement();
            try {
                serviceClient.sendRobust(opName, ret);
            } catch (AxisFault e) {
                throw new WSClientException(e);
            }
        } catch (FactoryConfigurationError e) {
            throw new WSClientException(e.getException());
        } catch (XMLStreamException e) {
            throw new WSClientException(e);
        }
    }

    /**
     * Returns the options of serviceClient, so the base class works with the same Options object
     * the sends use rather than a separate copy held here.
     */
    @Override
    protected Options getOptions() {
        return this.serviceClient.getOptions();
    }

}
