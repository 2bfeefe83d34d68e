/*
 * Wraps an Axis2 AxisServiceGroup so that a service group can be built or edited, serialized to
 * services.xml and written back into the Axis2 repository as a deployable archive. Services are
 * added by placing the axisService of a DynamicService into the wrapped group, and each read
 * builds fresh DynamicService wrappers around the group's AxisService objects. persist() stages
 * services.xml and custom WSDLs under java.io.tmpdir, zips them into <name>.aar in the
 * repository's services folder, refreshes the deployed services and then rebinds the wrapper to
 * the group now registered in the runtime configuration. The axisServiceGroup field is the only
 * state, and persist and checkSyncStatus may replace it. Serialization writes parameters, module
 * configurations, module references and services, in that order.
 */
package com.zallador.wsstack.deployer.impl;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.commons.config.DeployerConfigurationContext;
import com.zallador.wsstack.deployer.api.DynamicDeployerFactory;
import com.zallador.wsstack.deployer.api.IDynamicDeployer;
import com.zallador.wsstack.deployer.api.IDynamicDescription;
import com.zallador.wsstack.deployer.api.IDynamicService;
import com.zallador.wsstack.deployer.api.IDynamicServiceGroup;
import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;
import com.zallador.wsstack.deployer.api.exceptions.ServiceAlreadyPresentException;
import com.zallador.wsstack.deployer.api.policy.AbstractPolicyManagerFactory;
import com.zallador.wsstack.deployer.api.policy.IWSPolicyManager;
import com.zallador.wsstack.deployer.api.policy.PolicyMessage;
import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyException;
import com.zallador.wsstack.deployer.api.utils.ModuleConfiguration;
import com.zallador.wsstack.deployer.api.utils.Parameter;
import com.zallador.wsstack.deployer.impl.utils.FileUtils;
import com.zallador.wsstack.deployer.impl.utils.ModuleConfigurationImpl;
import com.zallador.wsstack.deployer.impl.utils.PolicyUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axis2.AxisFault;
import org.apache.axis2.description.AxisDescription;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.AxisServiceGroup;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A dynamic representation of a service group, wrapping an {@link AxisServiceGroup}.
 * Its services are exposed as {@link DynamicService}s.
 */
public class DynamicServiceGroup extends DynamicDescription implements IDynamicServiceGroup {
	/**
	 * The AxisServiceGroup instance that wraps the original one if the service group was loaded
	 * from the runtime; or the new instance, if the creation of a service group from scratch is needed.
	 */
	protected AxisServiceGroup axisServiceGroup;
    
	/**
	 * Creates a {@link DynamicServiceGroup} instance, by creating a new {@link AxisServiceGroup}
	 * instance. This constructor is useful if the client wants to use the model objects in
	 * order to create a new service from scratch.
	 */
	public DynamicServiceGroup() {
		// The new group has no name set here; persist names its staging folder and archive after
		// getName(), so setName must be called before persisting.
		this.axisServiceGroup = new AxisServiceGroup();
	}
	
	/**
	 * Creates a {@link DynamicServiceGroup}  to wrap the given instance of {@link AxisServiceGroup}.
	 * @param axisServiceGroup
	 */
	public DynamicServiceGroup(AxisServiceGroup axisServiceGroup) {
		// The given group is stored by reference, so edits made through this wrapper change that
		// same instance; a null argument is not rejected here, and checkSyncStatus then reports
		// NOT_EXISTING.
		this.axisServiceGroup = axisServiceGroup;
	}
	
