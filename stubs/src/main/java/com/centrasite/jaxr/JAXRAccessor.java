/*
 * Imitates the JAXR accessor over an in-memory registry. Its managers are proxies that forward
 * each call to the same-named method here, refuse every call after close, and throw
 * UnsupportedOperationException for anything missing.
 */
package com.centrasite.jaxr;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.Organization;

/**
 * Stand-in (stubs/) for the CentraSite JAXR client: a connection to the
 * {@link StandInRegistry} of the repository URL, refused for a wrong user or
 * password. Its query and life-cycle managers answer the calls the wsstack
 * code makes.
 */
public class JAXRAccessor {

	private final StandInRegistry registry;

	private boolean open = true;

	public JAXRAccessor(String repositoryURL, String user, String password) throws JAXRException {
		registry = StandInRegistry.forURL(repositoryURL);
		registry.authenticate(user, password);
	}

	StandInRegistry registry() {
		return registry;
	}

	public BusinessLifeCycleManager getLCMgr() {
		return (BusinessLifeCycleManager) manager(BusinessLifeCycleManager.class);
	}

	public BusinessQueryManager getQMgr() {
		return (BusinessQueryManager) manager(BusinessQueryManager.class);
	}

	public void close() {
		open = false;
	}

	private Object manager(Class<?> type) {
		return Proxy.newProxyInstance(JAXRAccessor.class.getClassLoader(), new Class[] { type }, new Handler());
	}

	/** The registry behind a manager that this stand-in handed out. */
	public static StandInRegistry registryOf(Object manager) {
		return ((Handler) Proxy.getInvocationHandler(manager)).accessor().registry;
	}

	/** The managers: each call goes to the method of the same form below. */
	private class Handler implements InvocationHandler {

		JAXRAccessor accessor() {
			return JAXRAccessor.this;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (!open) {
				throw new JAXRException("The connection is closed");
			}
			try {
				return JAXRAccessor.class.getDeclaredMethod(method.getName(), method.getParameterTypes()).invoke(JAXRAccessor.this, args);
			} catch (NoSuchMethodException e) {
				throw new UnsupportedOperationException(method.getName() + " is not supported by the stand-in registry");
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			}
		}
	}

	// ---- BusinessQueryManager

	ClassificationScheme findClassificationSchemeByName(Collection qualifiers, String name) {
		// The name must match exactly and the qualifiers are ignored, while JAXR treats the name
		// as a pattern with % and _ wildcards.
		for (ClassificationScheme scheme : registry.all(ClassificationScheme.class)) {
			if (name.equals(StandInRegistry.get(scheme, "nameValue"))) {
				return scheme;
			}
		}
		return null;
	}

	Concept findConceptByPath(String path) {
		return registry.findConcept(path);
	}

	javax.xml.registry.BulkResponse findOrganizations(Collection qualifiers, Collection namePatterns, Collection classifications,
			Collection specifications, Collection identifiers, Collection links) {
		// Only the name patterns count, with % and _ turned into regex wildcards; the stub ignores
		// the qualifiers and the classification, specification, identifier and link criteria,
		// which JAXR also filters by.
		Collection<Organization> found = new ArrayList<Organization>();
		for (Organization organization : registry.all(Organization.class)) {
			String name = StandInRegistry.get(organization, "name").toString();
			for (Iterator<?> it = StandInRegistry.iterator(namePatterns); it.hasNext();) {
				String pattern = it.next().toString().replace("%", ".*").replace("_", ".");
				if (name.matches(pattern)) {
					found.add(organization);
					break;
				}
			}
		}
		return StandInRegistry.response(found, Collections.emptyList());
	}

	// ---- BusinessLifeCycleManager

	Classification createClassification(Concept concept) {
		Classification classification = (Classification) registry.create(Classification.class);
		StandInRegistry.set(classification, "concept", concept);
		return classification;
	}

	Classification createClassification(ClassificationScheme scheme, String name, String value) {
		Classification classification = (Classification) registry.create(Classification.class);
		StandInRegistry.set(classification, "classificationScheme", scheme);
		StandInRegistry.set(classification, "name", StandInRegistry.string(name));
		StandInRegistry.set(classification, "value", value);
		return classification;
	}

	ExternalLink createExternalLink(String uri, String description) {
		ExternalLink link = (ExternalLink) registry.create(ExternalLink.class);
		StandInRegistry.set(link, "externalURI", uri);
		StandInRegistry.set(link, "description", StandInRegistry.string(description));
		return link;
	}

	InternationalString createInternationalString(String value) {
		return StandInRegistry.string(value);
	}

	javax.xml.registry.BulkResponse saveObjects(Collection objects) {
		Collection<Key> keys = new ArrayList<Key>();
		for (Object object : objects) {
			registry.save(object);
			keys.add((Key) StandInRegistry.get(object, "key"));
		}
		return StandInRegistry.response(keys, Collections.emptyList());
	}

	javax.xml.registry.BulkResponse deleteObjects(Collection keys) throws JAXRException {
		Collection<Key> deleted = new ArrayList<Key>();
		Collection<Exception> exceptions = new ArrayList<Exception>();
		for (Object key : keys) {
			if (registry.delete(key.toString())) {
				deleted.add((Key) key);
			} else {
				exceptions.add(new JAXRException("No object with key " + key));
			}
		}
		return StandInRegistry.response(deleted, exceptions);
	}
}
