/*
 * Finds the policy repository factory at run time by loading a fixed implementation class through
 * reflection, so callers depend only on this abstract type. Callers first call newInstance, then
 * getPolicyRepository on the returned object. A missing class, inaccessible or failed
 * construction, or a class of the wrong type each surface as a WSSPolicyException keyed
 * WSSDIE0002.
 */
package com.zallador.wsstack.deployer.api.policy;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.NLSConstants;
import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * AbstractFactory class for the Policy Repository API.
 */
public abstract class AbstractPolicyRepositoryFactory implements NLSConstants {
	private static final Log log = LogFactory.getLog(AbstractPolicyRepositoryFactory.class);
	
	/**
	 * Named as a string so this module needs no compile-time reference to the implementation.
	 */
	private static final String DEFAULT_POLICY_REPO_FACTORY_CLASS = 
		"com.zallador.wsstack.deployer.impl.policy.PolicyRepoFactory";
	
	public static AbstractPolicyRepositoryFactory newInstance() throws WSSPolicyException {
		Class<?> clazz;
		try {
			clazz = Class.forName(DEFAULT_POLICY_REPO_FACTORY_CLASS);
			// Needs an accessible no-argument constructor, otherwise IllegalAccessException or
			// InstantiationException follows.
			Object obj = clazz.newInstance();
			if (obj instanceof AbstractPolicyRepositoryFactory) {
				return (AbstractPolicyRepositoryFactory) obj;
			}
		} catch (ClassNotFoundException e) {
			// Each catch logs the cause and rethrows it wrapped, giving callers one exception
			// type.
			WSSPolicyException wsse = new WSSPolicyException("WSSDIE0002", e, new Object[0]);
			LogUtils.logError(log, e, "WSSDIE0002", new Object[0]);
			throw wsse;
		} catch (IllegalAccessException e) {
			WSSPolicyException wsse = new WSSPolicyException("WSSDIE0002", e, new Object[0]);
			LogUtils.logError(log, e, "WSSDIE0002", new Object[0]);
			throw wsse;
		} catch (InstantiationException e) {
			WSSPolicyException wsse = new WSSPolicyException("WSSDIE0002", e, new Object[0]);
			LogUtils.logError(log, e, "WSSDIE0002", new Object[0]);
			throw wsse;
		}
		
		// the requested class didn't implement the driver base
		WSSPolicyException wsse = new WSSPolicyException("WSSDIE0002");
		// Reached only when the loaded class is not a subclass; this path logs nothing and carries
		// no cause.
		throw wsse;
	}

	public abstract IWSPolicyRepository getPolicyRepository() throws WSSPolicyException;
}
