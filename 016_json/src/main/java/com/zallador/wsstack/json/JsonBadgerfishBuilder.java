/*
 * Picks, per message, which builder turns an incoming Badgerfish JSON stream into an Axiom
 * element. It parses the operationMode parameter from the message context. Multiroot and caching
 * modes hand the whole call to a freshly created delegate. Gson, standard, absent or unrecognised
 * values leave processing to the inherited Badgerfish builder.
 */
package com.zallador.wsstack.json;

import com.zallador.wsstack.json.cache.JsonCachingBuilder;
import com.zallador.wsstack.json.multiroot.JsonMultiRootBadgerfishBuilder;

import java.io.InputStream;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.apache.axis2.builder.Builder;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.json.JSONBadgerfishOMBuilder;

public class JsonBadgerfishBuilder extends JSONBadgerfishOMBuilder {

  @Override
  public OMElement processDocument(final InputStream inputStream,
      final String contentType,
      final MessageContext messageContext) throws AxisFault {

    final Builder delegate = findDelegate(messageContext);

    if (null == delegate) {
      return super.processDocument(inputStream, contentType, messageContext);
    }

    return delegate.processDocument(inputStream, contentType, messageContext);
  }

  /**
   * A new delegate is built on every call, so no builder instance is shared between messages.
   */
  private Builder findDelegate(final MessageContext messageContext) {

    final JsonOperationMode.OperationMode operationMode =
        JsonOperationMode.parse(messageContext.getParameter(JsonConstants.OPERATION_MODE));
    
    switch (operationMode) {
    case MULTIROOT: {
      return new JsonMultiRootBadgerfishBuilder();
    }
    case CACHING: {
      return new JsonCachingBuilder();
    }
    // Gson has no dedicated builder here; returning null sends it down the inherited path, the
    // same as standard mode.
    case GSON: {
      return null;
    }
    default: {
      return null;
    }
    }
  }

}
