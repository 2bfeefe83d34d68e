package com.zallador.wsstack.deployment.util;

import com.zallador.wsstack.commons.Resources;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Class defining the common fields of a result
 */
public class BaseResult {
    /**
     * Error message
     */
    protected String error;
    /**
     * Error details (e.g. stack trace)
     */
    protected String errorDetails;

    /**
     * Returns the error message
     * @return error message
     */
    public String getError() {
        return error;
    }

    /**
     * Sets the error message
     * @param error Error message
     */
    public void setError(String error) {
        this.error = error;
    }

    /**
     * Sets the error based on an exception
     * @param e Exception, may not be null
     */
    public void setError(Exception e) {
        if (e == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDUE0002"));

        String error = e.getMessage();

        if (error == null) {
            if (e.getCause() != null)
                error = e.getCause().getMessage();
            else
                error = Resources.getMessage("WSSDUE0003", new Object[]{e.getClass().getName()});
        }

        setError(error);

        StringWriter ew = new StringWriter();
        e.printStackTrace(new PrintWriter(ew, true));
        setErrorDetails(ew.toString());
    }

    /**
     * Returns the error details
     * @return Error details
     */
    public String getErrorDetails() {
        return errorDetails;
    }

    /**
     * Sets the error details
     * @param errorDetails Error details
     */
    public void setErrorDetails(String errorDetails) {
        this.errorDetails = errorDetails;
    }

    /**
     * Returns an indication whether the result constitutes a successful operation
     * @return boolean indication
     */
    public boolean isSuccess() {
        return (this.error == null && this.errorDetails == null);
    }
}
