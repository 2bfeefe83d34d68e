package com.zallador.wsstack.deployer.impl;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.commons.config.DeployerConfigurationContext;
import com.zallador.wsstack.deployer.api.IDynamicBinding;
import com.zallador.wsstack.deployer.api.IDynamicDescription;
import com.zallador.wsstack.deployer.api.IDynamicOperation;
import com.zallador.wsstack.deployer.api.IDynamicPort;
import com.zallador.wsstack.deployer.api.IDynamicService;
import com.zallador.wsstack.deployer.api.IDynamicServiceGroup;
import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;
import com.zallador.wsstack.deployer.api.policy.AbstractPolicyManagerFactory;
import com.zallador.wsstack.deployer.api.policy.IWSPolicyManager;
import com.zallador.wsstack.deployer.api.policy.PolicyMessage;
import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyException;
import com.zallador.wsstack.deployer.api.utils.IWSDLSupplier;
import com.zallador.wsstack.deployer.api.utils.ModuleConfiguration;
import com.zallador.wsstack.deployer.api.utils.ServiceScope;
import com.zallador.wsstack.deployer.impl.utils.FileUtils;
import com.zallador.wsstack.deployer.impl.utils.ModuleConfigurationImpl;
import com.zallador.wsstack.deployer.impl.utils.PolicyUtils;
import com.zallador.wsstack.deployer.impl.utils.WSDLSupplierAdapter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.apache.axis2.dataretrieval.AxisDataLocator;
import org.apache.axis2.dataretrieval.LocatorType;
import org.apache.axis2.dataretrieval.WSDLSupplier;
import org.apache.axis2.deployment.DeploymentClassLoader;
import org.apache.axis2.deployment.repository.util.DeploymentFileData;
import org.apache.axis2.description.AxisDescription;
import org.apache.axis2.description.AxisEndpoint;
import org.apache.axis2.description.AxisModule;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.AxisServiceGroup;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.description.java2wsdl.TypeTable;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.engine.MessageReceiver;
import org.apache.axis2.util.XMLUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;
import org.apache.ws.commons.schema.XmlSchema;

/**
 * This class represents an {@linkplain AxisService Axis Service}. It can be used in order to dynamically load a
 * custom {@linkplain AxisService Axis Service} implementation in the {@linkplain AxisConfiguration Axis Configuration},
 * but also for deploying a new {@linkplain AxisService Axis Service} Web Service dynamically and without having to
 * restart the server.
 *
 */
public class DynamicService extends DynamicDescription implements IDynamicService  {
  
  /**
   * This is a reference that stores the {@linkplain AxisService Axis Service} implementation.
   */
  protected AxisService axisService;
  
    /**
     * The parameter's name under which the {@linkplain WSDLSupplier} implementation is set on the service description.
     */
    public static final String WSDL_SUPPLIER_PARAM_NAME = "WSDLSupplier";

    /**
     * Default constructor.
     */
    public DynamicService() {
      // The name is left unset. Each service gets its own DeploymentClassLoader with no URLs,
      // delegating to the context class loader of the constructing thread. It is created inside
      // doPrivileged so that, under a security manager, creating the class loader is checked
      // against this code's permissions only, not those of its callers.
      this.axisService = new AxisService();
      DeploymentClassLoader serviceClassLoader =
          AccessController.doPrivileged(new PrivilegedAction<DeploymentClassLoader>() {
            @Override
            public DeploymentClassLoader run() {
              return new DeploymentClassLoader(new URL[0], null, Thread.currentThread().getContextClassLoader(), false);
            }
          });
      this.axisService.setClassLoader(serviceClassLoader);
    }
    
    /**
     * Constructs a new service. The name of the {@linkplain AxisService Axis Service} is being set with the
     * <i>serviceName</i> parameter.
     * 
     * @param serviceName
     *            the name for the newly created {@linkplain AxisService Axis Service}. It cannot be null or empty
     */
    public DynamicService(String serviceName) {
      // Null, empty and whitespace-only names are rejected. A name that passes is stored as given,
      // without trimming.
      if (serviceName == null || serviceName.trim().equals("")) {
        throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0037"));
      }
      this.axisService = new AxisService();
      this.axisService.setName(serviceName);
      DeploymentClassLoader serviceClassLoader =
          AccessController.doPrivileged(new PrivilegedAction<DeploymentClassLoader>() {
            @Override
            public DeploymentClassLoader run() {
              return new DeploymentClassLoader(new URL[0], null, Thread.currentThread().getContextClassLoader(), false);
            }
          });
      this.axisService.setClassLoader(serviceClassLoader);
    }

    /**
   * Constructs a new {@linkplain DynamicService Dynamic Service} with the specified <i>axisService</i> implementation.
   * 
   * @param axisService
   *          the {@linkplain AxisService Axis Service} that will be used for implementation. It cannot be null
   */
  public DynamicService(AxisService axisService) {
    // The service is wrapped as it is; its class loader is not replaced.
    if (axisService == null) {
      throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0095"));
    }
    this.axisService = axisService;
  }

