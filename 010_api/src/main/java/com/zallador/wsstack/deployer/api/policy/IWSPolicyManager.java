package com.zallador.wsstack.deployer.api.policy;

import com.zallador.wsstack.deployer.api.IDynamicDescription;
import com.zallador.wsstack.deployer.api.IDynamicService;
import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyException;
import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyNotFoundException;

import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Interface that defines a manager type for WS-Policy related actions. Instances of this interface are created
 * by the factory provided in the AbstractPolicyManagerFactory class. 
 */
public interface IWSPolicyManager {
	
	/**
	 * Returns a map that holds details for all (service independent) deployed policies. A key in the map 
	 * represents the policy id. The value associated with the key is the policy name for the
	 * id. 
	 * 
	 * @return a map containing the policy id as key and the policy name as value
	 */
	public Map<String, String> listPolicies();
	
	/**
	 * Returns a Set of policy types for the given policy. The given name needs to be the name as 
	 * returned from the listPolicy method.
	 * 
	 * @param policyName The name of a deployed policy
	 * @return A set of policy types supported by the policy that is mapped to the given name
	 */
	public Set<String> getPolicyTypes(String policyName);
	
	/**
	 * Deploys a policy document identified by the source specification. The provided source specification must
	 * provide the location of a policy document, for instance like <code>file:///etc/myPolicies/policy.xml</code>.
	 * Only the <code>file</code> protocol is supported.<br>
	 * In case a policy with the same ID is already deployed the policy will not be updated. To update a
	 * deployed policy use the flavour of the deployPolicy method providing the <code>overwrite</code> argument.
	 * 
	 * @param source The resource description that tells what and where to get the policy file from
	 * @return The PolicyDeployerResult that holds state, the id, and a list of messages of the deployment
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public IPolicyDeployerResult deployPolicy(String source) throws WSSPolicyException;
	
	/**
	 * Deploys a policy document identified by the source specification. The provided source specification must
	 * provide the location of a policy document, for instance like <code>file:///etc/myPolicies/policy.xml</code>.
	 * Only the <code>file</code> protocol is supported.<br>
	 * The <code>overwrite</code> flag can be set to <code>true</code> to overwrite a currently deployed policy.
	 * 
	 * @param source The resource description that tells what and where to get the policy file from
	 * @param overwrite Set to <code>true</code> to overwrite the policy if it has already been deployed, 
	 * <code>false</code> otherwise
	 * @return The PolicyDeployerResult that holds state, the id, and a list of messages of the deployment
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public IPolicyDeployerResult deployPolicy(String source, boolean overwrite) throws WSSPolicyException;
	
	/**
	 * Deploys a policy document whose contents can be retrieved by the provided InputStream. <br>
	 * In case a policy with the same ID is already deployed the policy will not be updated. To update a
	 * deployed policy use the flavour of the deployPolicy method providing the <code>overwrite</code> argument.
	 * 
	 * @param policyInputStream The InputStream object used to read the policy contents
	 * @return The PolicyDeployerResult that holds state, the id, and a list of messages of the deployment
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public IPolicyDeployerResult deployPolicy(InputStream policyInputStream) throws WSSPolicyException;
	
	/**
	 * Deploys a policy document whose contents can be retrieved by the provided InputStream. <br>
	 * The <code>overwrite</code> flag can be set to <code>true</code> to overwrite a currently deployed policy
	 * with the same ID.
	 * 
	 * @param policyInputStream The InputStream object used to read the policy contents
	 * @param overwrite Set to <code>true</code> to overwrite the policy if it has already been deployed, 
	 * <code>false</code> otherwise
	 * @return The PolicyDeployerResult that holds state, the id, and a list of messages of the deployment
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public IPolicyDeployerResult deployPolicy(InputStream policyInputStream, boolean overwrite) throws WSSPolicyException;
	
	/**
	 * Deploys a policy document whose contents are provided by the given IPolicySupplier instance.<br>
	 * In case a policy with the same ID is already deployed the policy will not be updated. To update a
	 * deployed policy use the flavour of the deployPolicy method providing the <code>overwrite</code> argument.
	 * 
	 * @param supplier An instance that provides the contents of a policy file
	 * @return The PolicyDeployerResult that holds state, the id, and a list of messages of the deployment
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public IPolicyDeployerResult deployPolicy(AbstractPolicySupplier supplier) throws WSSPolicyException;
	
	/**
	 * Deploys a policy document whose contents are provided by the given IPolicySupplier instance. <br>
	 * The <code>overwrite</code> flag can be set to <code>true</code> to overwrite a currently deployed policy
	 * with the same ID.
	 * 
	 * @param supplier An instance that provides the contents of a policy file
	 * @param overwrite Set to <code>true</code> to overwrite the policy if it has already been deployed, 
	 * <code>false</code> otherwise
	 * @return The PolicyDeployerResult that holds state, the id, and a list of messages of the deployment
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public IPolicyDeployerResult deployPolicy(AbstractPolicySupplier supplier, boolean overwrite) throws WSSPolicyException;
	
	/**
	 * Undeploys the policy with the given id. Calling this method will remove the policy completely from
	 * the deployer, including removal of the policy from any file system based policy deployment directory.
	 * 
	 * @param policyId The id for the policy to be undeployed
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public void undeployPolicy(String policyId) throws WSSPolicyException;
	
	/**
	 * Retrieves the {@link InputStream} object for the policy identified by the given id. 
	 * 
	 * @param policyId The id for the policy
	 * @return The {@link InputStream} object the Policy, null if no policy with the given id exists
	 * @throws WSSPolicyNotFoundException if no policy with the specified id is available
	 */
	public InputStream retrievePolicy(String policyId) throws WSSPolicyNotFoundException;
	
	
	public void addPolicyEventListener(IPolicyEventListener listener);
	
