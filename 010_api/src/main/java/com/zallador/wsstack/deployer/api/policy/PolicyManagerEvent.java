package com.zallador.wsstack.deployer.api.policy;

import com.zallador.wsstack.deployer.api.IDynamicDescription;

/**
 * Represents an event that occurred in the context of the policy manager.
 */
public class PolicyManagerEvent {

	public static enum EventType {
		POLICY_DEPLOYED, 
		POLICY_UPDATED, 
		POLICY_REMOVED, 
		POLICY_ATTACHED, 
		POLICY_ATTACHED_TO_SERVICE,
		POLICY_ATTACHED_TO_OPERATION, 
		POLICY_ATTACHED_TO_MESSAGE, 
		POLICY_DETACHED,
		POLICY_DETACHED_FROM_SERVICE,
		POLICY_DETACHED_FROM_OPERATION,
		POLICY_DETACHED_FROM_MESSAGE
	};
	
	private EventType eventType;
	private String policyId;
	private IDynamicDescription subject;
	private String serviceName;
	private String bindingName;
	private String operationName;
	private int messageType;
	private boolean bindingHierarchy;

	public PolicyManagerEvent(EventType eventTypeArg) {
		this.eventType = eventTypeArg;
	}
	
	/**
	 * Returns the event type.
	 * 
	 * @return the event type
	 */
	public EventType getEventType() {
		return eventType;
	}

	/**
	 * Sets the event type.
	 * 
	 * @param eventType
	 */
	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	/**
	 * Returns the id of the policy causing the event to be fired.
	 * 
	 * @return the policy id
	 */
	public String getPolicyId() {
		return policyId;
	}

	/**
	 * Sets the id of the policy causing the event to be fired
	 * 
	 * @param policyId
	 */
	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	/**
	 * Returns the IDynamicDescription object that represents the subject of the policy
	 * related event.
	 * 
	 * @return the IDynamicDescription object for the subject of the policy related event
	 */
	public IDynamicDescription getSubject() {
		return subject;
	}

	/**
	 * Sets the IDynamicDescription object that represents the subject of the policy
	 * related event.
	 * 
	 * @param subject
	 */
	public void setSubject(IDynamicDescription subject) {
		this.subject = subject;
	}

	/**
	 * Returns the name of the affected service. May return <code>null</code> in case not
	 * set by the event manager.
	 * 
	 * @return the name of the affected service
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * Sets the name of the affected service.
	 * 
	 * @param serviceName
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * Returns the name of the affected operation. May return <code>null</code> in case not
	 * set by the event manager.
	 * 
	 * @return the affected operation
	 */
	public String getOperationName() {
		return operationName;
	}

	/**
	 * Sets the operation name.
	 * 
	 * @param operationName
	 */
	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	/**
	 * Returns the affected message type.
	 * 
	 * @return the affected message type
	 */
	public int getMessageType() {
		return messageType;
	}

	/**
	 * Sets the affected message type.
	 * 
	 * @param messageType
	 */
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	
	/**
	 * Returns the flag whether the attach operation refers to a binding hierarchy, which means
	 * the policy is applied to all messages and contract descriptions related to the binding.
	 * 
	 * @return true of the event relates to a binding hierarchy, false otherwise
	 */
	public boolean isBindingHierarchy() {
		return bindingHierarchy;
	}

	/**
	 * Sets the flag that indicates a binding hierarchy operation.
	 * 
	 * @param bindingHierarchy
	 */
	public void setBindingHierarchy(boolean bindingHierarchy) {
		this.bindingHierarchy = bindingHierarchy;
	}

	/**
	 * Returns the name of the binding affected in a binding related operation.
	 * 
	 * @return The name of the binding, null if not binding is present
	 */
	public String getBindingName() {
		return bindingName;
	}

	/**
	 * Sets the affected binding name.
	 * 
	 * @param bindingName
	 */
	public void setBindingName(String bindingName) {
		this.bindingName = bindingName;
	}

}
