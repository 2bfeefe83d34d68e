/*
 * Adapts an Axis2 AxisEndpoint to the deployer's port interface. Getters and setters pass straight
 * through to the endpoint, and the binding is exposed through a DynamicBinding wrapper. Applying a
 * policy is delegated to the endpoint's owning service. Clearing policies, or detaching a policy
 * that carries a UsingAddressing assertion, lowers that service's addressing requirement from
 * "required" to "unspecified". Sync status comes from the parent service's status first, then from
 * comparing this port with the parent's port of the same name; that comparison can switch this
 * object onto the parent's endpoint.
 */
package com.zallador.wsstack.deployer.impl;

import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.deployer.api.IDynamicBinding;
import com.zallador.wsstack.deployer.api.IDynamicDescription;
import com.zallador.wsstack.deployer.api.IDynamicPort;
import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;

import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.AddressingHelper;
import org.apache.axis2.description.AxisBinding;
import org.apache.axis2.description.AxisDescription;
import org.apache.axis2.description.AxisEndpoint;
import org.apache.axis2.description.AxisService;
import org.apache.neethi.Assertion;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;

/**
 * Implementation of {@link IDynamicPort}.
 * @see com.zallador.wsstack.deployer.api.IDynamicPort
 */
public class DynamicPort extends DynamicDescription implements IDynamicPort {
    /**
     * The encapsulated Axis endpoint.
     */
    protected AxisEndpoint axisEndpoint;
    
    /**
     * Creates a new {@link DynamicPort}.
     * @param axisEndpoint the {@link AxisEndpoint} from which getting parameter values.
     * @throws IllegalArgumentException if the <tt>axisEndpoint</tt> parameter is null.
     */
    public DynamicPort(AxisEndpoint axisEndpoint) {
        super();
        if (axisEndpoint == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
                "WSSDIE0082", new Object[0]));
        
