package com.zallador.wsstack.adapter;

import com.zallador.wsstack.adapter.api.AdapterContext;

import org.apache.axis2.context.MessageContext;

/**
 * Factory class for creating {@link AdapterContext}s
 */
public class AdapterContextFactory {

    /**
     * Creates a new context for the given message
     * 
     * @param context
     *            MessageContext to create adapter context for
     */
    public static AdapterContext newContext(
            MessageContext context) {
        return new AdapterContextImpl(context);
    }

    /**
     * Creates a new context
     */
    public static AdapterContext newContext() {
        return new AdapterContextImpl();
    }
}
