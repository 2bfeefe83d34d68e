package com.zallador.wsstack.deployer.api;

import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;
import com.zallador.wsstack.deployer.api.policy.PolicyMessage;
import com.zallador.wsstack.deployer.api.utils.Parameter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collection;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;

/**
 * Technical service description interface. Each service description defines a subset
 * of the technical service whose structure is described by the WSDL API. Therefore
 * the structure of the description is identical to the structure within the WSDL.
 */
public interface IDynamicDescription {

    /**
     * Retrieves the policy from the dynamic service design document model.
     * It is associated with the this enclosing policy subject
     *
     * @param writer target stream XMLStreamWriter
     */
    public void getPolicy(XMLStreamWriter writer) throws XMLStreamException;

    /**
     * Sets the Policy granted to this object. It replaces the previous
     * policy if existing.
     * This method will also replace them in all childs.
     *
     * @param url the URL to a policy element or a WS-Policy
     * @return Collection of PolicyMessages
     * @throws IOException
     */
    public Collection<PolicyMessage> setPolicy(final URI url) throws IOException, DynamicDeployerException;

    /**
     * Sets the Policy granted to this object. It replaces the previous
     * policy if existing.
     * This method will also replace them in all childs.
     *
     * @param inputStream the InputStream containing a WS-Policy element
     * @return Collection of PolicyMessages
     * @throws IOException, DynamicDeployerException
     */
    public Collection<PolicyMessage> setPolicy(final InputStream inputStream)
            throws IOException, DynamicDeployerException;

     /**
     * Removes any assigned policy recursively.(only if force is true)
     */
    public void cleanPolicy(final boolean force);

    /**
     * Removes any assigned policy update references in the model.
     * If force and recurisve is true then also all childs will be processed.
     *
     * @param recurisve change references recursive
     * @param force     force elimiation
     */
    public void cleanPolicy(final boolean recurisve, final boolean force) throws DynamicDeployerException;

    /**
     * Attaches the policy referred to this dynamic service group
     * dynamic service group policy instance.
     * The policies will be merged or attached depending on the policy type.
     * Attached policies will become part of the policy type.
     *
     * @param url the URL to a policy element or a WS-Policy
     * @return Collection of PolicyMessages
     * @throws IOException
     */
    public Collection<PolicyMessage> attachPolicy(final URI url) throws IOException, DynamicDeployerException;

    /**
     * Attaches the policy referred to this dynamic service group
     * dynamic service group policy instance.
     *
     * @param inputStream the InputStream containing a WS-Policy element
     * @return Collection of PolicyMessages
     * @throws IOException , DynamicDeployerException
     */
    public Collection<PolicyMessage> attachPolicy(final InputStream inputStream)
            throws IOException, DynamicDeployerException;

    /**
     * Removes the parameter.
     * If parameter does not exist nothing happens.
     *
     * @param param the parameter
     */
    public void removeParameter(final Parameter param) throws DynamicDeployerException;

    /**
     * Adds a new parameter.
     * The parameter will be added already existing ones.
     *
     * @param param the parameter
     */
    public void addParameter(final Parameter param) throws DynamicDeployerException;

    /**
     * creates a new parameter with given name and value and adds them to
     * the existing parameters.
     * The parameter will be added already existing ones.
     *
     * @param name  the name
     * @param value the value
     */
    public void addParameter(final String name, final Object value) throws DynamicDeployerException;

    /**
     * returns parameter value with the given name.
     * If no such parameter exist returns null
     *
     * @param name the parameters name
     * @return the value
     */
    public Object getParameterValue(String name);

    /**
     * gives all parameters added to this description.
     * The collection may be empty.
     *
     * @return the parameters
     */
    public Collection<Parameter> getParameters();

    /**
     * Serializes the policy for this service description.
     *
     * @param inflow XMLStreamWriter
     * @throws javax.xml.stream.XMLStreamException
     */
    void serializeDescription(XMLStreamWriter inflow) throws XMLStreamException;

