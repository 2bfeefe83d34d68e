/*
 * Deploys, replaces and removes Axis2 services and service groups at runtime on a single
 * AxisConfiguration, and hands them out wrapped as dynamic descriptions. The constructor registers
 * a nested observer on that configuration. When the observer gets a service deploy event, it fills
 * in default message receivers and message names, engages the modules the service names, and
 * rebuilds the service class loader around a temporary copy of a resource jar. The deploy methods
 * check for an existing entry by name, remove it when replacement is allowed, add the new entry,
 * apply policy and can collect policy messages into a result. Deployment listeners go into the
 * same observer list as adapters, and a static helper maps any Axis2 description to its matching
 * dynamic wrapper.
 */
package com.zallador.wsstack.deployer.impl;

import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.deployer.api.IDeploymentEventListener;
import com.zallador.wsstack.deployer.api.IDynamicDeployer;
import com.zallador.wsstack.deployer.api.IDynamicDescription;
import com.zallador.wsstack.deployer.api.IDynamicService;
import com.zallador.wsstack.deployer.api.IDynamicServiceGroup;
import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;
import com.zallador.wsstack.deployer.api.exceptions.ServiceAlreadyPresentException;
import com.zallador.wsstack.deployer.api.exceptions.ServiceGroupAlreadyPresentException;
import com.zallador.wsstack.deployer.api.utils.IDeployerResult;
import com.zallador.wsstack.deployer.impl.utils.DeployerResult;
import com.zallador.wsstack.deployer.impl.utils.DeploymentEventListenerAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.apache.axis2.deployment.DeploymentClassLoader;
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
import org.apache.axis2.description.AxisServiceGroup;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.engine.AxisEvent;
import org.apache.axis2.engine.AxisObserver;
import org.apache.axis2.engine.MessageReceiver;
import org.apache.axis2.i18n.Messages;
import org.apache.axis2.java.security.AccessController;
import org.apache.commons.lang.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every deploy, undeploy and lookup goes straight to the one AxisConfiguration given at
 * construction, so anything else holding that configuration sees the same state.
 */
public class DynamicDeployer implements IDynamicDeployer {

  /**
   * Static so that the nested static DeploymentObserver can log through the same logger.
   */
  protected static final Logger logger = LogManager.getLogger(DynamicDeployer.class);
  /**
   * Set once in the constructor and never null afterwards, because a null argument is rejected
   * before assignment.
   */
  protected AxisConfiguration axisConfiguration;
  /**
   * Registered on the configuration in the constructor, and also called directly by deployService
   * on some paths with a synthetic deploy event.
   */
  protected DeploymentObserver deploymentObserver;

