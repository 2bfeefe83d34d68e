/*
 * Shared integer codes for adapter states and message types, all drawn from 0 to 3.
 */
package com.zallador.wsstack.adapter.api;

public class Constants 
{
	public static final int STATE_PREPARED 		 = 0;
	public static final int STATE_NOT_PREPARED 	 = 1;
	public static final int TYPE_INVALID		 = 2;
	public static final int MESSAGE_TYPE_IN      = 3;
}
