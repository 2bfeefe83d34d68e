package com.zallador.wsstack.deployer.api.policy;

/**
 * Used as callback interface when handling policy events.
 */
public interface IPolicyEventListener {
	
	/**
	 * Will be invoked when a policy event occurs.
	 * 
	 * @param event
	 */
	public void handlePolicyEvent(PolicyManagerEvent event);
}
