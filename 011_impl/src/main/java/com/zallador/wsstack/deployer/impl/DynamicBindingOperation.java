/*
 * Wraps an Axis2 AxisBindingOperation so that deployer API callers can read and change its name,
 * its bound abstract operation, its messages, its faults and its policies. Getters build new
 * DynamicBindingMessage, DynamicOperation or DynamicBinding wrappers around the Axis2 objects on
 * each call. Mutators accept only this package's implementations and pass on the Axis2 objects
 * those wrap. The single field axisBindingOperation is the shared state, and checkSyncStatus may
 * swap it for the instance that the parent binding holds under the same name.
 */
package com.zallador.wsstack.deployer.impl;

import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.deployer.api.IDynamicBindingMessage;
import com.zallador.wsstack.deployer.api.IDynamicBindingOperation;
import com.zallador.wsstack.deployer.api.IDynamicDescription;
import com.zallador.wsstack.deployer.api.IDynamicOperation;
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
import org.apache.axis2.description.AxisBindingMessage;
import org.apache.axis2.description.AxisBindingOperation;
import org.apache.axis2.description.AxisDescription;
import org.apache.axis2.description.AxisModule;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.PolicySubject;
import org.apache.axis2.util.PolicyUtil;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;

/**
 * This class abstracts an Axis 2 binding operation.
 * All important Axis 2 binding operation elements can be read and changed with the defined
 * getters and setters.
 */
