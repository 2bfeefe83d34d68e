/*
 * Collects policy messages produced during a deployment in one list. It can append, clear, expose
 * the list directly, or return a filtered copy holding only messages of one type.
 */
package com.zallador.wsstack.deployer.impl.utils;

import com.zallador.wsstack.deployer.api.policy.PolicyMessage;
import com.zallador.wsstack.deployer.api.utils.IDeployerResult;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/**
 * Standard implementation of the {@link IDeployerResult} interface.
 */
public class DeployerResult implements IDeployerResult {

	/**
	 * An ArrayList keeps insertion order and accepts duplicates and null entries.
	 */
	private Collection<PolicyMessage> policyMessages = new ArrayList<PolicyMessage>();
	
	/* (non-Javadoc)
	 * @see com.zallador.wsstack.deployer.api.utils.IDeployerResult#getPolicyMessages()
	 */
	public Collection<PolicyMessage> getPolicyMessages() {
		// Returns the live list, so changes a caller makes to it change this result.
		return policyMessages;
	}

	/* (non-Javadoc)
	 * @see com.zallador.wsstack.deployer.api.utils.IDeployerResult#clearPolicyMessages()
	 */
	public void clearPolicyMessages() {
		policyMessages.clear();
	}

	/* (non-Javadoc)
	 * @see com.zallador.wsstack.deployer.api.utils.IDeployerResult#addPolicyMessage(com.zallador.wsstack.deployer.api.policy.PolicyMessage)
	 */
	public void addPolicyMessage(PolicyMessage message) {
		policyMessages.add(message);		
	}

	/* (non-Javadoc)
	 * @see com.zallador.wsstack.deployer.api.utils.IDeployerResult#addPolicyMessages(java.util.Collection)
	 */
	public void addPolicyMessages(Collection<PolicyMessage> messages) {
		// ArrayList.addAll throws NullPointerException when messages is null.
		policyMessages.addAll(messages);
	}

    /**
     * Returns a copy of the policy messages having the given type.
     */
    public Collection<PolicyMessage> getPolicyMessages(final int type) {
        // Copies the list first, because CollectionUtils.filter removes the rejected elements in
        // place; filtering the stored list directly would lose messages.
        ArrayList<PolicyMessage> result = new ArrayList<PolicyMessage>(getPolicyMessages());
        CollectionUtils.filter(result, new Predicate() {          
            public boolean evaluate(Object arg) {
                // Null entries fail the instanceof test and are dropped. For example, messages of
                // types 1, 2 and 1 filtered with type 1 leave two messages.
                if (arg instanceof PolicyMessage) {
                    PolicyMessage message = (PolicyMessage) arg;
                    return (type == message.getType());
                }
                return false;
            }
        });
        return result;
    }
    
}
