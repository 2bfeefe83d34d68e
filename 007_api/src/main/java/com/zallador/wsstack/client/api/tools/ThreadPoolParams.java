package com.zallador.wsstack.client.api.tools;

/**
 * The sizes of the thread pool of a client configuration context, given to the
 * client factory as property <code>thread.pool.params</code>.
 */
public class ThreadPoolParams {

	private int corePoolSize;
	private int maxPoolSize;

	public ThreadPoolParams(int corePoolSize, int maxPoolSize) {
		this.corePoolSize = corePoolSize;
		this.maxPoolSize = maxPoolSize;
	}

	public int getCorePoolSize() {
		return corePoolSize;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}
}
