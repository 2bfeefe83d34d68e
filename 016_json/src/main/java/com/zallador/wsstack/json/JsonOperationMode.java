/*
 * Maps the configured operationMode, given as a string or as an Axis2 Parameter, to one of four
 * enum constants, with STANDARD as the fallback.
 */
package com.zallador.wsstack.json;

import org.apache.axis2.description.Parameter;

public class JsonOperationMode {

    public enum OperationMode {
        MULTIROOT, CACHING, GSON, STANDARD
    }

    /**
     * Matching is exact and case-sensitive, so null, "standard" or "Caching" all return STANDARD.
     */
    public static OperationMode parse(final String value) {

        if (JsonConstants.OPERATION_MODE_MULTIROOT.equals(value)) {
            return OperationMode.MULTIROOT;
        } else if (JsonConstants.OPERATION_MODE_CACHING.equals(value)) {
            return OperationMode.CACHING;
        } else if (JsonConstants.OPERATION_MODE_GSON.equals(value)) {
            return OperationMode.GSON;
        } else {
            return OperationMode.STANDARD;
        }
    }

    public static OperationMode parse(final Parameter param) {

        // A missing parameter or a non-string value counts as STANDARD rather than causing an
        // error.
        if (null == param || !(param.getValue() instanceof String)) {
            return OperationMode.STANDARD;
        }

        final String value = (String) param.getValue();

        return JsonOperationMode.parse(value);
    }

}
