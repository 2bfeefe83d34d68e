/*
 * Wraps an Axis2 AxisDescription, supplied by subclasses through getAxisDescription, behind the
 * deployer API, and delegates parameters, module engagement and WS-Policy attachment to it. A
 * policy change goes from attach or update into the PolicySubject, then through applyPolicy and
 * PolicyUtils.updateEngagedModules, and ends with WSPolicyManager.checkPolicy, whose messages are
 * returned to the caller. Clearing policies can also disengage modules whose supported policy
 * namespaces match the cleared assertions, using getDescendants to walk the description tree. When
 * the owning service uses a user WSDL and "addPoliciesToWsdl" is not "false", policy elements that
 * no descendant still references are removed from the wsdl4j Definition held in the
 * "wsdl4jDefinition" parameter. Equality and hash code are based on the wrapped description.
 */
package com.zallador.wsstack.deployer.impl;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.commons.module.ModuleUtils;
import com.zallador.wsstack.deployer.api.IDynamicDescription;
import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;
import com.zallador.wsstack.deployer.api.policy.PolicyMessage;
import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyException;
import com.zallador.wsstack.deployer.api.utils.Parameter;
import com.zallador.wsstack.deployer.impl.policy.WSPolicyManager;
import com.zallador.wsstack.deployer.impl.utils.ParameterImpl;
import com.zallador.wsstack.deployer.impl.utils.PolicyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import javax.wsdl.Definition;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axis2.AxisFault;
import org.apache.axis2.description.AxisBinding;
import org.apache.axis2.description.AxisDescription;
import org.apache.axis2.description.AxisEndpoint;
import org.apache.axis2.description.AxisModule;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.PolicySubject;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.util.PolicyUtil;
import org.apache.axis2.util.Utils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.neethi.Assertion;
import org.apache.neethi.Constants;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;
import org.apache.neethi.PolicyEngine;
import org.apache.neethi.PolicyOperator;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * No field caches the wrapped description, so every method calls getAxisDescription again and acts
 * on whatever the subclass returns at that moment.
 */
public abstract class DynamicDescription implements IDynamicDescription
{
    /**
     * One logger shared by all instances; errors, warnings and info go through LogUtils with
     * message keys rather than literal text.
     */
    private static final Log log = LogFactory.getLog(DynamicDescription.class);

    /**
     * Add a parameter to this description and update the underlying
     * description.
     * 
     * @param param the <code> Parameter </code> to add, this can be <code>
     *        null</code>.
     * 
     * @throws DynamicDeployerException when the method could not add the
     *         <code> Parameter </code>.
     */
    public void addParameter(Parameter param) throws DynamicDeployerException
    {
        // A null parameter is a no-op rather than an error.
        if (param == null)
            return;
        // Only ParameterImpl carries the Axis2 parameter needed below, so any other implementation
        // is rejected with an unchecked IllegalArgumentException, not the declared checked
        // exception.
        if (!(param instanceof ParameterImpl))
        {
            throw new IllegalArgumentException(
                Resources.getUnlocalizedMessage("WSSDIE0061", param
                    .getClass().getName(), ParameterImpl.class.getName()));
        }
        try
        {
            getAxisDescription().addParameter(
                ((ParameterImpl) param).getAxisParameter());
        }
        catch (AxisFault af)
        {
            // The AxisFault is wrapped so callers only ever see the deployer exception type.
            throw new DynamicDeployerException(af);
        }
    }

    /**
     * Add a parameter to this description from a name - value pair.
     * 
     * @param name the name of the parameter,
     * @param value the value of the parameter.
     * 
     * @throws DynamicDeployerException when the method could not create a
     *         <code>Parameter</code> from the name-value pair.
     * 
     * @see com.zallador.wsstack.deployer.api.IDynamicDescription#addParameter(java.lang.String,
     *      java.lang.Object)
     */
    public void addParameter(String name, Object value)
        throws DynamicDeployerException
    {
        try
        {
            // Axis2 builds the parameter from the pair; any fault it raises becomes a
            // DynamicDeployerException.
            getAxisDescription().addParameter(name, value);
        }
        catch (AxisFault af)
        {
            throw new DynamicDeployerException(af);
        }
    }

    /**
     * @see com.zallador.wsstack.deployer.api.IDynamicDescription#getParameters()
     */
    public Collection<Parameter> getParameters()
    {
        // Axis2 returns a raw list, hence the suppressed unchecked warning.
        @SuppressWarnings(value = "unchecked")
        ArrayList<org.apache.axis2.description.Parameter> axisParamList = getAxisDescription()
            .getParameters();
        // A fresh collection is built on every call, so adding to or removing from it does not
        // change the description.
        Collection<Parameter> paramList = new ArrayList<Parameter>();
        // If Axis2 returns no list, the result is an empty collection, never null.
        if (axisParamList != null)
        {
            for (Iterator<org.apache.axis2.description.Parameter> it = axisParamList
                .iterator(); it.hasNext();)
            {
                org.apache.axis2.description.Parameter axisParam = it.next();
                // Each Axis2 parameter gets a new ParameterImpl wrapper, so wrappers from two
                // calls are distinct objects around the same parameters.
                paramList.add(new ParameterImpl(axisParam));
            }
        }
        return paramList;
    }

    /**
     * @see com.zallador.wsstack.deployer.api.IDynamicDescription#getParameterValue(String)
     */
    public Object getParameterValue(String name)
    {
        return getAxisDescription().getParameterValue(name);
    }

