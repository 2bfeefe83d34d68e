package com.zallador.wsstack.deployer.api.policy;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.NLSConstants;
import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * AbstractFactory class for the Policy Manager API.
 */
public abstract class AbstractPolicyManagerFactory implements NLSConstants {
	private static final Log log = LogFactory.getLog(AbstractPolicyManagerFactory.class);
	
	private static final String DEFAULT_POLICY_MANAGER_FACTORY_CLASS = 
		"com.zallador.wsstack.deployer.impl.policy.PolicyManagerFactory";
	
	public static AbstractPolicyManagerFactory newInstance() throws WSSPolicyException {
		Class<?> clazz;
		try {
			clazz = Class.forName(DEFAULT_POLICY_MANAGER_FACTORY_CLASS);
			Object obj = clazz.newInstance();
			if (obj instanceof AbstractPolicyManagerFactory) {
				return (AbstractPolicyManagerFactory) obj;
			}
		} catch (ClassNotFoundException e) {
			WSSPolicyException wsse = new WSSPolicyException("WSSDIE0001", e, new Object[0]);
			LogUtils.logError(log, e, "WSSDIE0001", new Object[0]);
			throw wsse;
		} catch (IllegalAccessException e) {
			WSSPolicyException wsse = new WSSPolicyException("WSSDIE0001", e, new Object[0]);
			LogUtils.logError(log, e, "WSSDIE0001", new Object[0]);
			throw wsse;
		} catch (InstantiationException e) {
			WSSPolicyException wsse = new WSSPolicyException("WSSDIE0001", e, new Object[0]);
			LogUtils.logError(log, e, "WSSDIE0001", new Object[0]);
			throw wsse;
		}
		
		// the requested class didn't implement the driver base
		WSSPolicyException wsse = new WSSPolicyException("WSSDIE0001");
		throw wsse;
	}

	/**
	 * Returns a {@link IWSPolicyManager} object. Implementers need to override this method.
	 * 
	 * @throws WSSPolicyException
	 *             An error occurred during processing
	 * @return the policy manager
	 */
	public abstract IWSPolicyManager getPolicyManager() throws WSSPolicyException;
}
