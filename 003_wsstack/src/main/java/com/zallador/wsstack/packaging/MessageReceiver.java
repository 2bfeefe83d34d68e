/*
 * Pairs a message receiver class name with an optional mep value, which stays null unless given to
 * the two-argument constructor or setMep.
 */
package com.zallador.wsstack.packaging;

public class MessageReceiver {
	
	private String mep = null;
	
	private String className;
	
	public MessageReceiver(String className){
		this.className=className;
	}
	
	public MessageReceiver(String className, String mep){
		this.mep = mep;
		this.className = className;
	}
	
	public String getMep(){
		return mep;
	}
	
	public String getClassName(){
		return className;
	}
	
	public void setMep(String mep){
		this.mep = mep;
	}
	
	public void setClassName(String className){
		this.className = className;
	}
	
	/**
	 * Returns the class name of the message reciever
	 */
    @Override
    public String toString() {
        // Only the class name is returned, so the mep never appears in string output.
        return className;
    }

}
