package com.zallador.wsstack.deployment.util;

import com.zallador.wsstack.commons.Resources;

import java.util.HashMap;

/**
 * Class to represent the servlet info provided by the server
 */
public class ServletInfoResults {
    /**
     * Properties HashMap
     */
    protected HashMap<String, String> infoProperties = new HashMap<String, String>();

    /**
     * Returns the hash map of information properties
     *
     * @return hash map
     */
    public HashMap<String, String> getInfoProperties() {
        return infoProperties;
    }

    /**
     * Sets the hash map of information properties
     *
     * @param infoProperties hash map to set
     */
    public void setInfoProperties(HashMap<String, String> infoProperties) {
        this.infoProperties = infoProperties;
    }

    /**
     * Adds a property to the info properties
     *
     * @param name  Property name
     * @param value Property value
     */
    public void addInfoProperty(String name, String value) {
        if (name == null || name.trim().equals(""))
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDUE0004"));

        if (value == null || value.trim().equals(""))
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDUE0005"));

        infoProperties.put(name, value);
    }

    /**
     * Return the value of a specific info property
     *
     * @param name Name of property
     * @return value to which the property maps
     */
    public String getInfoProperty(String name) {
        if (name == null || name.trim().equals(""))
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDUE0006"));

        return infoProperties.get(name);
    }
}
