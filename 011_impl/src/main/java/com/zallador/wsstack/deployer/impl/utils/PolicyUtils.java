package com.zallador.wsstack.deployer.impl.utils;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.config.DeployerConfigurationContext;
import com.zallador.wsstack.deployer.api.IDynamicDescription;
import com.zallador.wsstack.deployer.api.IDynamicService;
import com.zallador.wsstack.deployer.impl.policy.Axis2PolicyRepository;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.axis2.deployment.DeploymentEngine;
import org.apache.axis2.deployment.RepositoryListener;
import org.apache.axis2.deployment.util.Utils;
import org.apache.axis2.description.AxisBinding;
import org.apache.axis2.description.AxisBindingMessage;
import org.apache.axis2.description.AxisBindingOperation;
import org.apache.axis2.description.AxisDescription;
import org.apache.axis2.description.AxisEndpoint;
import org.apache.axis2.description.AxisMessage;
import org.apache.axis2.description.AxisModule;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.PolicySubject;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.engine.AxisConfigurator;
import org.apache.axis2.util.AxisPolicyLocator;
import org.apache.axis2.util.PolicyUtil;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.neethi.Assertion;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;
import org.apache.neethi.PolicyOperator;
import org.apache.neethi.PolicyReference;

/**
 * Class <code>PolicyUtils</code> contains mostly static utility methods that
 * can be used to work with Neethi policies and Axis2 behaviour.
 * 
 * 
 */
public final class PolicyUtils {

	/**
	 * Log output from this class is recorded under the Axis2PolicyRepository category.
	 */
	private static final Log log = LogFactory.getLog(Axis2PolicyRepository.class);

	/**
	 * Returns a List of Assertion, recursively found in the whole component
	 * tree of the given Policy.
	 * 
	 * @param policy
	 * @return List with Assertion objects contained in the Policy.
	 */
	public static List<Assertion> getPolicyAssertions(Policy policy) {

		Collection<PolicyComponent> components = getAllPolicyComponents(policy);

		List<Assertion> assertions = new ArrayList<Assertion>();

		for (PolicyComponent comp : components) {
			// Only assertions are kept, so assertions that sit behind unresolved PolicyReferences
			// are not found.
			if (comp instanceof Assertion) {
				assertions.add((Assertion) comp);
			}
		}

		return assertions;

	}

	/**
	 * Method <code>updateEngagedModules</code> updates the engaged Modules for
	 * an Axis Description.<br>
	 * If Modules wasn't engaged yet, but should be engaged, due to an attached
	 * Policy, add the module. This method does not remove engaged Modules.
	 * 
	 * @param axisDescription
	 *            in which context the engagement of Modules should be updated
	 */
	public static void updateEngagedModules(AxisDescription axisDescription) {
		PolicySubject subject = axisDescription.getPolicySubject();
		List<PolicyComponent> policyComponents = new ArrayList<PolicyComponent>();
		policyComponents.addAll(subject.getAttachedPolicyComponents());
		Policy mergedPolicy = PolicyUtil.getMergedPolicy(
				policyComponents, axisDescription);

		// When the merge yields no policy, no module is engaged.
		if (mergedPolicy != null) {
			List<AxisModule> moduleList = getModulesForPolicy(
					axisDescription.getAxisConfiguration(), mergedPolicy);

			for (AxisModule currentModule : moduleList) {
				// This check prevents an engaged module from being put into the map again.
				if (!axisDescription.getEngagedModules().contains(currentModule)) {
					// not engaged, yet
					addEngagedModule(axisDescription, currentModule);
				}
			}
		}
	}

