package com.zallador.wsstack.deployment.util;

import com.zallador.wsstack.commons.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * JavaBean class representing the result of a web service deployment operation
 */
public class DeployResult extends BaseResult {
    /**
     * The file name being deployed
     */
    protected String fileName;
    /**
     * Warnings list
     */
    protected List<String> warnings = new ArrayList<String>();

    /**
     * Default constructor
     */
    public DeployResult() {
    }

    /**
     * Constructor with file name
     * @param fileName file name
     */
    public DeployResult(String fileName) {
        if (fileName == null || fileName.trim().equals(""))
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDUE0001"));

        setFileName(fileName);
    }

    /**
     * Returns the file name
     * @return file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the file name
     * @param filename file name
     */
    public void setFileName(String filename) {
        fileName = filename;
    }

    /**
     * Returns the warnings list
     * @return List of warnings
     */
    public List<String> getWarnings() {
        return warnings;
    }

    /**
     * Sets the warnings list
     * @param warnings List of warnings
     */
    public void setWarnings(List<String> warnings) {
        this.warnings = warnings;
    }
}