  /**
   * Constructs a new {@linkplain DynamicService Dynamic Service} with the specified <i>axisService</i> implementation,
   * and registers <i>jarFile</i> as the resource jar parameter of the given {@linkplain AxisService Axis Service}.
   * 
   * @param axisService
   *          the {@linkplain AxisService Axis Service} that will be used for implementation. It cannot be null
   * @param jarFile
   *          the custom jar file. It cannot be null
   */
    public DynamicService(AxisService axisService, File jarFile)
            throws DynamicDeployerException {
        if (axisService == null) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0095"));
        }
        if (jarFile == null) {
            throw new IllegalArgumentException(Resources.getMessage("WSSTRE0009", new Object[]{"resourceJar"}));
        }
        this.axisService = axisService;
        try {
            // The jar is recorded as the "wss_resourceJar" parameter. A fault from Axis2 is
            // rethrown with its message.
            axisService.addParameter("wss_resourceJar", jarFile);
        } catch (AxisFault af) {
            throw new DynamicDeployerException(
                    Resources.getMessage("WSSDIE0159", new Object[]{af.getMessage()}), af);
        }
    }
  
  /**
   * Adds a new {@linkplain MessageReceiver} at runtime. This is used to register a {@linkplain MessageReceiver} for a
   * {@linkplain MessageExchangePattern}.
   * 
   * @param mepURL
   *          the URL identifing the {@linkplain MessageExchangePattern}
   * @param messageReceiver
   *          The {@linkplain MessageReceiver} implementation. It cannot be null
   */
  public void addMessageReceiver(String mepURL, MessageReceiver messageReceiver) {
    if (messageReceiver == null) {
      throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0100"));
    }
    this.axisService.addMessageReceiver(mepURL, messageReceiver);
  }
  
  /**
   * Gets the documentation of this {@linkplain AxisService Axis Service}.
   * 
   * @return The documentation as a {@linkplain String}
   */
  public String getDocumentation() {
    return this.axisService.getDocumentation();
  }
  
  /**
   * Gets the exposed transport protocols for the {@linkplain AxisService Axis Service}.
   * 
   * @return A {@linkplain List} with the exposed transport protocols
   */
  public List getExposedTransports() {
    return this.axisService.getExposedTransports();
  }
  
  /**
   * Gets the {@linkplain MessageReceiver} for a given {@linkplain MessageExchangePattern}.
   * 
   * @param mepURL
   *          The URL identifing the {@linkplain MessageExchangePattern}
   * @return {@linkplain MessageReceiver}
   */
  public MessageReceiver getMessageReceiver(String mepURL) {
    return this.axisService.getMessageReceiver(mepURL);
  }
  
  /**
   * Gets the name of this {@linkplain AxisService Axis Service}.
   * 
   * @return {@linkplain String}
   */
  @Override
  public String getName() {
    return this.axisService.getName();
  }
  
  /**
   * Gets a {@linkplain List} with the {@linkplain IDynamicOperation Operations} exposed by this {@linkplain AxisService Axis Service}.
   * 
   * @return A {@linkplain List} with {@linkplain IDynamicOperation Operations}. If no operations are set on this {@linkplain AxisService Axis Service},
   *      an empty List will be returned (never null)
   */
  @Override
  public List<IDynamicOperation> getOperations() {
    List<IDynamicOperation> operations = new LinkedList<IDynamicOperation>();
    // Builds a fresh list of new wrappers on each call, so changing the list does not change the
    // service.
    Iterator it = this.axisService.getOperations();
    while (it.hasNext()) {
      AxisOperation operation = (AxisOperation) it.next();
      IDynamicOperation dynOperation = new DynamicOperation(operation);  
      operations.add(dynOperation);
    }
    return operations;
  }

  public void addOperation(IDynamicOperation operation) {
    DynamicOperation dynOperation = null;
    // Only a DynamicOperation is accepted, because its AxisOperation is added directly; the
    // wrapper itself is not kept.
    if (!(operation instanceof DynamicOperation)) {
      throw new IllegalArgumentException(
        Resources.getUnlocalizedMessage("WSSDIE0104", new Object[] {operation.getClass().getName(),
          DynamicOperation.class.getName()}));
    }
    dynOperation = (DynamicOperation) operation;
    this.axisService.addOperation(dynOperation.axisOperation);
  }
  
  /**
   * Gets the {@linkplain DynamicOperation Operation} with the specified local part from this {@linkplain AxisService Axis Service}.
   * 
   * @param opLocalPartName
   *          The operation name
   * @return {@linkplain IDynamicOperation}, or null if there is no such operation
   */
  @Override
  public IDynamicOperation getOperation(String opLocalPartName) {
    if (opLocalPartName == null) {
      throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0109"));
    }
    // Operations are keyed by QName in the service's target namespace, so an operation registered
    // under another namespace is not found by its local name. A null target namespace becomes the
    // empty namespace in QName.
    QName opName = new QName(this.getTargetNamespace(), opLocalPartName);
    AxisOperation operation = this.axisService.getOperation(opName);
    return (operation == null) ? null : new DynamicOperation(operation);
  }
  
  /**
   * Removes the {@linkplain DynamicOperation Operation} with the specified local part from this {@linkplain AxisService Axis Service}.
   * 
   * @param opLocalPartName
   *          The operation name
   */
  public void removeOperation(String opLocalPartName) {
      if (opLocalPartName == null) {
        throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0114"));
      }
      // Same key as in getOperation, so only operations in the target namespace can be removed.
      QName opName = new QName(this.getTargetNamespace(), opLocalPartName);
      this.axisService.removeOperation(opName);
  }

  /**
   * Gets the target namespace for this description.
   * 
   * @return {@linkplain String}
   */
  public String getTargetNamespace() {
    return this.axisService.getTargetNamespace();
  }
  
  /**
   * Gets the prefix that is associated with the target namespace of this description.
   * 
   * @return {@linkplain String}
   */
  public String getTargetNamespacePrefix() {
    return this.axisService.getTargetNamespacePrefix();
  }
  
  public IWSDLSupplier getWSDLSupplier() {
      // A parameter set through setWSDLSupplier holds an adapter, and the original IWSDLSupplier
      // is returned from it. Any other non-null value must be an Axis2 WSDLSupplier, or the cast
      // fails, and it gets a new wrapper on every call. No parameter, or a null value, gives null.
      Parameter wsdlSupplierParam = this.axisService.getParameter(WSDL_SUPPLIER_PARAM_NAME);
      if (wsdlSupplierParam != null) {
          Object value = wsdlSupplierParam.getValue();
          if (value instanceof WSDLSupplierAdapter) {
              return ((WSDLSupplierAdapter)value).getWsdlSupplier();
          } else if (value != null) {
              // wrap the plain Axis2 supplier
              final WSDLSupplier axisWSDLSupplier = (WSDLSupplier)value;
              IWSDLSupplier wsdlSupplier = new IWSDLSupplier() {

                @Override
                public Definition getWSDL(IDynamicService wsdlService) throws DynamicDeployerException {
                  // The wrapper hands the AxisService to the Axis2 supplier, so only a
                  // DynamicService can be passed. AxisFault is rethrown as
                  // DynamicDeployerException.
                  if (!(wsdlService instanceof DynamicService)) {
                    throw new IllegalArgumentException(
                      Resources.getUnlocalizedMessage("WSSDIE0047", 
                        new Object[] {wsdlService.getClass().getName(), DynamicService.class.getName()}));
                  }
                  try {
                    DynamicService dynService = (DynamicService) wsdlService;
                    return axisWSDLSupplier.getWSDL(dynService.getAxisService());
                  } catch (AxisFault af) {
                    throw new DynamicDeployerException(af);
                  }
                }
                
              };
              return wsdlSupplier;
          }
      }
    return null;
  }

  /**
   * Checks whether this {@linkplain AxisService Axis Service} is a client service (an invoked Web Service).
   * 
   * @return True if this is a client service definition, false otherwise
   */
  public boolean isClientSide() {
    return this.axisService.isClientSide();
  }
  
  /**
   * Marks this service description as a client side description.
   * 
   * @param clientSide
   *          Whether this service description is client side or not
   */
  public void setClientSide(boolean clientSide) {
    this.axisService.setClientSide(clientSide);
  }
  
  /**
   * Sets documentation on this {@linkplain AxisService Axis Service}.
   * 
   * @param documentation
   *          if any documentation to be set
   */
  public void setDocumentation(String documentation) {
    this.axisService.setDocumentation(documentation);
  }
  
  /**
   * Sets the exposed transport protocols for this {@linkplain AxisService Axis Service}.
   * 
   * @param exposedTransports
   *          A {@linkplain List} of {@linkplain String}s
   */
  public void setExposedTransports(List exposedTransports) {
    this.axisService.setExposedTransports(exposedTransports);
  }
  
  /**
   * Set the name of the {@linkplain AxisService Axis Service}.
   * 
   * @param name
   *          the name to be set
   */
  public void setName(String name) {
    this.axisService.setName(name);
  }
  
  /**
   * Sets the target namespace for this description.
   * 
   * @param targetNamespace
   *          The target namespace to be set
   */
  public void setTargetNamespace(String targetNamespace) {
    this.axisService.setTargetNamespace(targetNamespace);
  }
  
  /**
   * Sets the prefix that is associated with the target namespace of this description.
   * 
   * @param namespacePrefix
   *          The namespace prefix to set
   */
  public void setTargetNamespacePrefix(String namespacePrefix) {
    this.axisService.setTargetNamespacePrefix(namespacePrefix);
  }
  
  
  public void setWSDLSupplier(final IWSDLSupplier wsdlSupplier)
    throws DynamicDeployerException {
    if (wsdlSupplier == null) {
      throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0115"));
    }
    // The supplier is stored as an adapter so getWSDLSupplier can return the same object. The
    // literal name must stay equal to WSDL_SUPPLIER_PARAM_NAME, which getWSDLSupplier and
    // isCustomWSDL read.
    WSDLSupplierAdapter adapter = new WSDLSupplierAdapter(wsdlSupplier);
    try {
      this.axisService.addParameter("WSDLSupplier", adapter);
    } catch (AxisFault af) {
      throw new DynamicDeployerException(af);
    }
  }
  
  /**
   * Adds a module reference to this {@linkplain AxisService Axis Service}.
   * 
   * @param moduleName
   *          the name of the module to reference
   */
  public void addModule(String moduleName) {
    this.axisService.addModuleref(moduleName);
  }
  
  /**
   * Gets the list of modules used in this {@linkplain AxisService Axis Service}.
   * 
   * @return {@linkplain ArrayList}
   */
  public ArrayList getModules() {
    return this.axisService.getModules();
  }

  /**
   * Adds a new {@linkplain ModuleConfiguration Module Configuration} to this {@linkplain AxisService Axis Service}.
   * 
   * @param moduleConfig
   *          the desired {@linkplain ModuleConfiguration Module Configuration} to add. It cannot be null
   */
  public void addModuleConfig(ModuleConfiguration moduleConfig) {
    if (moduleConfig == null) {
      throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0085"));
    }
    if (!(moduleConfig instanceof ModuleConfigurationImpl)) {
      throw new IllegalArgumentException(
        Resources.getUnlocalizedMessage("WSSDIE0073", new Object[] {moduleConfig.getClass().getName(),
          ModuleConfigurationImpl.class.getName()}));
    }
    ModuleConfigurationImpl moduleConfigImpl = (ModuleConfigurationImpl) moduleConfig;
    this.axisService.addModuleConfig(moduleConfigImpl.getAxisModuleConfiguration());
  }

  /**
   * Gets the {@linkplain ModuleConfiguration Module Configuration} for the {@linkplain Module Module} with the
   * specified name.
   * 
   * @param moduleName
   *          the name of the {@linkplain Module Module}
   * @return {@linkplain ModuleConfiguration}
   */
  public ModuleConfiguration getModuleConfig(String moduleName) {
      if (moduleName == null) {
        throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0086"));
      }
      org.apache.axis2.description.ModuleConfiguration axisModuleConfig = this.axisService.getModuleConfig(moduleName);
      if (axisModuleConfig == null) {
        return null;
      }
      return new ModuleConfigurationImpl(axisModuleConfig);
  }
  
  /**
   * Adds a new {@linkplain XmlSchema XML Schema} to this {@linkplain AxisService Axis Service}.
   * 
   * @param schema
   *          the desired {@linkplain XmlSchema XML Schema}
   */
  public void addSchema(XmlSchema schema) {
    this.axisService.addSchema(schema);
  }
  
  /**
   * Gets a list of the {@linkplain XmlSchema XML Schemas} for this {@linkplain AxisService Axis Service}.
   * 
   * @return {@linkplain ArrayList}
   */
  public ArrayList getSchema() {
    return this.axisService.getSchema();
  }
  
  /**
   * persist() and checkSyncStatus() can replace the wrapped instance, so a reference obtained here
   * may no longer be the one this object uses after either call.
   */
  public AxisService getAxisService() {
    return this.axisService;
  }
  
  /**
   * Checks whether this service description uses a custom WSDL (custom wsdl, user wsdl or a registered WSDL
   * supplier).
   * 
   * @return True if this is a custom service description, false otherwise
   */
  @Override
  public boolean isCustomWSDL() {
    // The presence of the supplier parameter is enough, even when its value is null.
    return this.axisService.isCustomWsdl() || this.axisService.isUseUserWSDL() || (this.axisService.getParameter(WSDL_SUPPLIER_PARAM_NAME) != null);
  }
  
    /**
     * Persists this {@linkplain AxisService Axis Service}. If the {@linkplain AxisService Axis Service} has been
     * deployed from an .aar file or a folder, the {@linkplain AxisService Axis Service} will be updated in its aar
     * file/folder. In the other case a new .aar will be created in the <i>[REPOSITORY]/services</i> folder.
     * 
     * @throws DynamicDeployerException
     *             if anything goes wrong during the persisting process
     */
    public void persist() throws DynamicDeployerException {
      URL serviceFileURL = this.axisService.getFileName();
      // Three cases. A deployed folder has its services.xml rewritten in place. A deployed service
      // archive is unpacked, rewritten, repacked and copied back. Any other file is left
      // untouched, but the refresh below still runs. A service without a file URL is written as a
      // new archive into the repository's services folder, which must already exist; it is never
      // created here.
      if (serviceFileURL != null) {
        File serviceFile = new File(serviceFileURL.getFile());
        if (serviceFile.isDirectory()) {
          // update folder
          updatePersistedServiceFolder(serviceFile);
        } else if (DeploymentFileData.isServiceArchiveFile(serviceFile.getName())) {
          // update service archive file
          updatePersistedServiceFile(serviceFile);
        }
      } else {
        // no URL means that the new service was created dynamically (i.e. not deployed from a file or folder)
        // so we need a new file for it
        AxisConfiguration configuration = this.axisService.getAxisConfiguration();
        URL repository = configuration.getRepository();
        if (repository == null) {
          throw new DynamicDeployerException(
            Resources.getUnlocalizedMessage("WSSDIE0088"));
        }
        File repoFolder = new File(repository.getFile());
        File serviceFolder = new File(repoFolder, "services");
        if (!serviceFolder.exists()) {
          throw new DynamicDeployerException(
            Resources.getUnlocalizedMessage("WSSDIE0087"));
        }
        persist(serviceFolder, true);
      }
      // refresh services for applying the new changes
        PolicyUtils.refreshServices();
      
      // upon having the service file persisted, the NEW AxisService instance should be
      // extracted from the NEW AxisConfiguration instance
      AxisConfiguration axisConf = DeployerConfigurationContext.getAxisConfiguration();
        // The services were refreshed just above, so the AxisService held until now belongs to the
        // previous configuration. The service is looked up again by name in the current
        // configuration and swapped in before the policy manager is notified, so the manager sees
        // the new instance. If no service of this name is found afterwards, persist fails with
        // DynamicDeployerException although the files were already written.
        try {
            IWSPolicyManager manager = AbstractPolicyManagerFactory.newInstance().getPolicyManager();
            AxisService service = axisConf.getServiceForActivation(this.getName());
            if (service == null) { 
                throw new DynamicDeployerException(
                        Resources.getMessage("WSSDIE0180", new Object[] {this.getName()}));
            }
            this.axisService = service;

            // notify service redeployed
            manager.notifyServiceRedeployed(this);

        } catch (WSSPolicyException e) {
            throw new DynamicDeployerException(Resources.getMessage("WSSDIE0119"), e);
      }

    }
  
    private void updatePersistedServiceFile(File serviceFile) throws DynamicDeployerException {
      // decompress the service archive file into a temporary folder
      File tempFolder = new File(System.getProperty("java.io.tmpdir"), "_axis2");
      // All temporary work happens under a shared "_axis2" folder in java.io.tmpdir, created on
      // demand.
      if (!tempFolder.exists()) {
        if (!tempFolder.mkdirs()) {
          throw new DynamicDeployerException(
            Resources.getUnlocalizedMessage("WSSDIE0117", new Object[] {this.getName(), tempFolder}));
        }
      }
      // The millisecond suffix keeps successive updates of the same archive apart, as in
      // "Echo.aar_" followed by the current time in milliseconds. Because mkdir fails on an
      // existing folder, two updates of the same archive within one millisecond fail here rather
      // than share a folder.
      File tempArchiveFolder = new File(tempFolder, serviceFile.getName() + "_" + System.currentTimeMillis());
      try {
        if (!tempArchiveFolder.mkdir()) {
          throw new DynamicDeployerException(
            Resources.getUnlocalizedMessage("WSSDIE0093", new Object[] {this.getName(),
              tempArchiveFolder.getAbsolutePath()}));
        }
        // decompress service archive in the temporary folder
        FileUtils.decompress(serviceFile, tempArchiveFolder);
        File metaInf = new File(tempArchiveFolder, "META-INF");
        if (metaInf.exists() && metaInf.isDirectory()) {
          File servicesFile = new File(metaInf, "services.xml");
          if (servicesFile.exists() && servicesFile.isFile()) {
            InputStream servicesXmlIn = null;
            try {
              // check the services.xml
              servicesXmlIn = new FileInputStream(servicesFile);
              OMElement element = (OMElement) XMLUtils.toOM(servicesXmlIn);
              // Only the root element name of the current services.xml is inspected. A "service"
              // root is rewritten from this service alone. A "serviceGroup" root is rewritten from
              // the whole parent group, so the other services of the group are kept. Any other
              // root leaves services.xml as it was, but the archive is still repacked and copied
              // back.
              if ("service".equals(element.getLocalName())) {
                writeServiceXML(metaInf);
              } else if ("serviceGroup".equals(element.getLocalName())){
                AxisDescription parent = this.axisService.getParent();
                if (!(parent instanceof AxisServiceGroup)) {
                  throw new DynamicDeployerException(Resources.getUnlocalizedMessage("WSSDIE0089", new Object[0]));
                }
                AxisServiceGroup serviceGroup = (AxisServiceGroup) parent;
                DynamicServiceGroup group = new DynamicServiceGroup(serviceGroup);
                group.writeServiceXML(metaInf);
              }
            } catch (XMLStreamException e) {
              throw new DynamicDeployerException(Resources.getUnlocalizedMessage("WSSDIE0090"), e);
            } finally {
              if (servicesXmlIn != null) {
                servicesXmlIn.close();
              }
            }
          }
        }
        // compress the service folder into the service archive again
        String serviceArchiveName = serviceFile.getName();
        ZipOutputStream zipOut = null;
        // The new archive is built in the shared temporary folder and copied over the original
        // only after compression. An IOException while zipping therefore leaves the deployed
        // archive unchanged.
        File serviceArchive = new File(tempFolder, serviceArchiveName);
        try {
          zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(serviceArchive)));
          FileUtils.compressFolder(tempArchiveFolder, null, zipOut);
        } catch (IOException e) {
          throw new DynamicDeployerException(Resources.getUnlocalizedMessage("WSSDIE0091", new Object[] {
            this.getName(), tempArchiveFolder}), e);
        } finally {
          if (zipOut != null) {
            try {
              zipOut.flush();
              zipOut.close();
            } catch (IOException e) {
              LogUtils.logError(log, e, "WSSDIE0092", new Object[] {});
            }
          }
        }
        FileUtils.copyFile(serviceArchive, serviceFile);
      } catch (IOException e) {
        throw new DynamicDeployerException(Resources.getUnlocalizedMessage("WSSDIE0094", new Object[] { serviceFile
          .getAbsolutePath()}), e);
      } finally {
        // The unpacked copy is deleted whether the update succeeded or failed.
        if (tempArchiveFolder != null) {
          if (tempArchiveFolder.exists()) {
            FileUtils.deleteFolder(tempArchiveFolder);
          }
        }
      }
    }
    
    private void updatePersistedServiceFolder(File serviceFolder) throws DynamicDeployerException {
      File tempFolder = new File(System.getProperty("java.io.tmpdir"), "_axis2");
      if (!tempFolder.exists()) {
        if (!tempFolder.mkdirs()) {
          throw new DynamicDeployerException(
            Resources.getUnlocalizedMessage("WSSDIE0117", new Object[] {this.getName(), tempFolder}));
        }
      }
      File tempServiceFolder = new File(tempFolder, serviceFolder.getName() + "_" + System.currentTimeMillis());
      try {
          if (!tempServiceFolder.mkdir()) {
            throw new DynamicDeployerException(
              Resources.getUnlocalizedMessage("WSSDIE0093", new Object[] {this.getName(),
                tempServiceFolder.getAbsolutePath()}));
          }
          File metaInf = new File(serviceFolder, "META-INF");
          if (metaInf.exists() && metaInf.isDirectory()) {
            File servicesFile = new File(metaInf, "services.xml");
            if (servicesFile.exists() && servicesFile.isFile()) {
              InputStream servicesXmlIn = null;
              try {
                // check the services.xml
                servicesXmlIn = new FileInputStream(servicesFile);
                OMElement element = (OMElement) XMLUtils.toOM(servicesXmlIn);
                File newServicesXml = null;
                if ("service".equals(element.getLocalName())) {
                  newServicesXml = writeServiceXML(tempServiceFolder);
                } else if ("serviceGroup".equals(element.getLocalName())){
                  AxisDescription parent = this.axisService.getParent();
                  if (!(parent instanceof AxisServiceGroup)) {
                    throw new DynamicDeployerException(
                      Resources.getUnlocalizedMessage("WSSDIE0096", new Object[0]));
                  }
                  AxisServiceGroup serviceGroup = (AxisServiceGroup) parent;
                  DynamicServiceGroup group = new DynamicServiceGroup(serviceGroup);
                  newServicesXml = group.writeServiceXML(tempServiceFolder);
                }
                // A root other than "service" or "serviceGroup" leaves newServicesXml null and is
                // an error here, whereas the archive path keeps the old file. The original
                // services.xml is overwritten only after the new one has been written completely
                // in the temporary folder.
                if(newServicesXml == null) {
                  throw new DynamicDeployerException(
                    Resources.getUnlocalizedMessage("WSSDIE0097", new Object[] {this.getName()}));
                }
                // copy the new services.xml in the original file now
                FileUtils.copyFile(newServicesXml, servicesFile);
              } catch (XMLStreamException e) {
                throw new DynamicDeployerException(
                  Resources.getUnlocalizedMessage("WSSDIE0090", new Object[0]), e);
              } finally {
                if (servicesXmlIn != null) {
                  servicesXmlIn.close();
                }
              }
            }
          }
    
      } catch (IOException e) {
        throw new DynamicDeployerException(Resources.getUnlocalizedMessage("WSSDIE0098",
          new Object[] { serviceFolder.getAbsolutePath()}), e);
      } finally {
        if (tempServiceFolder != null) {
          if(tempServiceFolder.exists()) {
            FileUtils.deleteFolder(tempServiceFolder);
          }
        }
      }
    }
  
  /**
   * Persists this Dynamic Service (and its wsdl, if it uses a custom one) to the given folder
   * @param folder the storage folder
   * @param archive whether the storage file should be archived or not
   * @throws DynamicDeployerException
   */
  private void persist(File folder, boolean archive)
    throws DynamicDeployerException {
      File tempFolder = new File(System.getProperty("java.io.tmpdir"), "_axis2");
      if (!tempFolder.exists()) {
        if (!tempFolder.mkdirs()) {
          throw new DynamicDeployerException(Resources.getUnlocalizedMessage("WSSDIE0117", new Object[]{
              this.getName(), tempFolder}));
        }
      }
      // The work folder is named after the service alone, without a suffix. A folder left from an
      // earlier run is therefore deleted first, and two services with the same name would use the
      // same folder.
      File tempArchiveFolder = new File(tempFolder, axisService.getName());
      try { 
        if (tempArchiveFolder.exists()) {
          FileUtils.deleteFolder(tempArchiveFolder);
        }
        if (!tempArchiveFolder.mkdir()) {
          throw new DynamicDeployerException(Resources.getUnlocalizedMessage("WSSDIE0093", new Object[]{
              this.getName(), tempArchiveFolder.getAbsolutePath()}));
        }
        File metaInfFolder = 
            new File(tempArchiveFolder, "META-INF");
        // Resulting layout: <name>/META-INF/services.xml, plus META-INF/<name>.wsdl when
        // isCustomWSDL() holds.
        if (!metaInfFolder.mkdir()) {
          throw new DynamicDeployerException(Resources.getUnlocalizedMessage("WSSDIE0101", new Object[] {
              this.getName(), "META-INF"}));
        }
        try {
            writeServiceXML(metaInfFolder);
            if (this.isCustomWSDL()) {
              writeWsdl(metaInfFolder);
            }
        } catch (IOException e) {
            throw new DynamicDeployerException(Resources.getUnlocalizedMessage("WSSDIE0099", new Object[]{this.getName()}), e);
        } catch (XMLStreamException e) {
            throw new DynamicDeployerException(Resources.getUnlocalizedMessage("WSSDIE0099", new Object[]{this.getName()}), e);
        }
        if (archive) {
            // compress the temp folder
            String serviceArchiveName = this.getName() + ".aar";
            ZipOutputStream zipOut = null;
            try {
                File serviceArchive = new File(folder, serviceArchiveName);
                zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(serviceArchive)));
                FileUtils.compressFolder(tempArchiveFolder, null, zipOut);
            } catch (IOException e) {
                throw new DynamicDeployerException(Resources.getUnlocalizedMessage("WSSDIE0091", new Object[]{
                        this.getName(), folder}), e);
            } finally {
                if (zipOut != null) {
                    try {
                        zipOut.flush();
                        zipOut.close();
                    } catch (IOException e) {
                        LogUtils.logError(log, e, "WSSDIE0092", new Object[]{});
                    }
                }
            }
        } else {
            // copy the contents of the temp folder into the given folder
            try {
                // On failure, whatever was copied into folder/<service name> is removed before
                // throwing, so no partial service folder is left behind.
                if (!FileUtils.copyFolder(tempArchiveFolder, folder)) {
                    // undo the copy of the file
                    File serviceFolder = new File(folder, tempArchiveFolder.getName());
                    if (serviceFolder.exists()) {
                        FileUtils.deleteFolder(serviceFolder);
                    }
                    throw new DynamicDeployerException(Resources.getUnlocalizedMessage("WSSDIE0102", new Object[]{
                            this.getName(), folder}));
                }
            } catch (IOException e) {
                // undo the copy of the file
                File serviceFolder = new File(folder, tempArchiveFolder.getName());
                if (serviceFolder.exists()) {
                    FileUtils.deleteFolder(serviceFolder);
                }
                throw new DynamicDeployerException(Resources.getUnlocalizedMessage("WSSDIE0102", new Object[]{
                        this.getName(), folder}), e);
            }
        }
      } finally {
          if (tempArchiveFolder != null) {
            if (tempArchiveFolder.exists()) {
              FileUtils.deleteFolder(tempArchiveFolder);
            }
        }
      }
    }
    
  /**
   * Writes the service wsdl description into a file named after the service in the given folder
   * @param folder the destination folder
   * @throws IOException
   */
  protected void writeWsdl(File folder) throws IOException {
      // Writes nothing, without error, when the folder is null or missing. The file is named
      // <service name>.wsdl.
      if ((folder != null) && folder.exists()) {
        OutputStream out = null;
        try {
          File wsdlFile = new File(folder, this.getName() + ".wsdl");
          out = new FileOutputStream(wsdlFile);
          this.printWSDL(out);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.logError(log, e, "WSSDIE0103", new Object[]{});
                }
            }
        }
      }   
  }
    
  /**
   * Prints this service as a wsdl on the given output stream
   * @param out the given output
   * @throws IOException
   */
  @Override
  public void printWSDL(OutputStream out) throws IOException {
    this.axisService.printWSDL(out);
  }  
    
  /**
   * Writes the service xml description into an xml file
   * @param folder the folder in which the xml will be stored
   * @throws IOException if an {@linkplain IOException} occurred during the process
   * @throws XMLStreamException if a {@linkplain XMLStreamException} occurred during the process
   */
  protected File writeServiceXML(File folder) throws IOException, XMLStreamException {
      // The folder must exist. Otherwise no file is created and IllegalArgumentException is
      // thrown. An existing services.xml is overwritten, and the written file is returned.
      if ((folder != null) && folder.exists()) {
        XMLStreamWriter writer = null;
        OutputStream out = null;
        try {
          File servicesXml = new File(folder, "services.xml");
          out = new FileOutputStream(servicesXml);
          XMLOutputFactory factory = XMLOutputFactory.newInstance();
          writer = factory.createXMLStreamWriter(out);
          this.serializeDescription(writer);
          return servicesXml;
        } catch (IOException e) {
            throw e;
        } catch (XMLStreamException e) {
            throw e;
        } finally {
            // XMLStreamWriter.close does not close the underlying stream, so the file stream is
            // closed separately and afterwards. Close failures are only logged, so they neither
            // replace the return value nor hide an earlier exception.
            if (writer != null) {
                try {
                    writer.close();
                } catch (XMLStreamException e) {
                    LogUtils.logError(log, e, "WSSDIE0105", new Object[]{});
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.logError(log, e, "WSSDIE0106", new Object[]{});
                }
            }
        }
      }
      throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0107",
        new Object[] {folder}));
  }
    
  /**
   * Writes the xml description to the streamWriter
   * @param writer
   * @throws XMLStreamException
   */
  @Override
  public void serializeDescription(XMLStreamWriter writer) throws XMLStreamException {
    
      // All attributes of "service" must be written before the first child element, because a StAX
      // writer accepts attributes only directly after a start tag. New attributes belong above
      // writeParameters.
      writer.writeStartElement("service");
      writer.writeAttribute("name", this.axisService.getName());
      // Written explicitly as "true" or "false".
      writer.writeAttribute("activate", this.axisService.isActive() ? "true" : "false");
      // An empty or whitespace-only namespace is omitted.
      if ((this.axisService.getTargetNamespace() != null) && !"".equals(this.axisService.getTargetNamespace().trim())) {
        writer.writeAttribute("targetNamespace", this.axisService.getTargetNamespace());
      }
      
      if (this.axisService.getServiceLifeCycle() != null) {
        writer.writeAttribute("class", this.axisService.getServiceLifeCycle().getClass().getName());
      }

      if ((this.axisService.getScope() != null) && !"".equals(this.axisService.getScope().trim())) {
          writer.writeAttribute("scope", this.axisService.getScope());
      }
      
      writeParameters(writer);
      
      writer.writeStartElement("Description");
      // The Description element is always written, with empty text when there is no documentation.
      writer.writeCharacters(this.axisService.getDocumentation() != null ? this.axisService.getDocumentation() : "");
      writer.writeEndElement();
      
      writeSchema(writer);
      writeMessageReceivers(writer);
      
      writeExcludeOperationsList(writer);
      
      writePolicy(writer);
      
      writeModuleReferences(writer);
      
      writeTransports(writer);
      
      writeOperations(writer);

      // writes package to namespace mapping
      writePackageMapping(writer);

      writeModuleConfigs(writer);

      // write data locator information
      try {
        // Only the service-level locator registered under "ServiceLevel" is recorded, by class
        // name. A lookup fault is logged and dataLocator is omitted, while the rest of the
        // description is still written.
        AxisDataLocator dataLocator = this.axisService.getDataLocator(LocatorType.SERVICE_LEVEL, "ServiceLevel");
        if (dataLocator != null) {
          writer.writeStartElement("dataLocator");
          writer.writeAttribute("class", dataLocator.getClass().getName());
          writer.writeEndElement();
        }
      } catch (AxisFault af) {
        LogUtils.logError(log, "WSSDIE0108", new Object[] {});  
      }
      
      writer.writeEndElement();
  }
  
  private void writeParameters(XMLStreamWriter writer) throws XMLStreamException {
    // save all parameters
    Iterator paramsIterator = this.getParameters().iterator();
    while (paramsIterator.hasNext()) {
      Object param = paramsIterator.next();
      // Only parameters of the deployer API Parameter type are written; other kinds are skipped.
      if (param instanceof com.zallador.wsstack.deployer.api.utils.Parameter) {
        ((com.zallador.wsstack.deployer.api.utils.Parameter)param).writeParameterDescription(writer);
      }
    }
  }
  
  private void writeSchema(XMLStreamWriter writer) throws XMLStreamException {
      // The schema element is written even without a namespace or any mappings.
      writer.writeStartElement("schema");
      if (axisService.getSchemaTargetNamespace() != null) {
        writer.writeAttribute("schemaNamespace", axisService.getSchemaTargetNamespace());
      }
      writer.writeAttribute("elementFormDefaultQualified", axisService.isElementFormDefault() ? "true" : "false");
      // write the mapping elements
      Map<String, String> pkg2nsMap = axisService.getP2nMap();
      if (pkg2nsMap != null) {
        Iterator<Map.Entry<String, String>> mappingsIterator = pkg2nsMap.entrySet().iterator();
        while (mappingsIterator.hasNext()) {
          Map.Entry<String, String> entry = mappingsIterator.next();
          String pkg = entry.getKey();
          String namespace = entry.getValue();
          writer.writeStartElement("mapping");
          writer.writeAttribute("namespace", namespace);
          writer.writeAttribute("package", pkg);
          writer.writeEndElement();
        }
      }
      writer.writeEndElement(); 
  }

  private void writePackageMapping(XMLStreamWriter writer) throws XMLStreamException {
      TypeTable typeTable = axisService.getTypeTable();
      // packageMapping is written only when a type table exists. Entries whose type resolves to
      // null are skipped.
      if (typeTable != null) {
          writer.writeStartElement("packageMapping");
          for (Iterator iterator = typeTable.getComplexSchemaMap().keySet().iterator(); iterator.hasNext();) {
              QName next = typeTable.getComplexSchemaType((String) iterator.next());
              if (next != null) {
                  writer.writeStartElement("mapping");
                  writer.writeAttribute("packageName", next.getLocalPart());
                  writer.writeAttribute("qName", next.getNamespaceURI());
                  writer.writeEndElement();
              }
          }
          writer.writeEndElement();
      }
  }
  
  /**
   * Writes the messageReceivers for this service
   * @param writer
   * @throws XMLStreamException
   */
  private void writeMessageReceivers(XMLStreamWriter writer) throws XMLStreamException {
      writer.writeStartElement("messageReceivers");
      // Only receivers registered under one of MEP_URIS are written. A receiver under any other
      // pattern URI is not persisted.
      for (int i = 0; i < MEP_URIS.length; i++) {
        MessageReceiver receiver = axisService.getMessageReceiver(MEP_URIS[i]);
        if (receiver != null) {
          writer.writeStartElement("messageReceiver");
          writer.writeAttribute("class", receiver.getClass().getName());
          writer.writeAttribute("mep", MEP_URIS[i]);
          writer.writeEndElement();
        }
      }
      writer.writeEndElement();
  }

  private void writeExcludeOperationsList(XMLStreamWriter writer) throws XMLStreamException {
      writer.writeStartElement("excludeOperations");
      // Lists each public method declared directly on the ServiceClass class that has no operation
      // of the same name. Inherited methods are not returned by getDeclaredMethods. The class is
      // loaded and initialized through the service class loader, and the parameter value must be a
      // String. If the class is not found, the error is logged and an empty element is written.
      if (axisService.getParameter("ServiceClass") != null) {
        try {
          Class serviceClass =
              Class.forName((String) axisService.getParameterValue("ServiceClass"), true,
                  axisService.getClassLoader());
          Method[] methods = serviceClass.getDeclaredMethods();
          for (int i = 0; i < methods.length; i++) {
            if (Modifier.isPublic(methods[i].getModifiers())) {
              // The lookup uses a QName without namespace built from the method name.
              if (axisService.getOperation(new QName(methods[i].getName())) == null) {
                writer.writeStartElement("operation");
                writer.writeCharacters(methods[i].getName());
                writer.writeEndElement();
              }
            }
          }
        } catch (ClassNotFoundException e) {
          LogUtils.logError(log, e, "WSSDIE0110",
              new Object[] {axisService.getParameterValue("ServiceClass")});
        }
      }
      writer.writeEndElement();
  }

  private void writePolicy(XMLStreamWriter writer) throws XMLStreamException {
      // delegate for policy handling
      Collection policies = axisService.getPolicySubject().getAttachedPolicyComponents();
      Iterator policiesIterator = policies.iterator();
      while (policiesIterator.hasNext()) {
          Object policy = policiesIterator.next();
          // Only PolicyComponent entries are serialized, directly inside the service element.
          if (policy instanceof PolicyComponent) {
              PolicyComponent policyComponent = (PolicyComponent) policy;
              policyComponent.serialize(writer);
          }
      }
  }

  private void writeModuleReferences(XMLStreamWriter writer) throws XMLStreamException {
      Collection<AxisModule> modules = axisService.getEngagedModules();
      // Engaged modules missing from getModules() are appended to that list before writing, so
      // every engaged module gets a module ref. Names already present are not added twice, and
      // null names are skipped.
      ArrayList<String> moduleRefs = axisService.getModules();
      for (AxisModule module : modules) {
        if (!moduleRefs.contains(module.getName())) {
          moduleRefs.add(module.getName());
        }
      }
      for (String moduleName : moduleRefs) {
        if (moduleName != null) {
          writer.writeStartElement("module");
          writer.writeAttribute("ref", moduleName);
          writer.writeEndElement();
        }
      }
  }

  private void writeTransports(XMLStreamWriter writer) throws XMLStreamException {
      // The transports element is omitted when no transport is exposed. Non-String entries are
      // skipped.
      if (!axisService.getExposedTransports().isEmpty()) {
        writer.writeStartElement("transports");
        Iterator transportsIterator = axisService.getExposedTransports().iterator();
        while (transportsIterator.hasNext()) {
          Object transport = transportsIterator.next();
          if (transport instanceof String) {
            writer.writeStartElement("transport");
            writer.writeCharacters((String) transport);
            writer.writeEndElement();
          }
        }
        writer.writeEndElement();
      }
  }

  /**
   * Writes {@linkplain Operation}'s details
   * @param writer
   * @throws XMLStreamException
   */
  private void writeOperations(XMLStreamWriter writer) throws XMLStreamException {
      // save all operations
      Iterator operations = this.getOperations().iterator();
      while (operations.hasNext()) {
        Object operation = operations.next();
        if (operation instanceof IDynamicOperation) {
          ((IDynamicOperation)operation).serializeDescription(writer);
        }
      }
  }

  private void writeModuleConfigs(XMLStreamWriter writer) throws XMLStreamException {
      // save all module configurations
      Iterator modules = this.getModules().iterator();
      while (modules.hasNext()) {
        Object module = modules.next();
        // A configuration is written for each referenced module name that has one. Names without a
        // configuration are skipped.
        if (module instanceof String) {
          ModuleConfiguration moduleConfiguration = this.getModuleConfig((String)module);
          if (moduleConfiguration != null) {
            moduleConfiguration.writeModuleConfigDescription(writer);
          }
        }
      }
  }

    private static final Log log = LogFactory.getLog(DynamicService.class);
    /**
     * This list limits which message receivers writeMessageReceivers persists. A pattern must be
     * listed here for its receiver to survive persist().
     */
    static final String[] MEP_URIS = new String[] {
            "http://www.w3.org/ns/wsdl/in-only",
            "http://www.w3.org/ns/wsdl/robust-in-only",
            "http://www.w3.org/ns/wsdl/in-out",
            "http://www.w3.org/ns/wsdl/in-opt-out",
            "http://www.w3.org/ns/wsdl/out-only",
            "http://www.w3.org/ns/wsdl/robust-out-only",
            "http://www.w3.org/ns/wsdl/out-in",
            "http://www.w3.org/ns/wsdl/out-opt-in"};


    @Override
    public AxisDescription getAxisDescription() {
        return this.axisService;
    }

    public void addPort(IDynamicPort port) {
        if (port instanceof DynamicPort) {
            DynamicPort dynPort = (DynamicPort) port;
            // Registered under the endpoint's own name. A null port fails the instanceof check and
            // raises IllegalArgumentException.
            this.axisService.addEndpoint(dynPort.axisEndpoint.getName(), dynPort.axisEndpoint);
        } else {
            throw new IllegalArgumentException(
                    Resources.getUnlocalizedMessage("WSSDIE0111", new Object[] {DynamicPort.class.getName()}));
        }
    }

    public IDynamicPort getPort(String portName) {
        // Matches on AxisEndpoint.getName(), not on the map key. A null name always gives null,
        // and each match returns a new wrapper.
        Iterator<AxisEndpoint> endpoints = this.axisService.getEndpoints().values().iterator();
        while (endpoints.hasNext()) {
            AxisEndpoint next = endpoints.next();
            if (portName != null && portName.equals(next.getName())) {
                return new DynamicPort(next);
            }
        }
        return null;
    }

    @Override
    public List<IDynamicPort> getPorts() {
        List<IDynamicPort> result = new ArrayList<IDynamicPort>();
        for (Object endpoint : axisService.getEndpoints().values()) {
            if (endpoint instanceof AxisEndpoint) {
                result.add(new DynamicPort((AxisEndpoint) endpoint));
            }
        }
        return result;
    }

    public IDynamicPort removePort(String portName) {
        Map<String, AxisEndpoint> endpoints = this.axisService.getEndpoints();
        // The endpoint is found by its own name but removed by its map key. Returning right after
        // the removal means the iterator is never advanced after the map changed, which would
        // throw ConcurrentModificationException on the usual fail-fast maps.
        Iterator<Map.Entry<String, AxisEndpoint>> entries = endpoints.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, AxisEndpoint> entry = entries.next();
            AxisEndpoint endpoint = entry.getValue();
            if (portName != null && portName.equals(endpoint.getName())) {
                endpoints.remove(entry.getKey());
                return new DynamicPort(endpoint);
            }
        }
        return null;
    }
    
    public void removeAllPolicies() {
        this.cleanPolicy(true);
    }


    /**
     * Includes the levels above this service.
     */
    public Collection<PolicyMessage>  checkPolicy() {
        return checkPolicy(true);
    }


    
    @Override
    public Collection<PolicyMessage>  checkPolicy(boolean includeSuperiors) {
        
        Collection<PolicyMessage> messages = new ArrayList<PolicyMessage>();
        
        // A service without an axis configuration yields an empty collection. Messages are
        // collected in this order: configuration level (only with includeSuperiors), this service,
        // then each port.
        AxisConfiguration axisConf = this.axisService.getAxisConfiguration();
        if (axisConf != null) {        
            if (includeSuperiors) {
                messages.addAll(verifyPolicySupport(axisConf));
            }
            
            Collection<PolicyMessage> current = verifyPolicySupport(true);
            if (current != null){
                messages.addAll(current);                
            }          
            for (IDynamicPort port : getPorts()) {
                if (port != null) {
                    
                    messages.addAll(port.verifyPolicySupport(false));
                    IDynamicBinding binding = port.getBinding();
                    if (binding != null) {
                        messages.addAll(port.verifyPolicySupport(true));
                    }  
                }
            }
            
        }
        
        return messages;
    }
    
    public Policy lookupPolicy(String key) {
        return this.axisService.lookupPolicy(key);  
    }
    
    
    public void registerPolicy(Policy policy) {
        if (policy == null) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0112"));
        }
        // The name is preferred as the registry key and the id is used only when the name is null.
        // At least one of the two is required.
        if ((policy.getName() == null) && (policy.getId() == null)) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0113"));
        }  
        String key = null;
        if (policy.getName() != null) {
            key = policy.getName();
        } else {
            key = policy.getId();
        }
        this.axisService.registerPolicy(key, policy);
    }
    
    @Override
    public boolean isEngaged(String moduleName, boolean includeInferiors) {
        // Checks this level first. Ports and their bindings are checked only with
        // includeInferiors, and the first hit returns true.
        if (super.isEngaged(moduleName, includeInferiors)) {
            return true;
        }
        if (includeInferiors) {
                      
            for (IDynamicPort port : getPorts()) {
                if (port != null) {
                    if (port.isEngaged(moduleName, true)) {
                        return true;
                    }

                    IDynamicBinding binding = port.getBinding();
                    if (binding != null && binding.isEngaged(moduleName, true)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public void setScope(ServiceScope scope) {
        this.axisService.setScope(scope.getScope());
    }

    public ServiceScope getScope() {
        String serviceScope = this.axisService.getScope();
        // An unset scope counts as REQUEST. A scope string that matches no ServiceScope is an
        // IllegalStateException, not a default.
        if (serviceScope == null) {
            return ServiceScope.REQUEST;
        }
        
        for (ServiceScope scope : ServiceScope.values()) {
            if (scope.getScope().equals(serviceScope)) {
                return scope;
            }
        }
        throw new IllegalStateException(Resources.getUnlocalizedMessage("WSSDIE0000", new Object[]{serviceScope}));
    }

    @Override
    public IDynamicDescription getParent() {
        AxisServiceGroup serviceGroup = this.axisService.getAxisServiceGroup();
        if (serviceGroup != null) {
            // Returns a new wrapper on each call, and null when the service is not in a group.
            return new DynamicServiceGroup(serviceGroup);  
        }
        return null;
    }

    @Override
    public SyncStatus checkSyncStatus(boolean forceSync) throws DynamicDeployerException {
        IDynamicDescription parent = getParent();
        if (parent != null) {
            SyncStatus parentSyncStatus = parent.checkSyncStatus(forceSync);
            // NOT_EXISTING, NOT_SYNCHRONIZED and SYNCHRONIZED from the parent group are passed
            // through unchanged. FORCED_SYNCHRONIZED with forceSync fetches this service again by
            // name from the group and swaps in its AxisService. If the group does not return a
            // DynamicService, including a null result, the status is NOT_SYNCHRONIZED.
            // FORCED_SYNCHRONIZED without forceSync breaks out and ends as NOT_EXISTING.
            switch (parentSyncStatus) { 
                case NOT_EXISTING:
                    return parentSyncStatus; 
                case FORCED_SYNCHRONIZED:
                    if (forceSync) {
                        // The parent of a service is always a service group, as getParent only
                        // returns DynamicServiceGroup.
                        IDynamicServiceGroup serviceGroup = (IDynamicServiceGroup) parent;
                        IDynamicService service = serviceGroup.getService(this.getName());
                        if (service instanceof DynamicService) {
                            DynamicService dynService = (DynamicService) service;
                            this.axisService = dynService.getAxisService(); //update reference
                            return SyncStatus.FORCED_SYNCHRONIZED;
                        }
                        return SyncStatus.NOT_SYNCHRONIZED;
                    }
                    break;
                case NOT_SYNCHRONIZED:
                    return parentSyncStatus;
                case SYNCHRONIZED:
                    return parentSyncStatus;
            }
            return SyncStatus.NOT_EXISTING;


        } else {
            // A service outside any group cannot be synchronized, so it is logged with a warning
            // and reported as NOT_EXISTING.
            LogUtils.logWarn(log, "WSSDIW0177", new Object[]{this.getName()});
            return SyncStatus.NOT_EXISTING;
        }
    }
}