	/**
	 * Creates a {@link DynamicServiceGroup} with a new {@link AxisServiceGroup} of the given name.
	 * @param name the service group name
	 * @throws IllegalArgumentException if the name is null or blank.
	 */
	public DynamicServiceGroup(String name) {
		
		// Trimming makes whitespace-only names fail too, e.g. "  " trims to "" and is rejected
		// like null.
		if (name==null || name.trim().equals(""))
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
				"WSSDIE0116", new Object[0]));
		
		this.axisServiceGroup = new AxisServiceGroup();
		this.axisServiceGroup.setServiceGroupName(name);
	}
	
	@Override
    public void addService(IDynamicService service) throws DynamicDeployerException {
        // Passes false, so a service whose name already exists in the group raises
        // ServiceAlreadyPresentException instead of replacing it.
        addService(service, false);
    }

    @Override
    public void addService(IDynamicService service, boolean replaceIfPresent) throws DynamicDeployerException {
        
        //argument-checking:
        DynamicService dynService = null;
        // Only DynamicService is accepted because its axisService field is the object actually
        // added to the wrapped group; any other IDynamicService implementation is rejected with
        // its class name in the message.
        if (service instanceof DynamicService)
            dynService = (DynamicService) service;
        else
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
                "WSSDIE0047", new Object[]{service.getClass().getName(), DynamicService.class.getName()}));

        String serviceName = service.getName();
        try {
            // The lookup by name chooses one of three outcomes: reject the duplicate, replace the
            // existing service, or add a new one.
            if (this.axisServiceGroup.getService(serviceName) != null) {
                if (!replaceIfPresent) {
                    throw new ServiceAlreadyPresentException(
                            Resources.getUnlocalizedMessage(
                            "WSSDIE0046", new Object[]{serviceName}), serviceName);
                } else {
                    // The old service is removed first so that the group holds only the new
                    // AxisService under that name when it is added.
                    this.axisServiceGroup.removeService(serviceName);
                    this.axisServiceGroup.addService(dynService.axisService);
                }
            } else {
                this.axisServiceGroup.addService(dynService.axisService);
            }
            
        } catch (AxisFault af) {
            // An AxisFault from the lookup, removal or addition is wrapped together with the
            // service name; a ServiceAlreadyPresentException thrown above is not caught here.
            throw new DynamicDeployerException(Resources.getUnlocalizedMessage(
                    "WSSDIE0118", new Object[]{serviceName}), af);
        }
    }

    @Override
    public String getDocumentation() {
        return this.axisServiceGroup.getDocumentation();
    }

    @Override
    public String getName() {
        return this.axisServiceGroup.getServiceGroupName();
    }

    @Override
    public List<IDynamicService> getServices() {
        // A new list of new wrappers is built on every call, so adding to or removing from the
        // returned list does not change the group; use addService for that.
        List<IDynamicService> services = new LinkedList<IDynamicService>();
        Iterator it = this.axisServiceGroup.getServices();
        while (it.hasNext()) {
            AxisService service = (AxisService) it.next();
            IDynamicService dynService = new DynamicService(service);
            services.add(dynService);
        }
        return services;
    }

    @Override
    public IDynamicService getService(String name) throws DynamicDeployerException {
        try {
            AxisService axisService = this.axisServiceGroup.getService(name);
            // Returns null when the group has no service of that name, rather than throwing.
            return (axisService == null) ? null : new DynamicService(axisService);
        } catch (AxisFault af) {
            throw new DynamicDeployerException(af);
        }
    }

    @Override
    public void setDocumentation(String documentation) {
        this.axisServiceGroup.setDocumentation(documentation);
    }

    @Override
    public void setName(String name) {
        // Renaming also changes the staging folder and the .aar name that persist will use, and
        // the name persist later looks up in the runtime configuration.
        this.axisServiceGroup.setServiceGroupName(name);

    }

	/**
	 * Returns the currently wrapped instance; persist and checkSyncStatus may replace it, so a
	 * reference kept by a caller can stop matching this wrapper.
	 */
	public AxisServiceGroup getAxisServiceGroup() {
		return this.axisServiceGroup;
	}

    @Override
    public void addModuleConfig(ModuleConfiguration moduleConfig) {
        // Null is rejected before the type check, which needs moduleConfig.getClass() for its
        // message.
        if (moduleConfig == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
                "WSSDIE0119", new Object[0]));
        if (!(moduleConfig instanceof ModuleConfigurationImpl)) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
                "WSSDIE0073", new Object[]{moduleConfig.getClass().getName(),
                        ModuleConfigurationImpl.class.getName()}));
        }
        ModuleConfigurationImpl moduleConfigImpl = (ModuleConfigurationImpl) moduleConfig;
        // Only the Axis2 configuration held by the wrapper is stored; getModuleConfig later builds
        // a new ModuleConfigurationImpl around it.
        this.axisServiceGroup.addModuleConfig(moduleConfigImpl.getAxisModuleConfiguration());
    }

    @Override
    public ModuleConfiguration getModuleConfig(String moduleName) {
        if (moduleName == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
                "WSSDIE0120", new Object[0]));
        
        org.apache.axis2.description.ModuleConfiguration axisModuleConfig = this.axisServiceGroup.getModuleConfig(moduleName);
        // Returns null when no configuration exists for that module name.
        if (axisModuleConfig == null)
            return null;
        return new ModuleConfigurationImpl(axisModuleConfig);
    }
    
    /**
     * {@inheritDoc}
     */
    public void persist() throws DynamicDeployerException {
    	// The repository comes from the configuration this group belongs to; when it has no
    	// repository URL the method returns without writing anything.
    	URL repository = this.axisServiceGroup.getAxisConfiguration().getRepository();
    	if (repository != null) {
    		// Only the path part of the URL is used, e.g. a repository at file:/srv/repo/ gives
    		// the folder /srv/repo/ and a services folder /srv/repo/services.
    		final File repoFolder = new File(repository.getFile());
    		final File serviceFolder = new File(repoFolder, "services");
    		// Without an existing services folder nothing is written and WSSDIE0087 is raised.
    		if (serviceFolder.exists()) {
        		// The group is always written as an archive here, so the non-archive branch of the
        		// private persist is not taken from this method.
        		persist(serviceFolder, true);
        		// Refresh the deployed services.
                PolicyUtils.refreshServices();
                
                // Refresh the axisserviceGroup with the persisted service group.
                AxisConfiguration axisConf = DeployerConfigurationContext.getAxisConfiguration();
                
                try {
                    IWSPolicyManager manager = AbstractPolicyManagerFactory.newInstance().getPolicyManager();
                    // After the refresh the group is looked up by name in the runtime
                    // configuration; if it is not found there the persist is reported as failed.
                    AxisServiceGroup serviceGroup = axisConf.getServiceGroup(getName());
                    if (serviceGroup == null) {
                        throw new DynamicDeployerException(Resources.getMessage("WSSDIE0118", new Object[] {getName()}));
                    } else {
                        // Rebinding makes later edits through this wrapper act on the deployed
                        // instance rather than the one that was written out.
                        this.axisServiceGroup = serviceGroup;
                    }
                    
                    // getServices is called after the rebinding, so the policy manager is notified
                    // with wrappers of the redeployed services.
                    List<IDynamicService> services = this.getServices();
                    for (IDynamicService service : services) {
                        manager.notifyServiceRedeployed(service);
                    }
                } catch (WSSPolicyException e) {
                    // Covers failures both in obtaining the policy manager and in any
                    // notification; notification stops at the first failing service.
                    throw new DynamicDeployerException(Resources.getMessage("WSSDIE0119", new Object[0]), e);
                }
    		} else {
    			throw new DynamicDeployerException(Resources.getUnlocalizedMessage(
                        "WSSDIE0087", new Object[0]));
    		}
    	}
    }
    
    /**
     * Persists this service group inside the destination folder, with or without archiving.
     * If an archive is to be created, it follows the name pattern of &lt;name of service group&gt;.aar.
     * If no archive is to be created, a folder with the name of the service group is copied to the folder.
     * @param destinationFolder
     * @param withArchive 
     * @throws DynamicDeployerException 
     */
    private void persist(File destinationFolder, final boolean withArchive) throws DynamicDeployerException {
        
        //get a temporary folder:
        final File tempFolder = new File(System.getProperty("java.io.tmpdir"), "_axis2");
        // The shared _axis2 staging folder is created on first use; failing to create it stops the
        // persist before anything is written.
        if (!tempFolder.exists()) {
            if (!tempFolder.mkdirs()) {
                throw new DynamicDeployerException(Resources.getUnlocalizedMessage(
                        "WSSDIE0117", new Object[]{getName(), tempFolder}));
            }
        }
        // Each group stages in its own subfolder, e.g. a group named Orders uses
        // <tmpdir>/_axis2/Orders.
        File tempArchiveFolder = new File(tempFolder, getName());
        try {
            // A leftover folder from an earlier run is removed so stale files are not packaged and
            // the following mkdir can succeed.
            if (tempArchiveFolder.exists())
                FileUtils.deleteFolder(tempArchiveFolder);
            
            if (!tempArchiveFolder.mkdir())
                throw new DynamicDeployerException(Resources.getUnlocalizedMessage(
                    "WSSDIE0093", new Object[]{getName(), tempArchiveFolder.getAbsolutePath()}));
                
            File metaInfFolder = new File(tempArchiveFolder, "META-INF");
            // META-INF receives services.xml and any custom WSDLs, the layout the archive is built
            // from.
            if (!metaInfFolder.mkdir())
                throw new DynamicDeployerException(Resources.getUnlocalizedMessage(
                    "WSSDIE0101", new Object[]{getName(), "META-INF"}));
            
            try {
                // services.xml is written before the WSDLs; an I/O or XML failure in either step
                // is reported as the same WSSDIE0099 error with the group name.
                writeServiceXML(metaInfFolder);
                writeWsdls(metaInfFolder);
            } catch (IOException ioe) {
                throw new DynamicDeployerException(Resources.getUnlocalizedMessage(
                        "WSSDIE0099", new Object[]{getName()}), ioe);
            } catch (XMLStreamException xse) {
                throw new DynamicDeployerException(Resources.getUnlocalizedMessage(
                        "WSSDIE0099", new Object[]{getName()}), xse);
            }
            
            
            //if we archive, let's do it here:
            if (withArchive) {
                // e.g. a group named Orders is written as Orders.aar; opening a FileOutputStream
                // on an existing file truncates it, so a previous archive of that name is
                // overwritten.
                final String serviceArchiveName = getName()+".aar";
                ZipOutputStream zipOut = null;
                
                try {
                    final File serviceArchive = new File(destinationFolder, serviceArchiveName);
                    
                    zipOut = new ZipOutputStream(new BufferedOutputStream(
                            new FileOutputStream(serviceArchive))); 
                    FileUtils.compressFolder(tempArchiveFolder, null, zipOut);
                    
                } catch (IOException ioe) {
                    throw new DynamicDeployerException(Resources.getUnlocalizedMessage(
                            "WSSDIE0091", new Object[]{getName(), destinationFolder}), ioe);
                } finally {
                    // Closing the ZipOutputStream writes the zip's central directory, so it runs
                    // in finally; a failure while closing is only logged so it does not replace an
                    // exception already in flight.
                    if (zipOut != null) {
                        try {
                            zipOut.flush();
                            zipOut.close();
                        } catch (IOException ioe) {
                            LogUtils.logError(log, ioe, "WSSDIE0092", new Object[]{});
                        }
                    }
                    
                }
            } else {
                //we die if:
                // - copyFolder returns false (could not perform copy due to whatever reason)
                // - OR we got an IOException
                try {
                    // Both a false return and an IOException are treated as failure: the partly
                    // copied group folder is removed from the destination before the error is
                    // raised.
                    if (!FileUtils.copyFolder(tempArchiveFolder, destinationFolder)) {
                        // The copied folder carries the staging folder's name, which is the group
                        // name.
                        File serviceFolder = new File(destinationFolder, tempArchiveFolder.getName());
                        if (serviceFolder.exists())
                            FileUtils.deleteFolder(serviceFolder);
                        
                        throw new DynamicDeployerException(Resources.getUnlocalizedMessage(
                            "WSSDIE0102", new Object[]{getName(),
                            destinationFolder}));
                    }
                } catch (IOException ioe) {
                    File serviceFolder = new File(destinationFolder, tempArchiveFolder.getName());
                    if (serviceFolder.exists())
                        FileUtils.deleteFolder(serviceFolder);
                    
                    throw new DynamicDeployerException(Resources.getUnlocalizedMessage(
                            "WSSDIE0102", new Object[]{getName(),
                            destinationFolder}), ioe);
                }
            }
        } finally {
            // The staging folder is deleted on success and on every failure path, so only the
            // archive or copied folder remains.
            if (tempArchiveFolder != null && tempArchiveFolder.exists())
                FileUtils.deleteFolder(tempArchiveFolder);
        }
    }
    
    /**
     * Creates one {@link FileOutputStream} for each custom WSDL in the service group
     * and writes to them. 
     * The expected folder argument should be META-INF in the general case; however it can be used to
     * write WSDLs in the top-level folder of an archive.
     * @param parentFolder the folder where to create the wsdl files
     * @throws IOException
     */
    protected void writeWsdls(File parentFolder) throws IOException {
        // A null or missing folder makes this method do nothing, unlike writeServiceXML, which
        // throws for the same input.
        if (parentFolder != null && parentFolder.exists()) {
            OutputStream out = null;
            Iterator services = getServices().iterator();
            while (services.hasNext()) {
                Object service = services.next();
                if (service instanceof IDynamicService) {
                    IDynamicService dynService = (IDynamicService) service;
                    // Only services flagged as having a custom WSDL are written, each to <service
                    // name>.wsdl, e.g. a service Quote gives Quote.wsdl; other services get no
                    // file.
                    if (dynService.isCustomWSDL()) {
                        try {
                            File wsdlFile = new File(parentFolder, dynService.getName() + ".wsdl");
                            out = new FileOutputStream(wsdlFile);
                            dynService.printWSDL(out);
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException ioe) {
                                    // A failure to close one WSDL file is logged with the service
                                    // name and does not stop the remaining services from being
                                    // written.
                                    LogUtils.logError(log, ioe, "WSSDIE0103",
                                        new Object[]{dynService.getName()});
                                }
                            }
                        }
                    }
                        
                }
            }
        }
    }
    
    /**
     * Creates a new services.xml in the received folder and writes the service group there.
     * @param parentFolder where to create services.xml; usually META-INF.
     * @return the new services.xml file
     * @throws IOException
     * @throws XMLStreamException
     */
    protected File writeServiceXML(File parentFolder) throws IOException, XMLStreamException {
        // A null or missing folder is rejected with IllegalArgumentException rather than creating
        // the folder.
        if (parentFolder != null && parentFolder.exists()) {
            File servicesXml = null;
            XMLStreamWriter writer = null;
            OutputStream out = null;
            try {
                servicesXml = new File(parentFolder, "services.xml");
                out = new FileOutputStream(servicesXml);
                // The XML writer writes into the file stream, so both must be closed; the finally
                // block closes the writer first and then the stream.
                writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
                
                //write the service group and all its services:
                serializeDescription(writer);
                // The file is returned from inside try, so the finally block still closes the
                // writer and stream before the caller gets it; close failures are logged rather
                // than thrown.
                return servicesXml;
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (XMLStreamException xse) {
                        LogUtils.logError(log, xse, "WSSDIE0105", new Object[0]);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ioe) {
                        LogUtils.logError(log, ioe, "WSSDIE0106", new Object[0]);
                    }
                }
            }
        } else {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
                    "WSSDIE0107", new Object[]{parentFolder}));
        }
    }

    /**
     * Writes only the serviceGroup element and its content; no document start or end is written
     * here, so a caller supplies those if needed.
     */
    @Override
    public void serializeDescription(XMLStreamWriter writer) throws XMLStreamException {

        // begin services-group
        writer.writeStartElement( "serviceGroup" ) ;

        // parameters
        writeParameters(writer);
        
        // module configurations
        writeModuleConfigs(writer);
        
        // module references
        writeModuleReferences(writer);
        
        // services
        Iterator services = getServices().iterator();
        while (services.hasNext()) {
            Object service = services.next();
            // getServices always builds DynamicService instances, so every service in the group is
            // serialized here, nested inside serviceGroup after the module references.
            if (service instanceof DynamicService) {
                ((DynamicService) service).serializeDescription(writer);
            }
        }

        // end services-group
        writer.writeEndElement();
    }

    /**
     * Writes the parameters of the service group.
     * @param writer
     * @throws XMLStreamException
     */
    private void writeParameters(XMLStreamWriter writer) throws XMLStreamException {
        // Items that are not Parameter instances are skipped, so only Parameter entries reach the
        // output.
        Iterator paramsIterator = getParameters().iterator();
        while (paramsIterator.hasNext()) {
            Object param = paramsIterator.next();
            if (param instanceof Parameter) {
                ((Parameter) param).writeParameterDescription(writer);
            }
        }
    }
    
    /**
     * Writes the module-configurations of the service group.
     * @param writer
     * @throws XMLStreamException
     */
    private void writeModuleConfigs(XMLStreamWriter writer) throws XMLStreamException {
        // Configurations are written only for modules in the group's module references that also
        // have a configuration; a configuration for a module that is not referenced is not
        // written.
        Iterator modules = this.axisServiceGroup.getModuleRefs().iterator();
        while (modules.hasNext()) {
            Object module = modules.next();
            if (module instanceof String) {
                ModuleConfiguration moduleConfiguration = getModuleConfig((String) module);
                if (moduleConfiguration != null) {
                    moduleConfiguration.writeModuleConfigDescription(writer);
                }
            }
        }
    }
    
    /**
     * Writes the references to the modules engaged at the service group level.
     * @param writer
     * @throws XMLStreamException
     */
    private void writeModuleReferences(XMLStreamWriter writer) throws XMLStreamException {
        // Each referenced module becomes an empty element, e.g. a reference to addressing gives
        // <module ref="addressing"/>.
        Iterator modulesIterator = this.axisServiceGroup.getModuleRefs().iterator();
        while (modulesIterator.hasNext()) {
            Object module = modulesIterator.next();
            if (module instanceof String) {
                writer.writeStartElement("module");
                writer.writeAttribute("ref", (String) module);
                writer.writeEndElement();
            }
        }
    }

	/**
	 * Commons Logging instance.
	 */
	private static final Log log = LogFactory.getLog(DynamicServiceGroup.class);
	
	@Override
	public AxisDescription getAxisDescription() {
		// Returns the same object as getAxisServiceGroup, typed as the Axis2 base description.
		return this.axisServiceGroup;
	}

	public void removeAllPolicies() {
		try {
			// The checked DynamicDeployerException is rethrown as IllegalStateException because
			// this method declares no checked exceptions.
			cleanPolicy(true,false);
		} catch (DynamicDeployerException e) {
			throw new IllegalStateException(Resources.getUnlocalizedMessage("WSSDIE0171", new Object[0]), e);
		}
	}

	public Collection<PolicyMessage> checkPolicy() {
		// The result stays empty when the group is not attached to an AxisConfiguration, since
		// neither check below runs then.
		Collection<PolicyMessage> messages = new ArrayList<PolicyMessage>();
        AxisConfiguration axisConf = axisServiceGroup.getAxisConfiguration();
        if (axisConf != null) {
        	// Check for relevant modules
        	messages.addAll(verifyPolicySupport(axisConf));
        	// Check for all services
            for (IDynamicService service : getServices()) {
            	// Module-support messages come first, followed by each service's messages in
            	// getServices order.
            	messages.addAll(service.checkPolicy(false));
			}
		}
        return messages;
	}

	@Override
	public IDynamicDescription getParent() {
		// Always null: the group is treated as having no parent description.
		return null;
	}

	/**
	 * The {@link SyncStatus} of the service group
	 */
	@Override
	public SyncStatus checkSyncStatus(boolean forceSync) throws DynamicDeployerException {
		// A wrapper with no group counts as not existing, before any deployer lookup is made.
		if (axisServiceGroup==null) {
			return SyncStatus.NOT_EXISTING;
		}
		// A new deployer is created on every call and the deployed group is found by this
		// wrapper's current name, so renaming changes which group is compared.
		IDynamicDeployer deployer = DynamicDeployerFactory.newInstance().newDynamicDeployer();
		IDynamicServiceGroup deployedServiceGroup = deployer.getServiceGroup(getName());
		if (deployedServiceGroup==null) {
			return SyncStatus.NOT_EXISTING;
		}
		// Equality with the deployed group, as defined by equals, is what decides SYNCHRONIZED.
		if (this.equals(deployedServiceGroup)) {
			return SyncStatus.SYNCHRONIZED;
		}
		// With forceSync the wrapper adopts the deployed group's AxisServiceGroup, dropping
		// unpersisted edits made through it; this only happens when the deployed group is a
		// DynamicServiceGroup, otherwise the result is NOT_SYNCHRONIZED.
		if (forceSync) {
			if (deployedServiceGroup instanceof DynamicServiceGroup) {
				this.axisServiceGroup = ((DynamicServiceGroup)deployedServiceGroup).getAxisServiceGroup();
				return SyncStatus.FORCED_SYNCHRONIZED;
			}
		}
		return SyncStatus.NOT_SYNCHRONIZED;
	}

}
