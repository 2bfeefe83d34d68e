/*
 * Wraps an Axis2 AxisOperation so the deployer can create an operation from a message exchange
 * pattern URI, edit its name, actions, style, receiver and modules, and write it out as an
 * operation element. Accessors delegate to the wrapped AxisOperation, which is the only instance
 * state and is checked against null in both constructors. serializeDescription writes the
 * operation's own settings first, then its In and Out messages as DynamicMessage wrappers chosen
 * by the Axis2 MEP constant, and module configurations last. checkSyncStatus repeats the
 * message-level check one level up: it asks the parent service first, then looks up the service's
 * operation with the same local name and may adopt its AxisOperation.
 */
package com.zallador.wsstack.deployer.impl;

import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.deployer.api.IDynamicDescription;
import com.zallador.wsstack.deployer.api.IDynamicMessage;
import com.zallador.wsstack.deployer.api.IDynamicOperation;
import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;
import com.zallador.wsstack.deployer.api.utils.IMessage;
import com.zallador.wsstack.deployer.api.utils.MessageType;
import com.zallador.wsstack.deployer.api.utils.ModuleConfiguration;
import com.zallador.wsstack.deployer.api.utils.Parameter;
import com.zallador.wsstack.deployer.impl.utils.ModuleConfigurationImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axis2.AxisFault;
import org.apache.axis2.description.AxisDescription;
import org.apache.axis2.description.AxisMessage;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisOperationFactory;
import org.apache.axis2.engine.MessageReceiver;
import org.apache.neethi.PolicyComponent;

public class DynamicOperation extends DynamicDescription implements IDynamicOperation
{
    /**
     * This static definition shows the list of MEP(s) which contains an IN message
     */
    static final int[]  IN_MESSAGE_MEPS       = new int[] {12, 10, 13, 16, 17, 11, 15 };

    /**
     * This static definition shows the list of MEP(s) which contains an OUT message
     */
    static final int[]  OUT_MESSAGE_MEPS      = new int[] {12, 14, 13, 16, 17, 15 };

    public static final String STYLE_RPC      = "rpc";

    public static final String STYLE_MSG      = "msg";

    public static final String STYLE_DOC      = "doc";

    /**
     * Wrapped Axis2 operation behind every accessor; checkSyncStatus can swap it for the service's
     * operation of the same local name.
     */
    protected AxisOperation axisOperation;

