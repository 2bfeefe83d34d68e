/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package com.zallador.wsstack.adapter.api;

public class AdapterNotPreparedException extends Exception 
{

	public AdapterNotPreparedException(String string) 
	{
		super(string);
	}		
}
