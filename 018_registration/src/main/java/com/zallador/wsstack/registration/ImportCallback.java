/*
 * Implements the import/export event callback by printing accepts, rejects, warnings, errors and
 * action messages to standard output. The progress hooks (start, end, setSteps, incStep, stepMsg)
 * and the Object-typed overloads do nothing. No state is kept between calls, so they can arrive in
 * any order.
 */
package com.zallador.wsstack.registration;

import com.centrasite.importexport.ExportException;
import com.centrasite.importexport.IEventCallback;

import javax.xml.registry.infomodel.RegistryObject;

class ImportCallback implements IEventCallback {

	/**
	 * Shared prefix, with its trailing space, for every line that an accept overload prints.
	 */
	private static String Accept = "Accept ";

	/**
	 * toString is called directly on obj, so a null obj throws NullPointerException; the same
	 * holds for the other RegistryObject overloads.
	 */
	public void accept(RegistryObject obj) {
		System.out.println(Accept + obj.toString());
	}

	public void accept(String objectName) {
		System.out.println(Accept + objectName);
	}

	/**
	 * Prints the exception's toString, while error, reject and warning print only getMessage.
	 */
	public void accept(RegistryObject obj, ExportException ex) {
		System.out.println(Accept + obj.toString() + " with " + ex.toString());
	}

	public void accept(String objectName, ExportException ex) {
		System.out.println(Accept + objectName + " with " + ex.toString());
	}

	public void actionMsg(String msg) {
		System.out.println("Action " + msg);
	}

	public void end() {
	}

	public void error(ExportException ex) {
		System.out.println("error = " + ex.getMessage());
	}

	public void incStep() {
	}

	public void reject(RegistryObject obj, ExportException ex) {
		System.out.println("reject = " + obj.toString() + ", Ex = " + ex.getMessage());
	}

	public void reject(String msg, ExportException ex) {
		System.out.println("reject: msg = " + msg + "Ex = " + ex.getMessage());
	}

	public void setSteps(int count) {
	}

	public void start() {
	}

	public void stepMsg(String msg) {
	}

	public void warning(RegistryObject obj, ExportException ex) {
		System.out.println("warning = " + obj.toString() + ", Ex = " + ex.getMessage());
	}

	public void warning(String msg, ExportException ex) {
		System.out.println("warning = " + msg + ", Ex = " + ex.getMessage());
	}

    public void accept(Object objectName)
    {
    }

    public void reject(Object objectName)
    {
    }

    public void warning(Object objectName)
    {
    }

}
