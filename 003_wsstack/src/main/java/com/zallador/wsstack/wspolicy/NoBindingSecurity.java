package com.zallador.wsstack.wspolicy;

import org.apache.neethi.Policy;

/**
 * A security policy without binding (for example only a UsernameToken over HTTP).
 */
public class NoBindingSecurity extends BaseBinding {

	protected NoBindingSecurity(Policy policy) {
		super(policy);
	}
}
