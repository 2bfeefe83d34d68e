/*
 * Wraps an Axis2 AxisBindingMessage so the dynamic deployer can read and change a binding
 * message's name, direction, fault flag and linked abstract message through
 * IDynamicBindingMessage. Most accessors delegate straight to the wrapped object, while setMessage
 * accepts only DynamicMessage so it can hand over the underlying AxisMessage. Policy clearing
 * first collects the modules implied by the binding message's merged policy, lets the superclass
 * clear, then removes those modules from the linked AxisMessage as well. Module and sync checks
 * walk down to the child message and up to the parent binding operation, and checkSyncStatus may
 * replace the wrapped object with the one now found under that parent.
 */
package com.zallador.wsstack.deployer.impl;

import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.deployer.api.IDynamicBindingMessage;
import com.zallador.wsstack.deployer.api.IDynamicDescription;
import com.zallador.wsstack.deployer.api.IDynamicMessage;
import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;
import com.zallador.wsstack.deployer.api.utils.MessageType;
import com.zallador.wsstack.deployer.impl.utils.PolicyUtils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axis2.AxisFault;
import org.apache.axis2.description.AxisBindingMessage;
import org.apache.axis2.description.AxisDescription;
import org.apache.axis2.description.AxisMessage;
import org.apache.axis2.description.AxisModule;
import org.apache.axis2.description.PolicySubject;
import org.apache.axis2.util.PolicyUtil;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;

public class DynamicBindingMessage extends DynamicDescription implements IDynamicBindingMessage {

    /**
     * Set once by the constructor, but checkSyncStatus can swap it for the instance currently held
     * by the parent binding operation.
     */
    protected AxisBindingMessage axisBindingMessage;
    
    public DynamicBindingMessage(AxisBindingMessage axisBindingMessage) {
        // A null argument is rejected here, so every delegating method below can dereference the
        // field without its own check.
        if (axisBindingMessage == null)
            throw new IllegalArgumentException(
                    Resources
                            .getUnlocalizedMessage(
                                    "WSSTRE0009",
                                    new Object[] { "WSSDAW0012" }));
        this.axisBindingMessage = axisBindingMessage;
    }

    
    /* (non-Javadoc)
     * @see com.zallador.wsstack.deployer.impl.DynamicDescription#getAxisDescription()
     */
    @Override
    public AxisDescription getAxisDescription() {
        return axisBindingMessage;
    }

    /* (non-Javadoc)
     * @see com.zallador.wsstack.deployer.impl.DynamicDescription#serializeDescription(javax.xml.stream.XMLStreamWriter)
     */
    @Override
    public void serializeDescription(XMLStreamWriter writer)
            throws XMLStreamException {
        //not needed
    }

    public MessageType getDirection() {
        // Compares the Axis2 direction string with each enum constant's string form; any other
        // value, including null, yields null.
        String direction = axisBindingMessage.getDirection();
        if (MessageType.IN.getDirection().equals(direction))
            return MessageType.IN;
        else if (MessageType.OUT.getDirection().equals(direction))
            return MessageType.OUT;
        else
            return null;
    }

    public IDynamicMessage getMessage() {
        AxisMessage axisMessage = axisBindingMessage.getAxisMessage();
        // A new wrapper is built on every call, so two calls give distinct objects; null means no
        // abstract message is attached.
        return axisMessage == null ? null : new DynamicMessage(axisMessage);
    }

    public String getName() {
        return axisBindingMessage.getName();
    }

    public boolean isFault() {
        return axisBindingMessage.isFault();
    }

    public void setDirection(MessageType direction) {
        // The argument must be non-null because its string form is read before delegating.
        axisBindingMessage.setDirection(direction.getDirection());
    }

    public void setFault(boolean isFault) {
        axisBindingMessage.setFault(isFault);
    }

    public void setMessage(IDynamicMessage message) {
        if (message == null)
            throw new IllegalArgumentException(
                    Resources
                            .getUnlocalizedMessage(
                                    "WSSTRE0009",
                                    new Object[] { "WSSDAW0013" }));
        DynamicMessage dynMessage = null;
        // Only the concrete DynamicMessage exposes the AxisMessage field used below; any other
        // implementation is rejected with a message naming both classes.
        if (message instanceof DynamicMessage) {
            dynMessage = (DynamicMessage) message;
        } else {
            throw new IllegalArgumentException(
                    Resources
                            .getUnlocalizedMessage(
                                    "WSSDIE0031",
                                    new Object[] {message.getClass().getName(), DynamicMessage.class.getName() }));
        }
        axisBindingMessage.setAxisMessage(dynMessage.axisMessage);
    }

