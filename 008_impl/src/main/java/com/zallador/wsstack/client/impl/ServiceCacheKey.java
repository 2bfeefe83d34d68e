/*
 * Combines a WSDL definition, an optional Axis2 configuration context and an optional port name
 * into a value key whose equality and hash both cover all three fields.
 */
package com.zallador.wsstack.client.impl;

import javax.wsdl.Definition;

import org.apache.axis2.context.ConfigurationContext;

class ServiceCacheKey {

	private Definition definition;
	private ConfigurationContext context;
	private String portName;

	ServiceCacheKey(Definition definition, ConfigurationContext context, String portName){
		this.definition = definition;
		this.context = context;
		this.portName = portName;
	}
	
	/**
	 * Rejects a null definition because equals and hashCode dereference it. The context stays
	 * null, so such a key only matches other keys built without a context.
	 */
	ServiceCacheKey(Definition definition, String portName) {
		if (definition == null) {
			throw new IllegalArgumentException("WSDL definition cannot be null");
		}
		this.definition = definition;
		this.portName = portName;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else {
			// Compares exact runtime classes rather than using instanceof, so an instance of a
			// subclass never equals a base instance.
			boolean result = (null != obj && obj.getClass() == this.getClass());
			
			if (result) {
				ServiceCacheKey key = (ServiceCacheKey) obj;
				result &= this.definition.equals(key.definition);
				// Two null contexts count as equal, because the reference check catches that case
				// before the null guard is reached. The port name is handled the same way.
				result &= (this.context == key.context || null != this.context && this.context.equals(key.context)); 
				result &= (this.portName == key.portName || null != this.portName && this.portName.equals(key.portName)); 
			}
			
			return result;
		}
	}

	public int hashCode() {
		// Folds the fields in the same order that equals compares them, with a null context or
		// port name counted as 0, so equal keys always hash alike.
		int hash = 7;
		hash = 31 * hash + this.definition.hashCode(); 
		hash = 31 * hash + (null == this.context ? 0 : this.context.hashCode());
		hash = 31 * hash + (null == this.portName ? 0 : this.portName.hashCode());
		return hash;
	}

	Definition getDefinition() {
		return definition;
	}
	
	String getPortName() {
		return portName;
	}
	
	ConfigurationContext getContext(){
		return context;
	}
}
