package com.zallador.wsstack.wspolicy;

import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.wspolicy.datamodel.PolicyModel;

import org.apache.neethi.Policy;
import org.apache.ws.secpolicy.model.Binding;

/**
 * An editable security policy made from a template: the policy and its model.
 */
public class BaseBinding {

	private final Policy policy;

	protected final PolicyModel model;

	protected BaseBinding(Policy policy) {
		if (policy == null) {
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSPKE0030"));
		}
		this.policy = policy;
		this.model = new PolicyModel(policy);
	}

	/** The binding assertion of the policy, null for a policy without binding. */
	public Binding getBinding() {
		return model.getBinding();
	}

	public Policy getPolicy() {
		return policy;
	}
}
