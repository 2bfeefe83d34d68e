/*
 * Chooses, per outgoing message, which formatter serialises the response as JSON. getBytes and
 * writeTo both parse the operationMode parameter. For multiroot, caching or gson they forward the
 * entire call to a newly created formatter. For any other mode they fall back to the inherited
 * formatter, whose stream writer is first passed through JsonUtils.startDocument.
 */
package com.zallador.wsstack.json;

import com.zallador.wsstack.json.cache.JsonCachingFormatter;
import com.zallador.wsstack.json.gson.GsonFormatter;
import com.zallador.wsstack.json.multiroot.JsonMultiRootFormatter;

import java.io.OutputStream;
import java.io.Writer;

import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMOutputFormat;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.json.JSONMessageFormatter;
import org.apache.axis2.transport.MessageFormatter;

public class JsonFormatter extends JSONMessageFormatter {

  @Override
  public byte[] getBytes(final MessageContext messageContext, final OMOutputFormat format) throws AxisFault {

    final MessageFormatter delegate = findDelegate(messageContext);

    if (null == delegate) {
      return super.getBytes(messageContext, format);
    }

    return delegate.getBytes(messageContext, format);
  }

  @Override
  public void writeTo(final MessageContext messageContext,
      final OMOutputFormat format,
      final OutputStream outputStream,
      final boolean preserve) throws AxisFault {

    // The mode is read again here rather than remembered from getBytes, so each call decides
    // independently from the current parameter value.
    final MessageFormatter delegate = findDelegate(messageContext);

    if (null == delegate) {
      super.writeTo(messageContext, format, outputStream, preserve);
    } else {
      delegate.writeTo(messageContext, format, outputStream, preserve);
    }

  }

  /**
   * This override matters when the superclass does the formatting itself, which happens when
   * findDelegate returned null.
   */
  @Override
  protected XMLStreamWriter getJSONWriter(final Writer writer) {
    return JsonUtils.startDocument(super.getJSONWriter(writer));
  }

  private MessageFormatter findDelegate(final MessageContext messageContext) {

    final JsonOperationMode.OperationMode operationMode =
        JsonOperationMode.parse(messageContext.getParameter(JsonConstants.OPERATION_MODE));
    
    switch (operationMode) {
    case MULTIROOT: {
      return new JsonMultiRootFormatter();
    }
    case CACHING: {
      return new JsonCachingFormatter();
    }
    // Unlike JsonBadgerfishBuilder, which returns null for gson, this side selects a dedicated
    // formatter for gson mode.
    case GSON: {
      return new GsonFormatter();
    }
    // Covers STANDARD, the value parse returns for a missing, non-string or unrecognised
    // parameter.
    default: {
      return null;
    }
    }
  }

}
