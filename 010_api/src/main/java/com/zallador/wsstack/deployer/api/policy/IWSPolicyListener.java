package com.zallador.wsstack.deployer.api.policy;

import com.zallador.wsstack.deployer.api.IDynamicDescription;

/**
 * @deprecated
 * 
 * Use {@link IPolicyEventListener} instead of this interface
 */
@Deprecated
public interface IWSPolicyListener {
		
	/**
	 * Notification that new policy with the given processed id and type was deployed
	 * 
	 * @param id
	 */
	public void policyDeployed(String id);
	
	/**
	 * Notification that the policy with the given id was updated.
	 * 
	 * @param id
	 */
	public void policyUpdated(String id);
	
	/**
	 * Notification that a policy with the given id was removed from the deployer. The id
	 * is the generated id retrieved with the listPolicies method. This method is called no matter
	 * what type of undeployment occurs, i.e. not distinction between physical removal from the
	 * file system or restriction to the undeployment via the AXIS2 web console or API.
	 *  
	 * @param id
	 */
	public void policyRemoved(String id);
	
	/**
	 * Called when a policy with the given id has been assigned to a complete service in the
	 * notify argument. The policy id is the id returned from listPolicies.
	 * 
	 * @param policyId The deployer internal ID
	 * @param serviceName The name given in the Service constructor
	 */
	public void policyAssigned(String policyId, String serviceName);
	
	/**
	 * Called when the assignment of the policy with the given id from the service with the given
	 * has been removed.
	 * 
	 * @param policyId The deployer internal ID
	 * @param serviceName The name given in the Service constructor
	 */
	public void policyAssignmentRemoved(String policyId, String serviceName);
	
	/**
	 * Called when the policy with the given id has been assigned to the operation in the named service.
	 * 
	 * @param policyId The deployer internal ID
	 * @param serviceName The name given in the Service constructor
	 * @param operationName The name of the operation 
	 */
	public void policyAssignedToOperation(String policyId, String serviceName, String operationName);
	
	/**
	 * Called when the assignment of the policy with the given id from the operation in the named
	 * service has been removed.
	 * 
	 * @param policyId The deployer internal ID
	 * @param serviceName The name given in the Service constructor
	 * @param operationName The name of the operation 
	 */
	public void policyOperationAssignmentRemoved(String policyId, String serviceName, String operationName);
	
	/**
	 * Called when a policy is attached to a message in a named service.
	 * 
	 * @param policyId The deployer internal ID
	 * @param serviceName The name given in the Service constructor
	 * @param operationName The name of the operation 
	 */
	public void policyAssignedToMessage(String policyId, String serviceName, String operationName, int messageType);
	
	/**
	 * Called when the assignment of the policy with the given id from the message in the named
	 * service has been removed.
	 * 
	 * @param policyId
	 * @param serviceName
	 * @param messageType
	 */
	public void policyMessageAssignmentRemoved(String policyId, String serviceName, String messageAddress, int messageType);
	
	/**
	 * Called when the policy with the given id has been assigned to the given subject.
	 */
	public void policyAssigned(String policyId, IDynamicDescription subject);

	/**
	 * Called when the assignment of the policy with the given id to the given subject has been removed.
	 */
	public void policyAssignmentRemoved(String policyId, IDynamicDescription subject);
	
	
}
