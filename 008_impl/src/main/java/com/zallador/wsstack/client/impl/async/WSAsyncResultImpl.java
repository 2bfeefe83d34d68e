/*
 * Holds the outcome of an asynchronous call, as filled in by WSCallbackImpl. On success it wraps
 * the Axis2 AsyncResult and exposes the response as a SOAP envelope, as a stream reader, or as an
 * adapter context. On error it is made empty and records the exception. The failure flag changes
 * only through setFailed.
 */
package com.zallador.wsstack.client.impl.async;

import com.zallador.wsstack.adapter.AdapterContextFactory;
import com.zallador.wsstack.adapter.api.AdapterContext;
import com.zallador.wsstack.client.api.async.IWSAsyncResult;

import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.client.async.AsyncResult;
import org.apache.axis2.context.MessageContext;

public class WSAsyncResultImpl implements IWSAsyncResult {

    /**
     * Set only by the one-argument constructor, and null after the no-argument one. The response
     * getters read through it and need it to be non-null.
     */
    private AsyncResult axisAsyncResult;

    private boolean hasFailed;

    private Exception exception;

    /**
     * Used on the completion path. The failure flag keeps its default of false.
     */
    public WSAsyncResultImpl(AsyncResult result) {
        this.axisAsyncResult = result;
    }

    public WSAsyncResultImpl() {
        this.hasFailed = false;
    }

    public AsyncResult getAxisAsyncResult() {
        return axisAsyncResult;
    }

    /**
     * Gives a StAX reader over the response envelope rather than the envelope object itself.
     */
    public XMLStreamReader getResponseEnvelope() {
        return axisAsyncResult.getResponseEnvelope().getXMLStreamReader();
    }

    public SOAPEnvelope getSOAPResponseEnvelope() {
        return axisAsyncResult.getResponseEnvelope();
    }

    /**
     * Wraps the response message context through AdapterContextFactory, so callers see the adapter
     * context type.
     */
    public AdapterContext getResponseAdapterContext() {
        MessageContext ctx = axisAsyncResult.getResponseMessageContext();
        return AdapterContextFactory.newContext(ctx);
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception e) {
        this.exception = e;
    }

    public boolean hasFailed() {
        return hasFailed;
    }

    public void setFailed(boolean failed) {
        hasFailed = failed;
    }

}
