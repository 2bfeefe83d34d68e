package com.centrasite.jaxr.webservice;

import com.centrasite.jaxr.JAXRAccessor;
import com.centrasite.jaxr.StandInRegistry;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;

import org.xml.sax.InputSource;

/**
 * Stand-in (stubs/) for the CentraSite WSDL registration: reads the WSDL that
 * the registry's store holds at the URL and registers a service object for
 * each of its services (name, WSDL URI, providing organization). Without
 * force-new a service of the same name and WSDL is updated rather than added.
 */
public class WebServiceRegistrator {

	private final String wsdlURL;

	private final JAXRAccessor accessor;

	private Organization organization;

	private boolean forceNew;

	private final List<Service> registered = new ArrayList<Service>();

	public WebServiceRegistrator(String wsdlURL, JAXRAccessor accessor) {
		this.wsdlURL = wsdlURL;
		this.accessor = accessor;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public void setForceNew(boolean forceNew) {
		this.forceNew = forceNew;
	}

	public void register() throws JAXRException, IOException, WSDLException {
		StandInRegistry registry = JAXRAccessor.registryOf(accessor.getQMgr());
		byte[] wsdl = registry.read(new URL(wsdlURL).getPath());
		if (wsdl == null) {
			throw new JAXRException("No WSDL is stored at " + wsdlURL);
		}
		Definition definition = WSDLFactory.newInstance().newWSDLReader().readWSDL(null,
				new InputSource(new ByteArrayInputStream(wsdl)));
		String organizationName = organization.getName().getValue();
		for (Iterator<?> it = definition.getServices().values().iterator(); it.hasNext();) {
			String name = ((javax.wsdl.Service) it.next()).getQName().getLocalPart();
			Service service = null;
			if (!forceNew) {
				for (Service present : registry.services(organizationName, wsdlURL)) {
					if (name.equals(present.getName().getValue())) {
						service = present;
					}
				}
			}
			if (service == null) {
				service = (Service) registry.create(Service.class);
				service.setName(accessor.getLCMgr().createInternationalString(name));
				service.setProvidingOrganization(organization);
				StandInRegistry.setProperty(service, "uri", wsdlURL);
				registry.save(service);
			}
			registered.add(service);
		}
	}

	public Collection getRegisteredServiceObjects() {
		return registered;
	}

	/** The WSDL URI the service was registered from. */
	public static String getServiceURI(Service service) {
		return StandInRegistry.getProperty(service, "uri");
	}
}
