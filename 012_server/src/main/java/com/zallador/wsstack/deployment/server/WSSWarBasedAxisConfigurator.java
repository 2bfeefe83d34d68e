/*
 * Locates axis2.xml for the Axis2 configurator and records its URL as the parameter
 * "axis2.xml.location" on the Axis configuration the base constructor prepared. Candidates are
 * tried in order, first match wins: init parameter axis2.xml.path as a file path, init parameter
 * axis2.xml.url, WEB-INF/conf/axis2.xml, then WEB-INF/axis2.xml. Failures in this search are
 * logged, never thrown, so only the base constructor can make construction fail.
 */
package com.zallador.wsstack.deployment.server;

import com.zallador.wsstack.commons.LogUtils;

import java.io.File;
import java.net.URL;

import javax.servlet.ServletConfig;

import org.apache.axis2.deployment.DeploymentException;
import org.apache.axis2.deployment.WarBasedAxisConfigurator;
import org.apache.axis2.description.Parameter;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WSSWarBasedAxisConfigurator extends WarBasedAxisConfigurator {
    /**
     * Logs under the parent class's category, so these messages appear alongside the base
     * configurator's.
     */
    private static final Log log = LogFactory.getLog(WarBasedAxisConfigurator.class);

	public WSSWarBasedAxisConfigurator(ServletConfig servletConfig) 
			throws DeploymentException {
		super(servletConfig);	        
		
		URL axis2Url = null;
        try {
           /*
            * First, search for the path property
            * */
            String axis2xmlpath = servletConfig.getInitParameter("axis2.xml.path");
            if (axis2xmlpath != null) {
            	// A relative path is resolved against the JVM working directory; the file's
            	// existence is not checked.
            	axis2Url = new File(axis2xmlpath).toURI().toURL();
            }
            /*
             * Then, search for the url property
             */
            if (axis2Url == null) {
            	String axisurl = servletConfig.getInitParameter("axis2.xml.url");
                if ( axisurl != null) {
                	// A malformed value throws MalformedURLException, which skips all later
                	// candidates and lands in the catch below.
                	axis2Url = new URL(axisurl);
                }
            }
            /*
             * Then, search for the axis2.xml in conf folder
             */
            if (axis2Url == null) {
                // getRealPath returns null when the container cannot map the resource to a file
                // system path, for example for an unexpanded WAR; no check is made that the file
                // exists.
                String axis2Path = servletConfig.getServletContext().getRealPath("/WEB-INF/conf/axis2.xml");
                if (axis2Path != null) {
                	axis2Url = new URL("file", null, axis2Path);
        }        
            }

            /*
             * In WS stack integration environment there's no root web module (like axis2.war in plain Axis2).
			 * Thus, axis2.xml has to be placed in root. 
			 */
            if (axis2Url == null) {
            	String axis2Path = servletConfig.getServletContext().getRealPath("/WEB-INF/axis2.xml");
            	if (axis2Path != null) {
            		axis2Url = new URL("file", null, axis2Path);
            	}
			}
            
            if (axis2Url != null) {
	            Parameter param = new Parameter();
	            param.setName("axis2.xml.location");
	            param.setValue(axis2Url);
	            // Only added when a candidate was found; otherwise the configuration gets no
	            // location parameter.
	            this.getAxisConfig().addParameter(param);
                log.debug("Found axi2.xml location at: " + axis2Url);          
            } else {
                LogUtils.logWarn(log, "WSSDSW0013");            	
            }
        } catch (Exception e) {
            // Logs the exception itself, then a warning under message key WSSDSW0014; the
            // constructor still completes.
            log.error(e, e);            
            LogUtils.logWarn(log, "WSSDSW0014");
        }        					
	}
	
}