	/**
	 * Method <code>removeEngagedModulesForPolicy</code> computes the modules
	 * mandated for an Axis Description by the attached policy and removes
	 * them from the engaged Modules of that description.
	 * 
	 * @param axisDescription
	 *            in which context the disengagement of Modules should be
	 *            updated.
	 */
	public static void removeEngagedModulesForPolicy(
			AxisDescription axisDescription) {

		PolicySubject subject = axisDescription.getPolicySubject();
		List<PolicyComponent> policyComponents = new ArrayList<PolicyComponent>();
		policyComponents.addAll(subject.getAttachedPolicyComponents());
		Policy mergedPolicy = PolicyUtil.getMergedPolicy(
				policyComponents, axisDescription);
		// No null check is needed here because getModulesForPolicy returns an empty list for a
		// null policy.
		List<AxisModule> moduleList = getModulesForPolicy(
				axisDescription.getAxisConfiguration(), mergedPolicy);

		// Every module that the attached policies call for is removed from this description, even
		// if it was engaged for another reason.
		for (AxisModule currentModule : moduleList) {
			// remove the engaged Modules form this AxisDescription
			removeEngagedModule(axisDescription, currentModule);

		}

	}
	
	/**
	 * Only a Policy or a PolicyReference is handled. Any other component leaves policy null, and
	 * nothing is removed.
	 */
	public static void removeEngagedModulesForPolicy(AxisDescription axisDescription, PolicyComponent policyComponent) {
		Policy policy = null;
		if (policyComponent instanceof Policy) {
			policy = (Policy)policyComponent;
			policy = policy.normalize(new AxisPolicyLocator(axisDescription), false);
		} else if (policyComponent instanceof PolicyReference) {
			PolicyReference policyReference = (PolicyReference)policyComponent;
			// The reference is resolved through an AxisPolicyLocator for this description, and the
			// result is cast to Policy.
			policy = (Policy) policyReference.normalize(new AxisPolicyLocator(axisDescription), false);
		}
		
		if (policy != null) {
			List<AxisModule> moduleList = getModulesForPolicy(
					axisDescription.getAxisConfiguration(), policy);

			for (AxisModule module : moduleList) {
				// remove the engaged Modules form this AxisDescription
				removeEngagedModule(axisDescription, module);

			}
		}
		
	}

	/**
	 * Returns the map of engaged modules of the description, read from its
	 * "engagedModules" field by reflection. If the field holds no map yet, a
	 * new one is created and stored in the field.
	 * @param axisDescription
	 *            whose engaged modules are requested
	 * @return map of engaged modules, keyed by archive name
	 */
	public static Map<String, AxisModule> getEngagedModulesMap(AxisDescription axisDescription) {
		String engageModulesFieldName = "engagedModules";
		Class<AxisDescription> axisDescriptionClass = AxisDescription.class;
		Map<String, AxisModule> engagedModules = null;
		try {
			// The engaged modules are reached through AxisDescription's private "engagedModules"
			// field by reflection. getDeclaredField looks only at AxisDescription itself, so
			// renaming that field turns every call into a RuntimeException.
			Field engagedModuleField = axisDescriptionClass.getDeclaredField(engageModulesFieldName);
			
			engagedModuleField.setAccessible(true);
			engagedModules = (Map<String, AxisModule>)engagedModuleField.get(axisDescription);
			// If the field is still null, a ConcurrentHashMap is created and stored back into it,
			// so later calls and the description itself share this same map instead of each
			// getting a throwaway copy.
			if (engagedModules == null) {
				engagedModules = new ConcurrentHashMap<String,AxisModule>();
				engagedModuleField.set(axisDescription, engagedModules);
			}
		} catch (SecurityException se) {
			// Each reflection failure is logged under its own message code and then rethrown
			// unchecked. The RuntimeException does not carry the original exception as its cause,
			// so the log entry is the only place the stack trace appears.
			LogUtils.logError(log, se, "WSSDIE0184",
					new Object[] {});
			throw new RuntimeException("Security exception during fetch of class field.");
		} catch (NoSuchFieldException nsfe) {
			LogUtils.logError(log, nsfe, "WSSDIE0185",
					new Object[] {});
			throw new RuntimeException("Unreachable field with name " + engageModulesFieldName + " in class " + axisDescriptionClass.getName());
		} catch (IllegalArgumentException iae) {
			LogUtils.logError(log, iae, "WSSDIE0186",
					new Object[] {});
			throw new RuntimeException("Illegal argument: engageModules passed to method.");
		} catch (IllegalAccessException iace) {
			LogUtils.logError(log, iace, "WSSDIE0187",
					new Object[] {});
			throw new RuntimeException("Illegal access to field with name " + engageModulesFieldName + " in class " + axisDescriptionClass.getName());
		}
		return engagedModules;
	}

