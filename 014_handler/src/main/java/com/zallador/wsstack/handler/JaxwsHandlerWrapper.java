package com.zallador.wsstack.handler;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.Resources;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.LogicalHandler;
import javax.xml.ws.handler.soap.SOAPHandler;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.HandlerDescription;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.handlers.AbstractHandler;
import org.apache.axis2.jaxws.context.factory.MessageContextFactory;
import org.apache.axis2.jaxws.message.util.MessageUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class takes any JaxWS Hanlder and converts into an Axis2
 * Handler.
 *
 * Clients should configure the Axis2 handler on the AxisConfiguration
 * in the normal manner. This requires specifying a handler class, which for
 * these purposes is this class, and parameter 'jaxwshandlerclass' which
 * is the real JaxWS Handler class, specified as a string.
 */

public class JaxwsHandlerWrapper extends AbstractHandler {

    private static final Log log = LogFactory.getLog(JaxwsHandlerWrapper.class);
    private String handlerName = "JaxwsHandlerWrapper";

    /** The actual JaxWS handler class we want to call. */
    protected Handler wrappedHandler;

    /** A counter used for debug messages.*/
    private static int counter = 0;

    /** The parameter name we look for to identify the user Handler class. */
    public static final String PARAM_JAXWSHANDLERCLASS = "jaxwshandlerclass";

    /**
     * Get the name of the handler - to identify it in logs etc
     * @return the handler name
     */
    public String getName() {
        return handlerName;
    }

    /**
     * This method is invoked when the
     * Axis2 handler chain is set up.
     */
    public void init(HandlerDescription handlerdesc) {
        super.init(handlerdesc);

        if (log.isDebugEnabled()) {
            // The counter only advances while debug logging is on, so it numbers the init calls
            // logged at debug, not every instance.
            counter++;
            LogUtils.logDebug(log,"WSSJHI0000", counter);
          // the counter param is an 'instance identifier'
          // so we can tell from the log which object instance corresponded to an invocation
        }
        // The name from the handler description replaces the default; setName can replace it
        // later.
        handlerName = handlerdesc.getName();
    }


    /**
     * Notify handler on completion of request/response.
     * For JaxWS this closes the handler and calls the method annotated @PreDestroy
     * @param msgCtx
     */
    public synchronized void flowComplete(MessageContext msgCtx){

        if (log.isDebugEnabled()) {
            LogUtils.logDebug(log,"WSSJHI0001", handlerName);
        }
        if (wrappedHandler != null){

            Exception thrownException = null;
            // The finally block clears wrappedHandler whatever happens, so the next invoke builds
            // a fresh instance through createHandler, and @PostConstruct runs again for it.
            try {
                closeJaxWsHandler(msgCtx);
                // close() runs before the @PreDestroy methods. Both need wrappedHandler, so they
                // must stay ahead of the finally block that clears it.
                callAnnotatedMethod(PreDestroy.class);

                if (log.isDebugEnabled()) {
                    LogUtils.logDebug(log,"WSSJHI0002");
                }
             } catch (AxisFault e) {
                 // in this case, we can't suppress the exception
                 if (log.isErrorEnabled()) {
                     LogUtils.logError(log, e, "WSSJHE0003");
                 }
                 // An AxisFault from closing the handler is rethrown unchecked because
                 // flowComplete cannot declare it.
                 throw new RuntimeException(e);
             }  catch (IllegalArgumentException e) {
                   thrownException = e;
             } catch (IllegalAccessException e) {
                   thrownException = e;
             } catch (InvocationTargetException e) {
                   thrownException = e;
             } finally {
                 // don't keep a reference to the handler once the flow is complete
                 wrappedHandler = null;
             }

            if (thrownException != null) {
                String msg = Resources.getUnlocalizedMessage("WSSJHE0004");
                if (log.isErrorEnabled()) {
                    LogUtils.logError(log, thrownException, "WSSJHE0004");
                }
                throw new RuntimeException(msg,thrownException);
            }
        }
    }

