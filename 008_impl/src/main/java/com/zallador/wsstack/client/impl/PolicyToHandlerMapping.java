/*
 * Holds a fixed, static lookup from policy assertion names to the names of the Axis2 modules that
 * handle them, filled once in the static initializer. The five security-policy assertions all map
 * to the security module, while reliable messaging, atomic transactions and addressing each map to
 * a module of their own.
 */
package com.zallador.wsstack.client.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PolicyToHandlerMapping {

	protected static final Map mappings = new HashMap();
	
	static {
		mappings.put(WSClientImplConstants.SYMMETRIC_BINDING_ASSERTION, WSClientImplConstants.SECURITY_MODULE);
		mappings.put(WSClientImplConstants.WSS11_ASSERTION, WSClientImplConstants.SECURITY_MODULE);
		mappings.put(WSClientImplConstants.WSS10_ASSERTION, WSClientImplConstants.SECURITY_MODULE);
		mappings.put(WSClientImplConstants.ASYMMETRIC_BINDING_ASSERTION, WSClientImplConstants.SECURITY_MODULE);
		mappings.put(WSClientImplConstants.TRANSPORT_BINDING_ASSERTION, WSClientImplConstants.SECURITY_MODULE);
		mappings.put(WSClientImplConstants.RELIABLE_MESSAGING_ASSERTION, WSClientImplConstants.RELIABLE_MESSAGING_MODULE);
		mappings.put(WSClientImplConstants.ATOMIC_TRANSACTIONS_ASSERTION, WSClientImplConstants.ATOMIC_TRANSACTIONS_MODULE);
		mappings.put(WSClientImplConstants.USING_ADDRESSING_ASSERTION, WSClientImplConstants.ADDRESSING_MODULE);
		
		/*
		 * Add additional assertion to module mappings here
		 */
	}

	protected PolicyToHandlerMapping(){};
	
	/**
	 * Returns null for any assertion name that has no entry, so callers must handle unmapped
	 * assertions.
	 */
	protected static String getMapping(String key){
		return (String)mappings.get(key);
	}
	
	/**
	 * Returns the HashMap's live key set, which is not a copy, so removing from it also removes
	 * the mapping itself.
	 */
	protected static Set getKeys(){
		return mappings.keySet();
	}
	
}
