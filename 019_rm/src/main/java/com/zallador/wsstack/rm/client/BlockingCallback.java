package com.zallador.wsstack.rm.client;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.client.async.AxisCallback;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.util.Utils;
import org.apache.sandesha2.SandeshaException;

/**
 * Makes an Axis callback blocking by waiting until the {@link #onComplete()}
 * method has been called to return.
 */
public class BlockingCallback implements AxisCallback {

    boolean complete;
    boolean fault;
    private SOAPEnvelope envelope;
    private Exception error;


    /*
     * (non-Javadoc)
     * 
     * @see org.apache.axis2.client.async.AxisCallback#onMessage(org.apache.axis2.context.MessageContext)
     */
    public void onMessage(MessageContext msgContext) {

        envelope = msgContext.getEnvelope();
        envelope.buildWithAttachments();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.axis2.client.async.AxisCallback#onFault(org.apache.axis2.context.MessageContext)
     */
    public void onFault(MessageContext msgContext) {

        error = Utils.getInboundFaultFromMessageContext(msgContext);
        fault = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.axis2.client.async.AxisCallback#onError(java.lang.Exception)
     */
    public void onError(Exception e) {

        error = e;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.axis2.client.async.AxisCallback#onComplete()
     */
    public void onComplete() {

        synchronized (this) {
            complete = true;
            notify();
        }
    }

    public boolean isComplete() {

        return complete;
    }

    public boolean isFault() {

        return fault;
    }

    public Exception getError() {

        return error;
    }

    /**
     * Get the SOAP envelope
     */
    public SOAPEnvelope getEnvelope() {

        return envelope;
    }


    /**
     * Wait for the response to come back. The caller should have established a
     * synchronized block on this instance before calling the service.
     */
    public OMElement waitForCallbackComplete(long timeout) throws SandeshaException {

        try {
            if (!isComplete())
                wait(timeout);
            if (!isComplete())
                throw new SandeshaException(
                        "Terminate sequence response was not received within the specified timeout.");

            Exception e = getError();
            if (e != null) {
                if (isFault())
                    throw new SandeshaException("Terminate sequence completed with a fault.", e);
                else
                    throw new SandeshaException("Terminate sequence completed with an error.", e);
            }

            SOAPEnvelope responseEnvelope = getEnvelope();
            if (responseEnvelope == null)
                return null; // RM 1.0: the last message has no answer

            return responseEnvelope.getBody().getFirstElement();
        } catch (InterruptedException e) {
            throw new SandeshaException("Interrupted while waiting for the terminate sequence response.",
                    e);
        }
    }
}
