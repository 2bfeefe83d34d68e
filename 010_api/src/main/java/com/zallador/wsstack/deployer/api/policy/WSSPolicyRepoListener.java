/*
 * Callback contract for observers of a policy repository, with one method for each change to a
 * policy file.
 */
package com.zallador.wsstack.deployer.api.policy;

import java.io.File;
import java.util.Collection;

import org.apache.neethi.Policy;

public interface WSSPolicyRepoListener {
	
	public void handlePolicyAdded(String policyId, File policyFile, Policy poliy, 
		Collection<PolicyMessage> messages);
	
	/**
	 * Gets both the new and previous policy id, so state kept under the old id can be moved.
	 */
	public void handlePolicyFileUpdated(String policyId,
		String oldPolicyId, Policy policy, File policyFile,
			Collection<PolicyMessage> policyMessages);
	
	public void handlePolicyFileDeleted(String policyId,
		File policyFile, Policy policy, 
			Collection<PolicyMessage> messages);
	
	public void handlePolicyFileDiscarded(String policyId, 
		File policyFile, Policy policy, 
			Collection<PolicyMessage> messages);
}
