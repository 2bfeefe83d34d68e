/*
 * Builds an Adapter by reflection from a fully qualified class name, turning each lookup or
 * instantiation failure into an unchecked AdapterRuntimeException.
 */
package com.zallador.wsstack.adapter.api;

public class AdapterFactory
{

	public static Adapter newAdapter(String typeImpl, int typeMsg)
	{
		Class classAdapter = null;
		Adapter adapter = null;
		try 
		{
			// The named class needs an accessible no-argument constructor for newInstance to
			// succeed.
			classAdapter = Class.forName(typeImpl);
			try 
			{
				// A class that does not implement Adapter fails here with an unwrapped
				// ClassCastException.
				adapter = (Adapter) classAdapter.newInstance();
			} catch (InstantiationException e) 
			{
				throw new AdapterRuntimeException(e);
			} catch (IllegalAccessException e) 
			{
				throw new AdapterRuntimeException(e);
			}
		} catch (ClassNotFoundException e) 
		{
			throw new AdapterRuntimeException(e);
		}		  
		return (adapter);
	}
}
