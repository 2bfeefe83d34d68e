package com.zallador.wsstack.deployer.api.utils;

/**
 * The messages of an operation: the Axis2 message label ({@link #getType()})
 * and the direction of the message ({@link #getDirection()}).
 */
public enum MessageType {

	IN("In", "in"),
	OUT("Out", "out"),
	IN_FAULT("InFault", "in"),
	OUT_FAULT("OutFault", "out");

	private final String type;
	private final String direction;

	private MessageType(String type, String direction) {
		this.type = type;
		this.direction = direction;
	}

	/** The Axis2 message label, "In" or "Out" (with "Fault" for the fault messages). */
	public String getType() {
		return type;
	}

	/** The direction, "in" or "out". */
	public String getDirection() {
		return direction;
	}
}
