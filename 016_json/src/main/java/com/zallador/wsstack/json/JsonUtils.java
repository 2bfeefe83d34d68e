package com.zallador.wsstack.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.transport.http.util.URIEncoderDecoder;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * This class is meant to be a container for some convenience methods used by       
 * the classes located in the com.zallador.wsstack.json package.                            
 *                                                                                
 */
public class JsonUtils {

    public static final String EMPTY = "";
    public static final String EMPTY_JSON = "{}";

    /**
     * Obtains the JSON content by reading the given input stream. If no input stream is 
     * given, it obtains the payload from the message URL using a crude and unreliable method.
     *  
     * @param inputStream input stream, may be null
     * @param messageContext message context
     * @param charSetEncoding char set encoding
     * @return JSON content
     * @throws AxisFault fault
     */
    public static String getJSONContent(final InputStream inputStream, final MessageContext messageContext,
                                        final String charSetEncoding) throws AxisFault {

        String jsonContent;

        if (inputStream != null) {
            try {
                jsonContent = IOUtils.toString(inputStream, charSetEncoding);
            } catch (final InterruptedIOException e) {
                // interrupted read - return empty
                jsonContent = JsonUtils.EMPTY;
            } catch (final IOException e) {
                throw AxisFault.makeFault(e);
            }
        } else {
            // extract the payload from the message URL
            final EndpointReference endpointReference = messageContext.getTo();

            if (endpointReference == null) {
                throw new AxisFault("Cannot create DocumentElement without destination EPR");
            }

            String requestURL;

            try {
                requestURL = URIEncoderDecoder.decode(endpointReference.getAddress());
            } catch (final UnsupportedEncodingException e) {
                throw AxisFault.makeFault(e);
            }

            final int index;

            if ((index = requestURL.indexOf("=")) > 0) {
                jsonContent = requestURL.substring(index + 1);
            } else {
                jsonContent = JsonUtils.EMPTY_JSON;
            }
        }

        return jsonContent;
    }    
    
    /**
     * Obtains the character set encoding of the message
     * 
     * @param messageContext message context
     * @return character set encoding
     */
    public static final String getCharsetEncoding(final MessageContext messageContext) {
        String charSetEncoding = (String) messageContext.getProperty(org.apache.axis2.Constants.Configuration.CHARACTER_SET_ENCODING);

        if (StringUtils.isBlank(charSetEncoding)) {
            // fall back to UTF-8 if not set explicitly
            charSetEncoding = "UTF-8";
        }
        return charSetEncoding;
    }

    /**
     * If JSON caching is set to true, it stores the JSON payload inside the message context 
     * using the same representation as in the JSON mapped specification.                                               
     * 
     * @param messageContext message context
     * @param jsonString json string
     */
    public static void cacheJSONPayload(final MessageContext messageContext, final String jsonString) {
        final Parameter cacheJsonParam = messageContext.getParameter(JsonConstants.JSON_CACHE_PAYLOAD);

        if (cacheJsonParam != null && "true".equals(String.valueOf(cacheJsonParam.getValue()))) {
            messageContext.setProperty(JsonConstants.JSON_STRING_KEY, jsonString);
        }
    }

    /**
     * @param param parameter
     * @param messageContext message context
     * @return parameter value
     */
    public static String getParameterStringValue(final MessageContext messageContext, final String param) {
        final Parameter parameter = messageContext.getParameter(param);
        if (parameter == null) {
        	return null;
        } else {
        	return parameter.getValue().toString();
        }
    }

    /**
     * Check if the JSON payload should be cached, looking at the parameter first 
     * and at the property of the same name otherwise.
     *                        
     * @param log commons-logging {@link Log}
     * @param messageContext message context
     * @return true/false
     */
    public static boolean isCacheJsonPayload(final Log log, final MessageContext messageContext) {

        final Parameter isCacheJsonParam = messageContext.getParameter(JsonConstants.JSON_CACHE_PAYLOAD);

        if (isCacheJsonParam == null) {

            if (log.isDebugEnabled()) {
                log.debug("Parameter '" + JsonConstants.JSON_CACHE_PAYLOAD
                        + "' is not set, checking for property instead.");
            }

            final Object isCacheJsonProp = messageContext.getProperty(JsonConstants.JSON_CACHE_PAYLOAD);

            if (isCacheJsonProp == null) {

                if (log.isDebugEnabled()) {
                    log.debug("Property '" + JsonConstants.JSON_CACHE_PAYLOAD
                            + "' is not set, JSON caching is disabled.");
                }

                return false;
            } else {

                if (log.isDebugEnabled()) {
                    log.debug("Property '" + JsonConstants.JSON_CACHE_PAYLOAD + "' is set to '"
                            + isCacheJsonProp + "'");
                }

                return "true".equals(isCacheJsonProp.toString());
            }
        }

        final Object isCacheJsonParamValue = isCacheJsonParam.getValue();

        if (log.isDebugEnabled()) {
            log.debug("Parameter '" + JsonConstants.JSON_CACHE_PAYLOAD + "' is set to '"
                    + isCacheJsonParamValue + "'");
        }

        return "true".equals(isCacheJsonParamValue.toString());

    }


    /**
     * A property of the message context, else of the incoming message context of
     * its operation (where the builders keep what the formatters read).
     */
    public static Object getFlowProperty(final MessageContext messageContext, final String name) {
        Object value = messageContext.getProperty(name);
        if (value == null && messageContext.getOperationContext() != null) {
            try {
                final MessageContext in = messageContext.getOperationContext().getMessageContext("In");
                value = in == null ? null : in.getProperty(name);
            } catch (final AxisFault e) {
                value = null;
            }
        }
        return value;
    }

    /**
     * Starts the document of a JSON writer: Jettison 1.3 needs it before the
     * first element, where Axis2 1.6 starts with the element.
     */
    public static XMLStreamWriter startDocument(final XMLStreamWriter jsonWriter) {
        try {
            jsonWriter.writeStartDocument();
        } catch (final XMLStreamException e) {
            throw new IllegalStateException(e);
        }
        return jsonWriter;
    }
}
