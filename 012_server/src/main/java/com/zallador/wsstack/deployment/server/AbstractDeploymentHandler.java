package com.zallador.wsstack.deployment.server;

import org.apache.axis2.deployment.DeploymentException;
import org.apache.axis2.engine.AxisConfiguration;

public abstract class AbstractDeploymentHandler {
	
	/**
	 * Called before files are added to axis2 repository.
	 * @param deploymentData Container for data in the uploaded deployment archive
	 * @param axisCfg Reference to Axis configuration
	 * @throws DeploymentHandlerException 
	 */
	public abstract void doBeforeDeploy(DeploymentData deploymentData, AxisConfiguration axisCfg) throws DeploymentHandlerException;
	
	/**
	 * Called after files have been extracted to the axis2 repository and DeploymentEngine has deployed the services/modules.
	 * @param deploymentData Container for data in the uploaded deployment archive
	 * @param axisCfg Reference to Axis configuration
	 * @throws DeploymentHandlerException 
	 */
	public abstract void doAfterDeploy(DeploymentData deploymentData, AxisConfiguration axisCfg) throws DeploymentHandlerException;
	
	/**
	 * Call after deployment fails
	 * @param deploymentData Container for data in the uploaded deployment archive
	 * @param deploymentError the <code>org.apache.axis2.deployment.DeploymentException</code> that contains the error that occurred.
	 * @param axisCfg Reference to Axis configuration
	 * @throws DeploymentHandlerException 
	 */
	public abstract void doAfterDeployError(DeploymentData deploymentData, DeploymentException deploymentError, AxisConfiguration axisCfg) throws DeploymentHandlerException;
	
}
