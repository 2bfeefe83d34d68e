package com.zallador.wsstack.deployer.api;

/**
 * Interface for Port
 */
public interface IDynamicPort extends IDynamicDescription {
    /**
     * retrieves Binding of Port
     *
     * @return Binding
     */
    public IDynamicBinding getBinding();

    /**
     * sets Binding of Port
     *
     * @param binding IDynamicBinding
     */
    public void setBinding(IDynamicBinding binding);

    /**
     * retrieves Address of port
     *
     * @return String representing Port Address (soap:address)
     */
    public String getAddressURL();

    /**
     * sets Address of Port
     *
     * @param addressURL String representing Port Address (soap:address)
     */
    public void setAddressURL(String addressURL);

    /**
     * retrieves Name of Port
     *
     * @return String representing Name of Port
     */
    public String getName();

    /**
     * sets Name of Port
     *
     * @param name String representing Name of Port
     */
    public void setName(String name);
}
