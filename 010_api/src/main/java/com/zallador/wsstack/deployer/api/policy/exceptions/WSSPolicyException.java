package com.zallador.wsstack.deployer.api.policy.exceptions;

import com.zallador.wsstack.commons.WSSCommonException;

/**
 * Base exception thrown by the WS-Stack Policy API. 
 * 
 *
 */
public class WSSPolicyException extends WSSCommonException {

    private static final long serialVersionUID = -1659875549099826928L;

    /**
     * Base exception thrown by the WS-Stack Policy API. 
     * 
     * @param key the message key
     * @param params message parameters 
     */
    public WSSPolicyException(String key, Object... params) {
        super(key, params);
    }    

    /**
     * Base exception thrown by the WS-Stack Policy API. 
     * 
     * @param key the message key
     * @param cause the cause of the exception
     * @param params message parameters
     */
    public WSSPolicyException(String key, Throwable cause, Object... params) {
        super(cause, key, params);
    }    

}
