package com.zallador.wsstack.wspolicy;

import org.apache.neethi.Policy;
import org.apache.ws.secpolicy.model.AsymmetricBinding;

/**
 * A message level security policy with an asymmetric binding.
 */
public class MessageAsymmetricSecurity extends BaseBinding {

	private final AsymmetricBinding binding;

	protected MessageAsymmetricSecurity(Policy policy) {
		super(policy);
		binding = (AsymmetricBinding) model.getBinding();
	}

	public void setIncludeTimestamp(boolean includeTimestamp) {
		binding.setIncludeTimestamp(includeTimestamp);
	}

	/** Signs (and so protects) the entire headers and body. */
	public void setEncryptHeadAndBody(boolean encryptHeadAndBody) {
		binding.setEntireHeadersAndBodySignatures(encryptHeadAndBody);
	}
}