    /**
     * Writes the policy component to the WSDL. It will be inclosed within a
     * proper wsp:Policy element. If a policy component with the same URI exists then it is
     * replaced by the new one.
     *
     * @param component the policy component
     * @return Collection of PolicyMessages
     */
    public Collection<PolicyMessage> attachPolicyComponent(final PolicyComponent component);

    /**
     * Returns the attached policy component.
     *
     * @param uri the URI of the component
     * @return the policy component or null
     */
    public PolicyComponent getAttachedPolicyComponent(String uri);

     /**
     * Detaches the policy by the name in the dynamic service.
     * within the given object.
     * If the given description contains the technical policy with the given
     * name, it is removed.
     *
     * @param name the name of the policy to hava detached
     */
    public void detachPolicyComponent(String name);

    /**
     * Returns an collection of policy components currently attached.
     *
     * @return the collection or null if nothing is attached.
     */
    public Collection<PolicyComponent> getAttachedPolicyComponents();

     /**
     * Applies the changes of this component inside the enclosed model
     * and all children recursively. The method returns a Collection
     * of PolicyMessages or an empty collection.
     *
     * @param policyComponent the component
     * @return the policy messages
     */
    public Collection<PolicyMessage> updatePolicy(final Policy policyComponent);

    /**
     * Verifies that the given policy component can be supported recursively.
     *
     * @param recursively recursively check
     * @return the messages
     */
    public Collection<PolicyMessage> verifyPolicySupport(boolean recursively);

    /**
     * Engages the named module for this dynamic description. This will
     * only be used in the description and must not been used inside
     * service implementations.
     *
     * @param moduleName the module name
     * @throws DynamicDeployerException
     */
    public void engageModule(String moduleName) throws DynamicDeployerException;

    /**
     * Disengages the module for this description.
     *
     * @param moduleName the module name
     * @throws DynamicDeployerException
     */
    public void disengageModule(String moduleName) throws DynamicDeployerException;

    /**
     * Retrieves all engaged modules.
     *
     * @return the list of modules or null if not set at all
     */
    public Collection<String> getEngagedModules();

    /**
     * Tests whether given description has the module with the given moduleName
     * named engaged. Before returning <code>TRUE</code> the given model
     * will be compiled thats means the modules evaluated to get the list
     * of referred modules with the expectedRole.
     *
     * @param moduleName   the name of the module
     * @param compileModel if model should be recompiled
     * @return true if engaged
     */
    public boolean isEngaged(final String moduleName, final boolean compileModel);

    /**
     * Tests whether given description has the module with the given moduleName
     * named engaged. Before returning <code>TRUE</code> the given model
     * will be compiled thats means the modules evaluated to get the list
     * of referred modules with the expectedRole.
     *
     * @param moduleName the name of the module
     * @return true if engaged
     */
    public boolean isEngaged(final String moduleName);

    /**
     * Gives the parent description otherwise NULL.
     */
    public IDynamicDescription getParent();

    /**
     * The synchronization status of a description.
     */
    public static enum SyncStatus {
        /**
         * Indicates that nothing changed
         */
        SYNCHRONIZED,
        /**
         * Indicates that changed something
         */
        FORCED_SYNCHRONIZED,
        /**
         * Indicates that definition data was modified. The definition may be corrupt.
         */
        NOT_SYNCHRONIZED,
        /**
         * Indicates that the definition has no consistent data.
         */
        NOT_EXISTING
    }

    /**
     * This method will synchronize all meta information between the Deployers Metamodel
     * including Axis2 and the technical service description. It must be called after changes
     * were done like the Policy assignments etc. Directly afterwards will be {@link com.zallador.wsstack.deployer.api.IDynamicDescription#getPolicy(XMLStreamWriter)}
     * succeeds.
     *
     * @param force flag to force synchronization in all children
     * @return SyncStatus
     * @throws com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException
     */
    public SyncStatus checkSyncStatus(final boolean force) throws DynamicDeployerException;
}
