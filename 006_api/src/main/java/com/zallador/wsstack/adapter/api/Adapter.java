package com.zallador.wsstack.adapter.api;

/**
 * This interface shall be implemented by each adapter. 
 * The initializing part of an adapter, e.g., reading the
 * WSDL descriptions can be done at prepare stage of the
 * adapter. A prepared adapter is able to perform its
 * attached call-backs.
 *     
 */

public interface Adapter
{

   /**
    * Set the (input) adapter context object.
    * The in- and outContext enable the framework to retrieve 
    * contextual important information. This method 
    * is called by the framework.
    * @param context object of type AdapterContext.
    */
   public void setInContext(AdapterContext context);
      
   /**
    * Set the (output) adapter context object.
    * @param context object of type AdapterContext.
    */
   public void setOutContext(AdapterContext context);
   
   
   /**
    * @return Returns the input adapter context.
    */
   public AdapterContext getInContext();
   
   /**
    * @return Returns the output adapter context.
    */
   public AdapterContext getOutContext();
   
   
   /**
    * This method is called at most once 
    * to initialize an adapter.
    */
   public void prepare();
   
   
   /**
    * A prepared adapter is able to do his job. Otherwise,
    * a NotPreparedException shall be thrown. The execute
    * is performed in the context objects attached to an adapter.
    * Means, if an execute is executed on a call-back, this
    * call back used the context objects attached to it.   
    */
   public void execute()
      throws AdapterNotPreparedException;
   
   
   /**
    * Executes the adapter on the given in- and outContext
    * instead of the attached context objects.
    * @param inContext
    * @param outContext
    */
   public void execute(AdapterContext inContext, AdapterContext outContext);
   

	
}
