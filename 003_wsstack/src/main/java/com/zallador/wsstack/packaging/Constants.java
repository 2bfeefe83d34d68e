/*
 * Shared string constants for building and reading service archives: charset and separator names,
 * the XML Schema namespace, message receiver class names, archive entry and directory names,
 * configuration keys, and module and transport names. DeploymentPackage joins META_INF_DIR,
 * JAR_DELIM and SERVICES_DESCRIPTOR into the entry path META-INF/services.xml.
 */
package com.zallador.wsstack.packaging;

import java.io.File;

public final class Constants {

    public static final String UTF8 = "UTF8";

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static final String XSD_2001 = "http://www.w3.org/2001/XMLSchema";

    /**
     * Platform file separator for filesystem paths; archive entry names use JAR_DELIM instead,
     * because they are always slash-separated.
     */
    public static final String DELIM = File.separator;

    public static final String JAR_DELIM = "/";

    public static final String RPC_INONLY_MESSAGE_RECEIVER = "org.apache.axis2.rpc.receivers.RPCInOnlyMessageReceiver";

    public static final String RPC_MESSAGE_RECEIVER = "org.apache.axis2.rpc.receivers.RPCMessageReceiver";

    public static final String SERVICE_ORCHESTRATOR_MESSAGE_RECEIVER =
        "com.zallador.wsstack.messagereceivers.ServiceOrchestratorMessageReceiver";

    public static final String ENTIREX_MESSAGE_RECEIVER = "com.zallador.wsstack.messagereceivers.EntireXMessageReceiver";

    public static final String APPLICATION_COMPOSER_MESSAGE_RECEIVER =
        "com.zallador.wsstack.messagereceivers.ApplicationComposerMessageReceiver";

    public static final String XAS_MESSAGE_RECEIVER = "com.zallador.wsstack.messagereceivers.XasMessageReceiver";

    public static final String SERVICES_DESCRIPTOR = "services.xml";

    public static final String META_INF_DIR = "META-INF";

    public static final String DUMMY_FILE = "dummy.file";

    public static final String MANIFEST = "MANIFEST.MF";

    /**
     * Has no leading dot; DeploymentPackage matches it as a lowercase suffix, so any entry name
     * ending in wsdl counts.
     */
    public static final String WSDL_EXT = "wsdl";

    public static final String POLICYDIR = "PolicyDir";

    public static final String MESSAGERECEIVER = "MessageReceiver";

    public static final String CONFIG_DELIM = "=";

    public static final String WS_STACK_HOME = "WS_STACK_HOME";

    public static final String DEFAULT_CONF_NAME = "packaging.properties";

    /**
     * Built once when the class initializes, from the WS_STACK_HOME environment value; with
     * /opt/ws on Unix it becomes /opt/ws/conf/packaging.properties.
     */
    public static final String DEFAULT_CONF_PATH =
        PackagingUtil.getenv(WS_STACK_HOME) + File.separator + "conf" + File.separator + DEFAULT_CONF_NAME;

    public static final String RAMPART_MODULE = "rampart";

    public static final String SANDESHA_MODULE = "sandesha2";

    public static final String ADDRESSING_MODULE = "addressing";

    public static final String RAHAS_MODULE = "rahas";

    public static final String KANDULA_MODULE = "kandula-inflow";

    public static final String HTTP_TRANSPORT = "http";

    public static final String HTTPS_TRANSPORT = "https";

    public static final String JMS_TRANSPORT = "jms";

    public static final String TCP_TRANSPORT = "tcp";

    public static final String SMTP_TRANSPORT = "smtp";

    public static final String DEFAULT_POLICY_NAME = "general";

    /**
     * A fixed CR LF pair, unlike LINE_SEPARATOR; DeploymentPackage passes it to StringTokenizer,
     * which splits on either character, so manifest text with LF-only or CRLF line ends splits
     * into the same lines.
     */
    public static final String NEW_LINE = "\r\n";
}