  /**
   * The null check comes first, so a rejected call registers no observer. Adding the observer here
   * means service events the configuration reports to its observers reach it for the deployer's
   * lifetime.
   */
  protected DynamicDeployer(AxisConfiguration axisConfig) {
    if (axisConfig == null) {
      throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
          "WSSTRE0009", new Object[] {"WSSDAW0015"}));
    }
    axisConfiguration = axisConfig;
    deploymentObserver = new DeploymentObserver();
    axisConfiguration.addObservers(deploymentObserver);
  }

  /**
   * Defaults to refusing replacement; policy checking stays on through the next overload.
   */
  public IDeployerResult deployService(String serviceGroupName, IDynamicService service)
      throws DynamicDeployerException {
    return deployService(serviceGroupName, service, false);
  }

  public IDeployerResult deployService(String serviceGroupName, IDynamicService service, boolean replaceIfPresent)
      throws DynamicDeployerException {
    // Policy support is verified by default.
    return deployService(serviceGroupName, service, replaceIfPresent, true);
  }

  /**
   * Rejects a null service before any lookup, then checks for a service of the same name, removes
   * it when replaceIfPresent is true or throws ServiceAlreadyPresentException otherwise. It then
   * attaches the service on one of three paths, applies policy and optionally gathers policy
   * messages.
   */
  public IDeployerResult deployService(String serviceGroupName, IDynamicService service, boolean replaceIfPresent,
      boolean verifyPolicySupport) throws DynamicDeployerException {
    // The result only ever gets policy messages, so with verifyPolicySupport false it is returned
    // empty.
    DeployerResult result = new DeployerResult();
    if (service == null) {
      throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
          "WSSDIE0034", new Object[] {}));
    }
    boolean servicePresent = false;
    try {
      // Presence is checked by service name alone, whatever group name is passed. A lookup fault
      // is wrapped so callers see only DynamicDeployerException.
      servicePresent = axisConfiguration.getService(service.getName()) != null;
    } catch (AxisFault af) {
      throw new DynamicDeployerException(Resources.getUnlocalizedMessage(
          "WSSDIE0035", new Object[] {service.getName(), af.getMessage()}), af);
    }
    if (servicePresent) {
      if (!replaceIfPresent) {
        throw new ServiceAlreadyPresentException(Resources.getUnlocalizedMessage(
            "WSSDIE0046", new Object[] {service.getName()}));
      } else {
        try {
          axisConfiguration.removeService(service.getName());
        } catch (AxisFault af) {
          throw new DynamicDeployerException(Resources.getUnlocalizedMessage(
              "WSSDIE0043", new Object[] {service.getName(), af.getMessage()}), af);
        }
      }
    }

    DynamicService dynService = null;
    // Only the concrete DynamicService is accepted, because the steps below read its axisService
    // field directly.
    if (service instanceof DynamicService) {
      dynService = (DynamicService) service;
    } else {
      throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
          "WSSDIE0047",
          new Object[] {service.getClass().getName(), DynamicService.class.getName()}));
    }
    try {

      // Three paths: a named group that already exists gets the service appended; a named group
      // that does not exist is built new; a null name adds the service on its own to the
      // configuration.
      if (serviceGroupName != null) {
        AxisServiceGroup axisServiceGroup = axisConfiguration.getServiceGroup(serviceGroupName);
        if (axisServiceGroup != null) {
          axisConfiguration.addServiceToExistingServiceGroup(dynService.axisService, serviceGroupName);
          // On this path the observer is called directly for every service, client-side or not.
          deploymentObserver.serviceUpdate(new AxisEvent(AxisEvent.SERVICE_DEPLOY, axisConfiguration),
              dynService.axisService);
        } else {
          // The parent is set and the service added before the group is handed to the
          // configuration, so the group is complete when it is registered.
          axisServiceGroup = new AxisServiceGroup();
          axisServiceGroup.setServiceGroupName(serviceGroupName);
          axisServiceGroup.setParent(axisConfiguration);
          axisServiceGroup.addService(dynService.axisService);
          axisConfiguration.addServiceGroup(axisServiceGroup);
          // On a newly built group, the direct observer call is made only for client-side
          // services; otherwise the code here makes no direct call.
          if (dynService.isClientSide()) {
            deploymentObserver.serviceUpdate(new AxisEvent(AxisEvent.SERVICE_DEPLOY, axisConfiguration),
                dynService.axisService);
          }
        }
      } else {
        axisConfiguration.addService(dynService.axisService);
        // Same client-side rule as for a new group.
        if (dynService.isClientSide()) {
          deploymentObserver.serviceUpdate(new AxisEvent(AxisEvent.SERVICE_DEPLOY, axisConfiguration),
              dynService.axisService);
        }
      }
      // Policy is applied on all three paths, and only after the service is attached to the
      // configuration.
      dynService.axisService.applyPolicy();

      if (verifyPolicySupport) {
        // checkPolicy runs only when verification is requested, and its messages are the whole
        // content of the returned result.
        result.addPolicyMessages(dynService.checkPolicy());
      }

      return result;

    } catch (AxisFault af) {
      throw new DynamicDeployerException(Resources.getUnlocalizedMessage(
          "WSSDIE0048", new Object[] {service.getName(), af.getMessage()}), af);
    }
  }

  public IDeployerResult deployServiceGroup(IDynamicServiceGroup serviceGroup) throws DynamicDeployerException {
    // Defaults to refusing replacement; policy checking stays on through the next overload.
    return deployServiceGroup(serviceGroup, false);
  }

  public IDeployerResult deployServiceGroup(IDynamicServiceGroup serviceGroup, boolean replaceIfPresent)
      throws DynamicDeployerException {
    // Policy support is verified by default.
    return deployServiceGroup(serviceGroup, replaceIfPresent, true);
  }

  /**
   * Same flow as deployService, but for a whole group. The group is added in one call, and the
   * observer is never called directly here.
   */
  public IDeployerResult deployServiceGroup(IDynamicServiceGroup serviceGroup, boolean replaceIfPresent,
      boolean verifyPolicySupport) throws DynamicDeployerException {
    DeployerResult result = new DeployerResult();
    if (serviceGroup == null) {
      throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
          "WSSDIE0049", new Object[] {}));
    }
    // Presence is judged by group name. This lookup throws no AxisFault, so nothing is wrapped at
    // this step.
    if (axisConfiguration.getServiceGroup(serviceGroup.getName()) != null) {
      if (!replaceIfPresent) {
        throw new ServiceGroupAlreadyPresentException(Resources.getUnlocalizedMessage(
            "WSSDIE0051", new Object[] {serviceGroup.getName()}));
      } else {
        try {
          axisConfiguration.removeServiceGroup(serviceGroup.getName());
        } catch (AxisFault af) {
          throw new DynamicDeployerException(Resources.getUnlocalizedMessage(
              "WSSDIE0050", new Object[] {serviceGroup.getName(),
                  af.getMessage()}), af);
        }
      }
    }

    DynamicServiceGroup dynGroup = null;
    // Requires the concrete DynamicServiceGroup, because its axisServiceGroup field is used
    // directly.
    if (serviceGroup instanceof DynamicServiceGroup) {
      dynGroup = (DynamicServiceGroup) serviceGroup;
    } else {
      throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
          "WSSDIE0052", new Object[] {
              serviceGroup.getClass().getName(), DynamicServiceGroup.class.getName()}));
    }
    try {
      axisConfiguration.addServiceGroup(dynGroup.axisServiceGroup);
      // Policy is applied to the group only once it has been added to the configuration.
      dynGroup.axisServiceGroup.applyPolicy();

      if (verifyPolicySupport) {
        // Policy messages are collected only when verification is requested; otherwise the result
        // stays empty.
        result.addPolicyMessages(dynGroup.checkPolicy());
      }

      return result;

    } catch (AxisFault af) {
      throw new DynamicDeployerException(Resources.getUnlocalizedMessage(
          "WSSDIE0036", new Object[] {serviceGroup.getName(), af.getMessage()}),
          af);
    }
  }

  public void undeployService(String serviceName) throws DynamicDeployerException {
    // A null, empty or whitespace-only name such as "  " (which trims to "") is rejected with
    // IllegalArgumentException before the configuration is touched. A fault from removal is
    // wrapped.
    if ((serviceName != null) && (!serviceName.trim().equals(""))) {
      try {
        axisConfiguration.removeService(serviceName);
      } catch (AxisFault af) {
        throw new DynamicDeployerException(Resources.getUnlocalizedMessage(
            "WSSDIE0038", new Object[] {serviceName, af.getMessage()}), af);
      }
    } else {
      throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
          "WSSDIE0037", new Object[] {}));
    }
  }

  public void undeployServiceGroup(String serviceGroupName) throws DynamicDeployerException {
    // Same name rule as undeployService: null or blank names are refused, and removal faults are
    // wrapped.
    if ((serviceGroupName != null) && (!serviceGroupName.trim().equals(""))) {
      try {
        axisConfiguration.removeServiceGroup(serviceGroupName);
      } catch (AxisFault af) {
        throw new DynamicDeployerException(Resources.getUnlocalizedMessage(
            "WSSDIE0040", new Object[] {serviceGroupName, af.getMessage()}), af);
      }
    } else {
      throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
          "WSSDIE0039", new Object[] {}));
    }
  }

  public void addListener(IDeploymentEventListener listener) {
    // A null listener is ignored without error. Each call wraps the listener in a new adapter, so
    // adding the same listener twice registers two adapters.
    if (listener != null) {
      axisConfiguration.addObservers(new DeploymentEventListenerAdapter(listener));
    }
  }

  /**
   * Removes only the first adapter whose wrapped listener equals the argument and returns right
   * after removal, so the loop never continues over the changed list. A listener added twice needs
   * two calls; null or unmatched listeners give false.
   */
  public boolean removeListener(IDeploymentEventListener listener) {
    if (listener != null) {
      List<AxisObserver> observerList = axisConfiguration.getObserversList();
      for (AxisObserver observer : observerList) {
        if (observer instanceof DeploymentEventListenerAdapter) {
          DeploymentEventListenerAdapter adapter = (DeploymentEventListenerAdapter) observer;
          if (adapter.getListener().equals(listener)) {
            observerList.remove(observer);
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public IDynamicService getService(String name) {
    // A missing service gives null. Each call builds a new wrapper, so two calls for the same name
    // return distinct DynamicService objects over the same AxisService.
    AxisService service = axisConfiguration.getServiceForActivation(name);
    if (service == null) {
      return null;
    }
    return new DynamicService(service);
  }

  @Override
  public IDynamicServiceGroup getServiceGroup(String name) {
    // A missing group gives null. As with getService, each call makes a fresh wrapper.
    AxisServiceGroup group = axisConfiguration.getServiceGroup(name);
    if (group == null) {
      return null;
    }
    return new DynamicServiceGroup(group);
  }

  @SuppressWarnings("unchecked")
  public Collection getServiceGroups() {
    Collection result = new ArrayList();
    Iterator groups = axisConfiguration.getServiceGroups();
    for (; groups.hasNext();) {
      Object next = groups.next();
      if (next != null && (next instanceof AxisServiceGroup)) {
        result.add(new DynamicServiceGroup((AxisServiceGroup) next));
      }
    }
    return result;
  }

  @Override
  public Map<String, IDynamicService> getServices() {
    // Keys are the configuration's service names as they stand. The result is a new map, so
    // changing it does not change the configuration's own map.
    Map<String, IDynamicService> result = new HashMap<String, IDynamicService>();
    HashMap<String, AxisService> axisServices = axisConfiguration.getServices();
    for (Iterator<Map.Entry<String, AxisService>> entries = axisServices.entrySet().iterator(); entries.hasNext();) {
      Map.Entry<String, AxisService> entry = entries.next();
      result.put(entry.getKey(), new DynamicService(entry.getValue()));
    }
    return result;
  }

  /**
   * An {@link org.apache.axis2.engine.AxisObserver} that prepares deployed AxisServices: default message receivers,
   * default messages, referenced modules and the resource jar.
   */
  protected static class DeploymentObserver implements AxisObserver {
    /**
     * 
     * @param axisConfig
     *          <code>AxisConfiguration</code>
     * @see org.apache.axis2.engine.AxisObserver#init(org.apache.axis2.engine.AxisConfiguration)
     */
    public void init(AxisConfiguration axisConfig) {
    }

    /**
     * 
     * @param event
     *          <code>AxisEvent</code>
     * @param module
     *          <code>AxisModule</code>
     * @see org.apache.axis2.engine.AxisObserver#moduleUpdate(org.apache.axis2.engine.AxisEvent,
     *      org.apache.axis2.description.AxisModule)
     */
    public void moduleUpdate(AxisEvent event, AxisModule module) {
    }

    /**
     * 
     * @param event
     *          <code>AxisEvent</code>
     * @param serviceGroup
     *          <code>AxisServiceGroup</code>
     * @see org.apache.axis2.engine.AxisObserver#serviceGroupUpdate(org.apache.axis2.engine.AxisEvent,
     *      org.apache.axis2.description.AxisServiceGroup)
     */
    public void serviceGroupUpdate(AxisEvent event, AxisServiceGroup serviceGroup) {
    }

    /**
     * @param event
     *          <code>AxisEvent</code>
     * @param axisService
     *          <code>AxisService</code>
     * @see org.apache.axis2.engine.AxisObserver#serviceUpdate(org.apache.axis2.engine.AxisEvent,
     *      org.apache.axis2.description.AxisService)
     */
    @SuppressWarnings("unchecked")
    public void serviceUpdate(AxisEvent event, AxisService axisService) {

      // Only SERVICE_DEPLOY events are acted on; all other event types fall through untouched.
      // Receivers, then message defaults, then modules, then the resource jar are processed in
      // that order.
      if (event.getEventType() == AxisEvent.SERVICE_DEPLOY) {

        // The configuration is taken from the service itself, so the service must already be
        // attached. This is why the deployer calls this method only after adding the service.
        AxisConfiguration axisConfig = axisService.getAxisConfiguration();
        if (axisConfig == null) {
          throw new IllegalStateException(Resources.getUnlocalizedMessage(
              "WSSDIE0041", new Object[] {}));
        }

        // Set default message receivers for the service's operations
        setOperationsDefaultMessageReceiver(axisConfig, axisService);

        // Fills in message names and element names that are still empty.
        setOperationsMessagesDefaults(axisService);

        try {
          // serviceUpdate declares no checked exceptions, so a module fault is logged and rethrown
          // unchecked. The fault's cause is used when it has one.
          engageReferencedModules(axisConfig, axisService);
        } catch (AxisFault af) {
          logger.error(Resources.getMessage("WSSDIE0042", new Object[] {
              axisService.getName(), af.getMessage()}), af);
          throw new RuntimeException(af.getMessage(), (af.getCause() != null) ? af.getCause() : af);
        }

        // The parameter is cast to File, so a value of another type fails here with
        // ClassCastException. Without the parameter, the class loader is left as it is.
        File resourceJar = (File) axisService.getParameterValue("wss_resourceJar");
        if (resourceJar != null) {

          // Set the resource jar to the classloader
          ClassLoader cl = axisService.getClassLoader();

          // Only a DeploymentClassLoader can be extended here; any other loader only gets a
          // warning below.
          if (cl instanceof DeploymentClassLoader) {

            boolean isResourceJarSet = false;
            DeploymentClassLoader deploymentCl = (DeploymentClassLoader) cl;
            try {
              // If the jar's URL is already on the loader, nothing further is done. This keeps a
              // repeated deploy event from stacking another copy.
              isResourceJarSet = ArrayUtils.contains(deploymentCl.getURLs(), resourceJar.toURL());
            } catch (MalformedURLException e) {
              throw new RuntimeException(Resources.getMessage("WSSDIE0154",
                  new Object[] {e.getMessage()}), e);
            }

            if (!isResourceJarSet) {

              FileInputStream resourceJarStream = null;
              File resourceJarCopy = null;
              try {

                resourceJarStream = new FileInputStream(resourceJar);
                // The jar is copied to a temporary .jar file so the loader points at the copy and
                // the original can be deleted further down.
                resourceJarCopy = Utils.createTempFile(".jar", resourceJarStream, null);

                // The thread's context class loader is read in a privileged block and becomes the
                // parent of the new loader.
                ClassLoader contextClassLoader =
                    AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
                      @Override
                      public ClassLoader run() {
                        return Thread.currentThread().getContextClassLoader();
                      }
                    });
                // The new URL array is one longer than the old loader's: with 3 existing URLs,
                // indexes 0 to 2 are copied and the temp copy goes at index 3.
                URL[] urls = new URL[deploymentCl.getURLs().length + 1];
                System.arraycopy(deploymentCl.getURLs(), 0, urls, 0, urls.length - 1);
                urls[urls.length - 1] = resourceJarCopy.toURL();
                ClassLoader serviceClassLoader =
                    Utils.createClassLoader(urls, contextClassLoader, false, null, false);
                // The service gets a new loader; the old DeploymentClassLoader object itself is
                // not changed.
                axisService.setClassLoader(serviceClassLoader);

              } catch (IOException e) {
                // On an I/O failure, the service loader and the parameter are left unchanged and
                // the original jar is not deleted, because this throw leaves the method.
                throw new RuntimeException(Resources.getMessage("WSSDIE0155",
                    new Object[] {resourceJar.getAbsolutePath(), e.getMessage()}), e);
              } finally {
                // The stream is closed whatever happened; a failed close is only logged as a
                // warning.
                try {
                  if (resourceJarStream != null) {
                    resourceJarStream.close();
                  }
                } catch (IOException e) {
                  logger.warn(Resources.getUnlocalizedMessage("WSSDIE0156",
                      new Object[] {resourceJar.getAbsolutePath()}), e);
                }
              }

              // delete temp resource jar
              boolean isTempJarUsed = false;
              // Other services in the same group are scanned by name, skipping this one, for a
              // wss_resourceJar parameter equal to the same File. If one is found, the original
              // jar is kept for that service.
              AxisServiceGroup axisServiceGroup = axisService.getAxisServiceGroup();
              if (axisServiceGroup != null) {
                Iterator it = axisServiceGroup.getServices();
                while (it.hasNext()) {
                  AxisService currentService = (AxisService) it.next();
                  if (!axisService.getName().equals(currentService.getName())) {
                    Parameter tempJar = currentService.getParameter("wss_resourceJar");
                    if (tempJar != null && resourceJar.equals(tempJar.getValue())) {
                      isTempJarUsed = true;
                      break;
                    }
                  }
                }
              }
              // The original is deleted only when no sibling still names it. After this, the
              // parameter is pointed at the temp copy, so a later event finds the copy's URL
              // already on the loader.
              if (!isTempJarUsed) {
                // A failed delete is logged and otherwise ignored.
                if (!resourceJar.delete()) {
                  logger
                      .warn(Resources.getUnlocalizedMessage("WSSDIE0157",
                          new Object[] {resourceJar.getAbsolutePath()}));
                }
              }

              // update resource jar
              axisService.getParameter("wss_resourceJar").setValue(resourceJarCopy);

            }

          } else {
            // For any other kind of loader, the jar is not added and only a warning naming the
            // service is logged.
            logger.warn(Resources.getUnlocalizedMessage("WSSDIE0158",
                new Object[] {axisService.getName()}));
          }

        }

      }

    }

    /**
     * The parameter methods here do nothing: the observer keeps no parameters, getParameter always
     * returns null, and getParameters returns a new empty list on each call.
     */
    public void addParameter(Parameter param) throws AxisFault {
    }

    public void deserializeParameters(OMElement parameterElement) throws AxisFault {
    }

    public Parameter getParameter(String name) {
      return null;
    }

    public ArrayList getParameters() {
      return new ArrayList();
    }

    public boolean isParameterLocked(String parameterName) {
      return false;
    }

    public void removeParameter(Parameter param) throws AxisFault {
    }

    /**
     * Only operations without a receiver are changed. The receiver registered on the service for
     * the operation's exchange pattern is preferred, with the configuration's receiver as the
     * fallback.
     */
    protected void setOperationsDefaultMessageReceiver(AxisConfiguration axisConfig, AxisService axisService) {
      Iterator operations = axisService.getOperations();
      while (operations.hasNext()) {
        AxisOperation operation = (AxisOperation) operations.next();
        if (operation.getMessageReceiver() == null) {

          String mepURL = operation.getMessageExchangePattern();
          if (mepURL == null) {
            // An operation with no exchange pattern is treated as in-out when choosing its
            // receiver.
            mepURL = "http://www.w3.org/ns/wsdl/in-out";
          }

          // First look at the service level
          MessageReceiver defaultMessageReceiver = axisService.getMessageReceiver(mepURL);

          // Then look at the axisConfiguration
          if (defaultMessageReceiver == null) {
            defaultMessageReceiver = axisConfig.getMessageReceiver(mepURL);
          }

          // If neither the service nor the configuration has a receiver for the pattern, null is
          // set and the operation stays without one.
          operation.setMessageReceiver(defaultMessageReceiver);
        }
      }
    }

    /**
     * A message is filled in only when both its name and its element QName are null. For operation
     * {urn:x}echo, In becomes name "echoRequest" with element {urn:x}echo, and Out becomes
     * "echoResponse" with element {urn:x}echoResponse.
     */
    protected void setOperationsMessagesDefaults(AxisService axisService) {
      Iterator operations = axisService.getOperations();
      while (operations.hasNext()) {
        AxisOperation operation = (AxisOperation) operations.next();

        // Set default input message
        try {
          // For a pattern without the requested message, the exception is caught below and the
          // operation is skipped for that direction.
          AxisMessage messageIn = operation.getMessage("In");
          if (messageIn.getName() == null && messageIn.getElementQName() == null) {
            messageIn.setName(operation.getName().getLocalPart() + "Request");
            // The input element reuses the operation's own QName, while the output element below
            // gets the "Response" suffix.
            messageIn.setElementQName(operation.getName());
          }
        } catch (UnsupportedOperationException e) {
          // the operation's pattern has no such message
        }

        // Set default output message
        try {
          AxisMessage messageOut = operation.getMessage("Out");
          if (messageOut.getName() == null && messageOut.getElementQName() == null) {
            messageOut.setName(operation.getName().getLocalPart() + "Response");
            QName elementName =
                new QName(operation.getName().getNamespaceURI(), operation.getName().getLocalPart() + "Response");
            messageOut.setElementQName(elementName);
          }
        } catch (UnsupportedOperationException e) {
          // the operation's pattern has no such message
        }

      }
    }

    /**
     * Service-level module names are processed first, then each operation's module references. The
     * first module missing from the configuration throws AxisFault and stops the loop, and any
     * modules engaged before that remain engaged.
     */
    protected void engageReferencedModules(AxisConfiguration axisConfig, AxisService axisService) throws AxisFault {

      // Checking if all modules referenced for this service is in the system
      ArrayList moduleNames = axisService.getModules();
      for (int i = 0; i < moduleNames.size(); i++) {
        String moduleName = (String) moduleNames.get(i);
        AxisModule module = axisConfig.getModule(moduleName);
        if (module == null) {
          // The message key comes from the Axis2 message bundle and names both the service and the
          // missing module.
          throw new AxisFault(Messages.getMessage("badModuleFromService", axisService.getName(), moduleName));
        }
        axisService.engageModule(module);
      }

      // Checking if all modules referenced in the operations are in the system
      Iterator iterator = axisService.getOperations();
      while (iterator.hasNext()) {
        AxisOperation opDesc = (AxisOperation) iterator.next();
        ArrayList modules = opDesc.getModuleRefs();
        for (int i = 0; i < modules.size(); i++) {
          String moduleName = (String) modules.get(i);
          AxisModule module = axisConfig.getModule(moduleName);
          if (module == null) {
            // Names the operation by its local part together with the missing module.
            throw new AxisFault(Messages.getMessage("badModuleFromOperation", opDesc.getName().getLocalPart(),
                moduleName));
          }
          opDesc.engageModule(module);
        }
      }
    }

    @SuppressWarnings("unchecked")
    protected void setClassLoader(DynamicService service, AxisConfiguration axisConfig) {
      final URL[] urls = new URL[0];
      final ArrayList libUrlList = new ArrayList();
      final AxisConfiguration axsConfig = axisConfig;

      final DeploymentClassLoader classLoader =
          (DeploymentClassLoader) java.security.AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() {
              return new DeploymentClassLoader(urls, null, axsConfig.getServiceClassLoader(), false);
            }
          });
      service.getAxisService().setClassLoader(classLoader);
    }

  }

  /**
   * The types are tested in the order shown and the first match wins; for example, an AxisEndpoint
   * becomes a DynamicPort. Null or any other description type gives null, since instanceof is
   * false for null.
   */
  public static IDynamicDescription getDynamicDescription(AxisDescription axisDescription) {

    if (axisDescription instanceof AxisServiceGroup) {
      return new DynamicServiceGroup((AxisServiceGroup) axisDescription);
    } else if (axisDescription instanceof AxisService) {
      return new DynamicService((AxisService) axisDescription);
    } else if (axisDescription instanceof AxisOperation) {
      return new DynamicOperation((AxisOperation) axisDescription);
    } else if (axisDescription instanceof AxisMessage) {
      return new DynamicMessage((AxisMessage) axisDescription);
    } else if (axisDescription instanceof AxisEndpoint) {
      return new DynamicPort((AxisEndpoint) axisDescription);
    } else if (axisDescription instanceof AxisBinding) {
      return new DynamicBinding((AxisBinding) axisDescription);
    } else if (axisDescription instanceof AxisBindingOperation) {
      return new DynamicBindingOperation((AxisBindingOperation) axisDescription);
    } else if (axisDescription instanceof AxisBindingMessage) {
      return new DynamicBindingMessage((AxisBindingMessage) axisDescription);
    }

    return null;
  }

}
