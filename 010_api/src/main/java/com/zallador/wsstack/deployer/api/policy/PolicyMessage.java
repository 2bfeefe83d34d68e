package com.zallador.wsstack.deployer.api.policy;

/**
 * Represents a message created during service processing. An example is a notification that the deployment
 * of a policy with the same id as an existing policy was ignored. 
 */
public class PolicyMessage {

	/**
	 * Indicator that the message is a stating an error related to a policy deployment operatoin.
	 */
	public static final int MESSAGE_TYPE_POLICY_DEPLOYMENT_ERROR = 1;
	
	/**
	 * Indicator that the message is a stating a warning related to a policy deployment operatoin.
	 */
	public static final int MESSAGE_TYPE_POLICY_DEPLOYMENT_WARNING = 2;
	
	/**
	 * Indicator that the message is a stating an informational event related to a policy deployment operatoin.
	 */
	public static final int MESSAGE_TYPE_POLICY_DEPLOYMENT_INFO = 3;

	/**
	 * Indicator that the message is a stating an error related to a policy attachment operatoin.
	 */
	public static final int MESSAGE_TYPE_POLICY_ATTACHMENT_ERROR = 4;
	
	public static final int MESSAGE_TYPE_POLICY_ATTACHMENT_WARNING = 5;

	public static final int MESSAGE_TYPE_POLICY_ATTACHMENT_INFO = 6;

	private int type;
	private String message;
	private Throwable error;
	
	/**
	 * Creates a new PolicyMessage instance with the given type and message text.
	 * 
	 * @param messageType The type of the message associated with the message
	 * @param text The text or message id to associate with the created message
	 */
	public PolicyMessage(int messageType, String text) {
		this.type = messageType;
		this.message = text;
	}
	
	/**
	 * Creates a new PolicyMessage instance with the given type, message text, and error instance.
	 * 
	 * @param messageType The type of the message associated with the message
	 * @param text The text or message id to associate with the created message
	 */
	public PolicyMessage(int messageType, String text, Throwable t) {
		this.type = messageType;
		this.message = text;
		this.error = t;
	}

	/**
	 * Returns the type of the message. Compare this value to the MESSAGE_TYPE_* constants to determine how this
	 * message has to be interpretted. 
	 *  
	 * @return The type of the message
	 */
	public int getType() {
		return type;
	}

	/**
	 * Returns the message associated.
	 * 
	 * @return the message associated with the instance
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Returns the Exception object if the detail of the state is associated with the PolicyMessage. This
	 * method returns <code>null</code> if the message is <b>not</b> related to an exception.
	 * 
	 * @return The Exception to get details from, <code>null</code> if there is no association with an exception
	 */
	public Throwable getError() {
		return error;
	}
}