	public void clearPolicyEventListeners();
	
	public void removePolicyEventListener(IPolicyEventListener listener);
	
	/**
	 * @deprecated
	 * Use {@link #addPolicyEventListener(IPolicyEventListener)} instead. Note that
	 * the {@link IPolicyEventListener} interface provides a single API for all existing and new methods
	 * originally provided by {@link IWSPolicyListener}
	 */
	@Deprecated
	public void addPolicyListener(IWSPolicyListener listener);
	
	/**
	 * @deprecated
	 * Use {@link #clearPolicyEventListeners()} instead.
	 */
	@Deprecated
	public void clearListeners();
	
	/**
	 * @deprecated
	 * Use {@link #removePolicyEventListener(IPolicyEventListener)} instead.
	 */
	@Deprecated
	public void removeListener(IWSPolicyListener listener);
	
	/**
	 * Attaches the policy with the given policy id to the service identified by the given service name.
	 * The given policy will be applied globally to all operations, input and output messages of the service with the
	 * specified name.
	 * 
	 * @param policyId The id of the policy
	 * @param serviceName The name of the service
	 * @return The state of the assignment that holds information such as the eventual service name, number of updated operations,
	 * messages IDs, and a list of messages of the deployment. The eventual name of the service might
	 * differ from the provided service name if the service has already been redeployed after the provided
	 * service name was determined.
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public Collection<PolicyMessage> attachPolicy(String policyId, String serviceName) throws WSSPolicyException;
	
	/**
	 * Attaches the policy with the given policy id to the service identified by the given service name.
	 * The given policy will be applied globally to all operations, input and output messages of the service with the
	 * specified name.
	 * 
	 * @param policyId The id of the policy
	 * @param serviceName The name of the service
	 * @param updateServices boolean - true update all deployed services to reflect policy assignment changes, false do not update services.
	 * @return The result of the assignment that holds information such as the eventual service name, number of updated operations,
	 * messages IDs, and a list of messages of the deployment. The eventual name of the service might
	 * differ from the provided service name if the service has already been redeployed after the provided
	 * service name was determined.
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public Collection<PolicyMessage> attachPolicy(String policyId, String serviceName, boolean updateServices) throws WSSPolicyException;
	
	/**
	 * Attaches the policy with the given policy id to the service identified by the given service name.
	 * The given policy will be applied either globally to all operations, input and output messages of the service with the
	 * specified name, or the service policies and all its hierarchically lower policies will be overwritten with the given one.
	 * 
	 * @param policyId The id of the policy
	 * @param serviceName The name of the service
	 * @param allowOverwrite boolean - true overwrite existing policies or their hierarchy, false do not overwrite policies , if an
	 * attachment is present at the given subject.
	 * @return The state of the assignment that holds information such as the eventual service name, number of updated operations,
	 * messages IDs, and a list of messages of the deployment. The eventual name of the service might
	 * differ from the provided service name if the service has already been redeployed after the provided
	 * service name was determined.
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public Collection<PolicyMessage> attachPolicy(String policyId, String serviceName, boolean allowOverwrite, boolean updateServices) throws WSSPolicyException;
	
	/**
	 * Attaches the policy with the given policy id to the operation identified by name of the service
	 * and the name of the operation.
	 * 
	 * @param policyId The id of the policy
	 * @param serviceName The name of the service
	 * @param operationName The name of the operation
	 * @param allowOverwrite boolean - true overwrite existing policies or their hierarchy, false do not overwrite policies , if an
	 * attachment is present at the given subject.
	 * @return The state of the assignment that holds information such as the eventual service and operation name, number of updated operations,
	 * messages IDs, and a list of messages of the deployment. The eventual names of the service might
	 * differ from the provided service (operation) name if the service has already been redeployed after the provided
	 * service (operation) name was determined.
	 * @throws WSSPolicyException An error occurred during processing
	 */

