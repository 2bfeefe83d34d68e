/*
 * Parses the policy stream from getPolicy into a Neethi Policy on first demand and caches the
 * result for later calls.
 */
package com.zallador.wsstack.deployer.api.policy;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.NLSConstants;
import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyNotFoundException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyEngine;

/**
 * An abstract implementation of the IPolicySupplier interface that provides a default implementation for
 * the getPolicyObject and caches the Policy object. 
 */
public abstract class AbstractPolicySupplier implements IPolicySupplier, NLSConstants {
	
	private static final Log log = LogFactory.getLog(AbstractPolicySupplier.class);
	
	private Policy policy;
	
	public Policy getPolicyObject() throws WSSPolicyNotFoundException {
		if (policy == null) {
			InputStream in = null;
			try {
				in = getPolicy();
				// If getPolicy or parsing throws, policy stays null and the next call tries again.
				policy = PolicyEngine.getPolicy(in);
			} finally {
				// Guards against getPolicy returning null or throwing before a stream is opened.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// A close failure is only logged, so it never replaces the parsed result
						// or an earlier exception.
						LogUtils.logError(log, e, "WSSDIE0003", new Object[0]);
					}
				}
			}
		}
		
		return policy;
	}
}
