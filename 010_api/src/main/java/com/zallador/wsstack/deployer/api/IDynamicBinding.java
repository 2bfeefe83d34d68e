package com.zallador.wsstack.deployer.api;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Interface  for Binding
 */
public interface IDynamicBinding extends IDynamicDescription {
    /**
     * @return the QName
     */
    public QName getName();

    /**
     * @param bindingName QName
     */
    public void setName(QName bindingName);

    /**
     * @return soap:binding/@style
     */
    public String getType();

    /**
     * @param bindingType soap:binding/@style
     */
    public void setType(String bindingType);

    /**
     * @return list with BindingOperations
     */
    public List<IDynamicBindingOperation> getBindingOperations();

    /**
     * retrieves BindingOperation by QName
     *
     * @param operationName qName of operation
     * @return IDynamicBindingOperation
     */
    public IDynamicBindingOperation getBindingOperation(QName operationName);

    /**
     * adds BindingOperation to binding
     *
     * @param bindingOperation operation to add
     */
    public void addBindingOperation(IDynamicBindingOperation bindingOperation);

    /**
     * removes BindingOperation from binding
     *
     * @param name wsdl:operation/@name
     */
    public void removeBindingOperation(QName name);
}