	public Collection<PolicyMessage> attachPolicyToOperation(String policyId, String serviceName, String operationName, boolean allowOverwrite)
			throws WSSPolicyException;
	
	/**
	 * Attaches the policy with the given policy id to the operation identified by name of the service
	 * and the name of the operation.
	 * 
	 * @param policyId The id of the policy
	 * @param serviceName The name of the service
	 * @param operationName The name of the operation
	 * @param allowOverwrite boolean - true overwrite existing policies or their hierarchy, false do not overwrite policies , if an
	 * attachment is present at the given subject.
	 * @param updateServices boolean - true update all deployed services to reflect policy assignment changes, false do not update services.
	 * @return The state of the assignment that holds information such as the eventual service and operation name, number of updated operations,
	 * messages IDs, and a list of messages of the deployment. The eventual names of the service might
	 * differ from the provided service (operation) name if the service has already been redeployed after the provided
	 * service (operation) name was determined.
	 * @throws WSSPolicyException An error occurred during processing
	 */

	public Collection<PolicyMessage> attachPolicyToOperation(String policyId, String serviceName, String operationName, boolean allowOverwrite,
			boolean updateServices)
			throws WSSPolicyException;

	/**
	 * Attaches the policy with the given policy id to the message identified by a combination of the following:
	 * An indicator whether the message is an input or output message, the name of the operation and the 
	 * name of the service.
	 * 
	 * @param policyId The id of the policy
	 * @param serviceName The name of the service
	 * @param operationName The name of the operation
	 * @param messageType Indicates whether the message is an input or output message. The values must be one of 
	 * <code>Axis2DeployerConstants.TYPE_INPUT_MESSAGE</code> or 
	 * <code>Axis2DeployerConstants.TYPE_OUTPUT_MESSAGE</code>
	 * @param allowOverwrite boolean - true overwrite existing policies or their hierarchy, false do not overwrite policies , if an
	 * attachment is present at the given subject.
	 * @return The state of the assignment that holds information such as the eventual service and operation name, number of updated operations,
	 * messages IDs, and a list of messages of the deployment. The eventual names of the service might
	 * differ from the provided service (operation) name if the service has already been redeployed after the provided
	 * service (operation) name was determined.
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public Collection<PolicyMessage> attachPolicyToMessage(String policyId, String serviceName, String operationName, int messageType, boolean allowOverwrite)
			throws WSSPolicyException;
	
	/**
	 * Attaches the policy with the given policy id to the message identified by a combination of the following:
	 * An indicator whether the message is an input or output message, the name of the operation and the 
	 * name of the service.
	 * 
	 * @param policyId The id of the policy
	 * @param serviceName The name of the service
	 * @param operationName The name of the operation
	 * @param messageType Indicates whether the message is an input or output message. The values must be one of 
	 * <code>Axis2DeployerConstants.TYPE_INPUT_MESSAGE</code> or 
	 * <code>Axis2DeployerConstants.TYPE_OUTPUT_MESSAGE</code>
	 * @param allowOverwrite boolean - true overwrite existing policies or their hierarchy, false do not overwrite policies , if an
	 * attachment is present at the given subject.
	 * @param updateServices boolean - true update all deployed services to reflect policy assignment changes, false do not update services.
	 * @return The state of the assignment that holds information such as the eventual service and operation name, number of updated operations,
	 * messages IDs, and a list of messages of the deployment. The eventual names of the service might
	 * differ from the provided service (operation) name if the service has already been redeployed after the provided
	 * service (operation) name was determined.
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public Collection<PolicyMessage> attachPolicyToMessage(String policyId, String serviceName, String operationName, int messageType, boolean allowOverwrite,
			boolean updateServices)
			throws WSSPolicyException;
	
	/**
	 * Attaches the policy with the given policy id to the given subject.
	 * 
	 * @param policyId The id of the policy
	 * @param subject The IDynamicDescription instance
	 * @param allowOverwrite boolean - true overwrite existing policies or their hierarchy, false do not overwrite policies , if an
	 * attachment is present at the given subject.
	 * @return The state of the assignment that holds information such as the eventual service and operation name, number of updated operations,
	 * messages IDs, and a list of messages of the deployment. The eventual names of the service might
	 * differ from the provided service (operation) name if the service has already been redeployed after the provided
	 * service (operation) name was determined.
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public Collection<PolicyMessage> attachPolicy(String policyId, IDynamicDescription subject, boolean allowOverwrite) throws WSSPolicyException;
	
	/**
	 * Attaches the policy to the binding referenced by the service and operation names and  the binding name. The
	 * policy will be applied to all operation/message hierarchies related to the binding.
	 * <br>
	 * <b>NOTE:</b>
	 * The binding name will be intercepted as the standard binding name, "Soap11Binding", "Soap12Binding", "MySoap11Binding", etc.
	 * as well as the transport binding, "HTTP_Binding", "HTTPS_Binding", or "MyHTTPS_Binding". The parsing of the binding name
	 * will be as follow:
	 * <li>
	 * if binding name ends with "Binding" (case insensitive match), then it will be considered as the standard binding.
	 * </li>
	 * <li>
	 * otherwise, if binding name ends with "_Binding" (case insensitive match), then it will be considered 
	 * as the transport binding.
	 * </li>
	 * <li>
	 * otherwise, the policy will be attached to binding object defined with the service name, if any. If not
	 * the exception is thrown.
	 * </li>
	 * 
	  * @param  policyId The id of the policy
	 * @param serviceName The name of the service
	 * @param bindingName name of the binding
	 * @param allowOverwrite boolean - true overwrite existing policies or their hierarchy, false do not overwrite policies , if an
	 * attachment is present at the given subject.
   	 * @return The state of the assignment that holds information such as the eventual service,binding and operation name, number of updated operations,
	 * messages IDs, and a list of messages of the deployment. The eventual names of the service might
	 * differ from the provided service name if the service has already been redeployed after the provided
	 * service name was determined.
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public Collection<PolicyMessage> attachPolicyToBinding(
		String policyId, String serviceName, String bindingName, boolean allowOverwrite)
			throws WSSPolicyException;
	
	/**
	 * Attaches the policy to the binding referenced by the service and operation names an  the binding name. The
	 * policy will be applied to all messages and policies of the hierarchy related to referenced 
	 * subject including the binding of the operation.
	 * <br>
	 * <b>NOTE:</b>
	 * The binding name will be intercepted as the standard binding name, "Soap11Binding", "Soap12Binding", "MySoap11Binding", etc.
	 * as well as the transport binding, "HTTP_Binding", "HTTPS_Binding", or "MyHTTPS_Binding". The parsing of the binding name
	 * will be as follow:
	 * <li>
	 * if binding name ends with "Binding" (case insensitive match), then it will be considered as the standard binding.
	 * </li>
	 * <li>
	 * otherwise, if binding name ends with "_Binding" (case insensitive match), then it will be considered 
	 * as the transport binding.
	 * </li>
	 * <li>
	 * otherwise, the policy will be attached to binding object defined with the service name, if any. If not
	 * the exception is thrown.
	 * </li> 
	 * 
	 * @param  policyId The id of the policy
	 * @param serviceName The name of the service
	 * @param operationName The operation name
	 * @param bindingName name of the binding
	 * @param allowOverwrite boolean - true overwrite existing policies or their hierarchy, false do not overwrite policies , if an
	 * attachment is present at the given subject.
	 * @return The state of the assignment that holds information such as the eventual service,binding and operation name, number of updated operations,
	 * messages IDs, and a list of messages of the deployment. The eventual names of the service might
	 * differ from the provided service name if the service has already been redeployed after the provided
	 * service name was determined.
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public Collection<PolicyMessage> attachPolicyToBindingOperation(
		String policyId, String serviceName, String bindingName, String operationName, boolean allowOverwrite)
			throws WSSPolicyException;
	
	/**
	 * Attaches the policy to the binding referenced by the service and operation names an  the binding name. The
	 * policy will be applied to all messages and policies of the hierarchy related to referenced 
	 * subject including the binding of the operation.
	 * <br>
	 * <b>NOTE:</b>
	 * The binding name will be intercepted as the standard binding name, "Soap11Binding", "Soap12Binding", "MySoap11Binding", etc.
	 * as well as the transport binding, "HTTP_Binding", "HTTPS_Binding", or "MyHTTPS_Binding". The parsing of the binding name
	 * will be as follow:
	 * <li>
	 * if binding name ends with "Binding" (case insensitive match), then it will be considered as the standard binding.
	 * </li>
	 * <li>
	 * otherwise, if binding name ends with "_Binding" (case insensitive match), then it will be considered 
	 * as the transport binding.
	 * </li>
	 * <li>
	 * otherwise, the policy will be attached to binding object defined with the service name, if any. If not
	 * the exception is thrown.
	 * </li> 
	 * 
	 * @param  policyId The id of the policy
	 * @param serviceName The name of the service
	 * @param operationName The operation name
	 * @param messageType indicates the type of the message, input or output (SOAP body)
	 * @param bindingName name of the binding
	 * @param allowOverwrite boolean - true overwrite existing policies or their hierarchy, false do not overwrite policies , if an
	 * attachment is present at the given subject.
	 * @return The state of the assignment that holds information such as the eventual service,binding and operation name, number of updated operations,
	 * messages IDs, and a list of messages of the deployment. The eventual names of the service might
	 * differ from the provided service name if the service has already been redeployed after the provided
	 * service name was determined.
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public Collection<PolicyMessage> attachPolicyToBindingMessage(
		String policyId, String serviceName, String bindingName, String operationName, int messageType,  boolean allowOverwrite)
			throws WSSPolicyException;
	
	/**
	 * Detach all WS-Policy bindings by removing all policies from the service with the given name. 
	 * This method only removes the policy bindings to the service itself. If a service operation or a 
	 * message has a policy attached to it, it will be kept.
	 * 
	 * @param serviceName name of the service 
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public void detachPolicy(String serviceName) throws WSSPolicyException;
	
	/** 
	 * Removes the specified policy (only, not the entire tree)
	 * 
	 * @param serviceName Name of the service 
	 * @param policyId Id of the policy to be detached
	 * @throws WSSPolicyException 
	 */ 
	public void detachPolicy(String serviceName, String policyId) throws WSSPolicyException;
	
