package com.zallador.wsstack.deployer.api;

import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;
import com.zallador.wsstack.deployer.api.policy.PolicyMessage;
import com.zallador.wsstack.deployer.api.utils.IWSDLSupplier;
import com.zallador.wsstack.deployer.api.utils.ModuleConfiguration;
import com.zallador.wsstack.deployer.api.utils.ServiceScope;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.axis2.engine.MessageReceiver;
import org.apache.neethi.Policy;
import org.apache.ws.commons.schema.XmlSchema;

/**
 * Description of a deployable web service. If this service will be deployed it will mean that a service with this configuration
 * is available at the endpoint supplied.
 */
public interface IDynamicService extends IDynamicDescription {

	/**
	 * Returns the name of the service.
	 * 
	 * @return the name of the service
	 */
	public String getName();

	/**
	 * Sets the name of the service.
	 * 
	 * @param name the name of the service.
	 */
	public void setName(String name);

	/**
	 * Returns the documentation of this service.
	 * @return The documentation of the service 
	 */
	public String getDocumentation();

	/**
	 * Sets the documentation of this service.
	 * @param documentation the documentation of the service.
	 */
	public void setDocumentation(String documentation);

	/**
	 * Returns the target namespace.
	 * 
	 * @return the targetnamespace of the service
	 */
	public String getTargetNamespace();

	/**
	 * Sets the target namespace of the service.
	 * 
	 * @param targetNamespace The targetnamespace of the service
	 */
	public void setTargetNamespace(String targetNamespace);

	/**
	 * Returns the prefix to be used for the target namespace.
	 * 
	 * @return the prefix
	 */
	public String getTargetNamespacePrefix();

	/**
	 * Sets the prefix to be used for the target namespace.
	 * 
	 * @param prefix the prefix
	 */
	public void setTargetNamespacePrefix(String prefix);

	/**
	 * Indicates whether the service is a client side only service.
	 * 
	 * @return <code>true</code>if it is a client side only service.
	 */
	public boolean isClientSide();

	/**
	 * Sets the clientside field of this service.
	 * 
	 * @param clientside whether the service is a client side only service
	 */
	public void setClientSide(boolean clientside);

	/**
	 * Returns the transports currently engaged at this service.
	 * 
	 * @return an ordered collection of supported transports
	 */
	public List getExposedTransports();

	/**
	 * Sets the transports exposed by this service. It is necessary to set the transports cause
	 * in some implementations the WSDL is created based on given transports.
	 * The service model is enhanced by this and will be persisted thereby.
	 * 
	 * @param transports  an ordered collection of String names of the transports
	 */
	public void setExposedTransports(List transports);

	/**
	 * Gets the wsdlSupplier for this service.
	 * 
	 * @return IWSDLSupplier
	 */
	public IWSDLSupplier getWSDLSupplier();

	/**
	 * Sets a WSDLSupplier, which will supply a WSDL definition for this service.
	 * 
	 * If the service already contains operations, those will be
	 * removed from it.
	 * 
	 * @param wsdlSupplier
	 *            WSDLSupplier
	 * @throws com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException
	 *            if the WSDLSupplier is <b>NULL</b>
	 */
	public void setWSDLSupplier(IWSDLSupplier wsdlSupplier)
            throws DynamicDeployerException;

	/**
	 * Returns the operations available at this service.
	 * 
	 * @return an ordered collection of available operations
	 */
	public List<IDynamicOperation> getOperations();

	/**
	 * Retrieves an operation using its name.
	 * 
	 * @param operationName The operation name
	 * @return The operation
	 */
	public IDynamicOperation getOperation(String operationName);

	/**
	 * Adds an operation to the service.
	 * Implementation will add this operation to the WSDL, so any subsequent invocation of getWSDL
	 * or persist will return a WSDL with additional portTypeOperation.
	 *
	 * @param operation The operation to add
	 */
	public void addOperation(IDynamicOperation operation);

	/**
	 * Removes an operation only from the service description but not from its WSDL.
	 *
	 * @param operationName The name of the operation
	 */
	public void removeOperation(String operationName);

	/**
	 * Retrieves the message receiver for a given operation on this dynamic service.
	 * 
	 * @param operationName the name of the operation
	 * @return The message receiver
	 */
	public MessageReceiver getMessageReceiver(String operationName);