        // Every other member reads or writes through this endpoint, so the null check above keeps
        // them from failing later.
        this.axisEndpoint = axisEndpoint;
    }
    
    /* (non-Javadoc)
     * @see com.zallador.wsstack.deployer.api.IDynamicPort#getAddressURL()
     */
    public String getAddressURL() {
        return this.axisEndpoint.getEndpointURL();
    }

    /* (non-Javadoc)
     * @see com.zallador.wsstack.deployer.api.IDynamicPort#getBinding()
     */
    public IDynamicBinding getBinding() {
        AxisBinding axisBinding = this.axisEndpoint.getBinding();
        // A fresh wrapper is built on each call, so two calls never return the same object; the
        // result is null when the endpoint has no binding.
        return (axisBinding == null) ? null : new DynamicBinding(axisBinding);
    }

    /* (non-Javadoc)
     * @see com.zallador.wsstack.deployer.api.IDynamicPort#getName()
     */
    public String getName() {
        return this.axisEndpoint.getName();
    }

    /* (non-Javadoc)
     * @see com.zallador.wsstack.deployer.api.IDynamicPort#setAddressURL(java.lang.String)
     */
    public void setAddressURL(String url) {
        this.axisEndpoint.setEndpointURL(url);
    }

    /* (non-Javadoc)
     * @see com.zallador.wsstack.deployer.api.IDynamicPort#setBinding(com.zallador.wsstack.deployer.api.IDynamicBinding)
     */
    public void setBinding(IDynamicBinding binding) {
        if (binding == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
                "WSSDIE0083", new Object[0]));
        
        DynamicBinding dynBinding = null;
        // Only DynamicBinding is accepted because its wrapped AxisBinding field is read directly
        // below; any other implementation is rejected with a message naming both classes.
        if (binding instanceof DynamicBinding) {
            dynBinding = (DynamicBinding) binding;
        } else {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
                "WSSDIE0084", new Object[]{binding.getClass().getName(), DynamicBinding.class.getName()}));
        }
        this.axisEndpoint.setBinding(dynBinding.axisBinding);
    }

    /* (non-Javadoc)
     * @see com.zallador.wsstack.deployer.api.IDynamicPort#setName(java.lang.String)
     */
    public void setName(String name) {
        // The new name is stored through the endpoint's alias setter.
        this.axisEndpoint.setAlias(name);
    }

    /* (non-Javadoc)
     * @see com.zallador.wsstack.deployer.impl.DynamicDescription#getAxisDescription()
     */
    @Override
    public AxisDescription getAxisDescription() {
        return this.axisEndpoint;
    }

    /* (non-Javadoc)
     * @see com.zallador.wsstack.deployer.impl.DynamicDescription#serializeDescription(javax.xml.stream.XMLStreamWriter)
     */
    @Override
    public void serializeDescription(XMLStreamWriter writer) throws XMLStreamException {
        //the port is described inside the <service> element, so no need to do anything here
    }

    /* (non-Javadoc)
     * @see com.zallador.wsstack.deployer.impl.DynamicDescription#applyPolicy()
     */
    @Override
    protected void applyPolicy() throws AxisFault {
        // Policy is applied on the owning AxisService rather than on the endpoint itself; any
        // AxisFault propagates to the caller.
        this.axisEndpoint.getAxisService().applyPolicy();
    }
    
    @Override
    public boolean isEngaged(String name, boolean recursive) {
        // Without recursion only this level is checked; with recursion a miss here falls back to
        // the binding, which is also searched recursively.
        if (super.isEngaged(name, recursive)) {
            return true;
        } else if (recursive) {
            IDynamicBinding binding = getBinding();
            if (null != binding) {
                return binding.isEngaged(name, true);
            }
        }
        return false;
    }

	/**
	 * Each call wraps the endpoint's owning service in a new DynamicService.
	 */
	@Override
	public IDynamicDescription getParent() {
		return new DynamicService(this.axisEndpoint.getAxisService());
	}

	@Override
	public SyncStatus checkSyncStatus(boolean forceSync) throws DynamicDeployerException {
		DynamicService parent = (DynamicService) getParent();
		if (parent!=null) {
			// The port inherits the parent's state when the parent is missing or out of sync, so
			// no port lookup is done in those cases.
			IDynamicDescription.SyncStatus syncStatus = parent.checkSyncStatus(forceSync);
			DynamicPort port;
			switch (syncStatus) {
				case NOT_EXISTING:
				case NOT_SYNCHRONIZED:
					return syncStatus;
				case SYNCHRONIZED:
					// Once the parent is synchronized, the parent's port with this name decides
					// the result: an equal port gives SYNCHRONIZED and a missing one gives
					// NOT_EXISTING. A differing port is adopted only when forceSync is set, which
					// yields FORCED_SYNCHRONIZED.
					port  = (DynamicPort) parent.getPort(getName());
					if (this.equals(port)) {
						return SyncStatus.SYNCHRONIZED;
					} else if (port==null) {
						return SyncStatus.NOT_EXISTING;
					} else {
						if(forceSync) {
							this.axisEndpoint = (AxisEndpoint) port.getAxisDescription();
							return SyncStatus.FORCED_SYNCHRONIZED;
						}
						return SyncStatus.NOT_SYNCHRONIZED;
					}
				case FORCED_SYNCHRONIZED:
					// If the parent was forced into sync, a differing port is adopted even when
					// forceSync is false. A missing port falls through to the default case and
					// yields NOT_EXISTING.
					port  = (DynamicPort) parent.getPort(getName());
					if (this.equals(port)) {
						return SyncStatus.SYNCHRONIZED;
					} else if (port!=null) {
						this.axisEndpoint = (AxisEndpoint) port.getAxisDescription();
						return SyncStatus.FORCED_SYNCHRONIZED;
					}
				default:
					return SyncStatus.NOT_EXISTING;
			}
		} else {
			return SyncStatus.NOT_EXISTING;
		}
	}

	@Override
	protected void clearAllPolicies(AxisDescription axisDescription, boolean bIncludeChildren, boolean bRemoveOnDeployment) throws DynamicDeployerException {
		super.clearAllPolicies(axisDescription, bIncludeChildren, bRemoveOnDeployment);
		// With its policies gone, the service no longer demands addressing; any value other than
		// "required" is left as it is.
		AxisService service = this.axisEndpoint.getAxisService();
		String addressingReq = AddressingHelper.getAddressingRequirementParemeterValue(service);
		if ("required".equals(addressingReq)) {
			AddressingHelper.setAddressingRequirementParemeterValue(service, "unspecified");
		}
	}

	@Override
	public void detachPolicyComponent(String key) {
		// The component is looked up before the base detach, because afterwards it can no longer
		// be found under this key; only Policy instances are inspected.
		PolicyComponent polComp = getAxisDescription().getPolicySubject().getAttachedPolicyComponent(key);
		super.detachPolicyComponent(key);
		boolean bAddressingDetached = false;
		if (polComp instanceof Policy) {
			Policy policy = (Policy) polComp;
			// Only the first policy alternative is scanned. Matching uses just the local part of
			// each assertion name, so a UsingAddressing assertion in any namespace counts.
			List<Assertion> assertions = policy.getAlternatives().next();
			for (Assertion assertion : assertions) {
				if ("UsingAddressing".equals(assertion.getName().getLocalPart())) {
					bAddressingDetached = true;
					break;
				}
			}
		}
		// This applies the same relaxation as clearAllPolicies, but only when the detached policy
		// carried an addressing assertion.
		if (bAddressingDetached) {
			AxisService service = this.axisEndpoint.getAxisService();
			String addressingReq = AddressingHelper.getAddressingRequirementParemeterValue(service);
			if ("required".equals(addressingReq)) {
				AddressingHelper.setAddressingRequirementParemeterValue(service, "unspecified");
			}
		}
	}
}
