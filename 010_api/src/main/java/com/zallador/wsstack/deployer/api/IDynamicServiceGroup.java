package com.zallador.wsstack.deployer.api;

import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;
import com.zallador.wsstack.deployer.api.policy.PolicyMessage;
import com.zallador.wsstack.deployer.api.utils.ModuleConfiguration;

import java.util.Collection;
import java.util.List;

/**
 * A group of IDynamicService objects. Two different serialization formats are
 * supported by the dynamic
 * service API, these are AXIS format and WSDL format. Service groups contain
 * DynamicService objects which can either be 
 * one- or two-way services. Two-way services contain propertie describing the
 * inbound message processor to be used in the Axis2 Engine. Service groups 
 * however contain the two-way services which are exposed at the Axis2 deployer
 * servlet. So far, Axis2 only supports the AXIS deployer format for serialization.
 */
public interface IDynamicServiceGroup extends IDynamicDescription {

	/**
	 * Returns the name of the service group.
	 * 
	 * @return the name of the service group
	 */
	public String getName();

	/**
	 * Sets the name of the service group.
	 * 
	 * @param name the name of the service group.
	 */
	public void setName(String name);

	/**
	 * Returns the documentation of this service group.
	 * @return the documentation of the service group 
	 */
	public String getDocumentation();

	/**
	 * Sets the documentation of this service group.
	 * @param documentation the documentation of the service group 
	 */
	public void setDocumentation(String documentation);

	/**
	 * Adds a service to the service group.
	 * 
	 * @param dynamicService an IDynamicService instance
	 * @throws DynamicDeployerException
	 *             if the service couldn't be added to the service group (when
	 *             the ServiceGroup has a WSDL)
	 */
	public void addService(IDynamicService dynamicService)
            throws DynamicDeployerException;

	/**
	 * Adds a service to the service group.
	 * 
	 * @param dynamicService an IDynamicService instance
	 * @param overwrite whether an existing service may be overwritten
	 * @throws DynamicDeployerException
	 *             if the service couldn't be added to the service group
	 */
	public void addService(IDynamicService dynamicService, boolean overwrite)
            throws DynamicDeployerException;

	/**
	 * Retrieves the services which are members of the service group.
	 * 
	 * @return An ordered collection of services
	 */
	public List<IDynamicService> getServices();

	/**
	 * Retrieves a service from the service group by name
	 * 
	 * @param name
	 *            the name of the service
	 * @return the service or null if there is no such service
	 */
	public IDynamicService getService(String name)
            throws DynamicDeployerException;

	/**
	 * Sets the module configuration for this service group.
	 * 
	 * @param moduleConfiguration - The ModuleConfiguration
	 */
	public void addModuleConfig(ModuleConfiguration moduleConfiguration);

	/**
	 * Returns the module configuration for this service group.
	 * 
	 * @param moduleName the name of the module
	 * @return The ModuleConfiguration
	 */
	public ModuleConfiguration getModuleConfig(String moduleName);

	/**
	 * Persists the current dynamic service group (the WSDL and the service
	 * description itself). If this service group has a WSDL this WSDL gets
	 * persisted also. The details of the persistence i.e. the persist
	 * directory, serialization format etc depend on the implementation.
	 * 
	 * @throws DynamicDeployerException
	 *             if persistence fails
	 */
	public void persist() throws DynamicDeployerException;

    /**
     * Removes all policy assigned to a service
     */
    public void removeAllPolicies();

    /**
     * Verifies the compiled policy of the service group.
     * 
     * @return the policy messages or an empty collection
     */
    public Collection<PolicyMessage> checkPolicy();
}
