package com.zallador.wsstack.deployer.api.utils;

/**
 * The {@link ServiceScope} enumeration provides the possible {@link ServiceScope} values for a service. 
 */
public enum ServiceScope {

    APPLICATION("application"), 
    TRANSPORT_SESSION("transportsession"), 
    SOAP_SESSION("soapsession"), 
    REQUEST("request");

    /**
     * The scope value of this constant.
     */
    private String scope;

    /**
     * Creates a new {@link ServiceScope}.
     *
     * @param scope the new scope to be set
     */
    private ServiceScope(String scope) {
        this.scope = scope;
    }

    /**
     * Returns the scope value of this {@link ServiceScope}.
     * 
     * @return the scope value of this {@link ServiceScope}
     */
    public String getScope() {
        return this.scope;
    }
}
