/*
 * Keeps WS-Policy documents in a policy repository and attaches them to the services, bindings,
 * operations and messages of the dynamic deployer, recording each attachment so later changes can
 * be applied again. Deploy calls go to the repository first, then re-attach the resulting policy
 * id to every recorded subject, then notify listeners; undeploy detaches the id from its subjects
 * before the repository drops it. Attachments are recorded as PolicyAssociation pairs of a policy
 * id and a weakly held Axis description, and entries whose description was reclaimed are pruned as
 * the list is scanned. Two listener lists are notified: typed PolicyManagerEvent listeners and the
 * older IWSPolicyListener callbacks. When file tracking is on, repository file callbacks undeploy
 * or refresh policies, and service redeploy notices repoint or drop associations.
 */
package com.zallador.wsstack.deployer.impl.policy;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.commons.config.DeployerConfigurationContext;
import com.zallador.wsstack.deployer.api.DynamicDeployerFactory;
import com.zallador.wsstack.deployer.api.IDynamicBinding;
import com.zallador.wsstack.deployer.api.IDynamicBindingMessage;
import com.zallador.wsstack.deployer.api.IDynamicBindingOperation;
import com.zallador.wsstack.deployer.api.IDynamicDeployer;
import com.zallador.wsstack.deployer.api.IDynamicDeployerConstants;
import com.zallador.wsstack.deployer.api.IDynamicDescription;
import com.zallador.wsstack.deployer.api.IDynamicMessage;
import com.zallador.wsstack.deployer.api.IDynamicOperation;
import com.zallador.wsstack.deployer.api.IDynamicPort;
import com.zallador.wsstack.deployer.api.IDynamicService;
import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;
import com.zallador.wsstack.deployer.api.policy.AbstractPolicySupplier;
import com.zallador.wsstack.deployer.api.policy.IPolicyDeployerResult;
import com.zallador.wsstack.deployer.api.policy.IPolicyEventListener;
import com.zallador.wsstack.deployer.api.policy.IWSPolicyListener;
import com.zallador.wsstack.deployer.api.policy.IWSPolicyManager;
import com.zallador.wsstack.deployer.api.policy.IWSPolicyRepository;
import com.zallador.wsstack.deployer.api.policy.PolicyManagerEvent;
import com.zallador.wsstack.deployer.api.policy.PolicyMessage;
import com.zallador.wsstack.deployer.api.policy.WSSPolicyRepoListener;
import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyException;
import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyNotFoundException;
import com.zallador.wsstack.deployer.api.utils.MessageType;
import com.zallador.wsstack.deployer.impl.DynamicDeployer;
import com.zallador.wsstack.deployer.impl.DynamicDescription;
import com.zallador.wsstack.deployer.impl.utils.PolicyUtils;
import com.zallador.wsstack.wspolicy.WSPolicyException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.axis2.description.AxisDescription;
import org.apache.axis2.description.AxisModule;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.util.AxisPolicyLocator;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.neethi.Assertion;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;
import org.apache.neethi.PolicyReference;

/**
 * Implementation of WS Policy Manager for the use with Dynamic Deployer
 * framework.
 * 
 * 
 */
public class WSPolicyManager implements IWSPolicyManager, IDynamicDeployerConstants, WSSPolicyRepoListener {

	/**
	 * Name of the Axis configuration parameter read in the constructor; only a String value that
	 * Boolean.parseBoolean reads as true, such as "true" or "TRUE", turns file tracking on at
	 * startup, and any other value leaves it off.
	 */
	public static final String TRACK_POLICY_FILES = "trackPolicyFiles";
	
	/**
	 * Used by notifyServiceRedeployed and the repository file callbacks to log the failures they
	 * catch and do not rethrow.
	 */
	private static final Log log = LogFactory.getLog(WSPolicyManager.class);

	/**
	 * The repository this manager is associated with
	 */
	private IWSPolicyRepository repository;

	/**
	 * The associated DynamicDeployer
	 */
	private IDynamicDeployer deployer;

	/**
	 * The listeners
	 */
	private Collection<IWSPolicyListener> listeners;

	/**
	 * The listeners
	 */
	private Collection<IPolicyEventListener> eventListeners;

	/**
	 * The policy associations
	 */
	private Collection<PolicyAssociation> policyAssociations;

	/**
	 * The flag for the cached policy associations
	 */
	private boolean cacheAssociations;
	
	/**
	 * Mirrors whether this manager is registered as a listener on the repository; set by the
	 * constructor from the configuration parameter and later by setTrackPolicyFiles.
	 */
	private boolean trackPolicyFiles;

	/**
	 * Creates a WSPolicyManager
	 * 
	 * @param repo
	 *            The repository for this manager
	 * @throws DynamicDeployerException
	 */
	protected WSPolicyManager(IWSPolicyRepository repo) throws DynamicDeployerException {
		// The repository is stored first because the tracking branch below registers this manager
		// on it; that registration happens before the listener and association lists below are
		// created.
		this.repository = repo;

		// The switch is read from the global Axis configuration; a null value or a non-String
		// value such as a Boolean object fails the instanceof test and leaves tracking off and the
		// manager unregistered.
		AxisConfiguration axisConf = DeployerConfigurationContext.getAxisConfiguration();
		Object trackPolicyFilesParam = axisConf.getParameterValue(TRACK_POLICY_FILES);
		if (trackPolicyFilesParam instanceof String) {
			if (Boolean.parseBoolean((String)trackPolicyFilesParam)) {
				trackPolicyFiles = true;
				repo.addRepositoryListener(this);
			}
		}
		
		this.listeners = new ArrayList<IWSPolicyListener>();
		this.eventListeners = new ArrayList<IPolicyEventListener>();
		this.policyAssociations = new ArrayList<PolicyAssociation>();
		// Caching is switched on here; with it, updateServices and undeployPolicy work only from
		// the recorded associations instead of scanning every deployed service.
		this.cacheAssociations = true;
		// Each manager takes its deployer from a fresh factory instance; every lookup of a service
		// by name in this class goes through this deployer.
		this.deployer = DynamicDeployerFactory.newInstance().newDynamicDeployer();
	}

	/**
	 * Retrieves an association for the specified ID and subject
	 * 
	 * @param policyId
	 *            The ID
	 * @param description
	 *            The subject
	 * @return The association or NULL if none is found
	 */
	protected PolicyAssociation findPolicyAssociation(String policyId, IDynamicDescription description) {
		// Linear scan that returns the first association whose id and resolved subject both match;
		// a null id or a null subject short-circuits to null. getSubject resolves the weak
		// reference on each call, so an association whose Axis description was reclaimed resolves
		// to null and never matches a non-null description.
		if ((policyId != null) && (description != null)) {
			Iterator<PolicyAssociation> i = policyAssociations.iterator();
			while (i.hasNext()) {
				PolicyAssociation current = i.next();

				if (policyId.equals(current.getPolicyId()) && description.equals(current.getSubject())) {
					return current;
				}
			}
		}

		return null;
	}

	/**
	 * Retrieves the associations for the specified ID
	 * 
	 * @param policyId
	 *            The ID
	 * @return The associations
	 */
	protected Collection<PolicyAssociation> findPolicyAssociations(String policyId) {
		// Builds a new list rather than a view, so callers may remove entries from
		// policyAssociations while iterating the result. A null id yields an empty list; reclaimed
		// associations are still included because only the id is compared.
		Collection<PolicyAssociation> pas = new ArrayList<PolicyAssociation>();

		if (policyId != null) {
			Iterator<PolicyAssociation> i = policyAssociations.iterator();
			while (i.hasNext()) {
				PolicyAssociation current = i.next();

				if (policyId.equals(current.getPolicyId())) {
					pas.add(current);
				}
			}
		}

		return pas;
	}

	/**
	 * Retrieves the associations for the specified subject
	 * 
	 * @param description
	 *            The subject
	 * @return The associations
	 */
	protected Collection<PolicyAssociation> findPolicyAssociations(IDynamicDescription description) {
		// Same copy semantics as the id variant, but matched on the resolved subject with equals;
		// reclaimed entries resolve to null and are never included.
		Collection<PolicyAssociation> pas = new ArrayList<PolicyAssociation>();

		if (description != null) {
			Iterator<PolicyAssociation> i = policyAssociations.iterator();
			while (i.hasNext()) {
				PolicyAssociation current = i.next();

				if (description.equals(current.getSubject())) {
					pas.add(current);
				}
			}
		}

		return pas;
	}

	/**
	 * Removes an association for the specified ID and subject
	 * 
	 * @param policyId
	 *            The ID
	 * @param description
	 *            The subject
	 * @return TRUE if an association has been found and removed
	 */
	protected boolean removePolicyAssociation(String policyId, IDynamicDescription description) {
		// Removes at most one association, the first match found by findPolicyAssociation; the
		// returned flag is what the detach methods use to decide whether to fire their events.
		boolean result = false;
		PolicyAssociation pa = findPolicyAssociation(policyId, description);
		if (pa != null) {
			result = policyAssociations.remove(pa);
		}

		return result;
	}

	/**
	 * Removes the associations for the specified ID
	 * 
	 * @param policyId
	 *            The ID
	 */
	protected void removePolicyAssociations(String policyId) {
		// Matches are collected first and removed in one call, so the list is never changed while
		// it is being iterated.
		policyAssociations.removeAll(findPolicyAssociations(policyId));
	}

	/**
	 * Removes the associations for the specified subject
	 * 
	 * @param description
	 *            The subject
	 */
	protected void removePolicyAssociations(IDynamicDescription description) {
		policyAssociations.removeAll(findPolicyAssociations(description));
	}

	/**
	 * Returns the cacheAssociations.
	 * 
	 * @return the cacheAssociations.
	 */
	public boolean isCacheAssociations() {
		// Decides between the association-driven and the full-scan branches of updateServices and
		// undeployPolicy.
		return cacheAssociations;
	}

