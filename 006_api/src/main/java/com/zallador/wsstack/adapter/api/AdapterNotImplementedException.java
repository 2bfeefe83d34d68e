/*
 * Unchecked exception with no message or cause, thrown without any declaration.
 */
package com.zallador.wsstack.adapter.api;

public class AdapterNotImplementedException extends RuntimeException 
{

	public AdapterNotImplementedException()
	{
		super();
	}

}
