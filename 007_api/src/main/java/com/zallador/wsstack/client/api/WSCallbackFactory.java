/*
 * Creates IWSCallback instances by class name through reflection. A missing class, a failed
 * construction or an inaccessible constructor is rethrown as WSClientException.
 */
package com.zallador.wsstack.client.api;

import com.zallador.wsstack.client.api.async.IWSCallback;

public class WSCallbackFactory
{
	public static IWSCallback newCallback(String callbackType)
			throws WSClientException
	{
		return getInternalCallback(callbackType);
	}

	/**
	 * Uses a fixed implementation class name, so that class must be loadable from this factory's
	 * class loader.
	 */
	public static IWSCallback newDefaultCallback() throws WSClientException
	{
		return getInternalCallback("com.zallador.wsstack.client.impl.async.WSCallbackImpl");
	}

	private static IWSCallback getInternalCallback(String callbackType)
			throws WSClientException
	{
		try
		{
			// Class.forName resolves the name with this class's defining loader, so classes that
			// only another loader sees cause ClassNotFoundException.
			Class callbackClass = Class.forName(callbackType);
			try
			{
				// newInstance needs an accessible no-argument constructor; a class that does not
				// implement IWSCallback fails the cast with a ClassCastException that is not
				// wrapped.
				return (IWSCallback) callbackClass.newInstance();
			} catch (InstantiationException e)
			{
				throw new WSClientException(e);
			} catch (IllegalAccessException e)
			{
				throw new WSClientException(e);
			}
		} catch (ClassNotFoundException e)
		{
			throw new WSClientException(e);
		}
	}
}
