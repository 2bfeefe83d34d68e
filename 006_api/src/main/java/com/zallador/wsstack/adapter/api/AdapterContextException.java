/*
 * Checked exception raised with a message or wrapping a caught Exception or Error as cause.
 */
package com.zallador.wsstack.adapter.api;

public class AdapterContextException extends Exception 
{

	public AdapterContextException(Exception e) 
	{
		super(e);
	}

	public AdapterContextException(String string) 
	{
		super(string);
	}

	public AdapterContextException(Error e) {
		super(e);
	}
	
}