    /**
     * Remove a parameter from this description.
     * 
     * @param param the <code>Parameter</code> to remove, this can be <code>null</code>.
     * 
     * @throws DynamicDeployerException when the method could not
     *         remove the <code>Parameter</code>.
     */
    public void removeParameter(Parameter param) throws DynamicDeployerException
    {
        // Same contract as addParameter: null is ignored and foreign implementations are rejected.
        if (param == null)
            return;
        if (!(param instanceof ParameterImpl))
        {
            throw new IllegalArgumentException(
                Resources.getUnlocalizedMessage("WSSDIE0061", param
                    .getClass().getName(), ParameterImpl.class.getName()));
        }
        try
        {
            getAxisDescription().removeParameter(
                ((ParameterImpl) param).getAxisParameter());
        }
        catch (AxisFault af)
        {
            throw new DynamicDeployerException(af);
        }
    }

    /**
     * @see com.zallador.wsstack.deployer.api.IDynamicDescription#attachPolicy(InputStream)
     */
    public Collection<PolicyMessage> attachPolicy(InputStream policyStream)
        throws IOException, DynamicDeployerException
    {
        // The stream is not closed here, so the caller keeps ownership of it; it is fully parsed
        // before the description is touched.
        if (policyStream == null)
            throw new IllegalArgumentException(
                Resources.getUnlocalizedMessage("WSSDIE0067"));
        Policy policy = PolicyEngine.getPolicy(policyStream);
        return attachPolicyComponent(policy);
    }

    /**
     * @see com.zallador.wsstack.deployer.api.IDynamicDescription#attachPolicy(URI)
     */
    public Collection<PolicyMessage> attachPolicy(URI policyURI)
        throws IOException, DynamicDeployerException
    {
        if (policyURI == null)
            throw new IllegalArgumentException(
                Resources.getUnlocalizedMessage("WSSDIE0068"));
        // new File(URI) accepts only absolute file: URIs and throws IllegalArgumentException for
        // any other URI.
        File policyFile = new File(policyURI);
        FileInputStream is = null;
        try
        {
            is = new FileInputStream(policyFile);
            // Parsing and attaching happen inside the try, so the stream is closed whether they
            // succeed or throw.
            Policy policy = PolicyEngine.getPolicy(is);
            return attachPolicyComponent(policy);
        }
        finally
        {
            try
            {
                if (is != null)
                    is.close();
            }
            catch (IOException e)
            {
                // A failure to close is only logged, so it cannot replace the result or an
                // exception already thrown.
                LogUtils.logError(log, e, "WSSDIE0017");
            }
        }
    }

    /**
     * Clear all policies from this description.
     * 
     * @see com.zallador.wsstack.deployer.api.IDynamicDescription#cleanPolicy(boolean)
     */
    public void cleanPolicy(boolean recursive)
    {
        try
        {
            // This overload never disengages modules.
            clearAllPolicies(getAxisDescription(), recursive, false);
        }
        catch (DynamicDeployerException e)
        {
            // This overload declares no checked exception, so a deployer failure is rethrown as an
            // IllegalStateException with the original as its cause.
            throw new IllegalStateException(Resources.getUnlocalizedMessage("WSSDIE0171"), e);
        }
    }

    public void cleanPolicy(boolean recursive, boolean disengageModules)
    throws DynamicDeployerException
    {
        // Unlike the single-argument form, failures here, including module disengagement errors,
        // propagate as DynamicDeployerException.
        clearAllPolicies(getAxisDescription(), recursive, disengageModules);
    }
    