	public static void addEngagedModule(AxisDescription axisDescription, AxisModule module) {
		Map<String, AxisModule> modules = getEngagedModulesMap(axisDescription);
		String moduleName = module.getArchiveName();
		// Modules are written into the map directly rather than through AxisDescription's engage
		// methods. The key is the archive name, so two modules with the same archive name replace
		// each other.
		modules.put(moduleName, module);
	}
	
	public static void removeEngagedModule(AxisDescription axisDescription, AxisModule module) {
		Map<String, AxisModule> modules = getEngagedModulesMap(axisDescription);
		String moduleName = module.getArchiveName();
		// Removing an archive name that is not engaged leaves the map unchanged, so repeated or
		// duplicate removals are harmless.
		modules.remove(moduleName);
	}

	/**
	 * Returns the List of SystemModules that should be found in an Axis2
	 * repository and that are required by the assertions of the given Policy.
	 * These modules should be engaged based on the policy contained.
	 * 
	 * @param policy
	 * @return List containing all AxisModules belonging to the policy
	 */
	public static List<AxisModule> getModulesForPolicy(
			AxisConfiguration configuration, Policy policy) {

		List<AxisModule> moduleList = new ArrayList<AxisModule>();

		if (policy != null) {
			List<Assertion> assertionList = getPolicyAssertions(policy);
			Iterator<Assertion> assertions = assertionList.iterator();

			while (assertions.hasNext()) {
				Assertion assertion = assertions.next();
				String namespaceURI = assertion.getName().getNamespaceURI();

				List<AxisModule> registeredModules = configuration
						.getModulesForPolicyNamesapce(namespaceURI);

				if (registeredModules != null) {
					// A module counts only if it is registered for the assertion's namespace, has
					// a module implementation, and that implementation accepts the assertion.
					for (AxisModule module : registeredModules) {
						if (module.getModule() != null
								&& module.getModule().canSupportAssertion(
										assertion)) {
							// The same module is added once per assertion it supports, so the list
							// can contain duplicates. For example, two assertions from one
							// namespace handled by the same module give two entries.
							moduleList.add(module);
						}
					}
				}
			}
		}

		return moduleList;

	}

	/**
	 * Recursive function to return all PolicyComponents belonging to the
	 * Policy/PolicyComponent given.
	 * 
	 * @param operator
	 * @return Collection with all PolicyComponents in the subtree with parent
	 *         'operator'
	 */
	private static Collection<PolicyComponent> getAllPolicyComponents(
			PolicyOperator operator) {
		// The tree is walked depth-first in pre-order. Operators such as All and ExactlyOne are
		// returned along with their children, and a PolicyReference is returned as a leaf without
		// being followed.
		Collection<PolicyComponent> result = new ArrayList<PolicyComponent>();

		List<PolicyComponent> components = operator.getPolicyComponents();

		for (PolicyComponent comp : components) {

			result.add(comp);

			if (comp instanceof PolicyOperator) {
				result.addAll(getAllPolicyComponents((PolicyOperator) comp));
			}
		}

		return result;
	}

	/**
	 * Method <code>findOperation</code> return the <code>AxisOperation</code>
	 * from the service with name <code>operationName</code>
	 * 
	 * @param service
	 *            AxisService in which the operation is searched
	 * @param operationName
	 *            String with name of searched operation
	 * @return the Operation with given name
	 */
	public static AxisOperation findOperation(AxisService service,
			String operationName) {

		if (operationName == null) {
			return null;
		}

		// iterate over all operations
		Iterator operations = service.getOperations();
		while (operations.hasNext()) {
			AxisOperation current = (AxisOperation) operations.next();
			// check if an operation belongs to operation we search
			if (operationName.equals(current.getName().getLocalPart())) {
				return current;
			}
		}
		return null;
	}

