package com.zallador.wsstack.deployer.api.policy.exceptions;

/**
 * Exception class to be thrown when someone tries to add a policy with a name that is already defined for another policy.
 *
 */
public class DuplicateWSSPolicyException extends WSSPolicyException {

    private static final long serialVersionUID = -2032059745158568625L;

    /**
     * Exception constructor that calls {@link com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyException}'s
     * constructor {@link com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyException#WSSPolicyException(String, Object...)}.
     *
     * @param key the message key                   
     * @param params message parameters
     */
    public DuplicateWSSPolicyException(String key, Object... params) {
        super(key, params);
    }
}