    /**
     * Empties the policy subject of description and, when recursive, of every node getDescendants
     * finds under it, including endpoints and bindings. Without disengageModules the subjects are
     * simply cleared. With it, subjects are cleared, modules are disengaged and applyPolicy is
     * rerun, but only if the merged attachments contain at least one assertion with a namespace
     * URI.
     */
    protected void clearAllPolicies(AxisDescription description, boolean recursive, boolean disengageModules)
    throws DynamicDeployerException
    {
        PolicySubject policySubject = description.getPolicySubject();
        // Collected once, with the root excluded, before anything is cleared, so both branches
        // work on the same set of nodes.
        Collection<AxisDescription> descendants = recursive ? getDescendants(description, false) : null;
        
        if (disengageModules)
        {
            @SuppressWarnings("unchecked")
            List<PolicyComponent> policyComponents = new ArrayList<PolicyComponent>(policySubject.getAttachedPolicyComponents());
            Policy policy = PolicyUtil.getMergedPolicy(policyComponents, description);
            
            if (descendants != null)
            {
                // Each descendant's attachments are merged into the running policy, so the
                // namespace scan below sees assertions from the whole subtree.
                for (AxisDescription desc : descendants)
                {
                    policyComponents = new ArrayList<PolicyComponent>(desc.getPolicySubject().getAttachedPolicyComponents());
                    Policy descPolicy = PolicyUtil.getMergedPolicy(policyComponents, description);
                    if (descPolicy != null)
                        policy = (policy == null) ? descPolicy : policy.merge(descPolicy);
                }
            }
        
            // If nothing is attached anywhere, policy stays null and this branch clears nothing.
            if (policy != null)
            {
                HashSet<String> assertionNamespaceURIs = new HashSet<String>();
                List<PolicyComponent> policiesToProcess = new LinkedList<PolicyComponent>();
                policiesToProcess.add(policy);
        
                // Breadth-first walk that uses the list as a queue: operators such as Policy, All
                // and ExactlyOne are expanded into their children, and assertions add their
                // namespace. For example, ExactlyOne{All{A1, A2}} with A1 in namespace X and A2 in
                // namespace Y yields the set {X, Y}.
                while(!policiesToProcess.isEmpty())
                {
                    PolicyComponent currentPolicyComponent = policiesToProcess.remove(0);
                    if (currentPolicyComponent instanceof PolicyOperator)
                    {
                        PolicyOperator currentPolicyOperator = (PolicyOperator) currentPolicyComponent;
                        List<PolicyComponent> subPolicyComponents = currentPolicyOperator.getPolicyComponents();
                        policiesToProcess.addAll(subPolicyComponents);
                    }
                    else if (currentPolicyComponent instanceof Assertion)
                    {
                        Assertion subPolicyAssertion = (Assertion) currentPolicyComponent;
                        String namespaceURI = subPolicyAssertion.getName().getNamespaceURI();
                        // Assertions without a namespace add nothing, and the set drops
                        // duplicates.
                        if (namespaceURI != null)
                            assertionNamespaceURIs.add(namespaceURI);
                    }
                }
        
                // If no namespace was collected, the subjects are left as they were, even though
                // module disengagement was requested.
                if (!assertionNamespaceURIs.isEmpty())
                {
                    // Remove references to the modules
                    PolicyUtils.removeEngagedModulesForPolicy(description);
                    // Engaged modules are removed while the attachments are still present, and
                    // only then is the subject emptied.
                    policySubject.clear();
                    
                    if (descendants != null)
                    {
                        for (AxisDescription desc : descendants)
                        {
                            // Each descendant gets the same order, followed by disengaging any
                            // module still engaged whose supported namespaces overlap the
                            // collected set.
                            PolicyUtils.removeEngagedModulesForPolicy(desc);
                            desc.getPolicySubject().clear();
                            
                            // Remove any modules which must still be disengaged.
                            disengageModulesForPolicyURIs(desc, assertionNamespaceURIs);
                        }
                    }
                    
                    try
                    {
                        // Policy is reapplied once, on the root, after all subjects are empty; an
                        // AxisFault is wrapped with its message.
                        description.applyPolicy();
                    }
                    catch (AxisFault e)
                    {
                        throw new DynamicDeployerException(e.getMessage(), e);
                    }
                }
            }
        }
        else
        {
            // The plain clear leaves engaged modules untouched.
            policySubject.clear();
            if (descendants != null)
            {
                for (AxisDescription desc : descendants)
                    desc.getPolicySubject().clear();
            }
        }

        // WSDL cleanup runs in both modes after the subjects are cleared, so a WSDL policy element
        // survives only if some descendant of the service still has it attached.
        AxisService parentService = getParentAxisService(description);
        // If description has no enclosing service, parentService is null and the WSDL is left
        // alone.
        if (parentService != null && parentService.isUseUserWSDL() && isAddPolicies())
        {
            cleanPoliciesFromDefinition(description);
        }
    }

    /**
     * Verify whether this service configuration supports the attached
     * policies.
     * 
     * @see com.zallador.wsstack.deployer.api.IDynamicDescription#verifyPolicySupport(boolean)
     */
    public Collection<PolicyMessage> verifyPolicySupport(boolean recursive)
    {
        // Always returns a collection, never null; when the description has no configuration,
        // nothing is checked and the collection is empty.
        Collection<PolicyMessage> messages = new ArrayList<PolicyMessage>();
        if (getAxisDescription().getAxisConfiguration() != null)
        {
            if (recursive)
            {
                // The recursive form adds to this shared collection as it walks the tree.
                verifyPolicySupport(getAxisDescription(), messages);
            }
            else
            {
                messages.addAll(verifyPolicySupport(getAxisDescription()));
            }
        }
        return messages;
    }

    /**
     * Checks each component attached directly to description against its configuration, and
     * ignores null results from WSPolicyManager.
     */
    protected static Collection<PolicyMessage> verifyPolicySupport(
        AxisDescription description)
    {
        ArrayList<PolicyMessage> messages = new ArrayList<PolicyMessage>();

        @SuppressWarnings("unchecked")
        Iterator policies = description.getPolicySubject()
            .getAttachedPolicyComponents().iterator();
        while (policies.hasNext())
        {
            PolicyComponent next = (PolicyComponent) policies.next();
            try
            {
                Collection<PolicyMessage> nextMessages = WSPolicyManager
                    .checkPolicy(description.getAxisConfiguration(), next,
                        description);
                if (nextMessages != null)
                    messages.addAll(nextMessages);
            }
            catch (WSSPolicyException e)
            {
                // A failed check is logged and skipped, so the other components are still checked
                // and the result simply has no messages for the failed one.
                LogUtils.logError(log, e, "WSSDIE0069");
            }
        }
        return messages;
    }

    /**
     * Pre-order walk over getChildren only; unlike getDescendants, it does not visit endpoints or
     * bindings reached through a service.
     */
    private void verifyPolicySupport(AxisDescription description,
        Collection<PolicyMessage> messages)
    {
        messages.addAll(verifyPolicySupport(description));

        @SuppressWarnings(value = "unchecked")
        Iterator<? extends AxisDescription> iterator = description.getChildren();
        while (iterator.hasNext())
        {
            AxisDescription next = iterator.next();
            // Null children are skipped, not recursed into.
            if (next != null)
                verifyPolicySupport(next, messages);
        }
    }

