package com.zallador.wsstack.deployer.api.policy;

import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyException;
import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyNotFoundException;

import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.neethi.Policy;

/**
 * Provides access to all Policies known to the Axis2 WS-Policy Deployer.
 */
public interface IWSPolicyRepository {

	/**
	 * Returns a map that holds details for all deployed policies. A key in the map 
	 * represents the policy id. The value associated with the key is the policy name for the
	 * id. 
	 * 
	 * @return a map containing the policy id as key and the policy name as value
	 */
	public Map<String, String> listRepoPolicies();
	
	/**
	 * Returns a Set of policy types for the given policy.
	 * 
	 * @param policyId The id of a deployed policy
	 * @return A set of policy types supported by the policy with the given id
	 */
	public Set<String> getRepoPolicyTypes(String policyId);
	
	/**
	 * Deploys a policy document whose contents can be retrieved by the provided InputStream. <br>
	 * In case a policy with the same ID is already deployed the policy will not be updated. To update a
	 * deployed policy use the flavour of the deployPolicy method providing the <code>overwrite</code> argument.
	 * 
	 * @param policyInputStream The InputStream object used to read the policy contents
	 * @return The PolicyDeployerResult that holds state, the id, and a list of messages of the deployment
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public IPolicyDeployerResult deployPolicy(InputStream policyInputStream) throws WSSPolicyException;
	
	/**
	 * Deploys a policy document whose contents can be retrieved by the provided InputStream. <br>
	 * The <code>overwrite</code> flag can be set to <code>true</code> to overwrite a currently deployed policy
	 * with the same ID.
	 * 
	 * @param policyInputStream The InputStream object used to read the policy contents
	 * @param overwrite Set to <code>true</code> to overwrite the policy if it has already been deployed, 
	 * <code>false</code> otherwise
	 * @return The PolicyDeployerResult that holds state, the id, and a list of messages of the deployment
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public IPolicyDeployerResult deployPolicy(InputStream policyInputStream, boolean overwrite) throws WSSPolicyException;
	
	/**
	 * Deploys a policy document whose contents are provided by the given IPolicySupplier instance.<br>
	 * In case a policy with the same ID is already deployed the policy will not be updated. To update a
	 * deployed policy use the flavour of the deployPolicy method providing the <code>overwrite</code> argument.
	 * 
	 * @param supplier An instance that provides the contents of a policy file
	 * @return The PolicyDeployerResult that holds state, the id, and a list of messages of the deployment
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public IPolicyDeployerResult deployPolicy(AbstractPolicySupplier supplier) throws WSSPolicyException;
	
	/**
	 * Deploys a policy document whose contents are provided by the given IPolicySupplier instance. <br>
	 * The <code>overwrite</code> flag can be set to <code>true</code> to overwrite a currently deployed policy
	 * with the same ID.
	 * 
	 * @param supplier An instance that provides the contents of a policy file
	 * @param overwrite Set to <code>true</code> to overwrite the policy if it has already been deployed, 
	 * <code>false</code> otherwise
	 * @return The PolicyDeployerResult that holds state, the id, and a list of messages of the deployment
	 * @throws WSSPolicyException An error occurred during processing
	 */
	public IPolicyDeployerResult deployPolicy(AbstractPolicySupplier supplier, boolean overwrite) throws WSSPolicyException;

	/**
	 * Undeploys the policy with the given id. Calling this method will remove the policy completely from
	 * the deployer, including removal of the policy from any file system based policy deployment directory.
	 * 
	 * @param policyId
	 */
	public void undeployPolicy(String policyId);
	
	/**
	 * Retrieves the {@link InputStream} object for the policy identified by the given id. 
	 * 
	 * @param policyId The id for the policy
	 * @return The {@link InputStream} object the Policy, null if no policy with the given id exists
	 * @throws WSSPolicyNotFoundException if no policy with the specified id is available
	 */
	public InputStream retrievePolicy(String policyId) throws WSSPolicyNotFoundException;
	
	/**
	 * Creates a Policy object from the {@link InputStream} having the given policy id
	 * 
	 * @param policyId
	 * @return The neethi Policy object
	 * @throws WSSPolicyNotFoundException
	 */
	public Policy getPolicy(String policyId) throws WSSPolicyNotFoundException;

	/**
     * Get the name of the policy. This value is based on either the name attribute of the policy
     * or the first non empty wsu:id if no name attribute has been specified in the policy
     * 
	 * @param policyId
	 * @return The name of the policy
	 * @throws WSSPolicyNotFoundException
	 */
	public String getPolicyName(String policyId) throws WSSPolicyNotFoundException; 
	
	/**
	 * Checks whether a policy with the given id is deployed.
	 * 
	 * @param policyId
	 * @return true if a policy is deployed with the given id
	 */
	public boolean isPolicyDeployed(String policyId); 
	
	/**
	 * Verifies policy support in the wsstack installation. This method checks
	 * presence of neethi.jar and related WSP packages in wsstack installation 
	 * if present returns a collection of type PolicyMessage. Otherwise collection
	 * will be empty. 
	 * 
	 * @return a collection of type PolicyMessage. The collection will be empty, 
	 * if WS-Policy is supported in the wsstack installation.
	 */
	public Collection<PolicyMessage> verifyPolicySupport();
	
	/**
	 * Returns a boolean value indicating whether or not the repository is actively being monitored.
	 * <p>
	 * When the repository is being monitored, changes to it cause
	 * events to be fired, which are observable from {@link WSSPolicyRepoListener}
	 * </p>
	 * 
	 * @return true when the repo content is being monitored, false otherwise
	 */
	public boolean isMonitorRepo();
	
	/**
	 * This method is used to automatically manage the repository monitoring
	 * behavior on an instance basis.
	 * <p>
	 * Please take the possible performance impacts into account before activating
	 * monitoring ({@code monitorRepo = true}).
	 * </p>
	 * 
	 * @param monitorRepo true, if repo content should be monitored; false, otherwise
	 */
	public void setMonitorRepo(boolean monitorRepo);
	
	public void addRepositoryListener(WSSPolicyRepoListener listener);
	
	public void removeRepositoryListener(WSSPolicyRepoListener listener);
	
	public Collection<WSSPolicyRepoListener> getRepositoryListeners();
	
	/**
	 * Checks if policy repository is valid. A valid repository will return <code>true</code>
	 * and no exception is thrown. Indicates if the policy repository is invalid if this
	 * this method throws an exception or returns 'false'. 
	 * 
	 * @return False -> repository is invalid, otherwise true if repository is valid.
	 */
	public boolean checkRepositoryValidity();
	
	/**
	 * Forces a synchronization of the initialized policy repositories with the currently 
	 * available delta changes from all policies present in the repository:
	 * <ul>
	 * <li>new policies (previously unknown to the repository)</li>
	 * <li>updated policies</li>
	 * <li>obsolete (removed) policies</li>
	 * </ul>
	 */
	public void forceUpdatePolicyRepository();
}