	/**
	 * Method <code>findBindingOperations</code> iterates over all Bindings of
	 * an <code>AxisService</code> and searches for a given operation in each
	 * Binding.
	 * 
	 * @param service
	 * @param operationName
	 * @return Collection with all operations found in any Binding.
	 */
	public static Collection<AxisBindingOperation> findBindingOperations(
			AxisService service, String operationName) {

		Collection<AxisBindingOperation> result = new ArrayList<AxisBindingOperation>();

		if (operationName == null) {
			return result;
		}

		// iterate over all bindings
		Collection<AxisEndpoint> endpoints = service.getEndpoints().values();
		// One binding operation is collected per endpoint. Endpoints that share a binding
		// therefore add the same binding operation more than once, unlike findBindings.
		for (AxisEndpoint endpoint : endpoints) {
			AxisBinding binding = endpoint.getBinding();
			AxisOperation currentOperation = findOperation(service,
					operationName);
			AxisBindingOperation operation = Utils.getBindingOperation(binding,
					currentOperation);
			if (operation != null) {
				result.add(operation);
			}
		}
		return result;

	}

	/**
	 * Method <code>findBindings</code> iterates over all bindings of an
	 * <code>AxisService</code> and returns all of them.
	 * 
	 * @param service
	 *            in which the Bindings should be searched
	 * @return Collection with all Bindings
	 */
	public static Collection<AxisBinding> findBindings(AxisService service) {
		Collection<AxisBinding> result = new ArrayList<AxisBinding>();

		// iterate over all bindings
		Collection<AxisEndpoint> endpoints = service.getEndpoints().values();
		for (AxisEndpoint endpoint : endpoints) {
			AxisBinding binding = endpoint.getBinding();
			// Several endpoints can share one binding. The contains check uses equals and keeps
			// each binding only once, in endpoint order.
			if (!result.contains(binding)) {
				result.add(binding);
			}
		}
		return result;

	}

	/**
	 * Method <code>findBinding</code> searches a <code>AxisService</code> for a
	 * Binding with the corresponding name.
	 * 
	 * @param service
	 * @param bindingName
	 * @return Binding with given name
	 */
	public static AxisBinding findBinding(AxisService service, String bindingName) {
		if (bindingName == null) {
			return null;
		}

		// iterate over all bindings
		Collection<AxisEndpoint> endpoints = service.getEndpoints().values();
		for (AxisEndpoint endpoint : endpoints) {
			AxisBinding binding = endpoint.getBinding();
			// The first endpoint whose binding has this local name wins.
			if (bindingName.equals(binding.getName().getLocalPart())) {
				return binding;
			}
		}
		return null;
	}

	/**
	 * Method <code>findBindingOperation</code> returns the BindingOperation
	 * from the given Binding and Operation Name.
	 * 
	 * @param service
	 * @param bindingName
	 * @param operationName
	 * @return BindingOperation corresponding to given names.
	 */
	public static AxisBindingOperation findBindingOperation(
			AxisService service, String bindingName, String operationName) {

		if (operationName == null) {
			return null;
		}

		AxisBinding binding = findBinding(service, bindingName);
		if (binding != null) {
			AxisOperation currentOperation = findOperation(service,
					operationName);
			AxisBindingOperation operation = Utils.getBindingOperation(binding,
					currentOperation);
			return operation;
		}

		return null;
	}

	/**
	 * Method <code>findMessage</code> returns the <code>AxisMessage</code> of
	 * the given type for a given operation of service.
	 * 
	 * @param   service AxisService in which the operation of interest is found
	 *@param   operationName
	 * the name of the operation whichs message(s) we're looking for
	 * @param   messageType type of Message
	 * @return  AxisMessage of the given type from the operation given
	 */
	public static AxisMessage findMessage(AxisService service,
			String operationName, int messageType) {
		
		AxisOperation operation = findOperation(service, operationName);
		if (operation != null) {
			// Message types: 1 is the "In" message, 2 is the "Out" message, 3 is the first fault
			// message only. Any other value gives null.
			switch (messageType) {
			case 1:
				return operation.getMessage("In");
			case 2:
				return operation.getMessage("Out");
			case 3:
				return operation.getFaultMessages().isEmpty() ? null : operation
						.getFaultMessages().get(0);
			default:
				return null;	
			}
		}
		return null;
	}