    /**
     * @see com.zallador.wsstack.deployer.api.IDynamicDescription#getPolicy(XMLStreamWriter)
     */
    public void getPolicy(XMLStreamWriter writer) throws XMLStreamException
    {
        if (writer == null)
        {
            throw new IllegalArgumentException(
                Resources.getUnlocalizedMessage("WSSDIE0070"));
        }

        AxisDescription description = getAxisDescription();
        PolicySubject policySubject = description.getPolicySubject();
        @SuppressWarnings("unchecked")
        List<PolicyComponent> policyList = new ArrayList<PolicyComponent>(policySubject
            .getAttachedPolicyComponents());
        Policy policy = PolicyUtil.getMergedPolicy(policyList, description);

        // If nothing is attached, the merged policy is null and nothing is written.
        if (policy != null)
        {
            policy.serialize(writer);
        }
    }

    /**
     * @see com.zallador.wsstack.deployer.api.IDynamicDescription#setPolicy(InputStream)
     */
    public Collection<PolicyMessage> setPolicy(InputStream policyStream)
        throws IOException, DynamicDeployerException
    {
        if (policyStream == null)
            throw new IllegalArgumentException(
                Resources.getUnlocalizedMessage("WSSDIE0071"));
        // Parsing comes first, so a malformed policy throws before the old policies are cleared,
        // and the description is left unchanged.
        Policy policy = PolicyEngine.getPolicy(policyStream);
        // Only this description's own subject is cleared, not its descendants', and modules tied
        // to the cleared assertions are disengaged before the new policy is attached.
        cleanPolicy(false, true);
        return attachPolicyComponent(policy);
    }

    /**
     * @see com.zallador.wsstack.deployer.api.IDynamicDescription#setPolicy(URI)
     */
    public Collection<PolicyMessage> setPolicy(URI policyURI)
        throws IOException, DynamicDeployerException
    {
        if (policyURI == null)
            throw new IllegalArgumentException(
                Resources.getUnlocalizedMessage("WSSDIE0072"));
        File policyFile = new File(policyURI);
        FileInputStream is = null;
        try
        {
            is = new FileInputStream(policyFile);
            // Same order as the stream form: parse, clear, attach. The file stream is closed in
            // the finally block.
            Policy policy = PolicyEngine.getPolicy(is);
            cleanPolicy(false, true);
            return attachPolicyComponent(policy);
        }
        finally
        {
            try
            {
                if (is != null)
                    is.close();
            }
            catch (IOException e)
            {
                // A failure to close is logged rather than thrown.
                LogUtils.logError(log, e, "WSSDIE0017");
            }
        }
    }

    /**
     * Serializes this <code>DynamicDescription</code> as an XML document to the
     * writer.
     * 
     * @param writer
     *            The <code>XMLStreamWriter</code> that will automatically write
     *            the XML document to the correct location.
     * @throws XMLStreamException
     *             If an error occurs writing to the XMLStreamWriter or the
     *             constructed XML document is incorrect.
     */
    public abstract void serializeDescription(XMLStreamWriter writer)
        throws XMLStreamException;

    /**
     * @return Returns the <code> AxisDescription </code> associated with this
     *         <code> DynamicDescription </code>.
     */
    public abstract AxisDescription getAxisDescription();

    /**
     * Attaches the component, marks the subject as updated and, if a configuration exists, applies
     * policy, refreshes engaged modules and returns WSPolicyManager's messages. Returns null, not
     * an empty collection, when there is no configuration or the check throws; the component stays
     * attached in both cases.
     */
    public Collection<PolicyMessage> attachPolicyComponent(
        PolicyComponent policyComponent)
    {
        AxisDescription axisDescription = getAxisDescription();
        PolicySubject subject = axisDescription.getPolicySubject();
        subject.attachPolicyComponent(policyComponent);
        // The stamp is the current time plus one millisecond, so it is strictly later than any
        // stamp taken in the same millisecond.
        subject.setLastUpdatedTime(new Date(System.currentTimeMillis() + 1));
        if (!subject.isUpdated())
            subject.setUpdated(true);

        AxisConfiguration configuration = axisDescription.getAxisConfiguration();

        if (configuration == null)
        {
            // With no configuration, the component stays attached but is neither applied nor
            // checked.
            return null;
        }

        try
        {
            applyPolicy();
        }
        catch (AxisFault af)
        {
            // A failure to apply policy is logged, and the module update and the check still run.
            LogUtils.logError(log, af, "WSSDIE0062");
        }

        // Engaged modules are refreshed after applying and before checking.
        PolicyUtils.updateEngagedModules(axisDescription);

        try
        {
            return WSPolicyManager.checkPolicy(configuration, 
                policyComponent, axisDescription);
        }
        catch (WSSPolicyException e)
        {
            // A check failure is swallowed and null is returned, the same result as having no
            // configuration.
            return null;
        }
    }

    /**
     * Detaches the component stored under key, removes the modules tied to it, refreshes
     * engagement and, when the WSDL conditions hold, drops the matching WSDL policy element if no
     * descendant still has it.
     */
    public void detachPolicyComponent(String key)
    {
        AxisDescription axisDescription = getAxisDescription();
        PolicySubject subject = axisDescription.getPolicySubject();
        // Looked up before detaching, so the removed component is still available for module
        // removal; for an unknown key it is null.
        PolicyComponent component = subject.getAttachedPolicyComponent(key);
        subject.detachPolicyComponent(key);
        PolicyUtils.removeEngagedModulesForPolicy(axisDescription, component);
        PolicyUtils.updateEngagedModules(axisDescription);
        
        AxisService parentService = getParentAxisService(axisDescription);
        if (parentService != null && parentService.isUseUserWSDL() && isAddPolicies())
        {
            removePolicyFromDefinition(axisDescription, key);
        }
    }

