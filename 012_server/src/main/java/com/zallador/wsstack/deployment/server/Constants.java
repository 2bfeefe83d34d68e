package com.zallador.wsstack.deployment.server;

/**
 * Constant defined across the WSStack Deployment components.
 * 
 */
public class Constants {

	/**
	 * The servlet context parameter to be used for storing and accessing
	 * the deployment engine.
	 */
	public static final String DEPLOYMENT_ENGINE_SERVLET_CONTEXT_PARAM = "DEPLOYER";
	
}
