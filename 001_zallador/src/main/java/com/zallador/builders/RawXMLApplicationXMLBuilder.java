/*
 * Extends the Axis2 ApplicationXMLBuilder so that each processDocument call logs a debug line and
 * then delegates to the parent, so the returned OMElement is whatever ApplicationXMLBuilder
 * builds.
 */
package com.zallador.builders;

import java.io.InputStream;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.apache.axis2.builder.ApplicationXMLBuilder;
import org.apache.axis2.context.MessageContext;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RawXMLApplicationXMLBuilder extends ApplicationXMLBuilder {

    private static final Log LOG = LogFactory.getLog(RawXMLApplicationXMLBuilder.class);

    public OMElement processDocument(InputStream inputStream,
                                     String contentType,
                                     MessageContext messageContext) throws AxisFault {

        LOG.debug(" ..... RawXMLApplicationXMLBuilder->processDocument()");

        // The stream, content type and context are passed on as given, without buffering or
        // inspection.
        return super.processDocument(inputStream, contentType, messageContext);

    }
}