    /**
     * Reads the subject directly on each call; this method makes no copy.
     */
    public PolicyComponent getAttachedPolicyComponent(String key)
    {
        return getAxisDescription().getPolicySubject()
            .getAttachedPolicyComponent(key);
    }

    /**
     * The collection comes straight from the policy subject; this method makes no copy.
     */
    public Collection<PolicyComponent> getAttachedPolicyComponents()
    {
        return getAxisDescription().getPolicySubject()
            .getAttachedPolicyComponents();
    }

    /**
     * Replaces the policy attached under its key with policy, then follows the same apply, refresh
     * and check sequence as attachPolicyComponent, including its null results.
     */
    public Collection<PolicyMessage> updatePolicy(Policy policy)
    {
        AxisDescription axisDescription = getAxisDescription();
        PolicySubject policySubject = axisDescription.getPolicySubject();
        // The key is the policy name, or its id when there is no name. For example, name null and
        // id "p1" gives key "p1"; when both are null, old-module removal is skipped.
        String key = policy.getName();
        if (key == null)
            key = policy.getId();
        if (key != null)
        {
            PolicyComponent oldPolicyComponent = policySubject.getAttachedPolicyComponent(key);
            // Modules tied to the component currently stored under the key are removed before it
            // is replaced; that component is null if nothing was attached under the key.
            PolicyUtils.removeEngagedModulesForPolicy(axisDescription, oldPolicyComponent);
        }
        policySubject.updatePolicy(policy);

        AxisConfiguration configuration = getAxisDescription()
            .getAxisConfiguration();

        if (configuration == null)
        {
            // With no configuration, the policy is stored but not applied or checked.
            return null;
        }

        try
        {
            applyPolicy();
        }
        catch (AxisFault af)
        {
            LogUtils.logError(log, af, "WSSDIE0062");
        }

        PolicyUtils.updateEngagedModules(axisDescription);

        try
        {
            // Only the new policy is checked, not every component attached to the subject.
            return WSPolicyManager.checkPolicy(configuration, policy,
                getAxisDescription());
        }
        catch (WSSPolicyException e)
        {
            return null;
        }
    }

    /**
     * Overridable hook called by attachPolicyComponent and updatePolicy; this version reapplies
     * policy on the wrapped description.
     */
    protected void applyPolicy() throws AxisFault
    {
        getAxisDescription().applyPolicy();
    }

    /**
     * Disengage the <code>Module</code> with name <code>moduleName</code> from
     * this description.
     * 
     * @param moduleName the name of the <code>Module</code> to
     *        disengage.
     * 
     * @throws DynamicDeployerException when no <code>Module</code> with this
     *         name is known or it could not be disengaged.
     * 
     * @see com.zallador.wsstack.deployer.api.IDynamicDescription#disengageModule(String)
     */
    public void disengageModule(String moduleName)
        throws DynamicDeployerException
    {
        // Errors are split by cause: a null name throws IllegalArgumentException, a missing
        // configuration throws IllegalStateException, and an unknown module or an Axis2 fault
        // throws the checked deployer exception.
        if (moduleName == null)
            throw new IllegalArgumentException(
                Resources.getUnlocalizedMessage("WSSDIE0063"));
        AxisConfiguration axisConfig = getAxisDescription()
            .getAxisConfiguration();
        if (axisConfig == null)
        {
            throw new IllegalStateException(
                Resources.getUnlocalizedMessage("WSSDIE0064"));
        }
        // Modules are looked up by name in the configuration; an unknown name is reported with the
        // name in the message.
        AxisModule module = axisConfig.getModule(moduleName);
        if (module == null)
            throw new DynamicDeployerException(Resources
                .getUnlocalizedMessage("WSSDIE0065", moduleName));
        try
        {
            getAxisDescription().disengageModule(module);
        }
        catch (AxisFault af)
        {
            throw new DynamicDeployerException(af.getMessage(), af);
        }
    }

    /**
     * Engage the <code>Module</code> with name <code>moduleName</code> to this
     * description.
     * 
     * @param moduleName the name of the <code>Module</code> to
     *        engage.
     * 
     * @throws DynamicDeployerException when no <code>Module</code> with this
     *         name is known or it could not be engaged.
     * 
     * @see com.zallador.wsstack.deployer.api.IDynamicDescription#engageModule(String)
     */
    public void engageModule(String moduleName) throws DynamicDeployerException
    {
        // Same checks and exception mapping as disengageModule.
        if (moduleName == null)
            throw new IllegalArgumentException(
                Resources.getUnlocalizedMessage("WSSDIE0066"));
        AxisConfiguration axisConfig = getAxisDescription()
            .getAxisConfiguration();
        if (axisConfig == null)
        {
            throw new IllegalStateException(
                Resources.getUnlocalizedMessage("WSSDIE0064"));
        }
        AxisModule module = axisConfig.getModule(moduleName);
        if (module == null)
            throw new DynamicDeployerException(Resources
                .getUnlocalizedMessage("WSSDIE0065", moduleName));
        try
        {
            // Axis2 faults raised while engaging are rethrown with their message and cause.
            getAxisDescription().engageModule(module);
        }
        catch (AxisFault af)
        {
            throw new DynamicDeployerException(af.getMessage(), af);
        }
    }

