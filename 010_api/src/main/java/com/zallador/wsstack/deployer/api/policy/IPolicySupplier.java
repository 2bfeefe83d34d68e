package com.zallador.wsstack.deployer.api.policy;

import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyNotFoundException;

import java.io.InputStream;

/**
 * This interface allows to provide an {@link InputStream} object that contains the contents of a policy file. 
 * The <code>policyUndeployed</code> method is called to allow the supplier to perform any necessary cleanup.  
 */
public interface IPolicySupplier {
	
	/**
	 * Returns an {@link InputStream} object that contains the contents of a policy file. 
	 * 
	 * @return An InputStream object containing the policy contents
	 * @throws WSSPolicyNotFoundException 
	 */
	public InputStream getPolicy() throws WSSPolicyNotFoundException;
	
	/**
	 * Called to allow the supplier to perform cleanup.
	 */
	public void policyUndeployed();
}
