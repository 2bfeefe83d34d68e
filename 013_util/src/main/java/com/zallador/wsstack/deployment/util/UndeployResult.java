package com.zallador.wsstack.deployment.util;

import com.zallador.wsstack.commons.Resources;

/**
 * JavaBean class representing the result of an undeployment operation
 */
public class UndeployResult extends BaseResult {
    /**
     * The service name being undeployed
     */
    protected String serviceName;

    /**
     * Default constructor
     */
    public UndeployResult() {
    }

    /**
     * Constructor with service name
     * @param serviceName service name
     */
    public UndeployResult(String serviceName) {
        if (serviceName == null || serviceName.trim().equals("")) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0037"));
        }

        setServiceName(serviceName);
    }

    /**
     * Returns the service name 
     * @return service name
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Sets the service name
     * @param filename service name
     */
    public void setServiceName(String filename) {
        serviceName = filename;
    }
}
