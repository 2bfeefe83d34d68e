package com.zallador.wsstack.deployer.impl.policy;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.commons.config.DeployerConfigurationContext;
import com.zallador.wsstack.deployer.api.IDynamicDeployerConstants;
import com.zallador.wsstack.deployer.api.policy.AbstractPolicySupplier;
import com.zallador.wsstack.deployer.api.policy.IPolicyDeployerResult;
import com.zallador.wsstack.deployer.api.policy.IWSPolicyRepository;
import com.zallador.wsstack.deployer.api.policy.PolicyMessage;
import com.zallador.wsstack.deployer.api.policy.WSSPolicyRepoListener;
import com.zallador.wsstack.deployer.api.policy.exceptions.DuplicateWSSPolicyException;
import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyException;
import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyNotFoundException;
import com.zallador.wsstack.deployer.impl.utils.PolicyUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.axis2.description.AxisModule;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.neethi.Assertion;
import org.apache.neethi.Policy;

/**
 * Implementation of a basic repository for policies. The repository stores all policies deployed
 * via the deployPolicy methods as files on disk. Those files are named:
 * "wsspolicy_[ID_OF_POLICY].policy" and are placed in a subfolder of the Axis 2 repository
 * path (defaulting to the repository/policies folder). The location of this subfolder can
 * configured through the 'policy.repository.path' parameter of the AxisConfiguration. A sample
 * conf/axis2.xml configuration for example reads: '&lt;parameter
 * name="policy.repository.path" locked="false"&gt;repository/policy&lt;/parameter&gt;'
 * 
 */
public class Axis2PolicyRepository implements IWSPolicyRepository, IDynamicDeployerConstants {

	/** Default subfolder where policies are stored. */
	public static final String DEFAULT_REPO_LOCATION = "policies";

	/** Folder that invalid policies are moved to. */
	public static final String INVALID_POLICIES_FOLDER = "invalid";

	/** Prefix of policy files that are stored in the repository */
	public static final String POLICY_FILE_PREFIX = "wsspolicy_";

	/** Extension of policy files that are stored in the repository */
	public static final String POLICY_FILE_EXTENSION = ".policy";

	/** Commons Logging Log object. */
	private static final Log log = LogFactory.getLog(Axis2PolicyRepository.class);
	
	/** Location of the current repository configuration */
	private File repoLocation;

	/** Map of WS-Security Utility policies, identified by their id's that are currently deployed */
	private Map<String, WSPolicy> policies;

	/** Flag to indicate whether or not the repository should take part in the policy repository file monitor */
	private boolean monitorRepo = true;
	
	/** Timer which initiates the regular controll of the repository for added, updated or deleted policy files */
	private Timer monitorTimer;
	
	/** The monitoring task to run in specific intervals of time */
	private TimerTask monitorTask;

	/** Amount of time that the timer waits in milliseconds between executions of the monitor task */
	private long timerPeriod;
	
	/** Internally stored policy repository listeners */
	private Collection<WSSPolicyRepoListener> repoListeners;

