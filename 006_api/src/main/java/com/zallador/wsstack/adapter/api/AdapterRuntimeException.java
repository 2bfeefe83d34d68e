/*
 * Unchecked exception with a message or a wrapped cause, so callers need not declare it.
 */
package com.zallador.wsstack.adapter.api;

public class AdapterRuntimeException extends RuntimeException 
{

	public AdapterRuntimeException(String string) 
	{
		super(string);
	}

	public AdapterRuntimeException(Exception e) 
	{
		super(e);
	}
	
	
}