	/** 
	 * Removes the specified policy (only, not the entire tree) and can optionally determine whether services should be updated automatically.
	 * 
	 * @param serviceName Name of the service 
	 * @param policyId Id of the policy to be detached
	 * @param updateServices If true, all deployed services will be updated. 
	 * @throws WSSPolicyException 
	 */ 
	public void detachPolicy(String serviceName, String policyId, boolean updateServices) throws WSSPolicyException;
	
	/**
	 * Detach all WS-Policy bindings by removing all policies from the named operation of the service with the given name. 
	 * This method only removes the policy bindings to the service operations itself. If an operation's service 
	 * or a message has a policy attached to it, it will be kept.
	 * 
	 * @param serviceName name of the service 
	 * @param operationName name of the operation
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public void detachOperationPolicy(String serviceName, String operationName) throws WSSPolicyException;
	
	/**
	 * Removes the specified policy from the named operation of the service with the given name.
	 * 
	 * @param serviceName name of the service 
	 * @param operationName name of the operation
	 * @param policyId Id of the policy to be detached
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public void detachOperationPolicy(String serviceName, String operationName, String policyId) throws WSSPolicyException;
	
	/**
	 * Removes the specified policy from the named operation of the service with the given name. 
	 * The updateServices determines whether a service redeploy is issued.
	 * 
	 * @param serviceName name of the service 
	 * @param operationName name of the operation
	 * @param policyId Id of the policy to be detached
	 * @param updateServices If true, all deployed services will be updated.
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public void detachOperationPolicy(String serviceName, String operationName, String policyId, boolean updateServices) throws WSSPolicyException;
	
	/**
	 * Removes the entire message-scope policy tree including the top-level policy reference.
	 * 
	 * @param serviceName
	 * @param operationName
	 * @param messageType Either Axis2DeployerConstants.TYPE_INPUT_MESSAGE or Axis2DeployerConstants.TYPE_OUTPUT_MESSAGE
	 * @throws WSSPolicyException
	 */
	public void detachMessagePolicy(String serviceName, String operationName, int messageType) throws WSSPolicyException;
	
