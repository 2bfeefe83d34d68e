package com.zallador.formatters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMOutputFormat;
import org.apache.axiom.om.impl.MTOMXMLStreamWriter;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.transport.http.ApplicationXMLFormatter;

/**
 * The custom implementation of ApplicationXMLFormatter class.
 */
public class RawXMLApplicationXMLFormatter extends ApplicationXMLFormatter {
	/**
	 * Gets the xml document bytes for rawxml enabled HTTP method.
	 * 
	 * @param msgContext
	 *            soap message context
	 * @param format
	 *            OMOutputFormat
	 * @return xml document bytes
	 * @throws AxisFault
	 */
	public byte[] getBytes(MessageContext msgContext, OMOutputFormat format)
			throws AxisFault {
		return getBytes(msgContext, format, false);
	}

	/**
	 * Gets the xml document bytes for rawxml enabled HTTP method. If the
	 * message produces no bytes, no XML declaration is written either.
	 * 
	 * @param messageContext
	 *            soap message context
	 * @param format
	 *            OMOutputFormat
	 * @param preserve
	 *            OMElement to bytes can consume the tree. keep true if you have
	 *            consumed the stream before hand or wants to preserve the tree
	 *            (but then you have to close streams yourself if you dont want
	 *            to leave l;ingerers)
	 * @return xml document bytes
	 * @throws AxisFault
	 */
	public byte[] getBytes(MessageContext messageContext,
			OMOutputFormat format, boolean preserve) throws AxisFault {
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		byte[] buf = super.getBytes(messageContext, format, preserve);
		if (buf.length != 0) {
			flushStartDocument(format, bytesOut);
			try {
				bytesOut.write(buf);
			} catch (IOException e) {
				throw AxisFault.makeFault(e);
			}
		}
		return bytesOut.toByteArray();
	}

	/**
	 * Writes the bytes ofxml document to given output stream. If soap message
	 * context is not available it generates xml document with no body content.
	 * 
	 * @param messageContext
	 *            soap message context
	 * @param format
	 *            OMOutputFormat
	 * @param out
	 *            output stream
	 * @param preserve
	 *            OMElement to bytes can consume the tree. keep true if you have
	 *            consumed the stream before hand or wants to preserve the tree
	 *            (but then you have to close streams yourself if you dont want
	 *            to leave l;ingerers)
	 * 
	 * @throws AxisFault
	 */
	public void writeTo(MessageContext messageContext, OMOutputFormat format,
			OutputStream out, boolean preserve) throws AxisFault {
		flushStartDocument(format, out);
		super.writeTo(messageContext, format, out, preserve);
	}

	private void flushStartDocument(OMOutputFormat format, OutputStream out)
			throws AxisFault {
		if (!format.isIgnoreXMLDeclaration()) {
			try {
				MTOMXMLStreamWriter writer = new MTOMXMLStreamWriter(out,
						format);
				String charSetEncoding = writer.getCharSetEncoding();
				String xmlVersion = writer.getXmlVersion();
				writer.getXmlStreamWriter().writeStartDocument(
						charSetEncoding == null ? "utf-8" : charSetEncoding,
						xmlVersion == null ? "1.0" : xmlVersion);
				writer.flush();
			} catch (XMLStreamException e) {
				throw AxisFault.makeFault(e);
			}
		}
	}

}
