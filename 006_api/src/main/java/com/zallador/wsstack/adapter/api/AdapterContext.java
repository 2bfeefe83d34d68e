package com.zallador.wsstack.adapter.api;

import java.io.Externalizable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.OperationContext;

/**
 * The adapter context is used to enable calls back objects 
 * as well as adapters to get informations on 
 * the current state of the Axis2 message exchange as well as
 * the Axis2 message context. 
 * The interface allows to access the information of the
 * Axis2 message exchange. 
 * 
 * For developers of call-backs and adapters it 
 * is the black box interface to the message exchange,
 * hiding important context objects such as the
 * configuration context.
 */
public interface AdapterContext 
extends Externalizable {
	
  /**
   * Fetches the input footprint of the SOAP message and 
   * returns an XMLStreamReader reading the envelope.
   * @throws AdapterContextException
   */
  public XMLStreamReader getEnvelopeReader()
  throws AdapterContextException;

	
  /**
   * @see getEnvelopeReader().
   * This method does not do the caching.     
   */
  public XMLStreamReader getEnvelopeReaderWithoutCaching()
  throws AdapterContextException;
  

  public String getContentType()
  throws AdapterContextException;
  
  
	
	/**
	 * Fetches the current message body as an XMLStreamReader.
	 * @return XMLStreamReader reading the body
	 * @throws AdapterContextException 
	 */
	public XMLStreamReader getBodyReader() throws AdapterContextException;
	
    public QName getBaseElementQName();
    
    public QName getInMessageQName();
    
    public QName getOutMessageQName();
    
    public QName getFaultMessageQName();
    
    
    
    public void setFailureReason(Exception exception);
    
	
	/**
	 * fetches the current message body as an XMLStreamReader.
	 * Does NOT use caching, the object is therefore probably
	 * only be consumable once.  
	 * @return XMLStreamReader reading the body
	 * @throws AdapterContextException
	 */
	public XMLStreamReader getBodyReaderWithoutCaching()
	throws AdapterContextException;	
	
	

    /** get an stax stream writer for the current context
     * 
     * @param os
     */
    public XMLStreamWriter getWriter(OutputStream os) 
    throws AdapterContextException;

	/**
	 * This method adds an attachment to the message, given by URL.
	 * @param url
	 * @return the id of the attachment
	 */
	public String addAttachment(URL url)
	throws AdapterContextException;
	
	/**
	 * Adds the attachment to a MIME envelope under the given id.
	 * @param id
	 * @param url
	 */
	public void addAttachment(String id,URL url)
	throws AdapterContextException;
	
	
    /** get an attachment as an InputStream
     * 
     * @param id
     */
    public InputStream getAttachment(String id) 
    throws AdapterContextException;
	
	/**
	 * Returns the SOAP action
	 * @return String with the soap action.
	 */
	public String getSOAPAction()
	throws AdapterContextException;
	
	/**
	 * Returns the WS-Addressing action
	 * @return String with the WS-Addressing action.
	 */
	public String getWSAAction()
	throws AdapterContextException;
	
	
	/**
	 * This method serializes the Body of the SOAPEnvelope associated with
	 * this adapter context. In that process the current Body is destroyed
	 * by a non-revreting <code>detach()</code> operation.
	 * @param outStream the OutputStream made available by the SOAP engine.
	 */
	public void serializeAndConsumeSOAPBody(OutputStream outStream) 
	throws AdapterContextException;
	
	
    /**
     * This method serializes the Body of the SOAPEnvelope associated with
     * this adapter context. No modification is done.
     * @param outStream the OutputStream made available by the Axis2 SOAP engine.
     */
    public void serializeSOAPBody(OutputStream outStream) 
    throws AdapterContextException;
	

	/**
	 * This method serializes the Header of the SOAPEnvelope associated with
	 * this adapter context. In that process the current Header is destroyed
	 * by a non-revreting <code>detach()</code> operation.
	 * @param outStream the OutputStream made available by the Axis2 SOAP engine.
	 */
	public void serializeAndConsumeSOAPHeader(OutputStream outStream)
	throws AdapterContextException; 
	
	
    /**
     * This method serializes the Header of the SOAPEnvelope associated with
     * this adapter context. The Header is not changed in that process.
     * @param outStream the OutputStream made available by the Axis2 SOAP engine.
     */
    public void serializeSOAPHeader(OutputStream outStream)
    throws AdapterContextException; 
	
	
	/**
	 * This method serializes the entire SOAPEnvelope, consuming it.
	 * @param outStream
	 */
	public void serializeAndConsumeSOAPEnvelope(OutputStream outStream)
	throws AdapterContextException; 

	/**
     * This method serializes the entire SOAPEnvelope.
     * @param outStream
     */
    public void serializeSOAPEnvelope(OutputStream outStream)
    throws AdapterContextException; 
	
	/**
	 * Sets the SOAPEnvelope read from the given stream.
	 * @param is
	 * @param mtomEnabledCheck
	 */
	public void setSOAPEnvelope(InputStream is, boolean mtomEnabledCheck)
	throws AdapterContextException; 	
	
	
	/**
	 * Flag that indicates whether a fault occured during a previous invocation 
	 * of this messgage.
	 * @throws AdapterContextException
	 */
	public boolean hasFault() 
	throws AdapterContextException; 	
	
	
	/**
	 * Register an exception that occured during processing of this context
	 * @param e
	 */
	public void addFault(Exception e)
	throws AdapterContextException; 
	

	/**
	 * Writes the fault information to the given stream.
	 * @param out
	 * @throws AdapterContextException
	 */
	public void getFault(OutputStream out)
	throws AdapterContextException; 
	

	/**
	 * Add a fault
	 * @throws AdapterContextException
	 */
	public void addFault(QName faultcode, 
  		                 String faultstring, 
						 QName detailelementname, 
						 QName detailnamespace, 
						 String detailvalue)
	throws AdapterContextException; 
	

    /**
     * Add a fault to the context. This type of fault is thrown back into the
     * addressing path in order to trigger the errorTo epr.
     * @param faultCode
     * @param faultReason
     * @param errorDetail
     * @throws AxisFault
     */
    public void addFault(QName faultCode, String faultReason,
                         QName errorDetail)
    throws AxisFault;
	
	
    /**
     * Add a fault to the context. This type of fault is thrown back into the
     * addressing path in order to trigger the errorTo epr.
     * @param faultCode
     * @param faultReason
     * @param faultDetail
     * @throws AdapterContextException
     */
    public void addFault(QName faultCode, String faultReason,
                         String faultDetail)
    throws AdapterContextException;
	
	
    /**
     * Returns the value of the named property.
     * @throws AdapterContextException
     */
    public Object getProperty(String propertyName)
    throws AdapterContextException; 
	

    /**
     * Returns all properties.
     */
    public Map getProperties(); 



    /**
     * Whether MTOM is used.
     * @throws AdapterContextException
     */
    public boolean isDoingMTOM()
    throws AdapterContextException;  


    /**
     * Whether REST is used.
     * @throws AdapterContextException
     */
    public boolean isDoingREST()
    throws AdapterContextException;  


    /**
     * Whether SwA is used.
     * @throws AdapterContextException
     */
    public boolean isDoingSwA()
    throws AdapterContextException;  



	public boolean isModuleEngaged(QName name)
	throws AdapterContextException; 

	
	/**
	 * Sets the value of the named property.
	 * @param key
	 * @param value
	 */
	public void setProperty(String key, Object value)
	throws AdapterContextException; 
	
	
    /**
     * Returns the value of the named parameter.
     * @throws AdapterContextException
     */
    public Object getParamter(String parameterName)
    throws AdapterContextException; 
	
	/**
	 * Returns all parameters.
	 */
	public Map getParameters(); 

		
	
	public boolean isSOAP11(); 

	
	/**
	 * Returns the Target EPR to which the service was sent.
	 */
	public String getTargetEPR();

	
	/**
	 * Returns the QName in the body.
	 * @return QName of the first qualified element at body level.
	 * @throws AdapterContextException, if the body is not qualified.
	 */
	public QName getOperationName()
	throws AdapterContextException; 

	
	
	/**
	 * Returns the name of the webservice
	 */
	public String getServiceName();
		
	

    /**
     * Returns the name of the targetnamespace.
     */
    public String getTargetNamespace();

		
	/**
	 * WS-Addressing To
	 */
	public String getTo();

	
	/**
	 *WS-Addressing From
	 */
	public String getFrom();
	
	
	/**
	 *WS-Addressing ReplyTo
	 */
	public String getReplyTo();
	
	

	/**
	 *WS-Addressing FaultTo
	 */
	public String getFaultTo();

	
	/**
	 *WS-Addressing MessageId
	 */
	public String getMessageId();


    /**
     *WS-Addressing To
     */
    public void setTo(String s);

    
    /**
     *WS-Addressing From
     */
    public void setFrom(String s);
    
    
    /**
     *WS-Addressing ReplyTo
     */
    public void setReplyTo(String s);
    
    

    /**
     *WS-Addressing FaultTo
     */
    public void setFaultTo(String s);

    
    /**
     *WS-Addressing MessageId
     */
    public void setMessageId(String s);


    /**
     *WS-Addressing Action 
     */
    public void setWSAAction(String s);


    // Axis2 specific methods ------------------------------------------------------------------------
    
    
    public void activate(ConfigurationContext cc);
    
    
    
    public void activateWithOperationContext(OperationContext oc);
    
    
    
    public ISecurityCredentials getSecurityCredentials();
    
    /**
     * @return the current SOAPEnvelope.
     */
    public SOAPEnvelope getSOAPEnvelope();
    
   
    /**
     * Set the SOAPEnvelope. The current message is replaced by it.
     * @param env the new SOAPEnvelope.
     * @throws AdapterContextException 
     */
    public void setSOAPEnvelope(SOAPEnvelope env)
    throws AdapterContextException;


}
