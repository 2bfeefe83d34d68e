/*
 * Lists the three WS-RM delivery assurances, each bound to a fixed integer code from 0 to 2.
 */
package com.zallador.wsstack.rm.policy;

/**
 * Possible WS-RM delivery assurance values.
 */
public enum DeliveryAssuranceType {

    AT_MOST_ONCE(0),
    AT_LEAST_ONCE(1),
    EXACTLY_ONCE(2);

    private final int code;

    private DeliveryAssuranceType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