	/**
	 * Removes the specified message-scope policy.
	 * 
	 * @param serviceName
	 * @param operationName
	 * @param messageType Either Axis2DeployerConstants.TYPE_INPUT_MESSAGE or Axis2DeployerConstants.TYPE_OUTPUT_MESSAGE
	 * @param policyId
	 * @throws WSSPolicyException
	 */
	public void detachMessagePolicy(String serviceName, String operationName, int messageType, String policyId) throws WSSPolicyException;
	
	/**
	 * Removes the specified message-scope policy and can optionally determine whether services should be updated.
	 * 
	 * @param serviceName
	 * @param operationName
	 * @param messageType Either Axis2DeployerConstants.TYPE_INPUT_MESSAGE or Axis2DeployerConstants.TYPE_OUTPUT_MESSAGE
	 * @param policyId
	 * @param updateServices
	 * @throws WSSPolicyException
	 */
	public void detachMessagePolicy(String serviceName, String operationName, int messageType, String policyId, boolean updateServices) throws WSSPolicyException;
	
	/**
	 * Removes the assosiated policy(ies) with a subject. The top-level reference also will be removed.
	 * 
	 * @param subject
	 * @throws WSSPolicyException
	 */
	public void detachPolicy(IDynamicDescription subject) throws WSSPolicyException;

