package com.zallador.wsstack.wspolicy;

import org.apache.neethi.Policy;
import org.apache.ws.secpolicy.model.SymmetricBinding;

/**
 * A message level security policy with a symmetric binding.
 */
public class MessageSymetricSecurity extends BaseBinding {

	private final SymmetricBinding binding;

	protected MessageSymetricSecurity(Policy policy) {
		super(policy);
		binding = (SymmetricBinding) model.getBinding();
	}

	public void setSignatureProtection(boolean signatureProtection) {
		binding.setSignatureProtection(signatureProtection);
	}

	public void setIncludeTimestamp(boolean includeTimestamp) {
		binding.setIncludeTimestamp(includeTimestamp);
	}

	/** Signs (and so protects) the entire headers and body. */
	public void setEncryptHeadAndBody(boolean encryptHeadAndBody) {
		binding.setEntireHeadersAndBodySignatures(encryptHeadAndBody);
	}
}
