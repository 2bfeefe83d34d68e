package com.zallador.wsstack.deployer.api.policy;

import java.util.Collection;

/**
 * Represents the result of a policy deployment action.
 */
public interface IPolicyDeployerResult {

	/**
	 * Returns <code>true</code> if the policy is an update to an existing policy.
	 * 
	 * @return <code>true</code> if the policy is an update of an existing policy
	 */
	public boolean isPolicyUpdate();
	
	/**
	 * Returns the id of the deployed policy.
	 * 
	 * @return The id of the deployed policy, <code>null</code> if the deployment failed
	 */
	public String getDeployedPolicyId();
	
	/**
	 * Returns the name of the deployed policy
	 * 
	 * @return The name of the deployed policy, <code>null</code> if the deployment failed
	 */
	public String getDeployedPolicyName();
	
	/**
	 * Returns the policy messages returned as result of the deployment. An empty collection is returned
	 * if no messages have been added to the result.
	 * 
	 * @return the messages of the deployment
	 */
	public Collection<PolicyMessage> getMessages();
	
	public Collection<PolicyMessage> getMessages(int messageType);
}
