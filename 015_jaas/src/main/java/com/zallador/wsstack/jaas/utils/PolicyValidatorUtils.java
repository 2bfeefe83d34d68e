package com.zallador.wsstack.jaas.utils;

import com.zallador.security.jaas.login.SagCredentials;
import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.NLSConstants;
import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.jaas.SINModulesConfigParser;
import com.zallador.wsstack.jaas.SecurityConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.login.Configuration;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.rampart.RampartMessageData;

public class PolicyValidatorUtils implements SecurityConstants, NLSConstants {
	
    private static Log log = LogFactory.getLog(PolicyValidatorUtils.class);

	/**
	 * Enables JAAS configuration.
	 */
	public static void configureJAAS( RampartMessageData msgData ) {
		MessageContext msgContext = msgData.getMsgContext();
		
		// The modules configuration file is given by the sinConfFile parameter of the axis configuration
        AxisConfiguration axisConf = msgContext.getConfigurationContext().getAxisConfiguration();
        Parameter sinConfParam = axisConf.getParameter("sinConfFile");
        if (sinConfParam != null) {
	        File sinConfFile = new File((String)sinConfParam.getValue()); 
	        
	        if (sinConfFile.exists()) {
	        	InputStream in = null;
	        	try {
	        		in  = new FileInputStream(sinConfFile);
	        		XMLInputFactory factory = XMLInputFactory.newInstance();
	        		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	        		XMLStreamReader reader = factory.createXMLStreamReader(in);
	        		
	        		SINModulesConfigParser parser = new SINModulesConfigParser(msgData);
	        		Map<String, String> configEntries = parser.parse(reader);
	        		
	        		// Setting system properties to enable using JAAS configuration file
	        		// in the simplest possible way.
	        		Iterator<Map.Entry<String, String>> it = configEntries.entrySet().iterator();
	        		while (it.hasNext()) {
	        			Map.Entry<String, String> entry = it.next();
	        			System.setProperty(entry.getKey(), entry.getValue());
	        		}
				} catch (IOException e) {
					LogUtils.logError(log, e, "WSSJSE0008", new Object[]{sinConfFile.getAbsolutePath()});
				} catch (XMLStreamException e) {
					LogUtils.logError(log, e, "WSSJSE0009", new Object[]{sinConfFile.getAbsolutePath()});
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							LogUtils.logError(log, e, "WSSJSE0010", new Object[]{sinConfFile.getAbsolutePath()});
						}
					}
				} 
	        }
        }
		
		Parameter autoRefreshParam = msgContext.getParameter("autoRefreshJaasConfig");
		
		// Refresh the JAAS configuration unless autoRefreshJaasConfig element is set to false
		if ((autoRefreshParam == null) || (!("false").equals(autoRefreshParam.getValue()))) {
			Configuration.getConfiguration().refresh();
		}
	}

	/**
	 * Checks for <code>SagCredentials</code> being empty. An instance is considered to be empty, if it has
	 * all of its credential values set to <code>null</code>.
	 * 
	 * @param credentials <code>SagCredentials</code> credentials
	 * @return <code>true</code> if all of the credential values are <code>null</code>
	 * @throws IllegalArgumentException if <tt>credentials</tt> is <code>null</code>
	 */
	public static boolean credentialsEmpty(SagCredentials credentials) {
		if (null == credentials)
			throw new IllegalArgumentException( Resources.getUnlocalizedMessage( "WSSJSE0011", new Object[0] ) );
		
		boolean result = (credentials.getUserName() == null) &&
						 (credentials.getPassword() == null) &&
						 (credentials.getX509CertChain() == null) && 
						 (credentials.getIafToken() == null) &&
						 (credentials.getSamlArtifact() == null) &&
						 (credentials.getServletRequest() == null) &&
						 (credentials.getSamlAssertion() == null); 
		return result;
	}
}
