/*
 * Serves Axis2 request-response calls by handing each message pair to a pluggable adapter. The
 * adapter class is named by the service's "adapter" parameter and loaded through the service's
 * class loader. It must implement Adapter. The adapter is then created and run in this order:
 * prepare, set the in and out contexts, execute. During that run the thread's context class loader
 * is set to the adapter's loader. An AxisFault goes to the caller unchanged, and any other failure
 * is wrapped in a RuntimeException.
 */
package com.zallador.wsstack.messagereceivers;

import com.zallador.wsstack.adapter.AdapterContextFactory;
import com.zallador.wsstack.adapter.api.Adapter;
import com.zallador.wsstack.adapter.api.AdapterContext;
import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.Resources;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.receivers.AbstractInOutMessageReceiver;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdapterMessageReceiver extends AbstractInOutMessageReceiver {

	private static final Log LOG = LogFactory.getLog(AdapterMessageReceiver.class);

	/**
     * The name of the service parameter for the adapter class
     */
    public static final String ADAPTER_CLASS_PARAM = "adapter";

	public void invokeBusinessLogic(MessageContext in, MessageContext out)
            throws AxisFault {
		 try {
	            // -- create adapter contexts
	            AdapterContext ctxIn =
	                AdapterContextFactory.newContext(in);
	            AdapterContext ctxOut =
	                AdapterContextFactory.newContext(out);
	            // The reply follows the request's SOAP version: a SOAP 1.1 request gets an
	            // explicit 1.1 reply, and any other request has that flag cleared.
	            if (in.isSOAP11()) {
	            	out.setIsSOAP11Explicit(true);
	            } else {
	            	out.setIsSOAP11Explicit(false);	            	
	            }
	            // -- find adapter class
	            Parameter adapterClassParam =
	                in.getParameter(ADAPTER_CLASS_PARAM);
	            // A missing parameter is logged and raised as an AxisFault, which the AxisFault
	            // catch below passes on unchanged.
	            if (adapterClassParam == null) {
	            	LogUtils.logError(LOG, "WSSMRE0003", new Object[]{ ADAPTER_CLASS_PARAM });
	                throw new AxisFault(Resources.getUnlocalizedMessage("WSSMRE0003", new Object[]{ ADAPTER_CLASS_PARAM }));
	            }
	            String adapterClassName =
	                (String)adapterClassParam.getValue();
	            ClassLoader serviceClassLoader =
	                in.getAxisService().getClassLoader();
	            // Passing true initializes the class on load, and the service loader lets classes
	            // packaged with the service be found. An unknown name throws
	            // ClassNotFoundException, which ends up in the Throwable catch.
	            Class<?> adapterClass = Class.forName(adapterClassName, true, serviceClassLoader);
	            if (adapterClass == null || !Adapter.class.isAssignableFrom(adapterClass)) {
	            	LogUtils.logError(LOG, "WSSMRE0004", new Object[]{ adapterClassName });
	                throw new AxisFault(Resources.getUnlocalizedMessage("WSSMRE0004", new Object[]{ adapterClassName }));
	            }
	            
	            // This needs an accessible no-argument constructor; otherwise the exception
	            // reaches the Throwable catch.
	            Adapter adapter = (Adapter)adapterClass.newInstance();
	            
	            // -- start adapter:
	            //    prepare, set up adapter contexts, and run
	            ClassLoader callingThreadLoader = 
	            	Thread.currentThread().getContextClassLoader();
	            // Code inside the adapter that looks things up through the thread context loader
	            // sees the adapter's classes. The finally block restores the caller's loader even
	            // when the adapter throws.
	            Thread.currentThread().setContextClassLoader(adapter.getClass().getClassLoader());
	            try {
	            if (LOG.isDebugEnabled()) LogUtils.logDebug(LOG, "WSSMRI0001"
	            	, new Object[]{ adapterClassName }
	            );
	            // The adapter is prepared before its contexts are set, and execute comes last.
	            adapter.prepare();
	            adapter.setInContext(ctxIn);
	            adapter.setOutContext(ctxOut);
	            adapter.execute();           
	            if (LOG.isDebugEnabled()) LogUtils.logDebug(LOG, "WSSMRI0002"
	            	, new Object[]{ adapterClassName }
	            );	
	            } finally {
	            Thread.currentThread().setContextClassLoader(callingThreadLoader);
	            }
	        } catch (AxisFault e) {
	            throw e;
	        } catch (Throwable e) {
	        	LogUtils.logDebug(LOG, e);
	            // Non-fault failures are logged only at debug level and then surface as an
	            // unchecked exception.
	            throw new RuntimeException(e);
	        }

	}

}