    /**
     * @see com.zallador.wsstack.deployer.api.IDynamicDescription#getEngagedModules()
     */
    @SuppressWarnings("unchecked")
    public Collection<String> getEngagedModules()
    {
        Collection<AxisModule> modules = getAxisDescription()
            .getEngagedModules();

        // Sized to the module count; each entry combines name and version through
        // Utils.getModuleName, so it may differ from the plain name that isEngaged compares.
        ArrayList<String> moduleNames = new ArrayList<String>(modules.size());

        for (Iterator<AxisModule> it = modules.iterator(); it.hasNext();)
        {
            AxisModule module = it.next();
            moduleNames.add(Utils.getModuleName(module.getName(), module
                .getVersion().toString()));
        }
        return moduleNames;
    }

    /**
     * @see com.zallador.wsstack.deployer.api.IDynamicDescription#isEngaged(String)
     */
    @SuppressWarnings("unchecked")
    public boolean isEngaged(String moduleName)
    {
        // A null name is never engaged.
        if (moduleName == null)
            return false;

        Collection<AxisModule> modules = getAxisDescription()
            .getEngagedModules();
        for (Iterator<AxisModule> it = modules.iterator(); it.hasNext();)
        {
            AxisModule module = it.next();
            // Only the plain module name is compared, so a module of that name counts whatever its
            // version.
            if (module.getName().equals(moduleName))
                return true;
        }
        return false;
    }

    /**
     * With recursively false this is the plain name check; otherwise the decision is delegated to
     * ModuleUtils with the configured module.
     */
    public boolean isEngaged(String moduleName, boolean recursively)
    {
        if (!recursively)
        {
            return isEngaged(moduleName);
        }

        AxisDescription axisDescription = getAxisDescription();
        AxisConfiguration axisConf = axisDescription.getAxisConfiguration();
        if (axisConf == null)
        {
            // The recursive check needs a configuration to resolve the module and throws without
            // one.
            throw new IllegalStateException(Resources.getUnlocalizedMessage("WSSDIE0064"));
        }
        AxisModule module = axisConf.getModule(moduleName);
        boolean result = false;
        // An unknown module name gives false.
        if (module != null)
        {
            try
            {
                result = ModuleUtils.isModuleEngaged(axisDescription, module);
            }
            catch (UnsupportedOperationException e)
            {
                // If ModuleUtils cannot decide, the result is false after a logged warning.
                LogUtils.logWarn(log, e, "WSSDIE0162");
            }
        }
        return result;
    }
    /**
     * Disengage modules from an <code>AxisDescription</code>, based on the namespace URIs of
     * assertions in the <code>Policy</code>.
     * @param description   The <code>AxisDescription</code> for which the modules are to be disengaged.  Must
     * not be null.
     * @param policyNamespaceURIs A Set containing the namespace URIs of policy assertions.
     * @throws DynamicDeployerException Thrown if a module could not be disengaged.
     */
    protected static void disengageModulesForPolicyURIs(AxisDescription description, HashSet<String> policyNamespaceURIs)
    throws DynamicDeployerException
    {
        // Matches are gathered first and disengaged afterwards, so no module is disengaged while
        // the engaged-module collection is being iterated.
        @SuppressWarnings("unchecked")
        Collection<AxisModule> modulesToDisengage = new ArrayList<AxisModule>();
        
        for (@SuppressWarnings("unchecked")
        Iterator it = description.getEngagedModules().iterator(); it.hasNext(); )
        {
            AxisModule axisModule = (AxisModule) it.next();
            String[] supportedPolicyNamespaceURIs = axisModule.getSupportedPolicyNamespaces();
            // A module that declares no supported namespaces is never disengaged here.
            if (supportedPolicyNamespaceURIs != null)
            {
                for (int i = 0; i < supportedPolicyNamespaceURIs.length; i++)
                {
                    if (policyNamespaceURIs.contains(supportedPolicyNamespaceURIs[i]))
                    {
                        modulesToDisengage.add(axisModule);
                        // Stop at the first match so a module is added at most once. For example,
                        // a module supporting {X, Y} with the set {X, Y} matches on X and is added
                        // once.
                        break;
                    }
                }
            }
        }
        
        Iterator<AxisModule> moduleIt = modulesToDisengage.iterator();
        while (moduleIt.hasNext())
        {
            AxisModule module = moduleIt.next();
            try
            {
                description.disengageModule(module);
            }
            catch (AxisFault af)
            {
                // The first failure aborts the loop, so modules later in the list stay engaged;
                // the message identifies the module as name-version.
                throw new DynamicDeployerException(
                    Resources.getUnlocalizedMessage("WSSDIE0170", module.getName() + "-" + module.getVersion(), af.getMessage()), af);
            }
        }
    }
    
