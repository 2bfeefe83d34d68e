package com.zallador.wsstack.receivers.jaxb;

/**
 * Constants used by Jaxb Message Receiver and other jaxb specific classes .
 */

public class JAXBConstants {

    public static final String JAXB_CONTEXT_PACKAGES = "jaxb.context.packages";

    public static final String WRAPPED_REQUEST = "wrapped.request";

    public static final String RESPONSE_WRAPPER_BEAN = "resonse.wrapper.bean";

    public static final String ENABLE_JAXB_OPTIMIZATION = "optimize.jaxb.processing";
   
}
