/*
 * Adapts an Axis2 asynchronous callback to IWSCallback, keeping one call's outcome for later
 * polling through getResult. onComplete wraps Axis2's result; onError marks the stored result
 * failed.
 */
package com.zallador.wsstack.client.impl.async;

import com.zallador.wsstack.client.api.async.IWSAsyncResult;
import com.zallador.wsstack.client.api.async.IWSCallback;

import org.apache.axis2.client.async.AsyncResult;
import org.apache.axis2.client.async.Callback;

public class WSCallbackImpl extends Callback implements IWSCallback {

    /**
     * Stays null until onComplete or onError runs, so getResult returns null before then.
     */
    private WSAsyncResultImpl result = null;

    public IWSAsyncResult getResult() {
        return result;
    }

    /* (non-Javadoc)
     * @see org.apache.axis2.client.async.Callback#onComplete(org.apache.axis2.client.async.AsyncResult)
     */
    @Override
    public void onComplete(AsyncResult result) {
        this.result = new WSAsyncResultImpl(result);
    }

    /* (non-Javadoc)
     * @see org.apache.axis2.client.async.Callback#onError(java.lang.Exception)
     */
    @Override
    public void onError(Exception e) {
        // Reuses a result from an earlier onComplete, so the exception is added to it instead of
        // replacing it.
        if (this.result == null) {
            this.result = new WSAsyncResultImpl();
        }
        this.result.setException(e);
        this.result.setFailed(true);
    }
}