    /**
     * Get the descendants for the <code>root</code> of the description tree.
     * @param root The root AxisDescription for which descendants are returned.
     * @param includeRoot Whether the root itself is part of the returned list.
     * @return The list of descendants for the root.
     */
    protected List<AxisDescription> getDescendants(AxisDescription root, boolean includeRoot)
    {
        // Iterative depth-first walk: the stack holds nodes to resume later, and each node carries
        // the iterator of its remaining siblings.
        List<AxisDescription> descendants = new ArrayList<AxisDescription>();
        Stack<AxisDescriptionNode> stack = new Stack<AxisDescriptionNode>();

        // seed the stack
        AxisDescriptionNode node = new AxisDescriptionNode(root, null);
        // Each pass records the current node and then moves to its first child, else its next
        // sibling, else a node popped from the stack, else ends.
        while (node != null) 
        {
            AxisDescription desc = node.getAxisDescription();
            descendants.add(desc);

            // A service pushes its first endpoint together with the endpoint iterator, so the
            // remaining endpoints are visited as that endpoint's siblings.
            if (desc instanceof AxisService) 
            {
                Iterator<AxisEndpoint> endpointIt = ((AxisService) desc)
                        .getEndpoints().values().iterator();
                if (endpointIt.hasNext())
                    stack.push(new AxisDescriptionNode(endpointIt
                            .next(), endpointIt));
            }
            else if (desc instanceof AxisEndpoint) 
            {
                // An endpoint pushes its binding as a single node with no siblings.
                AxisBinding binding = ((AxisEndpoint) desc).getBinding();
                if (binding != null)
                    stack.push(new AxisDescriptionNode(binding, null));
            }

            Iterator<? extends AxisDescription> childrenIt = node
                    .getAxisDescription().getChildren();

            if (childrenIt.hasNext()) 
            {
                // Before descending, the next sibling is pushed so the walk resumes there after
                // the subtree. The pushed node shares the sibling iterator, which continues its
                // iteration when popped. Example: root R with children A and B, where A has child
                // C: visit R, move to A, push B, move to C, then pop B, giving the order R, A, C,
                // B.
                if (node.getSiblings().hasNext()) 
                {
                    stack.push(new AxisDescriptionNode((AxisDescription) node
                            .getSiblings().next(), node.getSiblings()));
                }

                node = new AxisDescriptionNode(childrenIt.next(), childrenIt);
            }
            else if (node.getSiblings().hasNext()) 
            {
                node = new AxisDescriptionNode((AxisDescription) node
                        .getSiblings().next(), node.getSiblings());
            }
            else if (!stack.isEmpty()) 
            {
                node = stack.pop();
            }
            else 
            {
                node = null;
            }
        }
        
        // List.remove(Object) removes the first equal element, which is the root at index 0.
        if (!includeRoot)
            descendants.remove(root);
        
        return descendants;
    }

    /**
     * A node in the tree structure of all <code>AxisDescription</code>s of this
     * <code>Service</code>.
     */
    protected static class AxisDescriptionNode
    {
        /**
         * The current <code>AxisDescription</code>.
         */
        protected AxisDescription description;

        /**
         * An iterator of <code>AxisDescription</code>s on the same level as
         * this node.
         */
        protected Iterator<? extends AxisDescription> siblings;

        /**
         * Create a new instance. Use for creating both in the right hand stack
         * and within the three itself.
         * 
         * @param description
         *            The <code>AxisDescription</code> of this
         *            <code>AxisDescriptionNode</code>.
         * @param siblingsIterator
         *            The <code>Iterator</code> of other <code>AxisDescription<code>s one the same level as this 
         * <code>AxisDescriptionNode</code>.
         */
        public AxisDescriptionNode(AxisDescription description,
                Iterator<? extends AxisDescription> siblingsIterator) 
        {
            this.description = description;

            if (siblingsIterator != null) 
            {
                siblings = siblingsIterator;
            }
            else 
            {
                // An empty iterator keeps getSiblings non-null, so the traversal never needs a
                // null check on siblings.
                siblings = new Iterator<AxisDescription>() 
                {
                    public boolean hasNext() 
                    {
                        return false;
                    }

                    public AxisDescription next() 
                    {
                        return null;
                    }

                    public void remove() 
                    {
                    }
                };
            }
        }

        /**
         * @return Return the <code>AxisDescription</code> of this
         *         <code>AxisDescriptionNode</code>.
         * @see #description
         */
        public AxisDescription getAxisDescription() 
        {
            return description;
        }

        /**
         * @return Return the <code>Iterator</code> of other
         *         <code>AxisDescription</code>s on the same level as this
         *         <code>AxisDescription</code>.
         */
        public Iterator<? extends AxisDescription> getSiblings() 
        {
            return siblings;
        }
    }
    
