package com.zallador.wsstack.deployer.api.policy.exceptions;

/**
 * Exception class to be thrown when policy search returns no matching results.
 *
 */
public class WSSPolicyNotFoundException extends WSSPolicyException {

    private static final long serialVersionUID = -2032059745158568625L;

    /**
     * Exception constructor that calls {@link com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyException}'s
     * constructor {@link com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyException#WSSPolicyException(String, Object...)}.
     *
     * @param key the message key                   
     * @param params message parameters
     */
    public WSSPolicyNotFoundException(String key, Object... params) {
        super(key, params);
    }

    /**
     * Exception constructor that calls {@link com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyException}'s
     * constructor {@link com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyException#WSSPolicyException(String, Throwable, Object...)}.
     *
     * @param key the message key
     * @param cause the cause of the exception
     * @param params message parameters
     */
    public WSSPolicyNotFoundException(Throwable cause, String key, Object... params) {
        super(key, cause, params);
    }
}
