/*
 * Unchecked exception, so throwers need no throws clause; each constructor passes its message, its
 * cause or both straight to RuntimeException.
 */
package com.zallador.wsstack.wspolicy;

/**
 * WSPolicyException base class.
 *
 */
public class WSPolicyException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param msg
     */
    public WSPolicyException(String msg)
    {
        super(msg);
    }

    public WSPolicyException(Exception e)
    {
        super(e);
    }

    /**
     * Wrapping an Error lets it be caught as this RuntimeException type.
     */
    public WSPolicyException(Error e)
    {
        super(e);
    }

    public WSPolicyException(String message, Exception e)
    {
        super(message, e);
    }
}