    /**
     * Remove policies that are no longer referenced from the wsdl definition 
     *  
     */
    private void cleanPoliciesFromDefinition(AxisDescription description)
    {
        // The elements are collected into a separate list, so removing them from the definition
        // during this loop does not disturb the iteration.
        List<Element> policies = getPoliciesFromDefinition();
        for (Element policy : policies)
        {
            String policyId = null;
            String policyName = null;
            // The Id attribute is read in this namespace, with a leading '#' trimmed.
            Attr policyIdAttr = policy.getAttributeNodeNS(
                "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "Id");
            if (policyIdAttr != null)
            {
                policyId = trimRefId(policyIdAttr.getValue());
            }
            // Name is read as an attribute with no namespace.
            Attr policyNameAttr = policy.getAttributeNodeNS(null, "Name");
            if (policyNameAttr != null)
            {
                policyName = policyNameAttr.getValue();
            }
            // Usage is checked across every descendant of the owning service, not just this
            // description's subtree.
            boolean used = checkPolicyRefInDescendents(policyId, policyName,
                getParentAxisService(description));
            if (!used)
            {
                removePolicyFromDefinition(policy);
            }
        }
    }

    private void removePolicyFromDefinition(AxisDescription description,
        String key)
    {
        List<Element> policies = getPoliciesFromDefinition();
        for (Element policy : policies)
        {
            String policyId = null;
            String policyName = null;
            Attr policyIdAttr = policy.getAttributeNodeNS(
                "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "Id");
            if (policyIdAttr != null)
            {
                policyId = trimRefId(policyIdAttr.getValue());
            }
            Attr policyNameAttr = policy.getAttributeNodeNS(null, "Name");
            if (policyNameAttr != null)
            {
                policyName = policyNameAttr.getValue();                
            }
            // Matches on Id after trimming '#' from key, or on Name exactly. For example, key
            // "#p1" matches Id "p1", and key "p1" matches Name "p1".
            if (trimRefId(key).equals(policyId) || key.equals(policyName))
            {
                boolean used = checkPolicyRefInDescendents(policyId, policyName, getParentAxisService(description));
                if (!used)
                {
                    removePolicyFromDefinition(policy);
                }
                // Only the first matching element is considered, whether or not it was removed.
                break;
            }
        }        
    }

    private List<Element> getPoliciesFromDefinition()
    {
        List<Element> policies = new ArrayList<Element>();
        // If the parameter is absent or is not a Definition, the list is empty and callers do
        // nothing.
        Object wsdlDefParam = getParameterValue("wsdl4jDefinition");
        if (wsdlDefParam instanceof Definition)
        {
            Definition wsdlDef = (Definition) wsdlDefParam;            
            List<ExtensibilityElement> extElements = wsdlDef.getExtensibilityElements();
            for (Iterator<ExtensibilityElement> it = extElements.iterator(); it.hasNext();)
            {
                ExtensibilityElement extElement = it.next();
                QName elementQName = extElement.getElementType();
                // Only top-level unknown extensibility elements whose QName is the Neethi policy
                // element are treated as policies.
                if (extElement instanceof UnknownExtensibilityElement && 
                    elementQName.equals(Constants.Q_ELEM_POLICY))
                {
                    UnknownExtensibilityElement unknownExtElement = (UnknownExtensibilityElement) extElement;
                    Element unknownElement = unknownExtElement.getElement();
                    policies.add(unknownElement);
                }
            }
        }
        
        return policies;
    }
    
    private void removePolicyFromDefinition(Element policy)
    {
        Object wsdlDefParam = getParameterValue("wsdl4jDefinition");       
        if (wsdlDefParam instanceof Definition)
        {
            Definition wsdlDef = (Definition) wsdlDefParam;
            List<ExtensibilityElement> extElements = wsdlDef.getExtensibilityElements();
            for (Iterator<ExtensibilityElement> it = extElements.iterator(); it.hasNext();)
            {
                ExtensibilityElement extElement = it.next();
                QName elementQName = extElement.getElementType();   
                if (extElement instanceof UnknownExtensibilityElement && 
                    elementQName.equals(Constants.Q_ELEM_POLICY))
                {
                    UnknownExtensibilityElement unknownExtElement = (UnknownExtensibilityElement) extElement;
                    Element unknownElement = unknownExtElement.getElement();
                    if (unknownElement.equals(policy))
                    {
                        // Removal goes through the iterator, and every matching entry is removed,
                        // not just the first.
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * A policy counts as used if any descendant has a component stored under its name or, failing
     * that, its id. Attachments on description itself are not consulted because the root is
     * excluded.
     */
    private boolean checkPolicyRefInDescendents(String policyId, String policyName, AxisDescription description)
    {
        List<AxisDescription> descendants = getDescendants(description, false);
        for (AxisDescription desc : descendants)                               
        {
            PolicyComponent policy = null;
            if (policyName != null)
            {
                policy = desc.getPolicySubject()
                .getAttachedPolicyComponent(policyName);                
            }
            if (policy == null && policyId != null)
            {
                policy = desc.getPolicySubject()
                    .getAttachedPolicyComponent(policyId);
                
            }
            if (policy != null)
            {
                return true;
            }

        }
        
        return false;
    }
    
    
    /**
     * Walks up the parent chain recursively and returns description itself if it is a service.
     */
    private AxisService getParentAxisService( AxisDescription description )
    {
        if (description instanceof AxisService)
        {
            return (AxisService) description;
        }
        else
        {
            AxisDescription parent = description.getParent();
            if (parent != null)
            {
                return getParentAxisService(parent);
            }
            else
            {
                // If the top of the chain is reached without finding a service, an info message is
                // logged and null is returned.
                LogUtils.logInfo(log, "WSSDII0188");
                return null;
            }
        }
    }
    
    public boolean isAddPolicies()
    {        
        //If the parameter is not set or the parameter is set to true then return true
        String addPoliciesParam = (String) getParameterValue("addPoliciesToWsdl");
        // The value is read as a String and compared case-sensitively: null or "true" gives true,
        // "false" gives false, and "False" gives true.
        return !"false".equals(addPoliciesParam);
    }
    

    private String trimRefId(String reference)
    {
        // "#abc" becomes "abc", "#" becomes "", and null or a string without '#' is returned
        // unchanged.
        if (reference != null && reference.startsWith("#"))
        {
            return reference.substring(1);
        }
        
        return reference;
    }
    
    
    /**
     * Return the hash code using the hash code of <code>AxisDescription</code>.
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        int hashcode = 271;
        // For example, if the description's hash code is 5, the result is 32 * 271 + 5 = 8677.
        hashcode = 32*hashcode + getAxisDescription().hashCode();
        return hashcode;
    }

    /**
     * Check equality with an <code>Object</code> or <code>DynamicDescription</code> depending on
     * the equality of <code>AxisDescription</code>s.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof DynamicDescription)
        {
            DynamicDescription other = (DynamicDescription) obj;
            // Two instances with no description are equal; one with and one without are not;
            // otherwise the descriptions' equals decides.
            if (getAxisDescription() == null && other.getAxisDescription() == null)
                return true;
            else if (getAxisDescription() != null &&
                other.getAxisDescription() != null &&
                getAxisDescription().equals(other.getAxisDescription()))
                return true;
            else
                return false;
        }
        else
        {
            return false;
        }
    }
}