    /**
     * Both arguments are checked before any Axis2 call, so a null name or URI fails with
     * IllegalArgumentException and no operation is created.
     */
    public DynamicOperation(final String mepURI, final QName name) throws DynamicDeployerException
    {
        if (name == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0075", new Object[0]));

        if (mepURI == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0076", new Object[0]));

        try
        {
            // The factory picks the AxisOperation type for the MEP URI; an AxisFault raised in
            // this block is rethrown as DynamicDeployerException carrying the URI and the fault's
            // message, with the fault as cause.
            axisOperation = AxisOperationFactory.getOperationDescription(mepURI);
            // The URI is also recorded on the operation, so getMepURI and the mep attribute in
            // serializeDescription return what the caller passed.
            axisOperation.setMessageExchangePattern(mepURI);
            axisOperation.setName(name);
        }
        catch (AxisFault e)
        {
            throw new DynamicDeployerException(
                    Resources.getUnlocalizedMessage("WSSDIE0077", new Object[] {mepURI, e.getMessage()}), e);
        }
    }

    public DynamicOperation(final AxisOperation axisOperation)
    {
        if (axisOperation == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0078", new Object[0]));

        this.axisOperation = axisOperation;
    }

    public void setName(final QName name)
    {
        if (name == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0079", new Object[0]));

        axisOperation.setName(name);
    }

    public QName getName()
    {
        return axisOperation.getName();
    }

    public void setSoapAction(final String soapAction)
    {
        axisOperation.setSoapAction(soapAction);
    }

    public String getSoapAction()
    {
        return axisOperation.getSoapAction();
    }

    public String getMepURI()
    {
        return axisOperation.getMessageExchangePattern();
    }

    public void setStyle(final String style)
    {
        axisOperation.setStyle(style);
    }

    public String getStyle()
    {
        return axisOperation.getStyle();
    }

    /**
     * Decides from the URI argument, not from this operation's own MEP: only the in-out and out-in
     * WSDL URIs give false, and every other value, null included, gives true.
     */
    public boolean isOneWay(final String mepURI)
    {
        if ("http://www.w3.org/ns/wsdl/in-out".equals(mepURI) || "http://www.w3.org/ns/wsdl/out-in".equals(mepURI))
            return false;

        return true;
    }

    public void setMessageReceiver(final MessageReceiver messageReceiver)
    {
        if (messageReceiver == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0080", new Object[0]));

        axisOperation.setMessageReceiver(messageReceiver);
    }

    public MessageReceiver getMessageReceiver()
    {
        return axisOperation.getMessageReceiver();
    }

    public void addModule(final String moduleName)
    {
        axisOperation.addModule(moduleName);
    }

    public ArrayList getModules()
    {
        return axisOperation.getModuleRefs();
    }

    /**
     * Only ModuleConfigurationImpl is accepted because the Axis2 module configuration is taken out
     * of it; any other implementation is rejected with a message naming both classes.
     */
    public void addModuleConfig(final ModuleConfiguration moduleConfig)
    {
        if (moduleConfig == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0081", new Object[0]));

        if (!(moduleConfig instanceof ModuleConfigurationImpl))
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0073",
                    new Object[] {moduleConfig.getClass().getName(), ModuleConfigurationImpl.class.getName()}));

        ModuleConfigurationImpl moduleConfigImpl = (ModuleConfigurationImpl) moduleConfig;

        axisOperation.addModuleConfig(moduleConfigImpl.getAxisModuleConfiguration());
    }

    /**
     * Returns a new wrapper on each call over the Axis2 configuration, or null when the named
     * module has none registered on this operation.
     */
    public ModuleConfiguration getModuleConfig(String moduleName)
    {
        if (moduleName == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0074", new Object[0]));

        org.apache.axis2.description.ModuleConfiguration axisModuleConfig = axisOperation.getModuleConfig(moduleName);

        if (axisModuleConfig == null)
            return null;

        return new ModuleConfigurationImpl(axisModuleConfig);
    }

    public String getDocumentation()
    {
        return axisOperation.getDocumentation();
    }

    public void setDocumentation(final String documentation)
    {
        axisOperation.setDocumentation(documentation);
    }

    /**
     * type must be non-null because its getType label selects the message; a message that is
     * absent, or a lookup that Axis2 rejects with UnsupportedOperationException, yields null
     * instead of an exception.
     */
    public IDynamicMessage getMessage(MessageType type)
    {
        AxisMessage axisMessage;
        try {
            axisMessage = axisOperation.getMessage(type.getType());
        } catch (UnsupportedOperationException e) {
            return null; // Axis2 keeps only the In and Out messages of its operations
        }
        if (axisMessage == null) { return null; }

        return new DynamicMessage(axisMessage);
    }

    public AxisOperation getAxisOperation()
    {
        return this.axisOperation;
    }

    @Override
    public void serializeDescription(XMLStreamWriter writer) throws XMLStreamException
    {
        // The operation must have a name, since its local part and namespace become attributes.
        // Output order is fixed: attributes, policies, parameters, action mappings, output action,
        // fault actions, receiver, module references, In and Out messages, then module
        // configurations.
        writer.writeStartElement("operation");
        writer.writeAttribute("name", axisOperation.getName().getLocalPart());
        writer.writeAttribute("mep", axisOperation.getMessageExchangePattern());
        writer.writeAttribute("namespace", axisOperation.getName().getNamespaceURI());

        writePolicy(writer);
        writeParameters(writer);
        writeWSAMappings(writer);
        writeOutputAction(writer);
        writeFaultActions(writer);
        writeMessageReceivers(writer);
        writeModuleReferences(writer);

        // Example: a constant of 13 is in both arrays, so both messages are written; 10 is only in
        // the IN list and 14 only in the OUT list; a constant in neither writes no message. break
        // stops each scan at the first match, so each message is written at most once.
        int axisMEP = this.axisOperation.getAxisSpecificMEPConstant();

        for (int i = 0; i < IN_MESSAGE_MEPS.length; ++i)
        {
            if (IN_MESSAGE_MEPS[i] == axisMEP)
            {
                IMessage inMessage = getMessage(MessageType.IN);

                if (inMessage != null)
                    inMessage.serializeDescription(writer);

                break;
            }
        }

        for (int i = 0; i < OUT_MESSAGE_MEPS.length; ++i)
        {
            if (OUT_MESSAGE_MEPS[i] == axisMEP)
            {
                IMessage outMessage = getMessage(MessageType.OUT);

                if (outMessage != null)
                    outMessage.serializeDescription(writer);

                break;
            }
        }

        writeModuleConfigs(writer);
        writer.writeEndElement();
    }

    private void writePolicy(XMLStreamWriter writer) throws XMLStreamException
    {
        @SuppressWarnings("unchecked")
        Collection policies = axisOperation.getPolicySubject().getAttachedPolicyComponents();

        @SuppressWarnings("unchecked")
        Iterator policiesIterator = policies.iterator();

        while (policiesIterator.hasNext())
        {
            Object policy = policiesIterator.next();

            // Entries that are not PolicyComponent instances are skipped, and instanceof is also
            // false for null.
            if (policy instanceof PolicyComponent)
            {
                PolicyComponent policyComponent = (PolicyComponent) policy;
                policyComponent.serialize(writer);
            }
        }
    }

    private void writeParameters(XMLStreamWriter writer) throws XMLStreamException
    {
        Iterator paramsIterator = getParameters().iterator();

        while (paramsIterator.hasNext())
        {
            Object param = paramsIterator.next();

            if (param instanceof Parameter)
                ((Parameter) param).writeParameterDescription(writer);
        }
    }

    /**
     * Each String in the WS-Addressing mapping list becomes an actionMapping element holding it as
     * text; non-String entries are dropped and a null list writes nothing.
     */
    private void writeWSAMappings(XMLStreamWriter writer) throws XMLStreamException
    {
        Collection wsaMappings = axisOperation.getWSAMappingList();

        if (wsaMappings != null)
        {
            Iterator mappings = axisOperation.getWSAMappingList().iterator();
            while (mappings.hasNext())
            {
                Object inputActionMapping = mappings.next();

                if (inputActionMapping instanceof String)
                {
                    writer.writeStartElement("actionMapping");
                    // assume that the string is an action
                    writer.writeCharacters((String) inputActionMapping);
                    writer.writeEndElement();
                }
            }
        }
    }

    private void writeOutputAction(XMLStreamWriter writer) throws XMLStreamException
    {
        // Null or blank output actions are skipped; the test trims, but the untrimmed value is
        // written, so surrounding spaces stay in the output.
        if (axisOperation.getOutputAction() != null && !"".equals(axisOperation.getOutputAction().trim()))
        {
            writer.writeStartElement("outputActionMapping");
            writer.writeCharacters(axisOperation.getOutputAction());
            writer.writeEndElement();
        }
    }

    private void writeFaultActions(XMLStreamWriter writer) throws XMLStreamException
    {
        // One faultActionMapping per fault name, with the name as an attribute and the action
        // stored under that name as text.
        String[] faultActionNames = axisOperation.getFaultActionNames();
        for (int i = 0; i < faultActionNames.length; i++)
        {
            String faultAction = axisOperation.getFaultAction(faultActionNames[i]);
            writer.writeStartElement("faultActionMapping");
            writer.writeAttribute("faultName", faultActionNames[i]);
            writer.writeCharacters(faultAction);
            writer.writeEndElement();
        }
    }

    private void writeMessageReceivers(XMLStreamWriter writer) throws XMLStreamException
    {
        // Only the receiver's class name is written, not its settings; with no receiver nothing is
        // written.
        MessageReceiver receiver = axisOperation.getMessageReceiver();
        if (receiver != null)
        {
            writer.writeStartElement("messageReceiver");
            writer.writeAttribute("class", receiver.getClass().getName());
            writer.writeEndElement();
        }
    }

    /**
     * Each String module reference becomes an empty module element with a ref attribute;
     * writeModuleConfigs reads the same list again after the messages are written.
     */
    private void writeModuleReferences(XMLStreamWriter writer) throws XMLStreamException
    {
        Iterator modules = axisOperation.getModuleRefs().iterator();
        while (modules.hasNext())
        {
            Object module = modules.next();
            if (module instanceof String)
            {
                writer.writeStartElement("module");
                writer.writeAttribute("ref", (String) module);
                writer.writeEndElement();
            }
        }
    }

    /**
     * Goes through getModuleConfig, so a referenced module without a configuration is skipped and
     * one with a configuration is written by its wrapper.
     */
    private void writeModuleConfigs(XMLStreamWriter writer) throws XMLStreamException
    {
        Iterator modules = axisOperation.getModuleRefs().iterator();
        while (modules.hasNext())
        {
            Object module = modules.next();
            if (module instanceof String)
            {
                ModuleConfiguration moduleConfiguration = getModuleConfig((String) module);

                if (moduleConfiguration != null)
                    moduleConfiguration.writeModuleConfigDescription(writer);
            }
        }
    }

    public AxisDescription getAxisDescription()
    {
        return this.axisOperation;
    }

    /**
     * Wraps the owning service anew on each call.
     */
    public IDynamicDescription getParent()
    {
        return new DynamicService(axisOperation.getAxisService());
    }

    /**
     * Returns the parent service's status unchanged when it is NOT_EXISTING or NOT_SYNCHRONIZED.
     * Otherwise it compares this operation with the service's operation found by this operation's
     * local name, so the namespace plays no part in the lookup.
     */
    public SyncStatus checkSyncStatus(boolean forceSync) throws DynamicDeployerException
    {
        DynamicService parent = (DynamicService) getParent();

        if (parent != null)
        {
            SyncStatus syncStatus = parent.checkSyncStatus(forceSync);

            switch (syncStatus)
            {
                case NOT_EXISTING:

                    return syncStatus;

                case NOT_SYNCHRONIZED:

                    return syncStatus;

                case SYNCHRONIZED:

                    // Example: service SYNCHRONIZED, same-named operation present but unequal,
                    // forceSync false gives NOT_SYNCHRONIZED; with forceSync true this object
                    // takes over that operation's AxisOperation and reports FORCED_SYNCHRONIZED.
                    DynamicOperation operation = (DynamicOperation) parent.getOperation(getName().getLocalPart());

                    if (equals(operation))
                    {
                        return SyncStatus.SYNCHRONIZED;
                    }
                    else if (operation == null)
                    {
                        return SyncStatus.NOT_EXISTING;
                    }
                    else if (forceSync)
                    {
                        axisOperation = operation.getAxisOperation();

                        return SyncStatus.FORCED_SYNCHRONIZED;
                    }

                    return SyncStatus.NOT_SYNCHRONIZED;

                case FORCED_SYNCHRONIZED:

                    // After a forced service sync, a differing operation is adopted even when
                    // forceSync is false; a missing one breaks out to the NOT_EXISTING result
                    // below.
                    operation = (DynamicOperation) parent.getOperation(getName().getLocalPart());

                    if (equals(operation))
                    {
                        return SyncStatus.SYNCHRONIZED;
                    }
                    else if (operation == null)
                    {
                        break;
                    }

                    axisOperation = operation.getAxisOperation();

                    return SyncStatus.FORCED_SYNCHRONIZED;
            }
        }

        // Also returned for any status that has no case in the switch above.
        return SyncStatus.NOT_EXISTING;
    }
}