	/**
	 * Adds the specified event listener
	 * 
	 * @param listener
	 *            The listener to add
	 */
	public void addPolicyEventListener(IPolicyEventListener listener) {
		// Typed listeners receive PolicyManagerEvent objects through firePolicyEvent in the order
		// they were added; the list is an ArrayList, so adding the same listener twice makes it
		// receive each event twice.
		eventListeners.add(listener);
	}

	/**
	 * Removes all event listeners
	 */
	public void clearPolicyEventListeners() {
		eventListeners.clear();
	}

	/**
	 * Removes the specified event listener
	 * 
	 * @param listener
	 *            The listener to remove
	 */
	public void removePolicyEventListener(IPolicyEventListener listener) {
		// ArrayList.remove drops only the first occurrence, so a listener added twice stays
		// registered once after one removal.
		eventListeners.remove(listener);
	}

	/**
	 * Adds the specified listener
	 * 
	 * @param listener
	 *            The listener to add
	 */
	@Deprecated
	public void addPolicyListener(IWSPolicyListener listener) {
		// Legacy listeners are called through the older per-method callbacks by most fire methods;
		// the binding-specific fire methods do not call them.
		listeners.add(listener);
	}

	/**
	 * Removes all listeners
	 */
	@Deprecated
	public void clearListeners() {
		listeners.clear();
	}

