package com.zallador.wsstack.deployer.api;

import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;
import com.zallador.wsstack.deployer.api.utils.IDeployerResult;

import java.util.Collection;
import java.util.Map;

/**
 * Interface to be implemented for a Deployer implementation. Each implementation of the
 * IDynamicDeployer is bound to a specific web service implementation engine.
 */
public interface IDynamicDeployer {

	/**
	 * Deploys a given DynamicServiceGroup. If the deployment fails a
	 * DynamicDeployerException is thrown.
	 * 
	 * @param serviceGroup  a DynamicServiceGroup
	 * @return the result of the deployment
	 * @throws com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException
	 * 		if deployment of the DynamicServiceGroup failed for some reason
	 */
	public IDeployerResult deployServiceGroup(IDynamicServiceGroup serviceGroup)
            throws DynamicDeployerException;

	/**
	 * Deploys a given DynamicServiceGroup with the possibility to override existing services and
	 * service groups. If the deployment fails a
	 * DynamicDeployerException is thrown.
	 * 
	 * @param serviceGroup the DynamicServiceGroup instance to deploy
	 * @param override
	 *            indicates whether it is allowed to override existing DynamicServices.
	 * @return the result of the deployment
	 * @throws com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException
	 * 		if deployment of the DynamicServiceGroup failed for some reason
	 */
	public IDeployerResult deployServiceGroup(IDynamicServiceGroup serviceGroup, boolean override)
            throws DynamicDeployerException;

	/**
	 * Deploys a given DynamicServiceGroup with the possibility to override existing services and
	 * service groups and with the possibility to persist the changes created by the
	 * deployment. If the deployment fails a
	 * DynamicDeployerException is thrown.
     *
	 * @param serviceGroup the DynamicServiceGroup instance to deploy
	 * @param override
	 *            indicates whether it is allowed to override existing DynamicServices.
	 * @param persist
	 *            Indicates whether the specs and services should be persisted when restarting.
	 * @return the result of the deployment
	 * @throws com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException
	 * 		if deployment of the DynamicServiceGroup failed for some reason
	 */
	public IDeployerResult deployServiceGroup(IDynamicServiceGroup serviceGroup, boolean override,
			boolean persist) throws DynamicDeployerException;

	/**
	 * Undeploys a DynamicServiceGroup by its name.
	 * 
	 * @param name
	 *            name of the DynamicServiceGroup
	 * @throws DynamicDeployerException
	 *             if undeployment of the DynamicServiceGroup failed
	 */
	public void undeployServiceGroup(String name) throws DynamicDeployerException;

	/**
	 * Deploys a DynamicService.
	 * 
	 * @param serviceName
	 *            The service name
	 * @param dynamicService
	 *            an IDynamicService instance
	 * @return the result of the deployment
	 * @throws DynamicDeployerException
	 *             if deployment of the DynamicService failed
	 */
	public IDeployerResult deployService(String serviceName, IDynamicService dynamicService)
			throws DynamicDeployerException;

	/**
	 * Deploys a DynamicService with the possibility to override an existing service.
	 * 
	 * @param name
	 *            the service name
	 * @param dynamicService
	 *            an IDynamicService instance
	 * @param override
	 *            indicates whether it is allowed to override an existing Service
	 * @return the result of the deployment
	 * @throws DynamicDeployerException
	 *             if deployment of the DynamicService failed
	 */
	public IDeployerResult deployService(String name, IDynamicService dynamicService,
			boolean override) throws DynamicDeployerException;

	/**
	 * Deploys a DynamicService.
	 * 
	 * @param name
	 *            the service name
	 * @param dynamicService
	 *            an IDynamicService instance
	 * @param override
	 *            indicates whether it is allowed to override an existing Service
	 * @param overridePersisted
	 *            indicates whether persisted sources of the service may be overridden
	 * @return the result of the deployment
	 * @throws DynamicDeployerException
	 *             if deployment of the DynamicService failed
	 */
	public IDeployerResult deployService(String name, IDynamicService dynamicService,
			boolean override, boolean overridePersisted) throws DynamicDeployerException;

	/**
	 * Undeploys a DynamicService by its name.
	 * 
	 * @param name
	 *            name of the DynamicService
	 * @throws DynamicDeployerException
	 *             if undeployment of the DynamicService failed
	 */
	public void undeployService(String name) throws DynamicDeployerException;

	/**
	 * Adds the given listener to the list of registered listeners.
	 * 
	 * @param listener
	 *            DeploymentEventListener
	 */
	public void addListener(IDeploymentEventListener listener);

	/**
	 * Removes the listener from the list of registered listeners.
	 * 
	 * @param listener
	 *            IDeploymentEventListener
	 * @return <code>true</code> if the removed instance was actually registered
	 */
	public boolean removeListener(IDeploymentEventListener listener);

	/**
	 * Returns a collection of deployed Services.
	 * 
	 * @return a Map of currently deployed DynamicServices. 
	 */
	public Map<String, IDynamicService> getServices();

	/**
	 * Returns the currently deployed service Groups.
	 * 
	 * @return an ordered collection of currently deployed service groups.
	 */
	public Collection getServiceGroups();

	/**
	 * Retrieves a service by name.
	 * 
	 * @param serviceName The service name
	 * @return The service or null
	 */
	public IDynamicService getService(String serviceName);

	/**
	 * Retrieves a service group by name.
	 * 
	 * @param serviceGroupName The service group name
	 * @return The service group or null
	 */
	public IDynamicServiceGroup getServiceGroup(String serviceGroupName);
}
