package com.zallador.wsstack.deployer.api;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Interface for BindingOperation
 */
public interface IDynamicBindingOperation extends IDynamicDescription {
    /**
     * get QName of BindingOperation
     *
     * @return the bindingOperation QName
     */
    public QName getName();

    /**
     * sets the bindingOperation QName
     *
     * @param operationName given QName
     */
    public void setName(QName operationName);

    /**
     * get reference to PortType operation
     *
     * @return the PortType operation
     */
    public IDynamicOperation getOperation();

    /**
     * set reference to PortType operation
     *
     * @param operation portType.operation
     */
    public void setOperation(IDynamicOperation operation);

    /**
     * retrieves FaultList
     *
     * @return fault list
     */
    public List<IDynamicBindingMessage> getFaults();

    /**
     * retrieve fault by matching specified name with faultname (name attribute) or message name (attribute of wsdl:message element)
     *
     * @param faultname faultname or message name
     * @return fault found or null
     */
    public IDynamicBindingMessage getFault(String faultname);

    /**
     * Adds fault to an DynamicBindingOperation.
     *
     * @param fault IDynamicBindingMessage
     */
    public void addFault(IDynamicBindingMessage fault);

    /**
     * Adds Input/Output to BindingOperation
     *
     * @param input IDynamicBindingMessage Input
     */
    public void addMessage(IDynamicBindingMessage input);

    /**
     * Removes Input/Output from BindingOperation
     *
     * @param name wsdl:input | wsdl:output
     */
    public void removeMessage(String name);

    /**
     * Get BindingInput / BindingOutput
     *
     * @param name either wsdl.input | wsdl:output
     * @return IDynamicBindingMessage
     */
    public IDynamicBindingMessage getMessage(String name);

    /**
     * @return List of BindingInput & BindingOutput
     */
    public List<IDynamicBindingMessage> getMessages();
}
