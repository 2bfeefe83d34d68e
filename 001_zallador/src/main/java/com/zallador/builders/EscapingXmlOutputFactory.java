/*
 * Sets up a Woodstox output factory whose writers escape text through a chosen
 * EscapingWriterFactory. The constructor passes the inherited writer configuration to a helper.
 * The helper reads a system property naming a factory class and instantiates it reflectively. It
 * falls back to ExtendedEscapingWriterFactory when the property is missing or empty, or when the
 * class cannot be created or cast. The chosen factory is stored as the stax2 text escaper property
 * on that configuration.
 */
package com.zallador.builders;

import com.ctc.wstx.api.WriterConfig;
import com.ctc.wstx.stax.WstxOutputFactory;
import com.zallador.escapers.ExtendedEscapingWriterFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.stax2.io.EscapingWriterFactory;

public class EscapingXmlOutputFactory extends WstxOutputFactory {

    /**
     * The value must be the fully qualified name of an EscapingWriterFactory class that has a
     * no-argument constructor.
     */
    public static final String CUSTOM_ESCAPING_WRITER_FACTORY_CLASSPATH = "com.zallador.builders.customEscapingWriterFactoryClassPath";
    private static final Log log = LogFactory.getLog(EscapingXmlOutputFactory.class);

    public EscapingXmlOutputFactory() {
        // Runs during construction, so the escaper is already on mConfig before any writer is
        // created from this factory.
        setCustomEscapingFactoryIfNeeded(mConfig);
        log.info("XMLOutputFactory switched to EscapingXmlOutputFactory");
    }

    private void setCustomEscapingFactoryIfNeeded(WriterConfig writerConfig) {

        String customEscapingFactoryName = System.getProperty(CUSTOM_ESCAPING_WRITER_FACTORY_CLASSPATH);
        EscapingWriterFactory customFactory = null;
        if (customEscapingFactoryName != null && !customEscapingFactoryName.isEmpty()) {
            log.info("Custom escaping factory property set to: " + customEscapingFactoryName);
            try {
                // Any failure lands in the catch block below, including a class that is not found
                // or one that is not an EscapingWriterFactory (ClassCastException).
                customFactory = (EscapingWriterFactory) Class.forName(customEscapingFactoryName).newInstance();
                log.info("Switch to using custom escaping factory of class: " + customEscapingFactoryName);
            } catch (Exception e) {
                log.info("Failed to switch to custom escaping factory of class: " + customEscapingFactoryName);
                if (log.isDebugEnabled()) {
                    log.debug("Creating custom writer factory of type" + customEscapingFactoryName + "caused exception with message {}" + e.getMessage());
                }
                if (log.isTraceEnabled()) {
                    log.trace(e);
                }
                log.info("Switch to extended escaping factory ExtendedEscapingWriterFactory.");
                customFactory = new ExtendedEscapingWriterFactory();
            }
        } else {
            log.info("Switch to extended escaping factory ExtendedEscapingWriterFactory.");
            customFactory = new ExtendedEscapingWriterFactory();
        }
        // Only the text-content escaper is set here; no attribute value escaper is configured.
        writerConfig.setProperty("org.codehaus.stax2.textEscaper", customFactory);
        log.info("Custom escaping factory is configured.");
    }
}
