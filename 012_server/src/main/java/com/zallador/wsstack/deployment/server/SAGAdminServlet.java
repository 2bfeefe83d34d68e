/*
 * Axis2 servlet that, before passing each GET, POST, PUT or DELETE to the Axis2 base class,
 * rejects requests whose scheme has no configured inbound transport and copies the request's
 * server port into the servlet listener. It makes each request's MessageContext the thread's
 * current one when it is created and clears it once service returns. At init it builds the
 * configuration context from WSSWarBasedAxisConfigurator and publishes both the configurator and
 * the context. On destroy it unregisters three security providers, but only those loaded by this
 * servlet's class loader.
 */
package com.zallador.wsstack.deployment.server;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.commons.config.DeployerConfigurationContext;

import java.io.IOException;
import java.security.Provider;
import java.security.Security;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.deployment.WarBasedAxisConfigurator;
import org.apache.axis2.description.TransportInDescription;
import org.apache.axis2.transport.http.AxisServlet;
import org.apache.axis2.transport.http.AxisServletListener;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Description:
 * -------------------------------------------------------------------
 *   SAG Implementation of Axis2 Admin Servlet
 * -------------------------------------------------------------------
 */

public class SAGAdminServlet extends AxisServlet {
	/**
	 * Name of one of the providers unregistered in destroy.
	 */
	public static final String JUICE_OPENSSL_PROVIDER_NAME = "JuiCE";
	protected static final Log log = LogFactory.getLog(SAGAdminServlet.class);
	
	protected void doPost(HttpServletRequest req, HttpServletResponse res) 
		throws ServletException, IOException {
		preprocessRequest(req);
		super.doPost(req, res);
	}

	protected void service(HttpServletRequest req, HttpServletResponse res) 
		throws ServletException, IOException {
		try {
			super.service(req, res);
		} finally {
			// Runs even when super.service throws, so a pooled container thread never carries the
			// last request's context into the next request.
			MessageContext.setCurrentMessageContext(null);
		}
	}

	// current from the start: Rampart calls the password callbacks before the message receiver would make it current
	protected MessageContext createMessageContext(HttpServletRequest request, HttpServletResponse response,
			boolean invocationType) throws IOException {
		MessageContext msgContext = super.createMessageContext(request, response, invocationType);
		MessageContext.setCurrentMessageContext(msgContext);
		return msgContext;
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) 
		throws ServletException,IOException {
		preprocessRequest(req);		
		super.doGet(req, resp);
	}

	protected void doPut(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException {
		preprocessRequest(request);
		super.doPut(request, response);
	}
	
	protected void doDelete(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException {
		preprocessRequest(request);
		super.doDelete(request, response);
	}
	
	// Perform axis2 non-specific stuff here
	private void preprocessRequest(HttpServletRequest req) throws ServletException {
		// Check protocol level
		TransportInDescription transportInDescription = req.isSecure() 
			? axisConfiguration.getTransportIn("https")
			: axisConfiguration.getTransportIn("http");
		// isSecure picks the transport name, so an https request fails with "https is forbidden"
		// when the Axis configuration declares only an "http" inbound transport.
		if (transportInDescription == null)
			throw new ServletException(req.getScheme() + " is forbidden");
		
		// A hack. Update port number in Axis Listener
		if (transportInDescription.getReceiver() instanceof AxisServletListener) {
			AxisServletListener listner = (AxisServletListener) transportInDescription.getReceiver();
			// The listener is shared by all requests, so the port it holds is whatever the most
			// recently preprocessed request arrived on.
			listner.setPort(req.getServerPort());
		} 		
	}
	
	@Override
	protected ConfigurationContext initConfigContext(ServletConfig config) 
		throws ServletException    {
		try  {
			WarBasedAxisConfigurator deployer = new WSSWarBasedAxisConfigurator(config);
			ConfigurationContext configContext = ConfigurationContextFactory.createConfigurationContext(deployer);
            // The value is stored as the string "true", not a Boolean.
            configContext.setProperty("ContainerManaged", "true");       
            // Lets other code in the same web application reach the configurator through the
            // servlet context under the key "DEPLOYER".
            config.getServletContext().setAttribute("DEPLOYER", deployer);
            // Static registration that makes the context reachable from code that has no servlet
            // reference.
            DeployerConfigurationContext.setConfigurationContext(configContext);

            return configContext;
		} catch (Exception e){
				// Any failure while building the context is logged under message key WSSDSE0008
				// and rethrown with its cause, so servlet init fails.
				String errMsg = Resources.getMessage("WSSDSE0008");
				if(log.isErrorEnabled())
					LogUtils.logError(log, "WSSDSE0008");
				throw new ServletException(errMsg, e);
            }        
	}
	
    @Override
	public void destroy() {
		removeProvider("BC");
		removeProvider(JUICE_OPENSSL_PROVIDER_NAME);
		removeProvider("ApacheXMLDSig");
		super.destroy();
	}

	private void removeProvider(String name)  {
		try  {
			Provider provider = Security.getProvider(name);
			if (provider != null) {
				// A provider registered by another web application or by the system class loader
				// has a different loader and is left installed.
				ClassLoader providerCL = provider.getClass().getClassLoader();
				// Remove provider load by this classloader
				if (providerCL.equals(getClass().getClassLoader()))
					Security.removeProvider(name);
			}
		} catch (SecurityException e) {
			// Thrown when a security manager denies removal; it is logged and the remaining
			// providers are still processed.
			LogUtils.logError(log, e, "WSSDSE0011", name);
		}
	}

}