   	/**
	 * Removes a specific policy reference
	 * 
	 * @param subject {@link IDynamicDescription} instance
	 * @param policyId String The policy id
	 * @throws WSSPolicyException
	 */
	public void detachPolicy(IDynamicDescription subject, String policyId) throws WSSPolicyException;

	/**
	 * Removes a binding scope policy.
	 * 
	 * <br>
	 * <b>NOTE:</b>
	 * The binding name will be intercepted as the standard binding name, "Soap11Binding", "Soap12Binding", "MySoap11Binding", etc.
	 * as well as the transport binding, "HTTP_Binding", "HTTPS_Binding", or "MyHTTPS_Binding". The parsing of the binding name
	 * will be as follow:
	 * <li>
	 * if binding name ends with "Binding" (case insensitive match), then it will be considered as the standard binding.
	 * </li>
	 * <li>
	 * otherwise, if binding name ends with "_Binding" (case insensitive match), then it will be considered 
	 * as the transport binding.
	 * </li>
	 * <li>
	 * otherwise, the policy will be attached to binding object defined with the service name, if any. If not
	 * the exception is thrown.
	 * </li> 
	 * 
	 * @param serviceName
	 * @param bindingName name of the binding
	 * @param policyId
	 * @throws WSSPolicyException
	 */
	public void detachBindingPolicy(String serviceName, String bindingName, String policyId) throws WSSPolicyException;

