package com.zallador.wsstack.deployer.impl.policy;

import com.zallador.wsstack.deployer.api.policy.IPolicyDeployerResult;
import com.zallador.wsstack.deployer.api.policy.PolicyMessage;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/**
 * Standard implementation of the {@link IPolicyDeployerResult} interface.
 */
public class PolicyDeployerResultImpl implements IPolicyDeployerResult {

	private boolean policyUpdate;
	private String policyId;
	private String policyName;	
	private Collection<PolicyMessage> messages = new ArrayList<PolicyMessage>();
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.wsstack.deployer.api.policy.IPolicyDeployerResult#getDeployedPolicyId()
	 */
	public String getDeployedPolicyId() {
		return policyId;
	}

	/**
	 * Returns the name of the deployed policy.
	 */
	public String getDeployedPolicyName() {
		return policyName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.wsstack.deployer.api.policy.IPolicyDeployerResult#isPolicyUpdate()
	 */
	public boolean isPolicyUpdate() {
		return policyUpdate;
	}

	/**
	 * Sets the id of the deployed policy.
	 */
	public void setDeployedPolicyId(String policyId) {
		this.policyId = policyId;
	}

	/**
	 * Sets the name of the deployed policy.
	 */
	public void setDeployedPolicyName(String policyName) {
		this.policyName = policyName;
	}
	
	/**
	 * Sets whether the policy has been updated or deployed.
	 */
	public void setPolicyUpdate(boolean policyUpdated) {
		this.policyUpdate = policyUpdated;
	}

	/**
	 * Returns all collected messages.
	 */
	public Collection<PolicyMessage> getMessages() {
		return messages;
	}

	/**
	 * Adds a message.
	 */
	public void addMessage(PolicyMessage message) {
		messages.add(message);
	}

	/**
	 * Adds all the given messages.
	 */
	public void addMessages(Collection<PolicyMessage> messages) {
		this.messages.addAll(messages);
	}

    /**
     * Returns a copy of the messages having the given type.
     */
    public Collection<PolicyMessage> getMessages(final int type) {
        ArrayList<PolicyMessage> result = new ArrayList<PolicyMessage>(getMessages());
        CollectionUtils.filter(result, new Predicate() {          
            public boolean evaluate(Object arg) {
                if (arg instanceof PolicyMessage) {
                    PolicyMessage message = (PolicyMessage) arg;
                    return (type == message.getType());
                }
                return false;
            }
        });
        return result;
    }
	
	/**
	 * Removes all messages.
	 */
	public void clearMessages() {
		messages.clear();
	}
}