    /**
     * This method invokes the real JaxWS Handler, creating it first
     * if necessary.
     *
     * Outbound and fault flows are reported to the wrapped handler,
     * and handleFault is called instead of handleMessage on fault flows.
     *
     * @param msgCtx the Axis2 MessageContext wrapper
     * @return CONTINUE if the wrapped handler returned true, otherwise ABORT
     */
    public synchronized InvocationResponse invoke(MessageContext msgCtx) throws AxisFault {

        if (log.isDebugEnabled()) {
           LogUtils.logDebug(log,"WSSJHI0005", handlerName);
        }
        try {

            // The handler is created lazily on the first invoke, and again after flowComplete has
            // dropped it. Both methods are synchronized on this wrapper, so creation, use and
            // release of one instance never overlap.
            if (wrappedHandler == null) {
              createHandler();
            }

            // If this returns false, ABORT is returned and Axis2 stops running the rest of the
            // handler chain.
            boolean success = callJaxWsHandler(msgCtx);
            //   so now we want to tell Axis2's invocation engine whether
            //   to keep on going or not
            if (success) {
              if (log.isDebugEnabled()) {
                 LogUtils.logDebug(log,"WSSJHI0006");
                 log.debug(logMessage(msgCtx.getEnvelope().toString()));
              }
              return InvocationResponse.CONTINUE;
            }
            if (log.isDebugEnabled()) {
               LogUtils.logDebug(log,"WSSJHI0007");
               log.debug(logMessage(msgCtx.getEnvelope().toString()));
            }
            return InvocationResponse.ABORT;

       } catch (Exception e) {

          if (log.isErrorEnabled()) {
             LogUtils.logError(log, e, "WSSJHE0008");
          }

          // rethrow any failure as an AxisFault
          throw AxisFault.makeFault(e);
       }
    }

    /**
     * Set the Handler Name, eg as for use with handler chain
     * @param name
     */
    public void setName(String name) {
        handlerName = name;

    }

    /*** UTILITY METHODS ***/

    /**
     * This method examines the Axis2 'HandlerDescription' for the handler
     * to find out the name of the wrapped JaxWS Handler we need to create an
     * instance of
     */
    private void createHandler() {

      wrappedHandler = null;

      HandlerDescription handlerdesc = super.getHandlerDesc();

      if (handlerdesc.getName() != null){
          handlerName = handlerdesc.getName();
      }
      // The parameter must be configured and hold a String. Surrounding whitespace in the class
      // name is trimmed.
      Parameter param = handlerdesc.getParameter(PARAM_JAXWSHANDLERCLASS);

      String classname = ((String)param.getValue()).trim();
      // The JAX-WS handler class must be visible to the class loader that loaded this wrapper.
      ClassLoader loader = this.getClass().getClassLoader();

      Exception thrownException = null;

      try{
          Class handlerClass = loader.loadClass(classname);

          // newInstance needs an accessible no-argument constructor.
          wrappedHandler = (Handler)handlerClass.newInstance();

          // now we need to call any @PostConstruct method on it
          callAnnotatedMethod(PostConstruct.class);

          if (log.isDebugEnabled()) {
              LogUtils.logDebug(log,"WSSJHI0009", classname);
          }
       } catch (ClassNotFoundException e) {
          thrownException = e;
       } catch (InstantiationException e){
           thrownException = e;
       } catch (IllegalAccessException e){
           thrownException = e;
       } catch (IllegalArgumentException e) {
           thrownException = e;
       } catch (InvocationTargetException e) {
           thrownException = e;
       }

       // Every reflection failure is reported as one RuntimeException that names the configured
       // class.
       if (thrownException != null) {
           String msg = Resources.getUnlocalizedMessage("WSSJHE0010", classname);
           if (log.isErrorEnabled()) {
              LogUtils.logError(log, thrownException, "WSSJHE0010", classname);
           }
           throw new RuntimeException(msg, thrownException);
       }
   }

   /**
    * This method performs reflection on the wrapped Handler
    * looking for all public methods annotated with
    * the passed annotationClass; for each such annotated method
    * invoke it.
    * @param annotationClass
    */
   private void callAnnotatedMethod(Class annotationClass)
   throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {

	  // getMethods returns public methods only, inherited ones included. Annotated methods are
	  // invoked with no arguments, so they must take none. When several carry the annotation, they
	  // run in the order getMethods returns them, which is unspecified.
	  Method[] methods = wrappedHandler.getClass().getMethods();
	  int mcount = methods.length;
	  for (int i = 0; i < mcount; i++) {
	      if(methods[i].getAnnotation(annotationClass) != null){
	         methods[i].invoke(wrappedHandler, (Object[])null);
	      }
	  }
   }

