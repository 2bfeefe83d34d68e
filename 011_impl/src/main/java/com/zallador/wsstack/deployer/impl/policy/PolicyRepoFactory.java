/*
 * Creates one Axis2-backed policy repository on first request and returns that same instance
 * afterwards. It checks the repository's validity on every call, not just the first one. An
 * invalid repository only produces a warning and is still returned to the caller.
 */
package com.zallador.wsstack.deployer.impl.policy;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.deployer.api.policy.AbstractPolicyRepositoryFactory;
import com.zallador.wsstack.deployer.api.policy.IWSPolicyRepository;
import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A factory returns a {@link IWSPolicyRepository} object.
 */
public class PolicyRepoFactory extends AbstractPolicyRepositoryFactory {

    private final Log log = LogFactory.getLog(PolicyRepoFactory.class);
    
	/**
	 * Static, so all instances of this factory share it; it is never reset.
	 */
	private static IWSPolicyRepository repository = null;
	
	/* (non-Javadoc)
	 * @see com.zallador.wsstack.deployer.api.policy.AbstractPolicyRepositoryFactory#getPolicyRepository()
	 */
	public synchronized IWSPolicyRepository getPolicyRepository()
			throws WSSPolicyException {
		if (null == repository) {
			repository = new Axis2PolicyRepository();
		}

        // Runs on each call, so a repository that stops being valid is reported on the next
        // request. The caller still receives it.
        if (!repository.checkRepositoryValidity()) {
            LogUtils.logWarn(log, "WSSDIE0137");
        }

		return repository;
	}
}