    public void setName(String name) {
        axisBindingMessage.setName(name);
    }
    
    @Override
	protected void applyPolicy() throws AxisFault {
		this.axisBindingMessage.applyPolicy();
	}

    @Override
    protected void clearAllPolicies (AxisDescription description,
            boolean recursive, boolean disengageModules) throws DynamicDeployerException {
        /*
         * The modules engaged for the merged policy of this binding message
         * are also removed from the underlying message description.
         */
        List<AxisModule> moduleList = null;
        // The description is cast to a binding message, and its abstract message is captured up
        // front so modules can be removed from it after clearing.
        AxisBindingMessage bindingMessage = (AxisBindingMessage) description;
        AxisDescription axisMessageDescription = bindingMessage.getAxisMessage();
        
        // The modules are derived from the policies attached at this point, before the superclass
        // clears anything, by merging the attached components against this description.
        if (disengageModules) {
            PolicySubject subject = description.getPolicySubject();
            List<PolicyComponent> policyComponents = new ArrayList<PolicyComponent>();
            policyComponents.addAll(subject.getAttachedPolicyComponents());
            Policy mergedPolicy = PolicyUtil.getMergedPolicy(policyComponents, description);
            moduleList = PolicyUtils.getModulesForPolicy(description.getAxisConfiguration(), mergedPolicy);
        }
        
        // Clearing always runs on the wrapped binding message, whatever description was passed in.
        super.clearAllPolicies(this.getAxisDescription(), recursive, disengageModules);
        
        // Each module found earlier is also removed from the abstract message, and the null check
        // also covers a null result from getModulesForPolicy.
        if(disengageModules && moduleList != null) {
            for (AxisModule currentModule : moduleList) {
                PolicyUtils.removeEngagedModule(axisMessageDescription, currentModule);
            }
        }
    }

    @Override
    public boolean isEngaged (String moduleName, boolean recursively) {
        //Check the description itself
        if (super.isEngaged(moduleName, recursively))
            return true;
        //Check the children
        if (recursively) {
            //Check if own message is engaged
            IDynamicMessage msg = getMessage();
            // With recursion on, the answer comes from the linked message alone; without a linked
            // message the method falls through to false.
            if (msg != null)
                return msg.isEngaged(moduleName, true);
        }
        return false;
    }

    public AxisBindingMessage getAxisBindingMessage() {
        return axisBindingMessage;
    }


    /* (non-Javadoc)
     * @see com.zallador.wsstack.deployer.impl.DynamicDescription#getParent()
     */
    @Override
    public IDynamicDescription getParent() {
        // A fresh wrapper around the owning binding operation is created on each call.
        return new DynamicBindingOperation(axisBindingMessage.getAxisBindingOperation());
    }


    /* (non-Javadoc)
     * @see com.zallador.wsstack.deployer.api.IDynamicDescription#checkSyncStatus(boolean)
     */
    @Override
    public SyncStatus checkSyncStatus(boolean forceSync)
            throws DynamicDeployerException {
        DynamicBindingOperation parent = (DynamicBindingOperation) getParent();
        if (parent != null) {
            // The parent is synchronized first, and a missing or out-of-sync parent status is
            // returned unchanged.
            SyncStatus syncStatus = parent.checkSyncStatus(forceSync);
            DynamicBindingMessage message;
            switch(syncStatus) {
            case NOT_EXISTING:
            case NOT_SYNCHRONIZED:
                return syncStatus;
            case SYNCHRONIZED:
                // Looks up the binding message of the same name under the in-sync parent: an equal
                // one means in sync, a different one is adopted only when forceSync is set, and
                // none falls through to NOT_EXISTING.
                message = (DynamicBindingMessage) parent.getMessage(getName());
                if (this.equals(message)) {
                    return SyncStatus.SYNCHRONIZED;
                } else if (message != null) {
                    if (forceSync) {
                        this.axisBindingMessage = message.getAxisBindingMessage();
                        return SyncStatus.FORCED_SYNCHRONIZED;
                    } else {
                        return SyncStatus.NOT_SYNCHRONIZED;
                    }
                }
                break;
            case FORCED_SYNCHRONIZED:
                // After the parent was force-synchronized, a differing message of the same name is
                // adopted without checking forceSync.
                message = (DynamicBindingMessage) parent.getMessage(getName());
                if (this.equals(message)) {
                    return SyncStatus.SYNCHRONIZED;
                } else if (message != null) {
                    this.axisBindingMessage = message.getAxisBindingMessage();
                    return SyncStatus.FORCED_SYNCHRONIZED;
                }
                break;
            }
        }
        // Reached when no message of this name exists under the parent.
        return SyncStatus.NOT_EXISTING;
    }


}
