/*
 * Wraps a single Axis2 AxisMessage so the deployer can read and edit it, write it out as a message
 * element, and compare it with the copy held by its operation. Getters and setters pass straight
 * through to the wrapped AxisMessage, which is the only instance state. serializeDescription
 * writes the direction label, then attached policies, then this object's parameters.
 * checkSyncStatus first asks a newly built parent operation for its status. When that parent is in
 * step, it looks up the operation's message of the same direction and, on a forced sync, swaps in
 * that AxisMessage, so later getters read the replacement.
 */
package com.zallador.wsstack.deployer.impl;

import com.zallador.wsstack.deployer.api.IDynamicDescription;
import com.zallador.wsstack.deployer.api.IDynamicMessage;
import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;
import com.zallador.wsstack.deployer.api.utils.MessageType;
import com.zallador.wsstack.deployer.api.utils.Parameter;

import java.util.Collection;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axis2.description.AxisDescription;
import org.apache.axis2.description.AxisMessage;
import org.apache.neethi.PolicyComponent;

public class DynamicMessage extends DynamicDescription implements IDynamicMessage
{

    /**
     * Wrapped Axis2 message read by every getter and setter; checkSyncStatus may replace it with
     * the matching message from the parent operation, after which this object no longer refers to
     * the AxisMessage it was built with.
     */
    protected AxisMessage axisMessage;

    /**
     * Builds on a fresh AxisMessage that belongs to no operation yet.
     */
    public DynamicMessage()
    {
        this.axisMessage = new AxisMessage();
    }

    public DynamicMessage(AxisMessage axisMessage)
    {
        this.axisMessage = axisMessage;
    }

    public QName getElementQName()
    {
        return axisMessage.getElementQName();
    }

    public String getName()
    {
        return axisMessage.getName();
    }

    public String getPartName()
    {
        return axisMessage.getPartName();
    }

    public boolean isWrapped()
    {
        return axisMessage.isWrapped();
    }

    public void setElementQName(QName element)
    {
        axisMessage.setElementQName(element);
    }

    public void setName(String name)
    {
        axisMessage.setName(name);
    }

    public void setPartName(String partName)
    {
        axisMessage.setPartName(partName);
    }

    public void setWrapped(boolean wrapped)
    {
        axisMessage.setWrapped(wrapped);
    }

    public AxisMessage getAxisMessage()
    {
        return this.axisMessage;
    }

    @Override
    public void serializeDescription(XMLStreamWriter writer) throws XMLStreamException
    {
        writer.writeStartElement("message");
        // Only the exact directions "in" and "out" get a label ("In" or "Out"); any other value,
        // null included, leaves the element without a label attribute.
        if ("in".equals(axisMessage.getDirection()))
        {
            writer.writeAttribute("label", "In");
        }
        else if ("out".equals(axisMessage.getDirection()))
        {
            writer.writeAttribute("label", "Out");
        }

        writePolicy(writer);
        writeParameters(writer);
        writer.writeEndElement();
    }

    private void writePolicy(XMLStreamWriter writer) throws XMLStreamException
    {
        // Each attached policy is written by its own serializer; entries that are not
        // PolicyComponent instances are skipped without error.
        @SuppressWarnings("unchecked")
        Collection policies = axisMessage.getPolicySubject().getAttachedPolicyComponents();
        @SuppressWarnings("unchecked")
        Iterator policiesIterator = policies.iterator();
        while (policiesIterator.hasNext())
        {
            Object policy = policiesIterator.next();
            if (policy != null && policy instanceof PolicyComponent)
            {
                PolicyComponent policyComponent = (PolicyComponent)policy;
                policyComponent.serialize(writer);
            }
        }
    }

    private void writeParameters(XMLStreamWriter writer) throws XMLStreamException
    {
        // Parameters come from the inherited getParameters; only Parameter instances are written,
        // each by its own writeParameterDescription.
        Iterator paramsIterator = getParameters().iterator();
        while (paramsIterator.hasNext())
        {
            Object param = paramsIterator.next();
            if (param != null && param instanceof Parameter)
            {
                ((Parameter)param).writeParameterDescription(writer);
            }
        }
    }

    public AxisDescription getAxisDescription()
    {
        return this.axisMessage;
    }

    /**
     * Builds a new wrapper around the owning AxisOperation on every call; if getAxisOperation
     * returns null, the DynamicOperation constructor throws IllegalArgumentException.
     */
    public IDynamicDescription getParent()
    {
        return new DynamicOperation(axisMessage.getAxisOperation());
    }

    /**
     * Maps the Axis2 direction string to a MessageType by comparing it with each constant's
     * getDirection value; a direction that matches neither, or null, yields null.
     */
    public MessageType getDirection()
    {
        String direction = axisMessage.getDirection();

        if (MessageType.IN.getDirection().equals(direction))
        {
            return MessageType.IN;
        }

        if (MessageType.OUT.getDirection().equals(direction))
        {
            return MessageType.OUT;
        }

        return null;
    }

    /**
     * Status is resolved top-down: the parent operation's result is returned as is when
     * NOT_EXISTING or NOT_SYNCHRONIZED, and only otherwise is this message compared with the
     * parent's message of the same direction.
     */
    public SyncStatus checkSyncStatus(boolean forceSync) throws DynamicDeployerException
    {
        DynamicOperation parent = (DynamicOperation) getParent();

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

                    // Example: parent SYNCHRONIZED, sibling found but not equal, forceSync true
                    // gives FORCED_SYNCHRONIZED after adopting the sibling's AxisMessage; with
                    // forceSync false the same case gives NOT_SYNCHRONIZED.
                    DynamicMessage message = (DynamicMessage) parent.getMessage(getDirection());

                    if (equals(message))
                    {
                        return SyncStatus.SYNCHRONIZED;
                    }
                    else if (message == null)
                    {
                        return SyncStatus.NOT_EXISTING;
                    }
                    else if (forceSync)
                    {
                        axisMessage = message.getAxisMessage();

                        return SyncStatus.FORCED_SYNCHRONIZED;
                    }

                    return SyncStatus.NOT_SYNCHRONIZED;

                case FORCED_SYNCHRONIZED:

                    // When the parent was itself force-synchronized, a differing sibling message
                    // is adopted whether or not forceSync is set; a missing one breaks out to the
                    // NOT_EXISTING result below.
                    message = (DynamicMessage) parent.getMessage(getDirection());

                    if (equals(message))
                    {
                        return SyncStatus.SYNCHRONIZED;
                    }
                    else if (message == null)
                    {
                        break;
                    }

                    axisMessage = message.getAxisMessage();

                    return SyncStatus.FORCED_SYNCHRONIZED;
            }
        }
        return SyncStatus.NOT_EXISTING;
    }
}