	/**
	 * Method <code>findBindingMessages</code> returns all
	 * <code>AxisBindingMessage</code>s belonging to the operations found during
	 * a service-wide search using operationName. An operation with the given
	 * name could be found in multiple bindings, so this method searches all
	 * bindings in a service for bindingMessages belonging to operation and
	 * messageType.
	 * 
	 * @param   service AxisService in which the bindings should be searched
	 *@param   operationName the name of the operation
	 *@param   messageType type of Message
	 * @return   Collection with BindingMessages according to operation and type.
	 */
	public static Collection<AxisBindingMessage> findBindingMessages(
			AxisService service, String operationName, int messageType) {
		
		Collection<AxisBindingMessage> result = new ArrayList<AxisBindingMessage>();

		// iterate over all bindings
		Collection<AxisBindingOperation> operations = findBindingOperations(
				service, operationName);
		for (AxisBindingOperation operation : operations) {
			// obtain message from binding operation
			switch (messageType) {
			case 1:
				result.add((AxisBindingMessage) operation
						.getChild("In"));
				break;
			case 2:
				result.add((AxisBindingMessage) operation
						.getChild("Out"));
				break;
			case 3:
				result.addAll(operation.getFaults());
				break;
			}
		}
		return result;
	}

	/**
	 * Method <code>findBindingMessage</code> retuns a single
	 * <code>BindingMessage</code> of the given type from the given binding and
	 * operation
	 * 
	 * @param   service AxisService in which the binding of interest is found
	 *@param   bindingName on which name of the binding is searched
	 *@param   operationName the name the operation whichs message(s) we're
	 *          looking for
	 * @param   messageType type of Message
	 * @return  BindingMessage corresponding to names given
	 */
	public static AxisBindingMessage findBindingMessage(AxisService service,
			String bindingName, String operationName, int messageType) {
		
		AxisBindingOperation operation = findBindingOperation(service,
				bindingName, operationName);
		if (operation == null) {
			return null;
		}

		switch (messageType) {
		case 1:
			return (AxisBindingMessage) operation
					.getChild("In");
		case 2:
			return (AxisBindingMessage) operation
					.getChild("Out");
		// Only the first fault is returned, or null if the binding operation has no faults.
		case 3:
			return operation.getFaults().isEmpty() ? null : operation
					.getFaults().get(0);
		}

		return null;
	}

	/**
	 * Method <code>findParentService</code> returns the found parent of the 
     * <code>IDynamicDescription</code> or <code>null</code> if no service is found.
	 * 
	 * @param description 
     *          from which the parent service should be determined
	 * @return the parent <code>IDynamicService</code> 
	 */
	public static IDynamicService findParentService(IDynamicDescription description) {
		// This walks up the parent chain until it reaches a service. A null description, or a
		// chain that ends without a service, gives null.
		if (description instanceof IDynamicService) {
			return (IDynamicService) description;
		}
		if (description != null) {
			return findParentService(description.getParent());
		}
		return null;
	}
	

    /**
     * <p>
     * This method refreshes all services inside the runtime configuration, see
     * {@link DeployerConfigurationContext}.
     * </p>
     * <p>
     * The axis2 service refresh algorithm is used to perform the refresh. 
     * The method requires that the default AxisConfigurator should be an instance of 
     * {@link DeploymentEngine} and results in a no-operation if that is not the case.
     * </p>
     */
    @SuppressWarnings("deprecation")
	public static void refreshServices() {
    	AxisConfiguration axisConf = DeployerConfigurationContext.getAxisConfiguration();
    	
    	AxisConfigurator configurator = axisConf.getConfigurator();
    	
    	// Services are refreshed only when the configurator is a DeploymentEngine; otherwise this
    	// method does nothing.
    	if (configurator instanceof DeploymentEngine) {
    		DeploymentEngine engine = (DeploymentEngine)configurator;
    		RepositoryListener repoListener = engine.getRepoListener();
    		// checkServices is deprecated, which is why the deprecation warning is suppressed on
    		// this method.
    		repoListener.checkServices();
    	}

    }	

}