	/**
	 * Sets a message receiver for this dynamic service.
	 * 
	 * @param operationName the name of the operation
	 * @param messageReceiver The message receiver
	 */
	public void addMessageReceiver(String operationName, MessageReceiver messageReceiver);

	/**
	 * Retrieves a set of modules for this service.
	 * 
	 * @return The collection of modules
	 */
	public ArrayList getModules();

	/**
	 * Engages the provided module for this service.
	 * 
	 * @param moduleName  the name of the module
	 * 
	 */
	public void addModule(String moduleName);

	/**
	 * sets the module configuration for this service service.
	 * 
	 * @param moduleConfiguration The ModuleConfiguration
	 */
	public void addModuleConfig(ModuleConfiguration moduleConfiguration);

	/**
	 * Returns the module configuration for this service service.
	 * 
	 * @param moduleName name of the module
	 * @return The ModuleConfiguration
	 */
	public ModuleConfiguration getModuleConfig(String moduleName);

	/**
	 * Adds textual schema specifications.
	 * 
	 * @param schemaDefinition A schema element defining an imported schema
	 */
	public void addSchema(XmlSchema schemaDefinition);

	/**
	 * Returns the textual schema specifications.
	 * 
	 * @return List containing all used schema definitions
	 */
	public ArrayList getSchema();

	/**
	 * Indicates whether this service contains a WSDL which has been provided by the user
	 * or if it is generated within the service from its configuration.
	 *  
	 * @return <code>true</code>  if a WSDL was provided <code>false</code> if no WSDL was provided.
	 * 
	 */
	public boolean isCustomWSDL();
	
	/**
	 * Dumps the WSDL file into the given OutputStream.
	 * @param stream The OutputStream
	 * @throws  java.io.IOException if an error occurs during output.
	 */
	public void printWSDL(OutputStream stream) throws IOException;

	/**
	 * Persists the current dynamic service (the WSDL and the service description itself).
	 * The details of the persistence i.e. the persist directory, serialization format etc
	 * depend on the implementation.
	 * 
	 * @throws DynamicDeployerException if persistence fails
	 */
	public void persist() throws DynamicDeployerException;

	/**
	 * Returns the ports added to this service.
	 * 
	 * @return an ordered collection of the ports added to the service
	 */
	public List<IDynamicPort> getPorts();

	/**
	 * Adds a port to the service.
	 * 
	 * @param port IDynamicPort
	 */
	public void addPort(IDynamicPort port);
	
	/**
	 * Removes a port from the service.
	 * 
	 * @param portName The name of the port
	 * @return IDynamicPort
	 */
	public IDynamicPort removePort(String portName);

	/**
	 * Returns a port from the service.
	 * 
	 * @param portName The name of the port
	 * @return IDynamicPort The port or null
	 */
	public IDynamicPort getPort(String portName);

    /**
     * Removes all policy assigned to the dynamic service definition
     */
    public void removeAllPolicies();

    /**
     * Verifies the compiled policy will be delivered
     * For simplicity a method with no arguments will be checked against the execution
     * phases. CLIENT, CLIENT_OUT and CLIENT_IN. At server side only the server flows
     * SERVER, SERVER_OUT and SERVER_IN will be checked.
     *
     * @return messages if any occured otherwise empty collection
     */
    public Collection<PolicyMessage> checkPolicy();

    /**
     * Verifies the compiled policy will be delivered
     * For simplicity a flag will be passed that indicates the client side support
     * with the attribute 'toClient'.
     *
     * @param toClient compile for server or client
     * @return messages if any occured otherwise empty collection
     */
    public Collection<PolicyMessage> checkPolicy(boolean toClient);

    /**
     * Registers the given policy at this service.
     *
     * @param policy the policy to register
     */
    public void registerPolicy(final Policy policy);

    /**
     * Looks up policy with a matching id within the document.
     *
     * @param id the policy id
     * @return the policy for the id or null
     */
    public Policy lookupPolicy(String id);

    /**
     * Method to set the scope of the service
     *
     * @param scope ServiceScope attribute
     */
    public void setScope(ServiceScope scope);

    /**
     * Method to get the scope of a service
     *
     * @return The scope of the service
     */
    public ServiceScope getScope();
}
