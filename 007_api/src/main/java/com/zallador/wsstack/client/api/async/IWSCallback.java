package com.zallador.wsstack.client.api.async;

public interface IWSCallback {
	/**
	 * Get <code>true</code> if the request is completed.
	 * 
	 * @return {@link Boolean}
	 */
	boolean isComplete();

	/**
	 * Get the asynchronous result.
	 * 
	 * @return {@link IWSAsyncResult}
	 */
	IWSAsyncResult getResult();
}