	/**
	 * Removes a binding operation scope policy.
	 * 
	 * <br>
	 * <b>NOTE:</b>
	 * The binding name will be intercepted as the standard binding name, "Soap11Binding", "Soap12Binding", "MySoap11Binding", etc.
	 * as well as the transport binding, "HTTP_Binding", "HTTPS_Binding", or "MyHTTPS_Binding". The parsing of the binding name
	 * will be as follow:
	 * <li>
	 * if binding name ends with "Binding" (case insensitive match), then it will be considered as the standard binding.
	 * </li>
	 * <li>
	 * otherwise, if binding name ends with "_Binding" (case insensitive match), then it will be considered 
	 * as the transport binding.
	 * </li>
	 * <li>
	 * otherwise, the policy will be attached to binding object defined with the service name, if any. If not
	 * the exception is thrown.
	 * </li> 
	 * 
	 * @param serviceName
	 * @param bindingName
	 * @param operationName
	 * @param policyId
	 * @throws WSSPolicyException
	 */
	public void detachBindingOperationPolicy(
		String serviceName, String bindingName, String operationName, String policyId) throws WSSPolicyException;

	/**
	 * Removes a binding message scope policy
	 * 
	 * <br>
	 * <b>NOTE:</b>
	 * The binding name will be intercepted as the standard binding name, "Soap11Binding", "Soap12Binding", "MySoap11Binding", etc.
	 * as well as the transport binding, "HTTP_Binding", "HTTPS_Binding", or "MyHTTPS_Binding". The parsing of the binding name
	 * will be as follow:
	 * <li>
	 * if binding name ends with "Binding" (case insensitive match), then it will be considered as the standard binding.
	 * </li>
	 * <li>
	 * otherwise, if binding name ends with "_Binding" (case insensitive match), then it will be considered 
	 * as the transport binding.
	 * </li>
	 * <li>
	 * otherwise, the policy will be attached to binding object defined with the service name, if any. If not
	 * the exception is thrown.
	 * </li> 
	 * 
	 * @param serviceName
	 * @param bindingName
	 * @param operationName
	 * @param messageType Either Axis2DeployerConstants.TYPE_INPUT_MESSAGE or Axis2DeployerConstants.TYPE_OUTPUT_MESSAGE
	 * @param policyId
	 * @throws WSSPolicyException
	 */
	public void detachBindingMessagePolicy(
		String serviceName, String bindingName, String operationName, int messageType, String policyId) 
			throws WSSPolicyException;
	
	/**
	 * Returns the flag whether associations have been cached. This method is mainly for internal use.
	 * @return Flag to indicate whether associated services have been cached
	 */
	public boolean isCacheAssociations();
	
	/**
	 * Updates all services associated with the specified policy in order to activate policy
	 * changes.<br>
	 * <br>
	 * The policyId must be the id of a policy that has been attached to one or several services.
	 * Services that are associated with the given policyId will be updated, i.e. the configuration
	 * will be re-read and regenerated during the update. So any changes applied to polices that
	 * are associated with the service deployment will become active. <br>
	 * <br>
	 * Note that updating a service might invalidate existing clients.
	 *   
	 * @param policyId The id of the policy whose updates needs to be applied to dependent services
	 * @throws WSSPolicyException
	 */
	public void updateServices(String policyId) throws WSSPolicyException;
	
	/**
	 * Returns a collection of service names that are associated with the policy 
	 * with the given policyId. A positive list will only be returned if associations are
	 * being cached by the manager, see {@link IWSPolicyManager#isCacheAssociations()}.
	 *  
	 * @param policyId The id of the policy
	 * @return A collection of Strings with the names of the associated service. An empty 
	 * list is returned if no services are associated or associations are not being cached.
	 */
	public Collection<String> getAssociatedServices(String policyId);
	
	/**
	 * Returns the boolean flag whether policy files in the configurations repository are being
	 * tracked. If policy files are being tracked the manager is notified on any filesystem changes
	 * event if the change is 'out of band', i.e. NOT deployed and/or managed by the manager.
	 * @return true if policy files in the configurations repository are being tracked
	 */
	public boolean getTrackPolicyFiles();
	
	public void setTrackPolicyFiles(boolean trackFiles);
	
	public void notifyServiceRedeployed(IDynamicService service);
}
