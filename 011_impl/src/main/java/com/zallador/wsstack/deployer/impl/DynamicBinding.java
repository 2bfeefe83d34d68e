/*
 * Wraps an Axis2 AxisBinding so that a binding can be edited through the deployer API, passing
 * name, type and child operations straight through to the wrapped object. Child operations are
 * handed out as new DynamicBindingOperation wrappers on each request. Policy work is lifted to the
 * AxisService reached through the binding's endpoint. checkSyncStatus asks the parent DynamicPort
 * first and may swap the wrapped binding for the port's current one. Clearing or detaching an
 * addressing policy also resets a "required" addressing parameter on that service to
 * "unspecified".
 */
package com.zallador.wsstack.deployer.impl;

import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.deployer.api.IDynamicBinding;
import com.zallador.wsstack.deployer.api.IDynamicBindingOperation;
import com.zallador.wsstack.deployer.api.IDynamicDescription;
import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;
import com.zallador.wsstack.deployer.impl.utils.PolicyUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.AddressingHelper;
import org.apache.axis2.description.AxisBinding;
import org.apache.axis2.description.AxisBindingOperation;
import org.apache.axis2.description.AxisDescription;
import org.apache.axis2.description.AxisService;
import org.apache.neethi.Assertion;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;

public class DynamicBinding extends DynamicDescription implements IDynamicBinding {

    /**
     * The wrapped binding that every accessor reads and writes; checkSyncStatus can replace it
     * with the binding the parent port currently holds.
     */
    protected AxisBinding axisBinding;
    
    /**
     * Constructor
     * @param axisBinding
     */
    public DynamicBinding(AxisBinding axisBinding) {
        // A null binding is rejected here, so the other methods can use the field without null
        // checks.
        if (axisBinding == null)
            throw new IllegalArgumentException(
                    Resources
                            .getUnlocalizedMessage(
                                    "WSSTRE0009",
                                    new Object[] { "WSSDAW0010" }));
        this.axisBinding = axisBinding;
    }
    
    /* (non-Javadoc)
     * @see com.zallador.wsstack.deployer.impl.DynamicDescription#getAxisDescription()
     */
    @Override
    public AxisDescription getAxisDescription() {
        return axisBinding;
    }

    /* (non-Javadoc)
     * @see com.zallador.wsstack.deployer.impl.DynamicDescription#serializeDescription(javax.xml.stream.XMLStreamWriter)
     */
    @Override
    public void serializeDescription(XMLStreamWriter writer) throws XMLStreamException {
        //not needed
    }

    /**
     * Accepts only DynamicBindingOperation instances, because the Axis2 operation they wrap is
     * what gets attached as a child; any other IDynamicBindingOperation raises
     * IllegalArgumentException.
     */
    public void addBindingOperation(IDynamicBindingOperation operation) {
        if (operation == null)
            throw new IllegalArgumentException(
                    Resources
                            .getUnlocalizedMessage(
                                    "WSSTRE0009",
                                    new Object[] { "WSSDAW0011" }));
        DynamicBindingOperation dynBindingOp = null;
        if (operation instanceof DynamicBindingOperation) {
            dynBindingOp = (DynamicBindingOperation) operation;
        } else {
            throw new IllegalArgumentException(
                    Resources
                            .getUnlocalizedMessage(
                                    "WSSDIE0030",
                                    new Object[] {operation.getClass().getName(),
                                            DynamicBindingOperation.class.getName() }));
            
        }
        axisBinding.addChild(dynBindingOp.axisBindingOperation);
    }

    @Override
    public IDynamicBindingOperation getBindingOperation(QName name) {
        AxisBindingOperation axisBindingOperation = (AxisBindingOperation) axisBinding.getChild(name);
        // A new wrapper is built on each call, so two lookups of the same name return different
        // wrapper objects over one AxisBindingOperation; an unknown name gives null.
        return axisBindingOperation == null ? null : new DynamicBindingOperation(axisBindingOperation);
    }

    public void removeBindingOperation(QName name) {
        axisBinding.removeChild(name);
    }
    
    /**
     * Builds a separate list with one new wrapper per child, in the binding's iteration order;
     * adding to or removing from this list leaves the binding's children unchanged.
     */
    public List<IDynamicBindingOperation> getBindingOperations() {
        List<IDynamicBindingOperation> dynBindingOps = new LinkedList<IDynamicBindingOperation>();
        Iterator it = axisBinding.getChildren();
        while (it.hasNext()) {
            AxisBindingOperation axisBindingOp = (AxisBindingOperation)it.next();
            IDynamicBindingOperation dynBindingOp = new DynamicBindingOperation(axisBindingOp);
            dynBindingOps.add(dynBindingOp);
        }
        return dynBindingOps;
    }

    @Override
    public QName getName() {
        return axisBinding.getName();
    }

    public String getType() {
        return axisBinding.getType();
    }

    public void setName(QName name) {
        axisBinding.setName(name);
    }

    public void setType(String type) {
        axisBinding.setType(type);
    }

    public AxisBinding getAxisBinding() {
        return axisBinding;
    }
    
    /**
     * Policy is applied to the whole AxisService that owns this binding's endpoint, not to the
     * binding alone.
     */
    @Override
	protected void applyPolicy() throws AxisFault {
    	//The policy is applied to the whole service of the binding.
    	axisBinding.getAxisEndpoint().getAxisService().applyPolicy();
	}
    
    @Override
    public IDynamicDescription getParent() {
    	// Builds a new DynamicPort over the binding's endpoint on each call.
    	return new DynamicPort(this.axisBinding.getAxisEndpoint());
    }