	/**
	 * Removes the specified listener
	 * 
	 * @param listener
	 *            The listener to remove
	 */
	@Deprecated
	public void removeListener(IWSPolicyListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @see IWSPolicyManager#deployPolicy(AbstractPolicySupplier)
	 */
	public IPolicyDeployerResult deployPolicy(AbstractPolicySupplier policySupplier) throws WSSPolicyException {
		// Defaults updateIfPresent to false and runs the same deploy, update and notify sequence
		// as the two-argument form.
		return deployPolicy(policySupplier, false);
	}

	/**
	 * @see IWSPolicyManager#deployPolicy(AbstractPolicySupplier, boolean)
	 */
	public IPolicyDeployerResult deployPolicy(AbstractPolicySupplier policySupplier, boolean updateIfPresent) throws WSSPolicyException {
		// Order matters: the repository stores the policy first so that updateServices can fetch
		// the new Policy object by the returned id and re-attach it to subjects already carrying
		// that id, and listeners hear about it only after those subjects are updated. An exception
		// from the repository leaves subjects and listeners untouched.
		IPolicyDeployerResult result = repository.deployPolicy(policySupplier, updateIfPresent);

		updateServices(result.getDeployedPolicyId());

		firePolicyDeployedEvent(result);

		return result;
	}

	/**
	 * @see IWSPolicyManager#deployPolicy(InputStream)
	 */
	public IPolicyDeployerResult deployPolicy(InputStream policyIn) throws WSSPolicyException {
		return deployPolicy(policyIn, false);
	}

	public IPolicyDeployerResult deployPolicy(InputStream policyIn, boolean updateIfPresent) throws WSSPolicyException {
		// Same three-step sequence as the supplier variant, with the repository reading the policy
		// from the stream.
		IPolicyDeployerResult result = repository.deployPolicy(policyIn, updateIfPresent);

		updateServices(result.getDeployedPolicyId());

		firePolicyDeployedEvent(result);

		return result;
	}

	/**
	 * @see IWSPolicyManager#deployPolicy(String)
	 */
	public IPolicyDeployerResult deployPolicy(String xml) throws WSSPolicyException {
		return deployPolicy(xml, false);
	}

	/**
	 * @see IWSPolicyManager#deployPolicy(String, boolean)
	 */
	public IPolicyDeployerResult deployPolicy(String xml, boolean updateIfPresent) throws WSSPolicyException {
		// String.getBytes without a charset encodes the XML with the platform default charset
		// before the repository parses the bytes.
		IPolicyDeployerResult result = repository.deployPolicy(new ByteArrayInputStream(xml.getBytes()), updateIfPresent);

		updateServices(result.getDeployedPolicyId());

		firePolicyDeployedEvent(result);

		return result;
	}

	/**
	 * @see IWSPolicyManager#updateServices(String)
	 */
	public void updateServices(String policyId) throws WSSPolicyException {
		// A null id ends the call without touching any subject.
		if (policyId == null) {
			return;
		}

		// Each recorded subject is re-attached with clean set to false, so other policies on it
		// stay, and with addPolicyAssociation set to false, so the existing association is reused
		// rather than duplicated. Removing a reclaimed entry from policyAssociations inside this
		// loop is allowed because pas is a separate list.
		if (isCacheAssociations()) {
			// Lookup only the cached services.
			Collection<PolicyAssociation> pas = findPolicyAssociations(policyId);
			Iterator<PolicyAssociation> i = pas.iterator();
			while (i.hasNext()) {
				PolicyAssociation current = i.next();
				IDynamicDescription subject = current.getSubject();
				if (subject != null) {
					attachPolicy(policyId, subject, false, false);
				} else {
					// The WeakRefference was reclaimed
					policyAssociations.remove(current);
				}
			}
		} else {
			// Full scan: each service, each of its operations and their IN, OUT, IN_FAULT and
			// OUT_FAULT messages are checked for a component with this id, and each hit is
			// re-attached through the public overload, which also records a new association for
			// that subject.
			Map<String, IDynamicService> services = deployer.getServices();
			Iterator<Map.Entry<String, IDynamicService>> serviceIterator = services.entrySet().iterator();
			while (serviceIterator.hasNext()) {
				Map.Entry<String, IDynamicService> currentEntry = serviceIterator.next();
				IDynamicService currentService = currentEntry.getValue();
				if (currentService.getAttachedPolicyComponent(policyId) != null) {
					attachPolicy(policyId, currentService, false);
				}

				Iterator<IDynamicOperation> operationsIterator = currentService.getOperations().iterator();
				while (operationsIterator.hasNext()) {
					IDynamicOperation currentOperation = operationsIterator.next();

					if (currentOperation.getAttachedPolicyComponent(policyId) != null) {
						attachPolicy(policyId, currentOperation, false);
					}

					IDynamicMessage message = currentOperation.getMessage(MessageType.IN);
					if (message.getAttachedPolicyComponent(policyId) != null) {
						attachPolicy(policyId, message, false);
					}
					message = currentOperation.getMessage(MessageType.OUT);
					if (message.getAttachedPolicyComponent(policyId) != null) {
						attachPolicy(policyId, message, false);
					}
					message = currentOperation.getMessage(MessageType.IN_FAULT);
					if (message.getAttachedPolicyComponent(policyId) != null) {
						attachPolicy(policyId, message, false);
					}
					message = currentOperation.getMessage(MessageType.OUT_FAULT);
					if (message.getAttachedPolicyComponent(policyId) != null) {
						attachPolicy(policyId, message, false);
					}

				}
			}
		}

	}

	/**
	 * @see IWSPolicyManager#getPolicyTypes(String)
	 */
	public Set<String> getPolicyTypes(String url) {
		return repository.getRepoPolicyTypes(url);
	}

	/**
	 * @see IWSPolicyManager#listPolicies()
	 */
	public Map<String, String> listPolicies() {
		return repository.listRepoPolicies();
	}

	/**
	 * @see IWSPolicyManager#attachPolicy(String, String)
	 */
	public Collection<PolicyMessage> attachPolicy(String policyId, String serviceName) throws WSSPolicyException {
		// Defaults clean to true, so any policies already on the service are removed before this
		// one is attached.
		return attachPolicy(policyId, serviceName, true);
	}

	/**
	 * @see IWSPolicyManager#attachPolicy(String, String, boolean)
	 */
	public Collection<PolicyMessage> attachPolicy(String policyId, String serviceName, boolean clean) throws WSSPolicyException {
		// Defaults bindingHierarchy to false, so the policy goes onto the service itself and not
		// onto its bindings.
		return attachPolicy(policyId, serviceName, clean, false);
	}

	/**
	 * @see IWSPolicyManager#attachPolicy(String, String, boolean, boolean)
	 */
	public Collection<PolicyMessage> attachPolicy(String policyId, String serviceName, boolean clean, boolean bindingHierarchy) throws WSSPolicyException {
		// The service is resolved first; an unknown name throws WSSDIE0143 before anything is
		// attached or any event fired. With bindingHierarchy the policy goes onto each distinct
		// binding of the service's ports instead of the service, and the messages from every
		// attachment are merged into one list. The service-level event fires once after all
		// attachments; an exception part way leaves the earlier bindings attached and fires no
		// service event.
		Collection<PolicyMessage> messages = new ArrayList<PolicyMessage>();

		IDynamicService service = deployer.getService(serviceName);
		if (service != null) {
			if (bindingHierarchy) {
				Collection<IDynamicBinding> bindings = findBindings(service);
				Iterator<IDynamicBinding> i = bindings.iterator();
				while (i.hasNext()) {
					IDynamicBinding binding = i.next();
					messages.addAll(attachPolicy(policyId, binding, clean));
				}
			} else {
				messages.addAll(attachPolicy(policyId, service, clean));
			}

			firePolicyAttachedToServiceEvent(serviceName, policyId, bindingHierarchy);
			return messages;
		} else {
			throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0143", serviceName));
		}
	}

	/**
	 * @see IWSPolicyManager#attachPolicyToBinding(String, String, String,
	 *      boolean)
	 */
	public Collection<PolicyMessage> attachPolicyToBinding(String policyId, String serviceName, String bindingName, boolean clean) throws WSSPolicyException {
		// findBinding returns null for an unknown or null binding name, and that null is handed on
		// and rejected by the private attachPolicy with the WSSDIE0144 type exception. Only typed
		// listeners hear about binding attachments.
		Collection<PolicyMessage> messages = new ArrayList<PolicyMessage>();

		IDynamicService service = deployer.getService(serviceName);
		if (service != null) {
			IDynamicBinding binding = findBinding(service, bindingName);
			messages.addAll(attachPolicy(policyId, binding, clean));

			firePolicyAttachedToBindingEvent(serviceName, bindingName, policyId);
			return messages;
		} else {
			throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0143", serviceName));
		}
	}

	/**
	 * @see IWSPolicyManager#attachPolicyToMessage(String, String, String, int,
	 *      boolean)
	 */
	public Collection<PolicyMessage> attachPolicyToMessage(String policyId, String serviceName, String operationName, int messageType, boolean clean)
			throws WSSPolicyException {
		// Defaults bindingHierarchy to false, so the operation's own message is used rather than
		// the binding messages.
		return attachPolicyToMessage(policyId, serviceName, operationName, messageType, clean, false);
	}

	/**
	 * @see IWSPolicyManager#attachPolicyToMessage(String, String, String, int,
	 *      boolean, boolean)
	 */
	public Collection<PolicyMessage> attachPolicyToMessage(String policyId, String serviceName, String operationName, int messageType, boolean clean,
			boolean bindingHierarchy) throws WSSPolicyException {
		// Without bindingHierarchy, findMessage maps codes 1, 2 and 3 to IN, OUT and OUT_FAULT and
		// returns null for anything else, which the private attachPolicy rejects. With it, each
		// matching binding message is used; for example code 3 attaches to every fault of each
		// binding operation with this name, while an unmatched code gives an empty list, so
		// nothing is attached yet the event still fires.
		Collection<PolicyMessage> messages = new ArrayList<PolicyMessage>();

		IDynamicService service = deployer.getService(serviceName);
		if (service != null) {
			if (bindingHierarchy) {
				Collection<IDynamicBindingMessage> bindingMessages = findBindingMessages(service, operationName, messageType);
				Iterator<IDynamicBindingMessage> i = bindingMessages.iterator();
				while (i.hasNext()) {
					IDynamicBindingMessage bindingMessage = i.next();
					messages.addAll(attachPolicy(policyId, bindingMessage, clean));
				}
			} else {
				IDynamicMessage message = findMessage(service, operationName, messageType);
				messages.addAll(attachPolicy(policyId, message, clean));
			}

			firePolicyAttachedToMessageEvent(serviceName, operationName, messageType, policyId, bindingHierarchy);
			return messages;
		} else {
			throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0143", serviceName));
		}
	}

	/**
	 * @see IWSPolicyManager#attachPolicyToBindingMessage(String, String,
	 *      String, String, int, boolean)
	 */
	public Collection<PolicyMessage> attachPolicyToBindingMessage(String policyId, String serviceName, String bindingName, String operationName,
			int messageType, boolean clean) throws WSSPolicyException {
		// The binding message comes from findBindingMessage, which for code 3 picks only the first
		// fault of that binding operation; a null message is rejected by the private attachPolicy.
		Collection<PolicyMessage> messages = new ArrayList<PolicyMessage>();

		IDynamicService service = deployer.getService(serviceName);
		if (service != null) {
			IDynamicBindingMessage message = findBindingMessage(service, bindingName, operationName, messageType);
			messages.addAll(attachPolicy(policyId, message, clean));

			firePolicyAttachedToBindingMessageEvent(serviceName, bindingName, operationName, messageType, policyId);
			return messages;
		} else {
			throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0143", serviceName));
		}
	}

	/**
	 * @see IWSPolicyManager#attachPolicyToOperation(String, String, String,
	 *      boolean)
	 */
	public Collection<PolicyMessage> attachPolicyToOperation(String policyId, String serviceName, String operationName, boolean clean)
			throws WSSPolicyException {
		// Defaults bindingHierarchy to false, so the policy goes onto the operation itself.
		return attachPolicyToOperation(policyId, serviceName, operationName, clean, false);
	}

	/**
	 * @see IWSPolicyManager#attachPolicyToOperation(String, String, String,
	 *      boolean, boolean)
	 */
	public Collection<PolicyMessage> attachPolicyToOperation(String policyId, String serviceName, String operationName, boolean clean,
			boolean bindingHierarchy) throws WSSPolicyException {
		// The result of service.getOperation is passed straight on, so a missing operation reaches
		// the private attachPolicy as null and raises the WSSDIE0144 type exception. With
		// bindingHierarchy a null operation name yields no binding operations, so nothing is
		// attached but the event still fires.
		Collection<PolicyMessage> messages = new ArrayList<PolicyMessage>();

		IDynamicService service = deployer.getService(serviceName);
		if (service != null) {
			if (bindingHierarchy) {
				Collection<IDynamicBindingOperation> bindingOperations = findBindingOperations(service, operationName);
				Iterator<IDynamicBindingOperation> i = bindingOperations.iterator();
				while (i.hasNext()) {
					IDynamicBindingOperation bindingOperation = i.next();
					messages.addAll(attachPolicy(policyId, bindingOperation, clean));
				}
			} else {
				IDynamicDescription operation = service.getOperation(operationName);
				messages.addAll(attachPolicy(policyId, operation, clean));
			}

			firePolicyAttachedToOperationEvent(serviceName, operationName, policyId, bindingHierarchy);
			return messages;
		} else {
			throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0143", serviceName));
		}
	}

	/**
	 * @see IWSPolicyManager#attachPolicyToBindingOperation(String, String,
	 *      String, String, boolean)
	 */
	public Collection<PolicyMessage> attachPolicyToBindingOperation(String policyId, String serviceName, String bindingName, String operationName,
			boolean clean) throws WSSPolicyException {
		// findBindingOperation returns null for a null operation name or an unknown binding, and
		// that null fails in the private attachPolicy; only typed listeners are notified on
		// success.
		Collection<PolicyMessage> messages = new ArrayList<PolicyMessage>();

		IDynamicService service = deployer.getService(serviceName);
		if (service != null) {
			IDynamicBindingOperation bindingOperation = findBindingOperation(service, bindingName, operationName);
			messages.addAll(attachPolicy(policyId, bindingOperation, clean));

			firePolicyAttachedToBindingOperationEvent(serviceName, bindingName, operationName, policyId);
			return messages;
		} else {
			throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0143", serviceName));
		}
	}

	/**
	 * @see IWSPolicyManager#attachPolicy(String, IDynamicDescription, boolean)
	 */
	public Collection<PolicyMessage> attachPolicy(String policyId, IDynamicDescription description, boolean clean) throws WSSPolicyException {
		// The public entry always records an association, so updateServices, undeployPolicy and
		// getAssociatedServices will later find this subject.
		return attachPolicy(policyId, description, clean, true);
	}

	private Collection<PolicyMessage> attachPolicy(String policyId, IDynamicDescription description, boolean clean, boolean addPolicyAssociation)
			throws WSSPolicyException {
		// Only DynamicDescription subjects are accepted because the association stores their Axis
		// description; a null subject also takes the else branch, since instanceof is false for
		// null.
		if (description instanceof DynamicDescription) {
			Collection<PolicyMessage> messages = null;
			DynamicDescription dynDesc = (DynamicDescription) description;
			// The policy is fetched before any change, so an unknown id throws
			// WSSPolicyNotFoundException and leaves the subject's existing policies and
			// associations as they were.
			Policy policy = repository.getPolicy(policyId);
			if (policy == null) {
				throw new WSSPolicyNotFoundException(Resources.getUnlocalizedMessage("WSSDIE0138", policyId));
			}

			// Cleaning removes the policies already on the subject and every association recorded
			// for it, so the subject ends with this policy alone; with clean set to false earlier
			// policies stay. A cleaning failure is rethrown wrapped in WSPolicyException and
			// nothing is attached.
			if (clean) {
				try {
					description.cleanPolicy(false, true);
					removePolicyAssociations(description);
				} catch (DynamicDeployerException e) {
					throw new WSPolicyException(e);
				}
			}

			// The messages from the subject's own attach call are returned unchanged; the
			// association is added only after that call returns, so an attach that throws leaves
			// no new record.
			messages = description.attachPolicyComponent(policy);
			if (addPolicyAssociation) {
				policyAssociations.add(new PolicyAssociation(policyId, dynDesc));
			}

			// The subject-level event fires for every attachment; the name-based callers fire
			// their own service, binding, operation or message event on top of it.
			firePolicyAttachedEvent(description, policyId);
			return messages;

		} else {
			// The exception text carries the expected class name and the actual class name, or
			// null when no subject was given.
			throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0144", new Object[] { DynamicDescription.class.getName(),
					(description != null) ? description.getClass().getName() : null }));
		}
	}

	/**
	 * @see IWSPolicyManager#detachPolicy(String)
	 */
	public void detachPolicy(String serviceName) throws WSSPolicyException {
		// Removes every policy from the named service. A copy of the attached components is taken
		// before cleanPolicy so the events below can still name what had been attached.
		Collection<PolicyComponent> policies = null;

		IDynamicService service = deployer.getService(serviceName);
		if (service != null) {
			policies = new ArrayList<PolicyComponent>(service.getAttachedPolicyComponents());
			try {
				// A cleaning failure is rethrown with the WSSDIE0174 key and the service name.
				// Associations are then dropped only for the service as subject; those recorded on
				// its operations or messages stay.
				service.cleanPolicy(false, false);
			} catch (DynamicDeployerException e) {
				throw new WSSPolicyException("WSSDIE0174", e, new Object[] { serviceName });
			}
			// Remove the policy association
			removePolicyAssociations(service);
		} else {
			throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0143", serviceName));
		}

		if (policies != null) {
			Iterator<PolicyComponent> policyIterator = policies.iterator();
			while (policyIterator.hasNext()) {
				PolicyComponent policy = policyIterator.next();

				// The reported id is the policy's name, falling back to its id when the name is
				// null, or the reference URI for a PolicyReference; for a Policy with no name and
				// id "p1" the event carries "p1". Any other component type leaves the id null.
				String policyId = null;
				if (policy instanceof Policy) {
					policyId = ((Policy) policy).getName();
					if (policyId == null) {
						policyId = ((Policy) policy).getId();
					}
				} else if (policy instanceof PolicyReference) {
					policyId = ((PolicyReference) policy).getURI();
				}
				// One event fires per removed component whose id the repository still holds,
				// always with bindingHierarchy false.
				if ((policy != null) && (repository.isPolicyDeployed(policyId))) {
					firePolicyDetachedFromServiceEvent(serviceName, policyId, false);
				}
			}
		}
	}

	/**
	 * @see IWSPolicyManager#detachPolicy(String, String)
	 */
	public void detachPolicy(String serviceName, String policyId) throws WSSPolicyException {
		// Defaults bindingHierarchy to false, so the id is detached from the service itself.
		detachPolicy(serviceName, policyId, false);
	}

	/**
	 * @see IWSPolicyManager#detachPolicy(String, String, boolean)
	 */
	public void detachPolicy(String serviceName, String policyId, boolean bindingHierarchy) throws WSSPolicyException {
		// With bindingHierarchy the id is detached from each distinct binding and their
		// associations dropped, while the service itself is left as it is. Once the service is
		// found, the service event fires whether or not a component with this id was attached, and
		// without asking the repository whether the policy is still deployed.
		IDynamicService service = deployer.getService(serviceName);
		if (service != null) {
			if (bindingHierarchy) {
				Collection<IDynamicBinding> bindings = findBindings(service);
				Iterator<IDynamicBinding> i = bindings.iterator();
				while (i.hasNext()) {
					IDynamicBinding binding = i.next();
					binding.detachPolicyComponent(policyId);
					removePolicyAssociation(policyId, binding);
				}
			} else {
				service.detachPolicyComponent(policyId);

				// Remove the policy association
				removePolicyAssociation(policyId, service);
			}
		} else {
			throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0143", serviceName));
		}

		firePolicyDetachedFromServiceEvent(serviceName, policyId, bindingHierarchy);

	}

	/**
	 * @see IWSPolicyManager#detachBindingPolicy(String, String, String)
	 */
	public void detachBindingPolicy(String serviceName, String bindingName, String policyId) throws WSSPolicyException {
		// The event fires only when an association for this binding was found and removed and the
		// policy is still deployed; a component that was attached without a recorded association
		// is removed silently.
		boolean detached = false;

		IDynamicService service = deployer.getService(serviceName);
		if (service != null) {
			IDynamicBinding binding = findBinding(service, bindingName);

			binding.detachPolicyComponent(policyId);

			// Remove the policy association
			detached = removePolicyAssociation(policyId, binding);
		} else {
			throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0143", serviceName));
		}

		if ((repository.isPolicyDeployed(policyId)) && (detached)) {
			firePolicyDetachedFromBindingEvent(serviceName, bindingName, policyId);
		}
	}

	/**
	 * @see IWSPolicyManager#detachOperationPolicy(String, String)
	 */
	public void detachOperationPolicy(String serviceName, String operationName) throws WSSPolicyException {

		// Removes every policy from one operation by snapshot, clean, dropping the operation's
		// associations, then reporting each still-deployed policy. An unknown service throws
		// WSSDIE0143 and an unknown operation WSSDIE0146, both before any change.
		Collection<PolicyComponent> policies = null;

		IDynamicService service = deployer.getService(serviceName);
		if (service != null) {
			IDynamicOperation operation = service.getOperation(operationName);
			if (operation != null) {
				policies = new ArrayList<PolicyComponent>(operation.getAttachedPolicyComponents());
				try {
					operation.cleanPolicy(false, false);
				} catch (DynamicDeployerException e) {
					// A cleaning failure is rethrown with the WSSDIE0175 key, the service name and
					// the operation name; associations are then left in place.
					throw new WSSPolicyException("WSSDIE0175", e, new Object[] { serviceName, operationName });
				}
				// Remove the policy association
				removePolicyAssociations(operation);

			} else {
				throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0146", operationName, serviceName));
			}

		} else {
			throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0143", serviceName));
		}

		if (policies != null) {
			Iterator<PolicyComponent> policyIterator = policies.iterator();
			while (policyIterator.hasNext()) {
				PolicyComponent policy = policyIterator.next();

				// Same id derivation as in detachPolicy for a service: name, then id, then
				// reference URI.
				String policyId = null;
				if (policy instanceof Policy) {
					policyId = ((Policy) policy).getName();
					if (policyId == null) {
						policyId = ((Policy) policy).getId();
					}
				} else if (policy instanceof PolicyReference) {
					policyId = ((PolicyReference) policy).getURI();
				}
				// Notify only for policies that are still deployed
				if ((policy != null) && (repository.isPolicyDeployed(policyId))) {
					firePolicyDetachedFromOperationEvent(serviceName, operationName, policyId, false);
				}
			}
		}
	}

	/**
	 * @see IWSPolicyManager#detachOperationPolicy(String, String, String)
	 */
	public void detachOperationPolicy(String serviceName, String operationName, String policyId) throws WSSPolicyException {
		detachOperationPolicy(serviceName, operationName, policyId, false);
	}

	/**
	 * @see IWSPolicyManager#detachOperationPolicy(String, String, String,
	 *      boolean)
	 */
	public void detachOperationPolicy(String serviceName, String operationName, String policyId, boolean bindingHierarchy) throws WSSPolicyException {

		// The event requires both a removed association and a policy the repository still holds;
		// the component is detached from the subject either way.
		boolean detached = false;

		IDynamicService service = deployer.getService(serviceName);
		if (service != null) {
			if (bindingHierarchy) {
				Collection<IDynamicBindingOperation> operations = findBindingOperations(service, operationName);
				Iterator<IDynamicBindingOperation> i = operations.iterator();
				while (i.hasNext()) {
					IDynamicBindingOperation operation = i.next();
					if (operation != null) {
						operation.detachPolicyComponent(policyId);

						// Remove the policy association
						detached = removePolicyAssociation(policyId, operation);
					}
				}
			} else {
				// Without bindingHierarchy a missing operation throws WSSDIE0146, whereas in the
				// binding branch null entries are simply skipped.
				IDynamicOperation operation = service.getOperation(operationName);
				if (operation != null) {
					operation.detachPolicyComponent(policyId);

					// Remove the policy association
					detached = removePolicyAssociation(policyId, operation);
				} else {
					throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0146", operationName, serviceName));
				}
			}
		} else {
			throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0143", serviceName));
		}

		if ((repository.isPolicyDeployed(policyId)) && (detached)) {
			firePolicyDetachedFromOperationEvent(serviceName, operationName, policyId, bindingHierarchy);
		}
	}

	/**
	 * @see IWSPolicyManager#detachBindingOperationPolicy(String, String,
	 *      String, String)
	 */
	public void detachBindingOperationPolicy(String serviceName, String bindingName, String operationName, String policyId) throws WSSPolicyException {

		// An unresolved binding operation is skipped without an error: nothing is detached,
		// detached stays false and no event fires; only an unknown service throws.
		boolean detached = false;

		IDynamicService service = deployer.getService(serviceName);
		if (service != null) {
			IDynamicBindingOperation operation = findBindingOperation(service, bindingName, operationName);
			if (operation != null) {
				operation.detachPolicyComponent(policyId);

				// Remove the policy association
				detached = removePolicyAssociation(policyId, operation);
			}
		} else {
			throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0143", serviceName));
		}

		if ((repository.isPolicyDeployed(policyId)) && (detached)) {
			firePolicyDetachedFromBindingOperationEvent(serviceName, bindingName, operationName, policyId);
		}
	}

	/**
	 * @see IWSPolicyManager#detachMessagePolicy(String, String, int)
	 */
	public void detachMessagePolicy(String serviceName, String operationName, int messageType) throws WSSPolicyException {
		// messageType is resolved through findMessage, so only codes 1, 2 and 3 find a message;
		// any other code gives null and throws WSSDIE0148 before any change.
		Collection<PolicyComponent> policies = null;

		IDynamicService service = deployer.getService(serviceName);
		if (service != null) {
			IDynamicMessage message = findMessage(service, operationName, messageType);
			if (message != null) {
				policies = new ArrayList<PolicyComponent>(message.getAttachedPolicyComponents());
				try {
					message.cleanPolicy(false, false);
				} catch (DynamicDeployerException e) {
					// A cleaning failure is rethrown with the WSSDIE0176 key, the service name and
					// the operation name, before associations are touched.
					throw new WSSPolicyException("WSSDIE0176", e, new Object[] { serviceName, operationName });
				}
				// Remove the policy association
				removePolicyAssociations(message);
			} else {
				throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0148", operationName, serviceName));
			}
		} else {
			throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0143", serviceName));
		}

		if (policies != null) {
			Iterator<PolicyComponent> policyIterator = policies.iterator();
			while (policyIterator.hasNext()) {
				PolicyComponent policy = policyIterator.next();

				// Same id derivation as the service and operation variants: name, then id, then
				// reference URI.
				String policyId = null;
				if (policy instanceof Policy) {
					policyId = ((Policy) policy).getName();
					if (policyId == null) {
						policyId = ((Policy) policy).getId();
					}
				} else if (policy instanceof PolicyReference) {
					policyId = ((PolicyReference) policy).getURI();
				}
				if ((policy != null) && (repository.isPolicyDeployed(policyId))) {
					firePolicyDetachedFromMessageEvent(serviceName, operationName, messageType, policyId, false);
				}
			}
		}

	}

	/**
	 * @see IWSPolicyManager#detachMessagePolicy(String, String, int, String)
	 */
	public void detachMessagePolicy(String serviceName, String operationName, int messageType, String policyId) throws WSSPolicyException {
		detachMessagePolicy(serviceName, operationName, messageType, policyId, false);
	}

	/**
	 * @see IWSPolicyManager#detachMessagePolicy(String, String, int, String,
	 *      boolean)
	 */
	public void detachMessagePolicy(String serviceName, String operationName, int messageType, String policyId, boolean bindingHierarchy)
			throws WSSPolicyException {

		// Without bindingHierarchy an unresolved message throws WSSDIE0149; with it, null entries
		// in the list of binding messages are skipped and no error is raised.
		boolean detached = false;

		IDynamicService service = deployer.getService(serviceName);
		if (service != null) {
			if (bindingHierarchy) {
				Collection<IDynamicBindingMessage> messages = findBindingMessages(service, operationName, messageType);
				Iterator<IDynamicBindingMessage> i = messages.iterator();
				while (i.hasNext()) {
					IDynamicBindingMessage message = i.next();
					if (message != null) {
						message.detachPolicyComponent(policyId);

						// Remove the policy association
						detached = removePolicyAssociation(policyId, message);
					}
				}
			} else {
				IDynamicMessage message = findMessage(service, operationName, messageType);
				if (message != null) {
					message.detachPolicyComponent(policyId);

					// Remove the policy association
					detached = removePolicyAssociation(policyId, message);
				} else {
					throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0149", operationName, serviceName));
				}
			}
		} else {
			throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0143", serviceName));
		}

		// The event requires a removed association and a still-deployed policy, and carries the
		// bindingHierarchy flag the caller passed.
		if ((repository.isPolicyDeployed(policyId)) && (detached)) {
			firePolicyDetachedFromMessageEvent(serviceName, operationName, messageType, policyId, bindingHierarchy);
		}
	}

	/**
	 * @see IWSPolicyManager#detachBindingMessagePolicy(String, String, String,
	 *      int, String)
	 */
	public void detachBindingMessagePolicy(String serviceName, String bindingName, String operationName, int messageType, String policyId)
			throws WSSPolicyException {

		// An unresolved binding message is skipped without an error, leaving detached false so no
		// event fires; only an unknown service throws.
		boolean detached = false;

		IDynamicService service = deployer.getService(serviceName);
		if (service != null) {
			IDynamicBindingMessage message = findBindingMessage(service, bindingName, operationName, messageType);
			if (message != null) {
				message.detachPolicyComponent(policyId);

				// Remove the policy association
				detached = removePolicyAssociation(policyId, message);
			}
		} else {
			throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0143", serviceName));
		}

		if ((repository.isPolicyDeployed(policyId)) && (detached)) {
			firePolicyDetachedFromBindingMessageEvent(serviceName, bindingName, operationName, messageType, policyId);
		}
	}

	/**
	 * @see IWSPolicyManager#detachPolicy(IDynamicDescription)
	 */
	public void detachPolicy(IDynamicDescription description) throws WSSPolicyException {
		// Works on any subject, not only DynamicDescription; the snapshot is taken before
		// cleanPolicy so each removed policy can still be named in an event.
		Collection<PolicyComponent> policies = new ArrayList<PolicyComponent>(description.getAttachedPolicyComponents());

		try {
			description.cleanPolicy(false, true);
		} catch (DynamicDeployerException e) {
			// A cleaning failure is rethrown wrapped in WSPolicyException and the subject's
			// associations are kept.
			throw new WSPolicyException(e);
		}
		removePolicyAssociations(description);

		if (policies != null) {
			Iterator<PolicyComponent> policyIterator = policies.iterator();
			while (policyIterator.hasNext()) {
				PolicyComponent policy = policyIterator.next();

				String policyId = null;
				if (policy instanceof Policy) {
					policyId = ((Policy) policy).getName();
					if (policyId == null) {
						policyId = ((Policy) policy).getId();
					}
				} else if (policy instanceof PolicyReference) {
					policyId = ((PolicyReference) policy).getURI();
				}

				// One subject-level detached event fires per removed component whose derived id
				// the repository still holds.
				if ((policy != null) && (repository.isPolicyDeployed(policyId))) {
					firePolicyDetachedEvent(description, policyId);
				}
			}
		}
	}

	/**
	 * @see IWSPolicyManager#detachPolicy(IDynamicDescription, String)
	 */
	public void detachPolicy(IDynamicDescription description, String policyId) throws WSSPolicyException {
		// The component is detached even when no association exists; only the event depends on an
		// association having been removed and the policy still being deployed. The full-scan
		// branch of undeployPolicy calls this for every subject, including ones that never had the
		// id.
		description.detachPolicyComponent(policyId);

		// Remove the policy association
		boolean detached = removePolicyAssociation(policyId, description);

		if ((repository.isPolicyDeployed(policyId)) && (detached)) {
			firePolicyDetachedEvent(description, policyId);
		}
	}

	/**
	 * @see IWSPolicyManager#retrievePolicy(String)
	 */
	public InputStream retrievePolicy(String policyId) throws WSSPolicyNotFoundException {
		return repository.retrievePolicy(policyId);
	}

	/**
	 * @see IWSPolicyManager#undeployPolicy(String)
	 */
	public void undeployPolicy(String policyId) throws WSSPolicyException {
		// A null id raises IllegalArgumentException rather than a policy exception, before any
		// subject is touched.
		if (policyId == null) {
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0150"));
		}

		// Subjects are stripped while the repository still holds the policy, then the repository
		// drops it, then the removed event fires. In this branch the component is removed
		// directly, so no per-subject detached event is sent, and each association is dropped
		// whether or not its subject was reclaimed, which is allowed because pas is a separate
		// list.
		if (isCacheAssociations()) {
			// Get only the needed services
			Collection<PolicyAssociation> pas = findPolicyAssociations(policyId);
			Iterator<PolicyAssociation> i = pas.iterator();
			while (i.hasNext()) {
				PolicyAssociation pa = i.next();
				IDynamicDescription subject = pa.getSubject();
				if (subject != null) {
					subject.detachPolicyComponent(policyId);
				}
				// Remove the association
				policyAssociations.remove(pa);
			}
		} else {
			// Get all services.
			Map<String, IDynamicService> services = deployer.getServices();
			// Every service, operation and each of the four message kinds go through
			// detachPolicy(description, id); its detached events can still fire because
			// repository.undeployPolicy runs only after this scan. Null messages are skipped.
			Iterator<Map.Entry<String, IDynamicService>> serviceIterator = services.entrySet().iterator();
			while (serviceIterator.hasNext()) {
				Map.Entry<String, IDynamicService> currentEntry = serviceIterator.next();

				IDynamicService currentService = currentEntry.getValue();

				detachPolicy(currentService, policyId);

				Iterator<IDynamicOperation> operationsIterator = currentService.getOperations().iterator();
				while (operationsIterator.hasNext()) {
					IDynamicOperation currentOperation = operationsIterator.next();

					detachPolicy(currentOperation, policyId);

					IDynamicMessage message = currentOperation.getMessage(MessageType.IN);
					if (message != null) {
						detachPolicy(message, policyId);
					}
					message = currentOperation.getMessage(MessageType.OUT);
					if (message != null) {
						detachPolicy(message, policyId);
					}
					message = currentOperation.getMessage(MessageType.IN_FAULT);
					if (message != null) {
						detachPolicy(message, policyId);
					}
					message = currentOperation.getMessage(MessageType.OUT_FAULT);
					if (message != null) {
						detachPolicy(message, policyId);
					}

				}
			}
		}

		// Runs after all subjects are stripped; an exception while detaching leaves the policy in
		// the repository and fires no removed event.
		repository.undeployPolicy(policyId);

		firePolicyRemovedEvent(policyId);
	}

	/**
	 * isPolicyUpdate decides the kind: an update of an existing id sends POLICY_UPDATED and
	 * policyUpdated, a first deployment sends POLICY_DEPLOYED and policyDeployed. The typed event
	 * is built only when at least one typed listener exists, and legacy listeners are called after
	 * all typed ones. A listener that throws stops the listeners after it and the exception
	 * reaches the deploy caller.
	 */
	private void firePolicyDeployedEvent(IPolicyDeployerResult result) {
		if (eventListeners.size() > 0) {
			PolicyManagerEvent event;
			if (result.isPolicyUpdate()) {
				event = new PolicyManagerEvent(PolicyManagerEvent.EventType.POLICY_UPDATED);
			} else {
				event = new PolicyManagerEvent(PolicyManagerEvent.EventType.POLICY_DEPLOYED);
			}
			event.setPolicyId(result.getDeployedPolicyId());

			firePolicyEvent(event);
		}

		// Keep old stuff functional
		Iterator<IWSPolicyListener> i = listeners.iterator();
		while (i.hasNext()) {
			IWSPolicyListener listener = i.next();
			if (result.isPolicyUpdate()) {
				listener.policyUpdated(result.getDeployedPolicyId());
			} else {
				listener.policyDeployed(result.getDeployedPolicyId());
			}
		}
	}

	/**
	 * Typed listeners get POLICY_REMOVED carrying the id, then each legacy listener gets
	 * policyRemoved with the same id.
	 */
	private void firePolicyRemovedEvent(String policyId) {
		if (eventListeners.size() > 0) {
			PolicyManagerEvent event = new PolicyManagerEvent(PolicyManagerEvent.EventType.POLICY_REMOVED);
			event.setPolicyId(policyId);

			firePolicyEvent(event);
		}

		// Keep old stuff functional
		Iterator<IWSPolicyListener> listenerIterator = listeners.iterator();
		while (listenerIterator.hasNext()) {
			IWSPolicyListener currentListener = listenerIterator.next();
			currentListener.policyRemoved(policyId);
		}
	}

	/**
	 * Legacy listeners get policyAssigned with the service name whatever bindingHierarchy was;
	 * only typed listeners see the flag.
	 */
	private void firePolicyAttachedToServiceEvent(String serviceName, String policyId, boolean bindingHierarchy) {
		if (eventListeners.size() > 0) {
			PolicyManagerEvent event = new PolicyManagerEvent(PolicyManagerEvent.EventType.POLICY_ATTACHED_TO_SERVICE);
			event.setPolicyId(policyId);
			event.setServiceName(serviceName);
			event.setBindingHierarchy(bindingHierarchy);

			firePolicyEvent(event);
		}

		// Keep old stuff functional
		Iterator<IWSPolicyListener> i = listeners.iterator();
		while (i.hasNext()) {
			IWSPolicyListener listener = i.next();
			listener.policyAssigned(policyId, serviceName);
		}
	}

	/**
	 * Legacy policyAssignedToOperation carries no binding flag, so both hierarchy modes look the
	 * same to legacy listeners.
	 */
	private void firePolicyAttachedToOperationEvent(String serviceName, String operationName, String policyId, boolean bindingHierarchy) {
		if (eventListeners.size() > 0) {
			PolicyManagerEvent event = new PolicyManagerEvent(PolicyManagerEvent.EventType.POLICY_ATTACHED_TO_OPERATION);
			event.setPolicyId(policyId);
			event.setServiceName(serviceName);
			event.setOperationName(operationName);
			event.setBindingHierarchy(bindingHierarchy);

			firePolicyEvent(event);
		}

		// Keep old stuff functional
		Iterator<IWSPolicyListener> i = listeners.iterator();
		while (i.hasNext()) {
			IWSPolicyListener listener = i.next();
			listener.policyAssignedToOperation(policyId, serviceName, operationName);
		}
	}

	/**
	 * messageType is forwarded as the caller passed it, so both kinds of listener receive the same
	 * 1, 2 or 3 code.
	 */
	private void firePolicyAttachedToMessageEvent(String serviceName, String operationName, int messageType, String policyId, boolean bindingHierarchy) {
		if (eventListeners.size() > 0) {
			PolicyManagerEvent event = new PolicyManagerEvent(PolicyManagerEvent.EventType.POLICY_ATTACHED_TO_MESSAGE);
			event.setPolicyId(policyId);
			event.setServiceName(serviceName);
			event.setOperationName(operationName);
			event.setMessageType(messageType);
			event.setBindingHierarchy(bindingHierarchy);

			firePolicyEvent(event);
		}

		// Keep old stuff functional
		Iterator<IWSPolicyListener> i = listeners.iterator();
		while (i.hasNext()) {
			IWSPolicyListener listener = i.next();
			listener.policyAssignedToMessage(policyId, serviceName, operationName, messageType);
		}
	}

	/**
	 * Uses the subject overload of the legacy policyAssigned callback, separate from the overload
	 * that takes a service name.
	 */
	private void firePolicyAttachedEvent(IDynamicDescription subject, String policyId) {
		if (eventListeners.size() > 0) {
			PolicyManagerEvent event = new PolicyManagerEvent(PolicyManagerEvent.EventType.POLICY_ATTACHED);
			event.setPolicyId(policyId);
			event.setSubject(subject);

			firePolicyEvent(event);
		}

		// Keep old stuff functional
		Iterator<IWSPolicyListener> i = listeners.iterator();
		while (i.hasNext()) {
			IWSPolicyListener listener = i.next();
			listener.policyAssigned(policyId, subject);
		}
	}

	/**
	 * Binding attachments reuse the POLICY_ATTACHED_TO_SERVICE type; typed listeners can tell them
	 * apart by the binding name, and bindingHierarchy is always true. Legacy listeners are not
	 * called.
	 */
	private void firePolicyAttachedToBindingEvent(String serviceName, String bindingName, String policyId) {
		if (eventListeners.size() > 0) {
			PolicyManagerEvent event = new PolicyManagerEvent(PolicyManagerEvent.EventType.POLICY_ATTACHED_TO_SERVICE);
			event.setPolicyId(policyId);
			event.setServiceName(serviceName);
			event.setBindingName(bindingName);
			event.setBindingHierarchy(true);

			firePolicyEvent(event);
		}
	}

	/**
	 * Reuses POLICY_ATTACHED_TO_OPERATION with the binding name set and bindingHierarchy true;
	 * legacy listeners are not told.
	 */
	private void firePolicyAttachedToBindingOperationEvent(String serviceName, String bindingName, String operationName, String policyId) {
		if (eventListeners.size() > 0) {
			PolicyManagerEvent event = new PolicyManagerEvent(PolicyManagerEvent.EventType.POLICY_ATTACHED_TO_OPERATION);
			event.setPolicyId(policyId);
			event.setServiceName(serviceName);
			event.setOperationName(operationName);
			event.setBindingName(bindingName);
			event.setBindingHierarchy(true);

			firePolicyEvent(event);
		}
	}

	/**
	 * Reuses POLICY_ATTACHED_TO_MESSAGE with the binding name and message code set and
	 * bindingHierarchy true; legacy listeners are not told.
	 */
	private void firePolicyAttachedToBindingMessageEvent(String serviceName, String bindingName, String operationName, int messageType, String policyId) {
		if (eventListeners.size() > 0) {
			PolicyManagerEvent event = new PolicyManagerEvent(PolicyManagerEvent.EventType.POLICY_ATTACHED_TO_MESSAGE);
			event.setPolicyId(policyId);
			event.setServiceName(serviceName);
			event.setOperationName(operationName);
			event.setBindingName(bindingName);
			event.setMessageType(messageType);
			event.setBindingHierarchy(true);

			firePolicyEvent(event);
		}
	}

	/**
	 * Legacy listeners get policyAssignmentRemoved with the service name; only typed listeners see
	 * bindingHierarchy.
	 */
	private void firePolicyDetachedFromServiceEvent(String serviceName, String policyId, boolean bindingHierarchy) {
		if (eventListeners.size() > 0) {
			PolicyManagerEvent event = new PolicyManagerEvent(PolicyManagerEvent.EventType.POLICY_DETACHED_FROM_SERVICE);
			event.setPolicyId(policyId);
			event.setServiceName(serviceName);
			event.setBindingHierarchy(bindingHierarchy);

			firePolicyEvent(event);
		}

		// Keep old stuff functional
		Iterator<IWSPolicyListener> i = listeners.iterator();
		while (i.hasNext()) {
			IWSPolicyListener listener = i.next();
			listener.policyAssignmentRemoved(policyId, serviceName);
		}

	}

	/**
	 * Legacy listeners get policyOperationAssignmentRemoved with the service and operation names.
	 */
	private void firePolicyDetachedFromOperationEvent(String serviceName, String operationName, String policyId, boolean bindingHierarchy) {
		if (eventListeners.size() > 0) {
			PolicyManagerEvent event = new PolicyManagerEvent(PolicyManagerEvent.EventType.POLICY_DETACHED_FROM_OPERATION);
			event.setPolicyId(policyId);
			event.setServiceName(serviceName);
			event.setOperationName(operationName);
			event.setBindingHierarchy(bindingHierarchy);

			firePolicyEvent(event);
		}

		// Keep old stuff functional
		Iterator<IWSPolicyListener> i = listeners.iterator();
		while (i.hasNext()) {
			IWSPolicyListener listener = i.next();
			listener.policyOperationAssignmentRemoved(policyId, serviceName, operationName);
		}

	}

	/**
	 * Legacy listeners get policyMessageAssignmentRemoved with the message code as passed.
	 */
	private void firePolicyDetachedFromMessageEvent(String serviceName, String operationName, int messageType, String policyId, boolean bindingHierarchy) {
		if (eventListeners.size() > 0) {
			PolicyManagerEvent event = new PolicyManagerEvent(PolicyManagerEvent.EventType.POLICY_DETACHED_FROM_MESSAGE);
			event.setPolicyId(policyId);
			event.setServiceName(serviceName);
			event.setOperationName(operationName);
			event.setMessageType(messageType);
			event.setBindingHierarchy(bindingHierarchy);

			firePolicyEvent(event);
		}

		// Keep old stuff functional
		Iterator<IWSPolicyListener> i = listeners.iterator();
		while (i.hasNext()) {
			IWSPolicyListener listener = i.next();
			listener.policyMessageAssignmentRemoved(policyId, serviceName, operationName, messageType);
		}
	}

	/**
	 * Uses the subject overload of the legacy policyAssignmentRemoved callback.
	 */
	private void firePolicyDetachedEvent(IDynamicDescription subject, String policyId) {
		if (eventListeners.size() > 0) {
			PolicyManagerEvent event = new PolicyManagerEvent(PolicyManagerEvent.EventType.POLICY_DETACHED);
			event.setPolicyId(policyId);
			event.setSubject(subject);

			firePolicyEvent(event);
		}

		// Keep old stuff functional
		Iterator<IWSPolicyListener> i = listeners.iterator();
		while (i.hasNext()) {
			IWSPolicyListener listener = i.next();
			listener.policyAssignmentRemoved(policyId, subject);
		}

	}

	/**
	 * Binding detachments reuse POLICY_DETACHED_FROM_SERVICE with the binding name set and
	 * bindingHierarchy true; legacy listeners are not told.
	 */
	private void firePolicyDetachedFromBindingEvent(String serviceName, String bindingName, String policyId) {
		if (eventListeners.size() > 0) {
			PolicyManagerEvent event = new PolicyManagerEvent(PolicyManagerEvent.EventType.POLICY_DETACHED_FROM_SERVICE);
			event.setPolicyId(policyId);
			event.setServiceName(serviceName);
			event.setBindingName(bindingName);
			event.setBindingHierarchy(true);

			firePolicyEvent(event);
		}
	}

	/**
	 * Reuses POLICY_DETACHED_FROM_OPERATION with the binding name set; legacy listeners are not
	 * told.
	 */
	private void firePolicyDetachedFromBindingOperationEvent(String serviceName, String bindingName, String operationName, String policyId) {
		if (eventListeners.size() > 0) {
			PolicyManagerEvent event = new PolicyManagerEvent(PolicyManagerEvent.EventType.POLICY_DETACHED_FROM_OPERATION);
			event.setPolicyId(policyId);
			event.setServiceName(serviceName);
			event.setOperationName(operationName);
			event.setBindingName(bindingName);
			event.setBindingHierarchy(true);

			firePolicyEvent(event);
		}
	}

	/**
	 * Reuses POLICY_DETACHED_FROM_MESSAGE with the binding name and message code set; legacy
	 * listeners are not told.
	 */
	private void firePolicyDetachedFromBindingMessageEvent(String serviceName, String bindingName, String operationName, int messageType, String policyId) {
		if (eventListeners.size() > 0) {
			PolicyManagerEvent event = new PolicyManagerEvent(PolicyManagerEvent.EventType.POLICY_DETACHED_FROM_MESSAGE);
			event.setPolicyId(policyId);
			event.setServiceName(serviceName);
			event.setOperationName(operationName);
			event.setBindingName(bindingName);
			event.setMessageType(messageType);
			event.setBindingHierarchy(true);

			firePolicyEvent(event);
		}

	}

	/**
	 * Delivers the same event object synchronously on the calling thread in registration order.
	 * Listeners must not add or remove typed listeners from inside handlePolicyEvent, since the
	 * ArrayList iterator then throws ConcurrentModificationException.
	 */
	private void firePolicyEvent(PolicyManagerEvent event) {
		Iterator<IPolicyEventListener> i = eventListeners.iterator();
		while (i.hasNext()) {
			IPolicyEventListener listener = i.next();
			listener.handlePolicyEvent(event);
		}
	}

	/**
	 * Compares the names of the specified service's operations with the given operation name. Returns a collection of matched binding operations.
	 * 
	 * @param service
	 *            The service
	 * @param operationName
	 *            The operation name
	 * @return A collection of binding operations that correspond to matched service operations
	 */
	public static Collection<IDynamicBindingOperation> findBindingOperations(IDynamicService service, String operationName) {
		// A null name gives an empty list without touching the ports. The name becomes a QName
		// with no namespace URI, and the binding of each port is asked for it in port order.
		Collection<IDynamicBindingOperation> result = new ArrayList<IDynamicBindingOperation>();

		if (operationName == null) {
			return result;
		}
		QName operationQName = new QName(operationName);

		List<IDynamicPort> endpoints = service.getPorts();
		Iterator<IDynamicPort> i = endpoints.iterator();
		while (i.hasNext()) {
			IDynamicPort endpoint = i.next();

			IDynamicBinding binding = endpoint.getBinding();
			IDynamicBindingOperation operation = binding.getBindingOperation(operationQName);
			if (operation != null) {
				result.add(operation);
			}
		}

		return result;
	}

	/**
	 * Finds the bindings of specified service.
	 * 
	 * @param service
	 *            The service
	 * @return A collection of bindings that correspond to the endpoints of the service. The returned collection contains each binding only once even if
	 *         an endpoint binding is used for multiple protocols e.g. a binding for both SOAP1.1 & 1.2.
	 */
	public static Collection<IDynamicBinding> findBindings(IDynamicService service) {
		// Keeps port order and uses contains, so equals on the binding objects decides duplicates;
		// for ports A, B and C where A and C share binding X and B has binding Y, the result is
		// [X, Y].
		List<IDynamicBinding> result = new ArrayList<IDynamicBinding>();

		List<IDynamicPort> endpoints = service.getPorts();
		Iterator<IDynamicPort> i = endpoints.iterator();
		while (i.hasNext()) {
			IDynamicPort endpoint = i.next();

			IDynamicBinding binding = endpoint.getBinding();

			if (!result.contains(binding)) {
				result.add(binding);
			}
		}

		return result;
	}

	/**
	 * Compares the name of the specified service's binding with the given binding name. Returns the matched binding.
	 * 
	 * @param service
	 *            The service
	 * @param bindingName
	 *            The binding name
	 * @return A matched binding or null
	 */
	public static IDynamicBinding findBinding(IDynamicService service, String bindingName) {
		// Compares only the local part of each binding's QName, so the namespace is ignored, and
		// returns the binding of the first matching port; a null name returns null without reading
		// the ports.
		if (bindingName == null) {
			return null;
		}

		List<IDynamicPort> endpoints = service.getPorts();
		Iterator<IDynamicPort> i = endpoints.iterator();
		while (i.hasNext()) {
			IDynamicPort endpoint = i.next();

			IDynamicBinding binding = endpoint.getBinding();
			if (bindingName.equals(binding.getName().getLocalPart())) {
				return binding;
			}
		}

		return null;
	}

	/**
	 * Looks up the binding with the given name and returns its operation with the given operation name.
	 * 
	 * @param service
	 *            The service
	 * @param bindingName
	 *            The binding name
	 * @param operationName
	 *            The operation name
	 * @return The matched binding operation or null
	 */
	public static IDynamicBindingOperation findBindingOperation(IDynamicService service, String bindingName, String operationName) {
		// A null operation name or an unmatched binding name gives null; otherwise the operation
		// is looked up with a QName that has no namespace URI.
		if (operationName == null) {
			return null;
		}

		IDynamicBinding binding = WSPolicyManager.findBinding(service, bindingName);
		if (binding != null) {
			return binding.getBindingOperation(new QName(operationName));
		} else {
			return null;
		}
	}

	/**
	 * Returns the operation's message of the specified type.
	 * 
	 * @param service
	 *            The service
	 * @param operationName
	 *            The operation name
	 * @param messageType
	 *            The message type. Valid values are 1 (in), 2 (out) or 3 (out fault).
	 * @return The operation message
	 */
	public static IDynamicMessage findMessage(IDynamicService service, String operationName, int messageType) {
		// Codes map 1 to IN, 2 to OUT and 3 to OUT_FAULT; IN_FAULT has no code here, and any other
		// value or an unknown operation gives null.
		IDynamicOperation operation = service.getOperation(operationName);
		if (operation != null) {
			switch (messageType) {
			case 1:
				return operation.getMessage(MessageType.IN);
			case 2:
				return operation.getMessage(MessageType.OUT);
			case 3:
				return operation.getMessage(MessageType.OUT_FAULT);
			default:
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Returns the binding operations' messages of the specified type.
	 * 
	 * @param service
	 *            The service
	 * @param operationName
	 *            The operation name
	 * @param messageType
	 *            The message type. Valid values are 1 (in), 2 (out) or 3 (out fault).
	 * @return The binding operation messages
	 */
	public static Collection<IDynamicBindingMessage> findBindingMessages(IDynamicService service, String operationName, int messageType) {
		// Built on findBindingOperations, so one entry or set of entries comes from each port's
		// binding operation with this name. For codes 1 and 2 the message looked up by the name
		// "In" or "Out" is added as returned; code 3 adds every fault; any other code adds nothing
		// and gives an empty list.
		Collection<IDynamicBindingMessage> result = new ArrayList<IDynamicBindingMessage>();

		Collection<IDynamicBindingOperation> operations = findBindingOperations(service, operationName);
		Iterator<IDynamicBindingOperation> i = operations.iterator();
		while (i.hasNext()) {
			IDynamicBindingOperation operation = i.next();
			switch (messageType) {
			case 1: {
				result.add(operation.getMessage("In"));
				break;
			}
			case 2: {
				result.add(operation.getMessage("Out"));
				break;
			}
			case 3: {
				result.addAll(operation.getFaults());
				break;
			}
			// No default value
			}

		}

		return result;
	}

	/**
	 * Returns the binding operation's message of the specified type.
	 * 
	 * @param service
	 *            The service
	 * @param operationName
	 *            The operation name
	 * @param messageType
	 *            The message type. Valid values are 1 (in), 2 (out) or 3 (out fault).
	 * @return The binding operation messages
	 */
	public static IDynamicBindingMessage findBindingMessage(IDynamicService service, String bindingName, String operationName, int messageType) {
		// Same codes as findBindingMessages but for one named binding; code 3 returns only the
		// first fault, or null when the operation has no faults, and any other code returns null.
		IDynamicBindingOperation operation = findBindingOperation(service, bindingName, operationName);
		switch (messageType) {
		case 1:
			return operation.getMessage("In");
		case 2:
			return operation.getMessage("Out");
		case 3:
			List<IDynamicBindingMessage> faults = operation.getFaults();
			if (faults.isEmpty()) {
				return null;
			} else {
				return faults.iterator().next();
			}
		default:
			return null;
		}
	}

	/**
	 * Checks whether a policy can be attached to a description by checking the available Axis2 modules.
	 * 
	 * @param axisConf
	 *            The Axis2 configuration
	 * @param policyComponent
	 *            The policy that will be checked
	 * @param description
	 *            The description a policy will be attached to
	 * @return A collection of messages that describe problems & issues with the checked policy in the specified context. An empty collection means no
	 *         problems.
	 */
	public static Collection<PolicyMessage> checkPolicy(AxisConfiguration axisConf, PolicyComponent policyComponent, AxisDescription description)
			throws WSSPolicyException {
		// A null component gives an empty list. A reference is resolved through an
		// AxisPolicyLocator bound to the given description, so the lookup starts from that
		// description; any component that is neither a Policy nor a PolicyReference throws
		// WSSDIE0152 with its class name.
		Collection<PolicyMessage> messages = new ArrayList<PolicyMessage>();

		Policy policy = null;

		if (policyComponent != null) {
			if (policyComponent instanceof Policy) {
				policy = (Policy) policyComponent;
			} else if (policyComponent instanceof PolicyReference) {
				PolicyReference policyReference = (PolicyReference) policyComponent;
				policy = (Policy) policyReference.normalize(new AxisPolicyLocator(description), false);
			} else {
				throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0152", policyComponent.getClass().getName()));
			}
		}

		if (policy != null) {
			// Each assertion's namespace is looked up in the Axis configuration: no module list
			// adds one WSSDIE0011 message, otherwise each module whose implementation is loaded
			// and rejects the assertion adds one WSSDIE0012 message. For example two loaded
			// modules for one namespace that both reject an assertion yield two messages; modules
			// without a loaded implementation are skipped.
			List<Assertion> assertionList = PolicyUtils.getPolicyAssertions(policy);
			Iterator<Assertion> i = assertionList.iterator();
			while (i.hasNext()) {
				Assertion assertion = i.next();
				String namespaceURI = assertion.getName().getNamespaceURI();

				// Check for the axis modules
				List<AxisModule> moduleList = axisConf.getModulesForPolicyNamesapce(namespaceURI);
				if (moduleList == null) {
					messages.add(new PolicyMessage(5, Resources.getMessage("WSSDIE0011", assertion.getName())));
				} else {
					Iterator<AxisModule> moduleIterator = moduleList.iterator();
					while (moduleIterator.hasNext()) {
						AxisModule module = moduleIterator.next();
						if (module.getModule() != null) {
							if (!module.getModule().canSupportAssertion(assertion)) {
								messages
										.add(new PolicyMessage(5, Resources.getMessage("WSSDIE0012", new Object[] {
												module.getName(), assertion.getName() })));
							}
						}
					}
				}
			}
		}

		return messages;
	}

	/**
	 * Returns a collection of services associated with the specified policy by parsing the cached associations.
	 * 
	 * @param policyId
	 *            The policy that services are associated with
	 * @return A collection of services' names
	 */
	public Collection<String> getAssociatedServices(String policyId) {
		// Walks each association for the id up its parent chain to the service and collects each
		// service name once. For example associations on an operation's IN message and on the
		// service itself both resolve to the same service and add one name. Reclaimed entries are
		// pruned from policyAssociations, which is allowed because pas is a copy.
		Collection<String> serviceNames = new ArrayList<String>();

		Collection<PolicyAssociation> pas = findPolicyAssociations(policyId);
		Iterator<PolicyAssociation> i = pas.iterator();
		while (i.hasNext()) {
			PolicyAssociation association = i.next();
			IDynamicDescription description = association.getSubject();
			if (description != null) {
				IDynamicDescription parentService = getParentService(description);
				if (parentService != null) {
					IDynamicService service = (IDynamicService) parentService;
					if (!serviceNames.contains(service.getName())) {
						serviceNames.add(service.getName());
					}
				}
			} else {
				// The WeakRefference was reclaimed
				policyAssociations.remove(association);
			}
		}

		return serviceNames;
	}

	/**
	 * Climbs getParent recursively until an IDynamicService is reached; a chain that ends without
	 * one returns null, and that subject then contributes no name.
	 */
	private IDynamicDescription getParentService(IDynamicDescription description) {
		if (description instanceof IDynamicService) {
			return description;
		}

		IDynamicDescription parent = description.getParent();
		if (parent != null) {
			return getParentService(parent);
		}

		return null;
	}

	/**
	 * @see IWSPolicyManager#getTrackPolicyFiles()
	 */
	public boolean getTrackPolicyFiles() {
		return trackPolicyFiles;
	}
	
	/**
	 * @see IWSPolicyManager#setTrackPolicyFiles(boolean)
	 */
	public void setTrackPolicyFiles(boolean trackPolicyFilesArg) {
		// Registration is checked first so enabling twice does not register this manager twice and
		// deliver each file callback twice; disabling calls removeRepositoryListener without a
		// check. The flag is updated last.
		if (trackPolicyFilesArg) {
			if (!repository.getRepositoryListeners().contains(this))
				repository.addRepositoryListener(this);
		}
		else
			repository.removeRepositoryListener(this);
		
		trackPolicyFiles = trackPolicyFilesArg;
	}	
	
	@Override
	public void notifyServiceRedeployed (IDynamicService service) {
		// Re-examines each association whose subject belongs to a service with the redeployed
		// service's name; associations of other services are left alone. The iterator's own remove
		// is used because entries are dropped while scanning policyAssociations directly.
		PolicyAssociation pa = null;
		Iterator<PolicyAssociation> i = policyAssociations.iterator();
		while (i.hasNext()) {
			pa = i.next();
			IDynamicDescription subject = pa.getSubject();
			if (subject != null) {
				IDynamicService parentService = PolicyUtils.findParentService(subject);
				if (service.getName().equals(parentService.getName())) {
					IDynamicDescription.SyncStatus syncStatus = null;
					try {
						// The status from checkSyncStatus(true) decides: FORCED_SYNCHRONIZED keeps
						// a DynamicDescription's association but repoints its weak reference to
						// the subject's current Axis description, NOT_SYNCHRONIZED and
						// NOT_EXISTING drop the association, and any other status keeps it
						// unchanged.
						syncStatus = subject.checkSyncStatus(true);
						switch (syncStatus) {
						case FORCED_SYNCHRONIZED:
							// Point the association to the synchronized description
							if (subject instanceof DynamicDescription)
								pa.refresh((DynamicDescription)subject);
							else							
								i.remove();
							break;
						case NOT_SYNCHRONIZED:
							i.remove();
							break;
						case NOT_EXISTING:
							i.remove();
							break;						
						}						
					} catch (DynamicDeployerException e) {						
						// A failing status check is logged and the association dropped rather than
						// ending the scan, so the remaining associations are still examined.
						LogUtils.logError(log, e);
						// treat as not synchronized
						i.remove();
					}
				}
			} else {
				// The WeakRefference was reclaimed
				i.remove();
			}			
		}
		
	}
	
	/**
	 * Represents an association between a policy & a subject. The classes uses a {@link WeakReference} to point to the subject objects. In this way,
	 * if a subject is unreferenced by external code then it's automatically cleaned from internal structures of the deployer and a policy association
	 * is automatically "destroyed".
	 * 
	 * 
	 */
	private static class PolicyAssociation {

		/**
		 * The policy ID
		 */
		String policyId;

		/**
		 * The subject
		 */
		WeakReference<AxisDescription> subject;

		/**
		 * Constructor
		 * 
		 * @param policyId
		 *            The policy ID
		 * @param subject
		 *            The subject
		 */
		public PolicyAssociation(String policyId, DynamicDescription subject) {
			// The weak reference holds the subject's Axis description rather than the wrapper, so
			// an association never keeps a description alive by itself.
			this.policyId = policyId;
			this.subject = new WeakReference<AxisDescription>(subject.getAxisDescription());
		}

		public String getPolicyId() {
			return policyId;
		}

		/**
		 * Resolves the wrapper anew on each call through DynamicDeployer.getDynamicDescription, so
		 * callers get the wrapper currently mapped to that Axis description, or null once it was
		 * reclaimed.
		 */
		public IDynamicDescription getSubject() {
			AxisDescription internal = getInternalSubject();
			if (internal != null) {
				return DynamicDeployer.getDynamicDescription(internal);
			} else {
				return null;
			}
		}

		public AxisDescription getInternalSubject() {
			return subject.get();
		}
		
		public void refresh(DynamicDescription description) {
			// Replaces the reference rather than changing the old one; notifyServiceRedeployed
			// uses it so the association follows the subject's new Axis description.
			this.subject = new WeakReference<AxisDescription>(description.getAxisDescription());			
		}

	}

	/**
	 * @see WSSPolicyRepoListener#handlePolicyAdded(String, File, Policy, Collection)
	 */
	@Override
	public void handlePolicyAdded(String policyId, File policyFile, Policy policy,
			Collection<PolicyMessage> messages) {
	}

	/**
	 * @see WSSPolicyRepoListener#handlePolicyFileDeleted(String, File, Policy, Collection)
	 */
	@Override
	public void handlePolicyFileDeleted(String policyId, File policyFile, Policy policy,
			Collection<PolicyMessage> messages) {
		// Deleting a file undeploys its policy, which strips it from the recorded subjects and the
		// repository; a WSSPolicyException is logged with WSSDIE0164 and its message and not
		// rethrown to the repository.
		try {
			undeployPolicy(policyId);
		} catch (WSSPolicyException e) {
			LogUtils.logError(log, e, "WSSDIE0164", new Object[]{e.getMessage()});
		}
	}
	
	/**
	 * @see WSSPolicyRepoListener#handlePolicyFileDiscarded(String, File, Policy, Collection)
	 */
	@Override
	public void handlePolicyFileDiscarded(String policyId, File policyFile, Policy policy,
			Collection<PolicyMessage> messages) {
	}

	/**
	 * @see WSSPolicyRepoListener#handlePolicyFileUpdated(String, String, Policy, File, Collection)
	 */
	@Override
	public void handlePolicyFileUpdated(String oldPolicyId, String newPolicyId, Policy newPolicy,
			File policyFile, Collection<PolicyMessage> messages) {
		// The same id before and after the update re-attaches the new content to recorded subjects
		// through updateServices; a changed id undeploys the old one, so for old "a" and new "b"
		// policy "a" is removed from its subjects and the repository and "b" is left unattached. A
		// WSSPolicyException is logged with WSSDIE0165.
		try {
			if ((oldPolicyId != null) && (oldPolicyId.equals(newPolicyId))) {				
				updateServices(oldPolicyId);
			} else {
				undeployPolicy(oldPolicyId);
			}
		} catch (WSSPolicyException e) {
			LogUtils.logError(log, e, "WSSDIE0165", new Object[] {e.getMessage()});
		}
	}
}
