/*
 * Adapts Axis2 deployment notifications to a deployment event listener. For services and service
 * groups, it forwards deploy and remove events as onDeploy and onUndeploy calls. Each event is
 * wrapped in a new DynamicService or DynamicServiceGroup object. Module updates and other event
 * types are ignored. The parameter methods required by the observer interface store nothing.
 */
package com.zallador.wsstack.deployer.impl.utils;

import com.zallador.wsstack.deployer.api.IDeploymentEventListener;
import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;
import com.zallador.wsstack.deployer.impl.DynamicService;
import com.zallador.wsstack.deployer.impl.DynamicServiceGroup;

import java.util.ArrayList;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.apache.axis2.description.AxisModule;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.AxisServiceGroup;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.engine.AxisEvent;
import org.apache.axis2.engine.AxisObserver;

/**
 * Invokes the {@link IDeploymentEventListener#onDeploy} method when a (new) service is deployed and
 * invokes the {@link IDeploymentEventListener#onUndeploy} method when a service is undeployed.
 */
public class DeploymentEventListenerAdapter implements AxisObserver {

    protected IDeploymentEventListener listener;
    
    /**
     * The listener is not checked for null; a null listener fails on the first deploy or remove
     * event.
     */
    public DeploymentEventListenerAdapter(IDeploymentEventListener listener) {
        this.listener = listener;
    }

  public void init(AxisConfiguration axisConfig) {
    // nothing
  }

  public void moduleUpdate(AxisEvent event, AxisModule module) {
    // nothing
  }

  public void serviceGroupUpdate(AxisEvent event, AxisServiceGroup serviceGroup) {
    try {
      // Event types other than deploy and remove fall through without calling the listener.
      switch (event.getEventType()) {
        case AxisEvent.SERVICE_DEPLOY:
          // A fresh wrapper is built per event, so the deploy and undeploy calls for one group
          // receive different objects.
          listener.onDeploy(new DynamicServiceGroup(serviceGroup));
          break;
        case AxisEvent.SERVICE_REMOVE:
          listener.onUndeploy(new DynamicServiceGroup(serviceGroup));
          break;
      }
    } catch (DynamicDeployerException e) {
      // The observer method cannot throw the checked exception, so it is rethrown unchecked. The
      // inner cause is used when one exists, otherwise the exception itself.
      throw new RuntimeException(e.getMessage(), e.getCause() != null ? e.getCause() : e);
    }
  }

  public void serviceUpdate(AxisEvent event, AxisService service) {
    try {
      switch (event.getEventType()) {
        case AxisEvent.SERVICE_DEPLOY:
          listener.onDeploy(new DynamicService(service));
          break;
        case AxisEvent.SERVICE_REMOVE:
          listener.onUndeploy(new DynamicService(service));
          break;
      }
    } catch (DynamicDeployerException e) {
      throw new RuntimeException(e.getMessage(), e.getCause() != null ? e.getCause() : e);
    }
  }

  /**
   * Parameters are discarded; none are kept by this observer.
   */
  public void addParameter(Parameter param) throws AxisFault {
    // nothing
  }

  public void deserializeParameters(OMElement parameterElement) throws AxisFault {
    // nothing
  }

  public Parameter getParameter(String name) {
    return null;
  }

  /**
   * Returns a new empty list on each call, matching getParameter always returning null.
   */
  public ArrayList getParameters() {
    return new ArrayList();
  }

  public boolean isParameterLocked(String parameterName) {
    return false;
  }

  public void removeParameter(Parameter param) throws AxisFault {
    // nothing
  }

    /**
     * @return the listener
     */
    public IDeploymentEventListener getListener() {
        return listener;
    }
}
