/*
 * Builds the reliable messaging policy from PolicyFactory and fills its Milliseconds parameter
 * from a stored inactivity timeout.
 */
package com.zallador.wsstack.wspolicy.datamodel;

import com.zallador.wsstack.wspolicy.CustomPolicy;
import com.zallador.wsstack.wspolicy.PolicyFactory;

import org.apache.neethi.Policy;

public class ReliableMessagingModel implements PolicyModelInterface {
  /**
   * Stays 0 until a value is set.
   */
  private int inactivityTimeoutMilliseconds;
  
  public ReliableMessagingModel () {
	//nothing
  }

  public int getInactivityTimeoutMilliseconds() {
	return inactivityTimeoutMilliseconds;
  }

  public void setInactivityTimeoutMilliseconds(int inactivityTimeoutMilliseconds) {
	this.inactivityTimeoutMilliseconds = inactivityTimeoutMilliseconds;
  }

  @Override
  public Policy getPolicy() {
    // A new policy is fetched on each call and given the timeout as decimal text; 60000 becomes
    // "60000".
    CustomPolicy rmPolicy = PolicyFactory.getReliableMessagingPolicy();
    rmPolicy.setParameter("Milliseconds",String.valueOf(inactivityTimeoutMilliseconds));
    return rmPolicy.getPolicy();
  }
}