   /**
    * This method converts the Axis2 MessageContext to a JaxWS Handler MessageContext
    * and calls the real wrapped handler to operate on it
    * @param msgCtx
    * @return the result of the wrapped handler's handleMessage or handleFault
    * @throws AxisFault
    */
   private boolean callJaxWsHandler(MessageContext msgCtx) throws AxisFault {

       org.apache.axis2.jaxws.core.MessageContext jaxwsCtx =
               new org.apache.axis2.jaxws.core.MessageContext(msgCtx);

       //  according to the JAXWS spec, the handler context
       //  is either a SoapMessageContext or a LogicalMessageContext,
       //  depending on whether the wrapped handler is a SoapHandler
       //  or a LogicalHandler

       javax.xml.ws.handler.MessageContext handlerCtx;
       // LogicalHandler is tested first, so a class implementing both interfaces gets a logical
       // context. Any other Handler type is rejected with an AxisFault.
       if (wrappedHandler instanceof LogicalHandler) {
           handlerCtx = MessageContextFactory.createLogicalMessageContext(jaxwsCtx);
       } else if (wrappedHandler instanceof SOAPHandler) {
           handlerCtx = MessageContextFactory.createSoapMessageContext(jaxwsCtx);

       } else  {
           throw new AxisFault(Resources.getUnlocalizedMessage("WSSJHE0011",
                             Handler.class.getName(), wrappedHandler.toString()));
       }
       //
       //         property to tell handler whether it is inbound
       //   or a response
       //   in either case it is outbound if the FLOW property is
       //   either out-flow (2) or fault-out (4)
       handlerCtx.put(javax.xml.ws.handler.MessageContext.MESSAGE_OUTBOUND_PROPERTY,
                      (msgCtx.FLOW == 2) || (msgCtx.FLOW == 4));

       boolean result = false;

       // Fault flows call handleFault and all other flows call handleMessage, both on the context
       // built above.
       try {
          // fault-in (3) or fault-out (4)
          if ((msgCtx.FLOW == 3) ||
                      (msgCtx.FLOW == 4)) {
              result = wrappedHandler.handleFault(handlerCtx);
           } else {
              result = wrappedHandler.handleMessage(handlerCtx);
           }

        } finally {
           // This copies the message held by the JAX-WS context back onto the Axis2 context, so
           // edits made by the wrapped handler reach the rest of the chain. It sits in finally so
           // it also runs when the handler throws.
           MessageUtils.putMessageOnMessageContext(jaxwsCtx.getMessage(), msgCtx);
        }

        return result;

   }

    /**
    * This method calls the wrapped JaxWS handler's 'close' method,
    * first creating the appropriate type of MessageContext.
    */
    private void closeJaxWsHandler(MessageContext msgCtx)
                    throws AxisFault {

        org.apache.axis2.jaxws.core.MessageContext jaxwsCtx =
                 new org.apache.axis2.jaxws.core.MessageContext(msgCtx);

        javax.xml.ws.handler.MessageContext handlerCtx;
        // A handler of neither type gets no close() call, but flowComplete still runs its
        // @PreDestroy methods.
        if (wrappedHandler instanceof LogicalHandler) {
           handlerCtx = MessageContextFactory.createLogicalMessageContext(jaxwsCtx);
        } else if (wrappedHandler instanceof SOAPHandler) {
           handlerCtx = MessageContextFactory.createSoapMessageContext(jaxwsCtx);

        } else {
           // neither handler type: nothing to close, stay quiet
           return;
        }
        //         property to tell handler whether it is inbound
        //   or a response
        //   in either case it is outbound if the FLOW property is
        //   either out-flow (2) or fault-out (4)
        handlerCtx.put(javax.xml.ws.handler.MessageContext.MESSAGE_OUTBOUND_PROPERTY,
                       (msgCtx.FLOW == 2) || (msgCtx.FLOW == 4));
 

        try {
           wrappedHandler.close(handlerCtx);

           if (log.isDebugEnabled()) {
              LogUtils.logDebug(log,"WSSJHI0012", handlerName);
           }
        } finally {
           // The message is written back for the same reason as after handleMessage, even if
           // close() throws.
           MessageUtils.putMessageOnMessageContext(jaxwsCtx.getMessage(), msgCtx);
        }
    }

	/**
	 * This re-serializes the envelope with indentation and no XML declaration, for debug output
	 * only. It parses the text, so malformed XML throws. The bytes are turned back into a String
	 * with the platform default charset.
	 */
	private String logMessage(String message) throws Exception {
		javax.xml.transform.Source source = new javax.xml.transform.stream.StreamSource(
				new StringReader(message));
		javax.xml.transform.Transformer trans = javax.xml.transform.TransformerFactory
				.newInstance().newTransformer();
		trans.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
		trans.setOutputProperty(javax.xml.transform.OutputKeys.METHOD, "xml");
		trans.setOutputProperty(javax.xml.transform.OutputKeys.INDENT,"yes");
		OutputStream out = new ByteArrayOutputStream();
		javax.xml.transform.stream.StreamResult streamResult = new javax.xml.transform.stream.StreamResult();
		streamResult.setOutputStream(out);
		javax.xml.transform.Result result = streamResult;
		trans.transform(source, result);
		return streamResult.getOutputStream().toString();
	}

}
