package com.centrasite.jaxr.webservice;

import com.centrasite.jaxr.JAXRAccessor;
import com.centrasite.jaxr.StandInRegistry;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Service;

/**
 * Stand-in (stubs/) for the CentraSite service administration: finds the
 * services registered from a WSDL and removes them; with remove-WSDL the WSDL
 * file of the last service of a WSDL leaves the store too (and is reported).
 */
public class WebServiceAdministrator {

	private final StandInRegistry registry;

	private boolean removeWsdl;

	private boolean deleteTargetAssocs;

	private final List<String> removedWebDAVResources = new ArrayList<String>();

	public WebServiceAdministrator(JAXRAccessor accessor) {
		this.registry = JAXRAccessor.registryOf(accessor.getQMgr());
	}

	public void setRemoveWsdl(boolean removeWsdl) {
		this.removeWsdl = removeWsdl;
	}

	public void setDeleteTargetAssocs(boolean deleteTargetAssocs) {
		this.deleteTargetAssocs = deleteTargetAssocs;
	}

	public Collection<Service> findWebServices(String organization, String wsdlURL) {
		return registry.services(organization, wsdlURL);
	}

	public void removeServiceByID(String id) throws JAXRException {
		Service service = (Service) registry.find(id);
		if (service == null || !registry.delete(id)) {
			throw new JAXRException("No service with key " + id);
		}
		String wsdlURL = WebServiceRegistrator.getServiceURI(service);
		if (removeWsdl && registry.services(null, wsdlURL).isEmpty()) {
			try {
				String path = new URL(wsdlURL).getPath();
				if (registry.remove(path)) {
					removedWebDAVResources.add(path);
				}
			} catch (java.net.MalformedURLException e) {
				throw new JAXRException(e);
			}
		}
	}

	public Collection<String> getRemovedWebDAVResources() {
		return removedWebDAVResources;
	}
}
