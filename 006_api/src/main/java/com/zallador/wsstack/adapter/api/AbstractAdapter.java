package com.zallador.wsstack.adapter.api;

public abstract class AbstractAdapter implements Adapter
{
	protected AdapterContext inContext = null;
	protected AdapterContext outContext = null;

	private int state = Constants.STATE_NOT_PREPARED;
	private int type = Constants.TYPE_INVALID; 

	/**
	 * Sets the type of adapter.
	 * @param type
	 */
	public final void setType(int type) 
	{
		this.type = type;
	}

	/**
	 * Set the (input) adapter context object.
	 * @param inContext object of type AdapterContext.
	 */
	public final void setInContext(AdapterContext inContext) 
	{
		this.inContext = inContext;
	}

	/**
	 * Set the (output) adapter context object.
	 * @param outContext object of type AdapterContext.
	 */
	public final void setOutContext(AdapterContext outContext) 
	{
		this.outContext = outContext;
	}

	/**
	 * Is called at most once 
	 * to initialize an adapter.
	 * This initialization must lead to the adapter
	 * being transferred into a prepared state.
	 */
	public final void prepare() 
	{
		state = Constants.STATE_PREPARED;
	}

	/**
	 * Checks whether the adapter is prepared.
	 * @return true if it is prepared, false if not.
	 */
	public final boolean isPrepared() 
	{
		return (state == Constants.STATE_PREPARED);
	}

	/**
	 * A prepared adapter is able to do its job. Otherwise,
	 * a NotPreparedException shall be thrown. 
	 */
	public abstract void execute() throws AdapterNotPreparedException;

	public final int getState()
	{
		return state;
	}

	/**
	 * Allows derived classes to set the state on their own.
	 * @param state
	 */
	public final void setState(int state) 
	{
		this.state = state;
	}

	/**
	 * @return Returns the input adapter context.
	 */
	public final AdapterContext getInContext() 
	{
		return inContext;
	}

	/**
	 * @return Returns the output adapter context.
	 */
	public final AdapterContext getOutContext() {
		return outContext;
	}

	/**
	 * @return Returns the type of adapter.
	 */
	public final int getType() 
	{
		return type;
	}

}
