package com.zallador.wsstack.client.api.async;

import com.zallador.wsstack.adapter.api.AdapterContext;

public interface IWSClientCallback {

	/**
	 * the response is acknowledged and it's completed successfully
	 * 
	 * @param adapterContext
	 *            object that contain the new response {@link SOAPEnvelope}
	 */
	void onMessage(AdapterContext adapterContext);

	/**
	 * A response is acknowledged with a {@link SOAPFault} but the entire
	 * asynchronous invocation is completed successfully.
	 * 
	 * @param adapterContext
	 *            object that contain the new response {@link SOAPEnvelope}
	 */
	void onFault(AdapterContext adapterContext);

	/**
	 * The asynchronous invocation failed.
	 * 
	 * @param exception
	 *            occured
	 */
	void onError(Exception exception);

	/**
	 * The asynchronous invocation is completed.
	 */
	void onComplete();

}
