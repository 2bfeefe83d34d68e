package com.zallador.wsstack.deployment.util;

import com.zallador.wsstack.commons.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * JavaBean class representing the result of a list web services operation
 */
public class ListResults {

    /**
     * List of service names
     */
    protected List<String> serviceNames = new ArrayList<String>();

    /**
     * Returns the service names
     *
     * @return list of service names
     */
    public List<String> getServiceNames() {
        return serviceNames;
    }

    /**
     * Set the list of service names
     *
     * @param serviceNames service names list to set
     */
    public void setServiceNames(List<String> serviceNames) {
        this.serviceNames = serviceNames;
    }

    /**
     * Adds a single service name
     *
     * @param name service name
     */
    public void addService(String name) {
        if (name == null || name.trim().equals(""))
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0037"));

        serviceNames.add(name);
    }
}