    /* (non-Javadoc)
     * @see com.zallador.wsstack.deployer.api.IDynamicDescription#checkSyncStatus(boolean)
     */
    @Override
    public SyncStatus checkSyncStatus(boolean forceSync)
            throws DynamicDeployerException {
        // The parent port is checked first, so a binding counts as synchronized only when its port
        // is.
        DynamicPort parent = (DynamicPort) getParent();
        if (parent != null) {
            SyncStatus syncStatus = parent.checkSyncStatus(forceSync);
            DynamicBinding binding;
            switch(syncStatus) {
            // When the port is missing or out of sync, that status is passed on unchanged and no
            // binding comparison is made.
            case NOT_EXISTING:
            case NOT_SYNCHRONIZED:
                return syncStatus;
            case SYNCHRONIZED:
                // The port is in sync, so compare with the binding it holds now; with forceSync
                // the port's binding is adopted and FORCED_SYNCHRONIZED is returned, without it
                // the result is NOT_SYNCHRONIZED. If the port holds no binding, control falls
                // through to NOT_EXISTING.
                binding = (DynamicBinding) parent.getBinding();
                if (this.equals(binding))
                    return SyncStatus.SYNCHRONIZED;
                else if (binding != null) {
                    if (forceSync){
                        this.axisBinding = binding.getAxisBinding();
                        return SyncStatus.FORCED_SYNCHRONIZED;
                    } else {
                        return SyncStatus.NOT_SYNCHRONIZED;
                    }
                }
                break;
            case FORCED_SYNCHRONIZED:
                // The port was just forced into sync, so a differing non-null binding is adopted
                // whether or not forceSync is set.
                binding = (DynamicBinding) parent.getBinding();
                if (this.equals(binding))
                    return SyncStatus.SYNCHRONIZED;
                else if (binding != null) {
                    this.axisBinding = binding.getAxisBinding();
                    return SyncStatus.FORCED_SYNCHRONIZED;
                }
                break;
            }
        }    
        return SyncStatus.NOT_EXISTING;
    }
    
    /**
     * Removes the modules engaged for the attached policies from all descendants
     * of the service, clears all policies and resets a required addressing
     * parameter of the service to "unspecified".
     * @param description AxisDescription for which all polices should be removed
     * @param recursive true if all descendants should be updated, too
     * @param disengageModules if all modules should also be disengaged
     * @throws DynamicDeployerException
     */
    @Override
    protected void clearAllPolicies (AxisDescription description,
            boolean recursive, boolean disengageModules) throws DynamicDeployerException {
        
        //Update also the descendants of the Service.
        AxisService service = this.axisBinding.getAxisEndpoint().getAxisService();
        // The attached components are read before super.clearAllPolicies runs; read after it, the
        // collection would be empty and no modules would be removed.
        Collection<PolicyComponent> attachedPolicyComponents = description.getPolicySubject().getAttachedPolicyComponents();
        List<AxisDescription> descendants = new ArrayList<AxisDescription>();
        // Descendants are collected from every child of the service, not only from this binding,
        // since the binding's policy was applied at service level.
        Iterator<? extends AxisDescription> children = service.getChildren();
        while (children.hasNext()) {
            AxisDescription next = children.next();
            descendants.addAll(super.getDescendants(next, true));
        }     
        // Module removal runs for each descendant and each attached component whatever the
        // recursive and disengageModules flags are; those flags go only to the superclass call.
        // With no attached components, nothing is removed.
        for (AxisDescription axisDescription : descendants) {
            //Remove the modules engaged for each attached policy and update the engaged modules
            for (PolicyComponent pc : attachedPolicyComponents) {
                PolicyUtils.removeEngagedModulesForPolicy(axisDescription, pc);
                PolicyUtils.updateEngagedModules(axisDescription);
            }
        }
        
        super.clearAllPolicies(description, recursive, disengageModules);
        
        // Only a "required" value is reset to "unspecified"; any other addressing requirement
        // value is left as it is.
        String addressingRequirementParemeterValue = AddressingHelper.getAddressingRequirementParemeterValue(service);
        if ("required".equals(addressingRequirementParemeterValue))
            AddressingHelper.setAddressingRequirementParemeterValue(service, "unspecified");
    }
    
    @Override
    public void detachPolicyComponent(String key) {
        // The component is fetched before the superclass detaches it, because once detached it can
        // no longer be looked up by its key.
        PolicyComponent component = getAxisDescription().getPolicySubject().getAttachedPolicyComponent(key);
        super.detachPolicyComponent(key);
        boolean isAddressingAssertionDetached = false;
        if (component instanceof Policy) {
            Policy policy = (Policy) component;
            // Only the first policy alternative is checked; an assertion whose local name is
            // "UsingAddressing" marks the policy as an addressing policy.
            List<Assertion> assertions = policy.getAlternatives().next();
            for (Assertion assertion : assertions) {
                if ("UsingAddressing".equals(assertion.getName().getLocalPart())) {
                    //if the attached Policy is the AddressingPolicy, we have to check the Service Parameter
                    isAddressingAssertionDetached = true;
                    break;
                }
            }
        }
        // When an addressing policy is detached, the service loses a "required" addressing
        // setting, which becomes "unspecified"; without such an assertion, the service parameter
        // is left untouched.
        if (isAddressingAssertionDetached) {
            AxisService service = axisBinding.getAxisEndpoint().getAxisService();
            String addressingRequirementParamValue = AddressingHelper.getAddressingRequirementParemeterValue(service);
            if ("required".equals(addressingRequirementParamValue))
                AddressingHelper.setAddressingRequirementParemeterValue(service, "unspecified");
        }
    }
}
