/*
 * Enables XML 1.1 on the low-level XmlWriter behind the stream writers returned by the overridden
 * createXMLStreamWriter methods. The constructor looks up BaseStreamWriter's private mWriter field
 * once and makes it accessible. Each overload passes its new writer to prepareWriter, which
 * reaches the XmlWriter through that field and calls enableXml11 on it. When the field cannot be
 * found or opened, messages are printed and writers come back without XML 1.1 enabled.
 */
package com.zallador.builders;

import com.ctc.wstx.stax.WstxOutputFactory;
import com.ctc.wstx.sw.BaseStreamWriter;
import com.ctc.wstx.sw.XmlWriter;

import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Field;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Result;

public class WstxXml11OutputFactory extends WstxOutputFactory {

    /**
     * Reflective handle on BaseStreamWriter.mWriter; it is null when prepareWriterAccess failed,
     * and prepareWriter checks for that before use.
     */
    protected Field mWriter;

    public WstxXml11OutputFactory() {
        super();

        mWriter = prepareWriterAccess();
    }

    public XMLStreamWriter createXMLStreamWriter(OutputStream out,
                                                 String enc) throws XMLStreamException {
        XMLStreamWriter writer = super.createXMLStreamWriter(out, enc);
        prepareWriter(writer);
        return writer;
    }

    public XMLStreamWriter createXMLStreamWriter(Result result)
            throws XMLStreamException {
        XMLStreamWriter writer = super.createXMLStreamWriter(result);
        prepareWriter(writer);
        return writer;
    }

    public XMLStreamWriter createXMLStreamWriter(Writer w)
            throws XMLStreamException {
        XMLStreamWriter writer = super.createXMLStreamWriter(w);
        prepareWriter(writer);
        return writer;
    }

    protected void prepareWriter(XMLStreamWriter writer) {
        com.ctc.wstx.sw.XmlWriter w = null;

        // A writer that is itself an XmlWriter is used directly; otherwise the wrapped XmlWriter
        // is read out of the BaseStreamWriter field.
        if (writer instanceof com.ctc.wstx.sw.XmlWriter) {
            w = (com.ctc.wstx.sw.XmlWriter) writer;
        }
        else if (writer instanceof BaseStreamWriter) {
            if (mWriter != null) {
                try {
                    w = (com.ctc.wstx.sw.XmlWriter) mWriter.get(writer);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                // With no field handle, XML 1.1 cannot be turned on, but the writer is still
                // returned to the caller unchanged.
                handleError(
                        "Cannot ensure the XML 1.1 support with current configuration. See the previous errors.",
                        null
                );
            }
        }
        // w stays null for writers of any other type or when the reflective read failed, and those
        // writers are left as created.
        if (w != null) {
            w.enableXml11();
        }


    }

    protected synchronized Field prepareWriterAccess() {
        Field fWriter = null;

        try {
            fWriter = BaseStreamWriter.class.getDeclaredField("mWriter");
            fWriter.setAccessible(true);
        } catch (NoSuchFieldException e) {
            handleError(
                    "Incompatible Woodstox version. Try with 4.4.1 or lower",
                    e
            );
        } catch (SecurityException ex) {
            handleError(
                    "Security manager configuration prevents XML 1.1 support.",
                    ex
            );
        }

        return (fWriter);
    }

    /**
     * Prints the message to standard output and the stack trace to standard error; either argument
     * may be null.
     */
    protected void handleError(String message, Exception exception) {
        if (message != null) {
            System.out.println(message);
        }
        if (exception != null) {
            exception.printStackTrace();
        }
    }
}