	/** Filter selecting the policy files in the repository folder */
	private FilenameFilter policyFilter = null;

	
	/**
	 * Creates a new file based policy repository instance.
	 * 
	 * @throws WSSPolicyException
	 *             If an error occurs while initializing the repository.
	 */
	protected Axis2PolicyRepository() throws WSSPolicyException {
		policyFilter = new PolicyFileFilter();
		repoListeners = new ArrayList<WSSPolicyRepoListener>();
		policies = new HashMap<String, WSPolicy>();
		AxisConfiguration axisConf = DeployerConfigurationContext.getAxisConfiguration();
		if (axisConf != null) {
			repoLocation = getPolicyRepoFolder();
			if (repoLocation != null) {
				if (repoLocation.exists() && !repoLocation.isDirectory()) {
					throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0018", repoLocation),
							new Object[] {});
				} else if (!repoLocation.exists()) {
					if (!repoLocation.mkdirs()) {
						throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0021", repoLocation),
								new Object[] {});
					}
				}
				
				// Reading and parsing of all policy files that exist under the top level policy repository location
					File[] policyFiles = repoLocation.listFiles(new PolicyFileFilter());
					for (int i = 0; i < policyFiles.length; i++) {
					try {
						WSPolicy currentPolicy = new WSPolicy(new DefaultPolicySupplier(policyFiles[i]));
						// At startup the first file seen with a given id wins. listFiles gives no
						// ordering, so which duplicate survives is not fixed.
						if (validatePolicyIdentifier(currentPolicy) && !policies.containsKey(currentPolicy.getId())) {
							policies.put(currentPolicy.getId(), currentPolicy);
						} else {
							// invalidate policies with duplicate id's
							invalidatePolicy(policyFiles[i]);
						}
					} catch (WSSPolicyException e) {
						// A file that fails to parse is only logged here and stays in place. It is
						// not in the map, so the first monitor scan treats it as new, fails again
						// and moves it to 'invalid'.
						LogUtils.logError(log, e, "WSSDIE0020", new Object[] {});
					}
				}

				// start monitoring the policy repository to check for changes in the policy files
				monitorTimer = new Timer("PolicyRepositoryMonitor", true);
	            monitorTask = new RepositoryMonitor(this);
	            
				// read the time period value (milliseconds) that the timer should wait between executions of the monitor
				Object param = axisConf.getParameterValue("policy.repository.monitor.period"); 
				
				// initialize the timer period
				if (param != null) {
					// A String parameter is parsed as milliseconds, falling back to 10000 when
					// unparsable. A parameter of any other type leaves the period at 0, and
					// scheduleAtFixedRate rejects a period that is not positive with
					// IllegalArgumentException.
					if (param instanceof String) {
						try {
							this.timerPeriod = Long.parseLong((String) param);
						} catch (NumberFormatException e) {
							this.timerPeriod = 10000L;
						}
					} else if (param instanceof Number) {
						this.timerPeriod = ((Number) param).longValue();
					}
				} else {
					this.timerPeriod = 10000L;
				}
				
				// let monitor wait an initial delay (in millis) before its first run
				if (monitorRepo) {
		            // monitorRepo is always true at this point because of its field initializer,
		            // so a new repository always starts its scan 10 seconds after construction.
		            monitorTimer.scheduleAtFixedRate(monitorTask, 10000L, timerPeriod);				
		        }
			} else {
				throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0022", repoLocation),
						new Object[] {});
			}
		} else {
			throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0004"), new Object[] {});
		}
	}
	
	
	/**
	 * Retrieves a folder containing policies that have been
	 * determined invalid due to broken policy file naming conventions or due to duplicate 
	 * policy id assignments.
	 * 
	 * @return The 'invalid' policy sub-folder that exists in the repository or a new folder
	 *         underneath this top level repository location.
	 * @throws NullPointerException
	 */
	private File getInvalidPoliciesFolder() throws NullPointerException {
		File rootPolicyFolder = repoLocation;
		if (rootPolicyFolder != null) {
			return new File(rootPolicyFolder, INVALID_POLICIES_FOLDER);
		} else {
			// Thrown whenever repoLocation is null. The folder itself is not created here.
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0005"));
		}
	}	

	/**
	 * Will inspect the specified policy id for validity. Policy ids are considered
	 * to be invalid if they contain any of the following characters:
	 * space ' ', tab '\t', new line '\n', form feed '\f', carriage return '\r'
	 * 
	 * @param policy
	 *            the WS-Security Utility policy whose id is checked
	 * @return true if the policy is valid, false if the policy is invalid
	 */	
	private boolean validatePolicyIdentifier(WSPolicy policy) {
		String policyId = policy.getId();
		boolean result = true;
		if (policyId != null) {
			// A null id passes, and only these five ASCII whitespace characters are rejected.
			// Every other character is accepted.
			if (policyId.indexOf(" ") != -1 || policyId.indexOf("\t") != -1 || policyId.indexOf("\n") != -1
					|| policyId.indexOf("\f") != -1 || policyId.indexOf("\r") != -1) {
				result = false;
			}
		}
		return result;
	}

	
	/**
	 * Will invalidate the given policy by moving it to the 'invalid' sub-folder. This
	 * happens for all broken policy files and policy files that contain policy id's
	 * which are duplicates of previously discovered policy files. If a file with the same
	 * name already exists in the 'invalid' folder it is deleted first and a message is
	 * returned for it. I/O errors that occur while moving the file are caught and logged.
	 * 
	 * @param policyFile
	 *            the policy file to invalidate
	 * @return a collection of messages that should be added for the specified policy
	 * @throws WSSPolicyException
	 *             If an error occurs while invalidating the specified policy file.
	 */
	private ArrayList<PolicyMessage> invalidatePolicy(File policyFile) throws WSSPolicyException {
		boolean policyFileExist = false;
		try {
			File invalidFolder = getInvalidPoliciesFolder();
			
			// list() returns null while the 'invalid' folder does not exist yet, so the clean-up
			// loop is skipped.
			String[] children = invalidFolder.list();
			if (children != null) {
				for (int j = 0; j < children.length; j++) {
					String filename = children[j];
					if (filename.equals(policyFile.getName())) {
						policyFileExist = true;
						File file = new File(invalidFolder.toString() + "/" + filename);
						// An existing file of the same name is deleted first, because
						// moveFileToDirectory refuses to overwrite a destination file.
						FileUtils.forceDelete(file);
					}
				}
			}
			// The true flag creates the 'invalid' folder on first use.
			FileUtils.moveFileToDirectory(policyFile, getInvalidPoliciesFolder(), true);
		} catch (IOException e) {
			// After a failed move the file stays in the repository folder, and the returned
			// messages are still delivered.
			LogUtils.logError(log, e, "WSSDIE0019", new Object[] { policyFile.getAbsolutePath() });
		}
		ArrayList<PolicyMessage> messages = new ArrayList<PolicyMessage>();
		if (policyFileExist) {
			// Add a message to indicate to users that the policy already existed in the invalid folder.
			messages.add(new PolicyMessage(1, Resources.getMessage("WSSDIE0166", policyFile.getName())));
		}
		return messages;
	}

	/**
	 * Will retrieve a folder containing policies of the current repository.
	 * 
	 * @return The folder to the current policy repository.
	 */
	private static File getPolicyRepoFolder() {
		File result = null;
		AxisConfiguration axisConf = DeployerConfigurationContext.getAxisConfiguration();
		if (axisConf != null) {
			// attempt to retrieve repo path from policy.repository.path property
			Object repoPathParam = axisConf.getParameterValue("policy.repository.path");
			if (repoPathParam != null && (repoPathParam instanceof String)) {
				String repoPath = (String) repoPathParam;
				File repoFolder = new File(repoPath);
				// A relative configured path resolves against the process working directory. The
				// result stays null when the path names an existing file or mkdirs fails.
				if ((repoFolder.exists() && repoFolder.isDirectory()) || repoFolder.mkdirs()) {
					result = repoFolder;
				}
			} else {
				// default to the default 'repository' setting from the Axis2 configuration
				URL axis2Repo = axisConf.getRepository();
				if (axis2Repo != null) {
					// append policies folder onto default repository
					String repoPath = axis2Repo.getFile() + (axis2Repo.getFile().endsWith("/") ? "" : "/")
							+ DEFAULT_REPO_LOCATION;
					File repoFolder = new File(repoPath);
					if ((repoFolder.exists() && repoFolder.isDirectory()) || repoFolder.mkdirs()) {
						result = repoFolder;
					}
				}
			}
		}
		return result;
	}
	
	
	/**
	 * Checks whether the current repository configuration has changed or not.
	 * 
	 * @return true if the repository folder is unchanged and false otherwise.
	 */
	@Override
	public boolean checkRepositoryValidity() {
		File currentRepoFolder = getPolicyRepoFolder();
		// Resolves the folder again from the current configuration, which may create it. The
		// result is false when the configured path now points elsewhere or cannot be resolved
		// (null).
		return repoLocation.equals(currentRepoFolder);
	}
	
	
	/**
	 * Returns the current state of the repository monitoring flag,
     * indicating whether or not the repository is being monitored for changes in the
     * policy files.
	 * 
	 * @return The value of the repository monitoring flag.
	 */
	public boolean isMonitorRepo() {
		return monitorRepo;
	}

	
	/**
	 * Set a flag to indicate whether or not the repository should be monitored for changes in the policy files.
	 * 
	 * @param monitorRepo
	 *            The new flag value.
	 */
	public void setMonitorRepo(boolean monitorRepo) {
		// Only a change of the flag has an effect. A cancelled TimerTask cannot be scheduled
		// again, so re-enabling needs a new task on the same Timer, which starts after 1 second.
		if (monitorRepo == true && this.monitorRepo != true) {
		    // re-instantiate the timer task
			monitorTask = new RepositoryMonitor(this);
		    // let monitor wait a short delay before its first run
	        monitorTimer.scheduleAtFixedRate(monitorTask, 1000L, timerPeriod);
	    } else if (monitorRepo == false && this.monitorRepo != false) {
	    	// Cancels just this task. The Timer thread keeps running so it can be reused when
	    	// monitoring is switched back on.
	    	monitorTask.cancel();
	    }
		this.monitorRepo = monitorRepo;
	}
	
	
	/***
	 * Additional policy repository functionality: Adds new policy repository listeners.
	 * 
	 * @param listener
	 * 				The repository listener to add.
	 */
	@Override
	public void addRepositoryListener(WSSPolicyRepoListener listener) {
		repoListeners.add(listener);
	}
	
	
	/***
	 * Additional policy repository functionality: Removes repository event listeners.
	 * 
	 * @param listener
	 * 				The repository listener to remove.
	 */
	@Override
	public void removeRepositoryListener(WSSPolicyRepoListener listener) {
		repoListeners.remove(listener);
	}
	
	
	/***
	 * Additional policy repository functionality: Obtains a reference to all currently known
	 * repository event listeners.
	 * 
	 * @return The collection of all currently known repository listeners.
	 */
	@Override
	public Collection<WSSPolicyRepoListener> getRepositoryListeners() {
		return repoListeners;
	}
	
	
	/***
	 * Will read the contents of the current file-based policy repository in order
	 * to fill the internal list of known policies.
	 * 
	 * @param policyFiles
	 * 			The policy files currently found in the repository folder.
	 */
	private void readPolicyFiles(File[] policyFiles) {
		// axis configuration used to check the support of new or updated policies
		AxisConfiguration axisConf = DeployerConfigurationContext.getAxisConfiguration();
		
		HashMap<String, DefaultPolicySupplier> filesToCheck = new HashMap<String, DefaultPolicySupplier>();
		Iterator<WSPolicy> deployedPolicies = this.policies.values().iterator();

		// iterate over the remaining policies, checking whether their file has been deleted
		// or removed from this folder. Remove any undeployed policies from the internal
		// collection and inform listeners appropriately.
		while (deployedPolicies.hasNext()) {
			boolean found = false;
			WSPolicy next = deployedPolicies.next();
			AbstractPolicySupplier policySupplier = next.getPolicySupplier();
			// check whether we are dealing with a file-based policy (remove others from this check)
			if (policySupplier instanceof DefaultPolicySupplier) {
				File nextPolicyFile = ((DefaultPolicySupplier) policySupplier).getPolicyFile();
				// ensure file, but also check that file-based policies are still below the repo location
				if (nextPolicyFile != null && nextPolicyFile.isFile() && (nextPolicyFile.getParentFile().equals(repoLocation))) {
					// need to retain policies that may have been updated
					for (int i = 0; i < policyFiles.length; i++) {
						if (nextPolicyFile.equals(policyFiles[i])) {
							// remain undecided, there may be an update to the file's contents
							// and thus an overwrite of the policy with a new id
							found = true;
							// Files still present are kept undecided and keyed by their current
							// id, so phase two can compare timestamps and detect an id change.
							filesToCheck.put(next.getId(), (DefaultPolicySupplier) policySupplier);
							break;
						}
					}
				}
				// policy file no longer exists under the repository
				if (!found) {
					// Removal through the iterator is required. Removing through the map while
					// iterating its values would throw ConcurrentModificationException.
					deployedPolicies.remove();
					firePolicyFileDeletedEvent(next.getId(), nextPolicyFile, next.getPolicy(), null);
				}
			}
		}
		
		// Now collect all policy files, deploying new policies or updating present files
		for (int i = 0; i < policyFiles.length; i++) {
			boolean found = false;
			boolean update = false;
			File current = policyFiles[i];
			Iterator<Map.Entry<String, DefaultPolicySupplier>> leftEntries = filesToCheck.entrySet().iterator();
			String nextKey = null;
			WSPolicy removedPolicy = null;
			// identify whether there exists the policy file in the remaining collection of suppliers
			while (leftEntries.hasNext()) {
				Map.Entry<String, DefaultPolicySupplier> entry = leftEntries.next();
				nextKey = entry.getKey();
				DefaultPolicySupplier nextSupplier = entry.getValue();
				File nextPolicyFile = nextSupplier.getPolicyFile();
				if (nextPolicyFile != null && nextPolicyFile.equals(current)) {
					found = true;
					// check also if there's an update on the file
					if (current.lastModified() > nextSupplier.getLastModified()) {
						// The old entry is removed before reparsing, so an updated file that keeps
						// its id does not collide with itself at the duplicate check below.
						removedPolicy = policies.remove(nextKey);
						update = true;	
					}
					break;
				}
			}
			// if not found available in the policies collection, either added or updated
			if (!found || update) {
				try {
					WSPolicy policy = null;
					
					// this will already report an exception when the 
					// id cannot be correctly obtained from the policy
					try {
						policy = new WSPolicy(new DefaultPolicySupplier(current));
					} catch (Exception e) {
						// The file is moved to 'invalid'. For an update the old policy is already
						// out of the map, so its deleted event must precede the discarded event.
						ArrayList<PolicyMessage> messages = invalidatePolicy(policyFiles[i]);
						messages.add(new PolicyMessage(1, Resources.getMessage("WSSDIE0168", policyFiles[i].getName()), e));
						if (update && removedPolicy != null) {
	    	    			firePolicyFileDeletedEvent(removedPolicy.getId(), current, removedPolicy.getPolicy(), null);
	    	    		}
						firePolicyFileDiscardedEvent(null, current, null, messages);
						LogUtils.logError(log, e, "WSSDIE0020", new Object[] {});
	    	    		continue;
					}
					
					if (policy != null) {
						boolean isPolicyValid = validatePolicyIdentifier(policy);
						boolean isPolicyXMLvalid = true;
						if (policy.getPolicy() == null) {
							isPolicyXMLvalid = false;
						}
	    	    		// A policy is kept only if its id is free, contains no whitespace and its
	    	    		// XML yields a Policy object. Anything else goes to 'invalid'.
	    	    		if ((!policies.containsKey(policy.getId())) && isPolicyValid && isPolicyXMLvalid) {
	    	    			policies.put(policy.getId(), policy);
	    	    			// nextKey is the old id here because the search loop broke on the
	    	    			// matching entry. Listeners can therefore see an id change, for
	    	    			// example "a" becoming "b".
	    	    			if (update && nextKey != null) {
	    	    	    		firePolicyFileUpdatedEvent(nextKey, policy.getId(), policy.getPolicy(), current, 
	    	    	    				checkPolicy(axisConf, policy.getPolicy()));
	    	    			} else {
	    	    				firePolicyFileAddedEvent(policy.getId(), current, policy.getPolicy(), 
	    	    						checkPolicy(axisConf, policy.getPolicy()));
	    	    			}
	    	    		} else {
	    	    			// invalidate policies with duplicate id's 
	    	    			ArrayList<PolicyMessage> messages = invalidatePolicy(policyFiles[i]);
	    	    			
	    	    			// check for possible error cases one by one when invalid policy operation has not been reported
	    	    			// errors with an invalidation operation are already reported with a distinct error message in that method
	    	    			if (messages.isEmpty()) {
	    	    				if (!isPolicyXMLvalid) {
	    	    					messages.add(new PolicyMessage(1, Resources.getMessage("WSSDIE0168",
	            							policyFiles[i].getName())));
	    	    				}
	    	    				if (!isPolicyValid) {
	    	    					messages.add(new PolicyMessage(1, Resources.getMessage("WSSDIE0167", policyFiles[i].getName())));
	    	    				}
	    	    				if (policies.containsKey(policy.getId())) {
	    	    					messages.add(new PolicyMessage(1, Resources.getMessage("WSSDIE0006",
	        	    						getInvalidPoliciesFolder().getAbsolutePath())));
	    	    				}
	    	    			}
	    	    			
	    	    			if (update && removedPolicy != null) {
	    	    				firePolicyFileDeletedEvent(removedPolicy.getId(), current, removedPolicy.getPolicy(), null);
	    	    			}
                            // a discarded event is fired, since a problem (duplicate id or broken file) was detected
	    	    			firePolicyFileDiscardedEvent(policy.getId(), current, policy.getPolicy(), messages);
	    	    		}
					}
				} catch (WSSPolicyException e) {
					// A failure on one file is logged and the scan continues with the next file.
					LogUtils.logError(log, e, "WSSDIE0020", new Object[] {});
				} catch (Exception e) {
					LogUtils.logError(log, e, "WSSDIE0020", new Object[] {});
				}
			}
		}
	}
	
	
	/***
	 * Fires a policy file added event. 
	 * 
	 * @param policyId
	 * 			The newly added policy id.
	 * @param policyFile
	 * 			The newly added policy file.
	 * @param policy
	 * 			The instance of the newly added policy information.
	 * @param messages
	 * 			Any messages related to the new policy.
	 */
	private void firePolicyFileAddedEvent(final String policyId, final File policyFile, final Policy policy, 
			final Collection<PolicyMessage> messages) {
		Iterator<WSSPolicyRepoListener> listenersIterator = repoListeners.iterator();
		while (listenersIterator.hasNext()) {
			WSSPolicyRepoListener listener = listenersIterator.next();
			listener.handlePolicyAdded(policyId, policyFile, policy, messages);
		}
	}

	
	/***
	 * Fires a policy file updated event. 
	 * 
	 * @param oldPolicyId
	 * 			The id of the to be updated policy.
	 * @param newPolicyId
	 * 			The id of the updated policy.
	 * @param newPolicy
	 * 			The instance of the updated policy information.
	 * @param policyFile
	 * 			The updated policy file.
	 * @param messages
	 * 			Any messages related to the updated policy.
	 */
	private void firePolicyFileUpdatedEvent(final String oldPolicyId, final String newPolicyId, 
			final Policy newPolicy, final File policyFile, final Collection<PolicyMessage> messages) {
		Iterator<WSSPolicyRepoListener> listenersIterator = repoListeners.iterator();
		while (listenersIterator.hasNext()) {
			WSSPolicyRepoListener listener = listenersIterator.next();
			listener.handlePolicyFileUpdated(oldPolicyId, newPolicyId, newPolicy, policyFile, messages);
		}
	}

	
	/***
	 * Fires a policy file removed event. 
	 * 
	 * @param policyId
	 * 			The id of the undeployed policy file.
	 * @param policyFile
	 * 			The undeployed policy file.
	 * @param policy
	 * 			The instance of the undeployed policy information.
	 * @param messages
	 * 			Any messages related to the undeployed policy.
	 */
	private void firePolicyFileDeletedEvent(final String policyId, final File policyFile, final Policy policy,
			final Collection<PolicyMessage> messages) {
		Iterator<WSSPolicyRepoListener> listenersIterator = repoListeners.iterator();
		while (listenersIterator.hasNext()) {
			WSSPolicyRepoListener listener = listenersIterator.next();
			listener.handlePolicyFileDeleted(policyId, policyFile, policy, messages);
		}
	}

	
	/***
	 * Fires a policy file discarded event, in case a new policy fails
	 * to deploy due to a duplicate policy id. The policy id parameter value may be
	 * null should XML parsing of the policy document itself have failed.
	 * 
	 * @param policyId
	 * 			The id of the discarded policy file.
	 * @param policyFile
	 * 			The discarded policy file.
	 * @param policy
	 * 			The instance of the discarded policy information.
	 * @param messages
	 * 			Any messages related to the undeployed policy.
	 */
	private void firePolicyFileDiscardedEvent(final String policyId, final File policyFile, final Policy policy,
			final Collection<PolicyMessage> messages) {
		Iterator<WSSPolicyRepoListener> listenersIterator = repoListeners.iterator();
		while (listenersIterator.hasNext()) {
			WSSPolicyRepoListener listener = listenersIterator.next();
			listener.handlePolicyFileDiscarded(policyId, policyFile, policy, messages);
		}
	}
	
	
	/***
     * Additional policy repository functionality: Checks whether all policies in the current
     * repository are actually supported by the current Axis2 configuration.
     * 
     * @return Returns a collection of warning messages which indicate to what problems occurred
     *         during the policy checks.
     */
	public Collection<PolicyMessage> verifyPolicySupport() {
		Collection<PolicyMessage> messages = new ArrayList<PolicyMessage>();
		
		// get refs to the current axis2 environment
		AxisConfiguration axisConf = DeployerConfigurationContext.getAxisConfiguration();

		if (axisConf != null) {

			Iterator<WSPolicy> policiesIterator = policies.values().iterator();
			while (policiesIterator.hasNext()) {
				WSPolicy policy = policiesIterator.next();
	
				try {
					messages.addAll(checkPolicy(axisConf, policy.getPolicy()));
				} catch (WSSPolicyException e) {
					LogUtils.logError(log, e, "WSSDIE0007", new Object[] { policy.getId() });
				}
			}
		}
		return messages;
	}

	
	/**
	 * Deploys a policy document. The method will NOT update the policy
	 * document, if it is already present.
	 * 
	 * @param policyXml
	 *            the InputStream representing the policy to be deployed
	 * @throws DuplicateWSSPolicyException
	 *             if a policy with the same ID is already deployed.
	 * @throws WSSPolicyException
	 */
	public IPolicyDeployerResult deployPolicy(InputStream policyXml) throws DuplicateWSSPolicyException,
			WSSPolicyException {
		synchronized (policies) {
			return deployPolicy(policyXml, false);
		}
	}

	
	/**
	 * Deploys a policy document. This document is made available from now on
	 * under the policy id specified in the descriptor. The method will
	 * optionally update the policy document, if it is already present, by
	 * undeploying the present policy first.
	 * 
	 * @param policySupplier
	 *            the supplier for the policy to be deployed
	 * @param updateIfPresent
	 *            whether an already deployed policy with the same id is replaced
	 * @throws DuplicateWSSPolicyException
	 *             if a policy with the same ID is already deployed and
	 *             updateIfPresent is set to false.
	 * @throws WSSPolicyException
	 */
	@Override
	public IPolicyDeployerResult deployPolicy(AbstractPolicySupplier policySupplier, boolean updateIfPresent)
			throws DuplicateWSSPolicyException, WSSPolicyException {
		PolicyDeployerResultImpl result = new PolicyDeployerResultImpl();

		// get refs to the current axis2 environment
		AxisConfiguration axisConf = DeployerConfigurationContext.getAxisConfiguration();

		try {
			synchronized (policies) {
				// Parsing happens inside the lock, so a concurrent scan cannot see or insert the
				// same id halfway through this check.
				WSPolicy newPolicy = new WSPolicy(policySupplier);
				
				boolean isPolicyValid = validatePolicyIdentifier(newPolicy);
				boolean isPolicyXMLvalid = true;
				if (newPolicy.getPolicy() == null) {
					isPolicyXMLvalid = false;
				}
				
				if (!isPolicyXMLvalid) {
					// Each rejection path gives the new supplier the same undeploy notification a
					// removed policy receives, before throwing.
					newPolicy.policyUndeployed();
					throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0168", newPolicy.getId()),
							new Object[] {});
				} else if (!isPolicyValid) {
					newPolicy.policyUndeployed();
					throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0167", newPolicy.getId()),
							new Object[] {});
				}
				
				if (policies.containsKey(newPolicy.getId())) {
					if (!updateIfPresent) {
						newPolicy.policyUndeployed();
						throw new DuplicateWSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0008", newPolicy
								.getId()), new Object[] {});
					} else {
						// Update operation
						undeployPolicy(newPolicy.getId());
						policies.put(newPolicy.getId(), newPolicy);
						result.setPolicyUpdate(true);
						result.setDeployedPolicyId(newPolicy.getId());
						result.setDeployedPolicyName(newPolicy.getName());
						// No listener event is fired by deploy methods. Listeners only hear about
						// changes found by file scans.
						result.addMessages(checkPolicy(axisConf, newPolicy.getPolicy()));
					}
				} else {
					// Initial policy deployment operation
					policies.put(newPolicy.getId(), newPolicy);
					result.setPolicyUpdate(false);
					result.setDeployedPolicyId(newPolicy.getId());
					result.setDeployedPolicyName(newPolicy.getName());
					result.addMessages(checkPolicy(axisConf, newPolicy.getPolicy()));
				}
			}
		} catch (WSSPolicyException e) {
			// Logged here and rethrown unchanged, so callers still see the exact exception type.
			LogUtils.logError(log, e, "WSSDIE0009", new Object[0]);
			throw e;
		}
		return result;
	}

	/**
	 * Checks a {@link Policy} whether all {@link Assertion}s that are
	 * specified in the document can be supported by the runtime. This check is
	 * performed by asking the {@link AxisModule}s registered for the
	 * assertion's namespace whether they support the assertion.
	 * 
	 * @param axisConf
	 *            the Axis2 configuration providing the modules
	 * @param policy
	 *            the {@link Policy} object to be checked
	 * @return a collection of messages indicating whether or not there were
	 *         problems during the policy checks.
	 */
	private Collection<PolicyMessage> checkPolicy(AxisConfiguration axisConf, Policy policy)
			throws WSSPolicyException {

		Collection<PolicyMessage> messages = new ArrayList<PolicyMessage>();
		
		// parse into assertions
		List<Assertion> assertions = PolicyUtils.getPolicyAssertions(policy);
		for (Assertion assertion : assertions) {
			String namespaceURI = assertion.getName().getNamespaceURI();
			List<AxisModule> moduleList = axisConf.getModulesForPolicyNamesapce(namespaceURI);

			// An assertion namespace with no registered module yields one warning, and its module
			// checks are skipped.
			if (moduleList == null) {
				messages.add(new PolicyMessage(2, Resources.getMessage("WSSDIE0011", assertion
						.getName())));
				continue;
			}
			for (AxisModule module : moduleList) {
				// Modules whose implementation is not loaded are skipped without a message. Each
				// loaded module that rejects the assertion adds its own warning.
				if (module.getModule() != null) {
					if (!module.getModule().canSupportAssertion(assertion)) {
						messages.add(new PolicyMessage(2, Resources.getMessage("WSSDIE0012", module.getName(), assertion.getName())));
					}
				}
			}
		}
		return messages;
	}

	/**
	 * Deploys a policy document. This document is made available from now on
	 * under the policy id specified in the descriptor. The method will NOT
	 * optionally update the policy document, if it is already present. If the
	 * policy is already present this method will throw an
	 * DuplicateWSSPolicyException.
	 * 
	 * @param policySupplier
	 *            the supplier for the policy to be deployed
	 * @throws DuplicateWSSPolicyException
	 *             if a policy with the same ID is already deployed
	 * @throws WSSPolicyException
	 */
	public IPolicyDeployerResult deployPolicy(AbstractPolicySupplier policySupplier)
			throws DuplicateWSSPolicyException, WSSPolicyException {
		synchronized (policies) {
			return deployPolicy(policySupplier, false);
		}
	}

	/**
	 * Undeploys a policy document from the "repository". If the policy is not
	 * actually deployed this method does nothing.
	 * 
	 * @param policyId
	 *            the id of the policy to be undeployed
	 */
	@Override
	public void undeployPolicy(String policyId) {
		synchronized (policies) {
			WSPolicy policy = policies.get(policyId);
			if (policy != null) {
				policy.policyUndeployed();
				policies.remove(policyId);
			}
		}
	}

	/**
	 * Deploys a policy document. This document is made available from now on
	 * under the policy id specified in the descriptor. The method will
	 * optionally update the policy document, if it is already present.
	 * 
	 * @param policyXml
	 *            the InputStream representing the policy to be deployed
	 * @throws DuplicateWSSPolicyException
	 *             if a policy with the same ID is already deployed and
	 *             uploadIfPresent is set to false
	 * @throws WSSPolicyException
	 */
	@Override
	public IPolicyDeployerResult deployPolicy(InputStream policyXml, boolean updateIfPresent)
			throws DuplicateWSSPolicyException, WSSPolicyException {
		synchronized (policies) {
			// Policies deployed from a stream get a supplier bound to the repository folder.
			return deployPolicy(new DefaultPolicySupplier(repoLocation, policyXml), updateIfPresent);
		}
	}

	/**
	 * Lists the namespaces of all assertions contained in the policy that is
	 * deployed under the given policy id.
	 * 
	 * @param url
	 *            the id of the policy being queried
	 * @return the underlying document types as name spaces.
	 */
	@Override
	public Set<String> getRepoPolicyTypes(String url) {
		Set<String> policyTypes = new HashSet<String>();

		// check whether the URL is known to the repository (this is a direct
		// policyID, not a URL)
		WSPolicy wspolicy = policies.get(url);
		if (wspolicy != null) {
			Policy policy = wspolicy.getPolicy();
			List<Assertion> assertions = PolicyUtils.getPolicyAssertions(policy);
			for (Assertion assertion : assertions) {
				// A set, so several assertions in one namespace produce a single entry.
				policyTypes.add(assertion.getName().getNamespaceURI());
			}
		}
		return policyTypes;
	}

	/**
	 * Lists all policies that are currently present in the underlying
	 * repository.
	 * 
	 * @return a map of policy ids to policy names.
	 */
	@Override
	public Map<String, String> listRepoPolicies() {
		Map<String, String> result = new HashMap<String, String>();
		if (policies != null) {
			// enumerate all policies
			Iterator<String> policyIterator = policies.keySet().iterator();
			while (policyIterator.hasNext()) {
				String currentKey = policyIterator.next();
				WSPolicy currentPolicy = policies.get(currentKey);
				if (currentPolicy != null) {
					// map policy ID to policy name
					result.put(currentPolicy.getId(), currentPolicy.getName());
				}
			}
		}
		return result;
	}

	/**
	 * Obtains an input stream for the policy description file of the policy
	 * with the identifier specified with 'policyId'
	 * 
	 * @param policyId
	 *            the identifier (ie. the URL for the policy) to obtain. If this
	 *            is not found in the policy lookup table, an exception will be
	 *            thrown.
	 * @return an open input stream on the policy XML document.
	 * @throws WSSPolicyNotFoundException
	 *             if there's no policy for the specified URL deployed
	 */
	@Override
	public InputStream retrievePolicy(String policyId) throws WSSPolicyNotFoundException {
		// get a stream of the policy to be retrieved
		WSPolicy wsPolicy = policies.get(policyId);
		if (wsPolicy != null) {
			return wsPolicy.getPolicySupplier().getPolicy();
		} else {
			// policy is not deployed
			throw new WSSPolicyNotFoundException(Resources.getUnlocalizedMessage("WSSDIE0013", policyId),
					new Object[] {});
		}
	}

	/**
	 * Obtains the policy that is stored under the given policy
	 * deployment ID. If the specified ID is deployed, an Neethi
	 * {@link Policy} object is returned. Otherwise this method will throw an
	 * WSSPolicyNotFoundException
	 * 
	 * @param policyId
	 *            the id of the policy to obtain
	 * @return a {@link Policy} object reference or null in case of an
	 *         deserialization error
	 * @throws WSSPolicyNotFoundException
	 */
	@Override
	public Policy getPolicy(String policyId) throws WSSPolicyNotFoundException {
		WSPolicy wsPolicy = policies.get(policyId);
		if (wsPolicy != null) {
			return wsPolicy.getPolicy();
		} else {
			// policy is not deployed
			throw new WSSPolicyNotFoundException(Resources.getUnlocalizedMessage("WSSDIE0013", policyId),
					new Object[] {});
		}
	}

	/**
	 * Retrieves the name of the policy for the specified URL.
	 * 
	 * @param policyId
	 *            the URL of the policy
	 * @return the name of the policy
	 * @throws WSSPolicyNotFoundException
	 *             if there's no policy for the specified URL
	 */
	public String getPolicyName(String policyId) throws WSSPolicyNotFoundException {
		WSPolicy policy = policies.get(policyId);
		if (policy != null) {
			return policy.getName();
		} else {
			// policy is not deployed
			throw new WSSPolicyNotFoundException(Resources.getUnlocalizedMessage("WSSDIE0013", policyId),
					new Object[] {});
		}
	}

	/**
	 * Checks if a policy for the URL is deployed currently.
	 * 
	 * @param policyId
	 *            the URL of the WS-Security Policy to check
	 * @return true if a policy file is present for the specified URL
	 */
	@Override
	public boolean isPolicyDeployed(String policyId) {
		WSPolicy policy = policies.get(policyId);
		return (policy != null);
	}
	

	/**
	 * Method will force an immediate updating of WS-Security Policy Repository 
	 * in cases where the file monitor timer should not be used or when a simple 
	 * forced update is needed. This method will thus force a parsing of all 
	 * policies from the file system, raising corresponding policy repository
	 * events for the discovered change actions that are related to policies.	 
	 * 
	 */
	public void forceUpdatePolicyRepository() {
		// read policy files from disk
		synchronized (policies) {
			// Same scan as the monitor task, run under the same lock, so a forced update and a
			// timed scan never overlap.
			File[] policyFiles = repoLocation.listFiles(policyFilter);
			if (policyFiles != null) {
				readPolicyFiles(policyFiles);
			}
		}
	}
	
	
	/**
	 * This static class reflects a WS-Security Utility policy and its relevant
	 * attributes including the policy supplier interface.
	 * 
	 */
	static class WSPolicy {

		/**
		 * Input stream implementation for retrieving the underlying
		 * policy object
		 */
		private AbstractPolicySupplier policySupplier;

		/** The identification name of the policy */
		private String id;

		/** The name of the policy */
		private String name;

		/**
		 * Creates a new instance of the WSPolicy class.
		 * 
		 * @param policySupplier
		 *            the generator class for obtaining the policy XML
		 * @throws WSSPolicyException
		 *             will be thrown if there's problem in obtaining (XML
		 *             parsing) the properties of the policy descriptor
		 */
		public WSPolicy(AbstractPolicySupplier policySupplier) throws WSSPolicyException {

			// assign class members
			this.policySupplier = policySupplier;

			InputStream in = null;
			try {

				// obtain name and id by actually parsing the document
				in = policySupplier.getPolicy();
				XMLInputFactory factory = XMLInputFactory.newInstance();
				// External entities are switched off so that reading a policy file never pulls in
				// content from outside that file.
				factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
				XMLStreamReader reader = factory.createXMLStreamReader(in);
				while (reader.hasNext()) {
					int eventType = reader.next();
					if (eventType == XMLStreamConstants.START_ELEMENT) {
						// Only the first Policy element in either the WS-Policy 1.5 or the 2004/09
						// namespace is read. The loop breaks after it, so nested or later Policy
						// elements never affect id or name.
						if ("Policy".equals(reader.getLocalName())
								&& ("http://www.w3.org/ns/ws-policy".equals(reader.getNamespaceURI())
										|| "http://schemas.xmlsoap.org/ws/2004/09/policy"
										.equals(reader.getNamespaceURI()))) {

							// retrieve the name
							name = reader.getAttributeValue(null, "Name");

							// retrieve the ID of the policy
							id = reader.getAttributeValue(
									"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd",
									"Id");

							// check whether the id or name are not set.
							// at least one of them have to be specified, but
							// they can be the same value too
							if ((id == null || "".equals(id.trim()))
									&& (name == null || "".equals(name.trim()))) {
								throw new WSSPolicyException(Resources
										.getUnlocalizedMessage("WSSDIE0014"),
										new Object[] {});
							}

							// assign the same name and id value if one of them is not set
							if (name == null || "".equals(name.trim())) {
								name = id;
							} else if (id == null || "".equals(id.trim())) {
								id = name;
							}

							// close stream here
							reader.close();
							break;
						}
					}
				}
				
				// Reached with both still null when no matching Policy element exists, which is
				// reported as a missing Policy element.
				if (id != null && name != null) {
					// happy exit condition
					return;
				} else {
					throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0015",
							new Object[] { "Policy", "http://www.w3.org/ns/ws-policy" }), new Object[] {});
				}
			} catch (XMLStreamException e) {
				throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0016"), e, new Object[] {});
			} finally {
				// Runs on every path, including the rejections thrown above, so the supplier's
				// stream is always closed once parsing ends.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						LogUtils.logError(log, e, "WSSDIE0017", new Object[] {});
					}
				}
			}
		}

		/**
		 * Obtains the policy id
		 * 
		 * @return the WS-Security utility ID of the policy
		 */
		public String getId() {
			return id;
		}

		/**
		 * Obtains the policy name
		 * 
		 * @return the name of the wsu policy
		 */
		public String getName() {
			return name;
		}

		/**
		 * Obtains the instance of the policy supplier object.
		 * 
		 * @return the policy supplier
		 */
		public AbstractPolicySupplier getPolicySupplier() {
			return policySupplier;
		}

		/**
		 * Will return the actual policy object obtained from the
		 * underlying policy supplier.
		 * 
		 * @return an object representation of the policy, or null if it could not be obtained
		 */
		public Policy getPolicy() {
			// Any failure, including a runtime one, becomes null. Callers treat null as unparsable
			// XML, and a WSSPolicyException is not logged a second time here.
			try {
				return getPolicySupplier().getPolicyObject();
			} catch (WSSPolicyException e) {
				// error handled already at this point
				return null;
			} catch (NullPointerException e) {
				LogUtils.logError(log, e, "WSSDIE0181", new Object[] {});
				return null;
			} catch (Exception e) {
				LogUtils.logError(log, e, "WSSDIE0181", new Object[] {});
				return null;
			}
		}

		/**
		 * Auxiliary method which is called by repositories when this policy
		 * gets undeployed. In this method, the policy supplier might, for
		 * example, now remove a file or delete streamed policy information.
		 */
		public void policyUndeployed() {
			policySupplier.policyUndeployed();
		}
	}
	
	
	/**
	 * This Filename Filter implementation is used to identify all *.policy files
	 * found directly in the top policy repository folder.
	 * 
	 */
	private class PolicyFileFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			// listFiles passes the repository folder itself as dir, so in practice only the suffix
			// decides. The file name prefix is not checked, and nothing from the 'invalid'
			// subfolder is ever listed.
			if (repoLocation.getAbsolutePath().equals(dir.getAbsolutePath()) && name.endsWith(POLICY_FILE_EXTENSION)) {
				return true;
			} else {
				return false;
			}
		}
	}

	
	/**
	 * Inner class of a timer task which is executed by the internal policy repository monitor
	 * in order to trigger the reading of policies from the given repository.
	 * 
	 */
	private class RepositoryMonitor extends TimerTask {
		
		/** The policy repository which this listener is supposed to follow changes for */
		private Axis2PolicyRepository repo = null;
		
		/***
		 * Constructs a new instance of a repository monitor task.
		 * 
		 * @param repo
		 * 			The repository instance for which to check policies.
		 */
		protected RepositoryMonitor(Axis2PolicyRepository repo) {
			this.repo = repo;
		}
		
		/***
		 * Executes a check for changed policies on disk, triggering policy
		 * repository events for all new, updated or removed policies.
		 * 
		 * This method runs in a synchronized block on the policies collection
		 * so that it does not interleave with policy deployments.
		 */
		@Override
		public void run() {
			// Uses the same lock as the deploy, undeploy and forced-update methods, so a scan
			// never interleaves with a deployment on another thread.
			synchronized (policies) {
				// Everything is caught here because an exception escaping a TimerTask kills the
				// Timer thread and silently ends all later scans.
				try {
					File[] policyFiles = repoLocation.listFiles(policyFilter);
					// listFiles returns null on an I/O error or when the folder is missing. That
					// scan is then skipped and retried at the next period.
					if (policyFiles != null) {
						repo.readPolicyFiles(policyFiles);
					}			
				} catch (Throwable e) {
					e.printStackTrace();
					LogUtils.logError(log, e, "WSSDIE0189", new Object[] {});
				}
			}
		}
	}
}
