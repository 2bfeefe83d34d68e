package com.zallador.wsstack.deployer.api;

import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;

/**
 * Interface for service or service group deployment events. Implementations of this interface
 * registered at an IDynamicDeployer will be notified when a new DynamicService or
 * DynamicServiceGroup has been deployed successfully.
 */
public interface IDeploymentEventListener {

	/**
	 * Invoked when a DynamicServiceGroup was deployed.
	 * 
	 */
	public void onDeploy(IDynamicServiceGroup serviceGroup) 
            throws DynamicDeployerException;

	/**
	 * Invoked when a DynamicServiceGroup was undeployed.
	 * 
	 */
	public void onUndeploy(IDynamicServiceGroup serviceGroup)
            throws DynamicDeployerException;

	/**
	 * Invoked when a DynamicService was deployed.
	 * 
	 */
	public void onDeploy(IDynamicService service)
            throws DynamicDeployerException;

	/**
	 * Invoked when a DynamicService was undeployed.
	 * 
	 */
	public void onUndeploy(IDynamicService service)
            throws DynamicDeployerException;

}
