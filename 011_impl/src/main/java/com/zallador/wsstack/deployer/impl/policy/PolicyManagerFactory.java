/*
 * Lazily builds one policy manager from the repository that the repository factory supplies, then
 * hands that same manager back on later calls. A failure while building it is wrapped in a policy
 * exception, and nothing is cached, so the next call tries again.
 */
package com.zallador.wsstack.deployer.impl.policy;

import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;
import com.zallador.wsstack.deployer.api.policy.AbstractPolicyManagerFactory;
import com.zallador.wsstack.deployer.api.policy.AbstractPolicyRepositoryFactory;
import com.zallador.wsstack.deployer.api.policy.IWSPolicyManager;
import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyException;

/**
 * A factory returns a {@link IWSPolicyManager} object.
 */
public class PolicyManagerFactory extends AbstractPolicyManagerFactory {

  /**
   * Static, so every instance of this factory shares the one manager; once set it is never
   * cleared.
   */
  private static IWSPolicyManager manager;
  
  /* (non-Javadoc)
   * @see com.zallador.wsstack.deployer.api.policy.AbstractPolicyManagerFactory#getPolicyManager()
   */
  public synchronized IWSPolicyManager getPolicyManager() throws WSSPolicyException {
    if (null == manager) {
      try {
        // The repository comes from whichever repository factory newInstance selects at call time.
        manager = new WSPolicyManager(AbstractPolicyRepositoryFactory.newInstance().getPolicyRepository());
      } catch (DynamicDeployerException e) {
        // Leaves manager null, so the following call repeats the whole construction.
        throw new WSSPolicyException("WSSDIE0173", e);
      }
    }
    return manager;
  }
  
}
