/*
 * Sample adapter whose execute() first calls the two-argument execute, which writes the incoming
 * envelope into a byte buffer and logs it at debug level. It then installs a fixed SOAP 1.1
 * echoResponse envelope returning "Hi" as the outgoing message. Exceptions in either step are only
 * logged at debug, so execute() returns normally even when no response was set.
 */
package com.zallador.wsstack.samples;

import com.zallador.wsstack.adapter.api.AbstractAdapter;
import com.zallador.wsstack.adapter.api.Adapter;
import com.zallador.wsstack.adapter.api.AdapterContext;
import com.zallador.wsstack.adapter.api.AdapterNotPreparedException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sample adapter that logs incoming messages with Log4j and answers
 * with a fixed echo response.
 */
public class SampleAdapter extends AbstractAdapter implements Adapter {

	// -- Constants -------------------------------------------------------

	public static final Logger logger = LogManager.getLogger(SampleAdapter.class);
	

	// -- Public methods --------------------------------------------------
	public void execute(AdapterContext inContext, AdapterContext outContext){
		try{
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			inContext.serializeAndConsumeSOAPEnvelope(bOut);
			// ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
			logger.debug(bOut.toString());
		}catch(Exception e){
			logger.debug(e);
		}
		
	}

	@Override
	public void execute() throws AdapterNotPreparedException{
		execute(getInContext(), getOutContext());
		try{
			StringBuffer response = new StringBuffer();
			response.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">")
			.append("<soapenv:Body>")
			.append("<ns:echoResponse xmlns:ns=\"http://sample03.policy.samples.rampart.apache.org\">")
			.append("<ns:return>Hi</ns:return>")
			.append("</ns:echoResponse>")
			.append("</soapenv:Body></soapenv:Envelope>");
			// getBytes also uses the platform default charset; the literal envelope is plain
			// ASCII.
			byte[] byteResponse = response.toString().getBytes();
			ByteArrayInputStream inStream = new ByteArrayInputStream(byteResponse);
			this.getOutContext().setSOAPEnvelope(inStream, true);
		}catch(Exception e){
			logger.debug(e);
		}		
	}	

}
