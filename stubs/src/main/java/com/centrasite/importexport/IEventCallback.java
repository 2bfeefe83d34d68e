package com.centrasite.importexport;

import javax.xml.registry.infomodel.RegistryObject;

/**
 * Stand-in (stubs/) for the CentraSite import/export event callback: the
 * events that wsstack's ImportCallback handles.
 */
public interface IEventCallback {

	void start();

	void setSteps(int count);

	void stepMsg(String msg);

	void incStep();

	void actionMsg(String msg);

	void accept(RegistryObject obj);

	void accept(String objectName);

	void accept(Object objectName);

	void accept(RegistryObject obj, ExportException ex);

	void accept(String objectName, ExportException ex);

	void reject(RegistryObject obj, ExportException ex);

	void reject(String msg, ExportException ex);

	void reject(Object objectName);

	void warning(RegistryObject obj, ExportException ex);

	void warning(String msg, ExportException ex);

	void warning(Object objectName);

	void error(ExportException ex);

	void end();
}