public class DynamicBindingOperation extends DynamicDescription implements
		IDynamicBindingOperation {
	
	/**
	 * The delegate axis binding description object.
	 */
	protected AxisBindingOperation axisBindingOperation;

	/**
	 *  Creates a new DynamicBindingOperation instance
	 *  
	 * @param operation an axis binding operation
	 */
	public DynamicBindingOperation(AxisBindingOperation operation) {
		// A null delegate is rejected here so that every other method can dereference
		// axisBindingOperation without checks.
		if(operation==null){
			throw new IllegalArgumentException(
					Resources.getUnlocalizedMessage("WSSTRE0009", "WSSDAW0013"));
		}
		this.axisBindingOperation = operation;
	}
	
	/**
	 * Get abstracted Axis 2 axis description object
	 * 
	 * @see com.zallador.wsstack.deployer.impl.DynamicDescription#getAxisDescription()
	 */
	public AxisDescription getAxisDescription() {
		// Returns the delegate itself, so the inherited DynamicDescription logic acts directly on
		// this binding operation.
		return axisBindingOperation;
	}
	
	/**
	 * Write the binding operation description to XML
	 * Not used in this implementation.
	 * 
	 * @see com.zallador.wsstack.deployer.impl.DynamicDescription#serializeDescription(javax.xml.stream.XMLStreamWriter)
	 */
	public void serializeDescription(XMLStreamWriter writer) throws XMLStreamException {
		// do nothing for this type 
	}

	/**
	 * Faults go into the binding operation's fault collection, not its children, so getFault and
	 * getFaults see them while getMessage and getMessages do not.
	 */
	public void addFault(IDynamicBindingMessage fault) {
		if(fault==null){
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0032"));
		}
		DynamicBindingMessage dynFault = null; 
		// Only DynamicBindingMessage exposes the Axis2 message field needed below, so any other
		// implementation of the interface is rejected and its class name is reported.
		if(!(fault instanceof DynamicBindingMessage)){
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
							"WSSDIE0033", 
							fault.getClass().getName(),
							DynamicBindingMessage.class.getName()));
		}
		dynFault = (DynamicBindingMessage)fault;
		
		axisBindingOperation.addFault(dynFault.axisBindingMessage);
	}

	public IDynamicBindingMessage getFault(String name) {
		AxisBindingMessage axisFault = axisBindingOperation.getFault(name);
		
		// Each call creates a new wrapper, so two lookups of the same fault return distinct
		// wrapper objects over one Axis2 message.
		return axisFault==null ? null : new DynamicBindingMessage(axisFault);
	}
	
	public List<IDynamicBindingMessage> getFaults(){
		// The list is built fresh on each call, so adding to it or removing from it leaves the
		// binding operation unchanged.
		List<IDynamicBindingMessage> dynBindingMessages = new LinkedList<IDynamicBindingMessage>();	
		Iterator it = axisBindingOperation.getFaults().iterator();
		while (it.hasNext()) {
			AxisBindingMessage axisBindingMsg = (AxisBindingMessage) it.next();
			IDynamicBindingMessage dynBindingMsg = new DynamicBindingMessage(axisBindingMsg);
			dynBindingMessages.add(dynBindingMsg);
		}	
		return dynBindingMessages;
	}

	public void addMessage(IDynamicBindingMessage message) {
		if(message==null){
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0032"));
		}
		
		DynamicBindingMessage dynMsg = null;
		if(!(message instanceof DynamicBindingMessage)){
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
							"WSSDIE0033", 
							message.getClass().getName(),							
							DynamicBindingMessage.class.getName()));
		}
		dynMsg = (DynamicBindingMessage)message;
		
		// Messages are stored as children of the binding operation, the same collection that
		// removeMessage, getMessage and getMessages use.
		axisBindingOperation.addChild(dynMsg.axisBindingMessage);
	}

	public void removeMessage(String name) {
		axisBindingOperation.removeChild(name);		
	}

	public IDynamicBindingMessage getMessage(String name) {
		// The cast assumes the child is an AxisBindingMessage; if the operation has no child by
		// this name, the method returns null.
		AxisBindingMessage axisMessage = (AxisBindingMessage) axisBindingOperation.getChild(name);
		
		return axisMessage==null ? null : new DynamicBindingMessage(axisMessage);
	}

	public List<IDynamicBindingMessage> getMessages() {
		List<IDynamicBindingMessage> dynBindingMessages = new LinkedList<IDynamicBindingMessage>();	
		Iterator it = axisBindingOperation.getChildren();
		while (it.hasNext()) {
			// Every child is cast the same way, so a child of any other type would end the
			// iteration with a ClassCastException.
			AxisBindingMessage axisBindingMsg = (AxisBindingMessage) it.next();
			IDynamicBindingMessage dynBindingMsg = new DynamicBindingMessage(axisBindingMsg);
			dynBindingMessages.add(dynBindingMsg);
		}	
		return dynBindingMessages;
	}

	public QName getName() {
		return axisBindingOperation.getName();
	}

	public IDynamicOperation getOperation() {		
		AxisOperation axisOperation = axisBindingOperation.getAxisOperation();
		// Returns null while no abstract operation is bound, for example before setOperation has
		// been called.
		return axisOperation==null ? null : new DynamicOperation(axisOperation);
	}

	public void setName(QName name) {
		axisBindingOperation.setName(name);		
	}

	public void setOperation(IDynamicOperation operation) {
		if(operation==null){
			throw new IllegalArgumentException(
					Resources.getUnlocalizedMessage("WSSTRE0009", "WSSDAW0014"));
		}
		DynamicOperation dynOperation = null;
		if(!(operation instanceof DynamicOperation)){
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
							"WSSDIE0104", operation.getClass().getName(), DynamicOperation.class.getName()));
		}
		
		dynOperation = (DynamicOperation)operation;
		// Links the Axis2 operation wrapped by the argument, so later getOperation calls wrap that
		// same Axis2 object.
		axisBindingOperation.setAxisOperation(dynOperation.axisOperation);		
	}

	/**
	 * For internal use only
	 * @return the Axis 2 binding operation of this dynamic deployer
	 */
	public AxisBindingOperation getAxisBindingOperation() {
		return axisBindingOperation;
	}
	
	protected void applyPolicy() throws AxisFault{
		axisBindingOperation.applyPolicy();
	}	

	protected void clearAllPolicies(AxisDescription description, boolean clearRowPolicies, boolean disengageModules)
			throws DynamicDeployerException {
		List<AxisModule> moduleList = null;
		// The description is cast to AxisBindingOperation, so this override works only for binding
		// operations. Its abstract operation is the target from which modules are disengaged.
		AxisDescription axisOperationDescription=
			((AxisBindingOperation)description).getAxisOperation();
		// The modules implied by the merged attached policy are captured before the base-class
		// clearing runs, so the list reflects the policies as they stood before clearing.
		if(disengageModules){
			PolicySubject subject = description.getPolicySubject();
			List<PolicyComponent> policyComponents = new ArrayList<PolicyComponent>();
			policyComponents.addAll(subject.getAttachedPolicyComponents());
			Policy mergedPolicy = PolicyUtil.getMergedPolicy(policyComponents, description);
			moduleList = PolicyUtils.getModulesForPolicy(
					description.getAxisConfiguration(), mergedPolicy);
		}
		super.clearAllPolicies(getAxisDescription(), clearRowPolicies, disengageModules);
		// Each module found above is disengaged from the abstract operation, not from the binding
		// operation itself.
		if (disengageModules && (moduleList != null)){
			for (AxisModule currentModule : moduleList) {
				PolicyUtils.removeEngagedModule(
						axisOperationDescription, currentModule);
			}
		}if (disengageModules && (moduleList != null)){
			// Descendants of the abstract operation are visited only when clearRowPolicies is set,
			// and each one has every captured module disengaged.
			Collection<AxisDescription> descendants =
				clearRowPolicies ? 
						getDescendants(axisOperationDescription, false) : 
							null;
			if (descendants != null){
				for (AxisDescription descendant : descendants) {
					for (AxisModule currentModule : moduleList) {
						PolicyUtils.removeEngagedModule(descendant, currentModule);
					}
				}
			}
		}
	}
	
	/**
	 * When the base check fails and inherit is true, the check moves on to the bound abstract
	 * operation, again with inherit. For example, a module engaged only on the abstract operation
	 * gives false for (name, false) but true for (name, true).
	 */
	public boolean isEngaged(String moduleName, boolean inherit) {
		boolean result = super.isEngaged(moduleName, inherit);
		if(result){
			return true;
		}
		if (inherit) {
			IDynamicOperation op = getOperation();			
			if (op != null) {
				return op.isEngaged(moduleName, true);
			}			
		}
		return false;
	}	
	
	/**
	 * Returns the dynamic binding description, to which this binding operation belongs.
	 * 
	 * @return parent binding description.
	 */
	public IDynamicDescription getParent(){
		// Builds a new DynamicBinding around the owning Axis2 binding on each call.
		return new DynamicBinding(axisBindingOperation.getAxisBinding());
	}
	
	/**
	 * Checks if this binding operation is synchronized with resp. binding
	 * 
	 * @return <code>NOT_SYNCHRONIZED</code>,<code>NOT_EXISTING</code>,<code>FORCED_SYNCHRONIZED</code> or <code>SYNCHRONIZED</code>
	 * @throws DynamicDeployerException
	 * @see com.zallador.wsstack.deployer.api.IDynamicDescription#checkSyncStatus(boolean)
	 */
	public SyncStatus checkSyncStatus(boolean synchronize) throws DynamicDeployerException {
		DynamicBinding parent = (DynamicBinding)this.getParent();
		if(parent!=null){
			// The parent binding is checked, and possibly synchronized, first, because this
			// operation is looked up by name inside whatever binding the parent ends up wrapping.
			SyncStatus syncStatus = parent.checkSyncStatus(synchronize);
			switch (syncStatus) {
				case SYNCHRONIZED:
					// If the parent returns an equal operation, the result is SYNCHRONIZED. If the
					// name is missing, it is NOT_EXISTING. If a different operation is found, it
					// is adopted only when synchronize is true.
					DynamicBindingOperation operation = (DynamicBindingOperation)parent.getBindingOperation(getName());
					if(this.equals(operation)){
						return SyncStatus.SYNCHRONIZED;
					}else if(operation==null){
						return SyncStatus.NOT_EXISTING;
					}else{
						if(synchronize){
							// After the swap, every later call on this wrapper reads and changes
							// the parent's current Axis2 binding operation instead of the stale
							// one.
							this.axisBindingOperation = operation.getAxisBindingOperation();
							return SyncStatus.FORCED_SYNCHRONIZED;
						}else{
							return SyncStatus.NOT_SYNCHRONIZED;
						}
					}
				case FORCED_SYNCHRONIZED:
					// Because the parent was just force-synchronized, a differing operation is
					// adopted whatever the synchronize flag says. A missing one breaks out and
					// falls through to NOT_EXISTING.
					operation = (DynamicBindingOperation)parent.getBindingOperation(getName());
					if(this.equals(operation)){
						return SyncStatus.SYNCHRONIZED;
					}else if(operation!=null){
						this.axisBindingOperation = operation.getAxisBindingOperation();
						return SyncStatus.FORCED_SYNCHRONIZED;
					}
					break;
				// When the parent is out of sync or missing, its status is returned unchanged and
				// this operation is not looked up.
				case NOT_SYNCHRONIZED:
					return syncStatus;
				case NOT_EXISTING:
					return syncStatus;
			}
		}
		return SyncStatus.NOT_EXISTING;
	}
}
