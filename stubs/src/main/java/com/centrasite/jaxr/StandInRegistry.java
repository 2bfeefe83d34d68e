package com.centrasite.jaxr;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.registry.JAXRException;
import javax.xml.registry.JAXRResponse;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.LocalizedString;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;

/**
 * Stand-in (stubs/) for a CentraSite server, which cannot be had here: a plain
 * in-process registry per host and port. It keeps its users, the registry
 * objects saved into it (organizations, classification schemes and concepts,
 * services, classifications, external links) and a store of files (the WebDAV
 * side). The JAXR objects it hands out are {@link Proxy} objects that answer
 * the calls the wsstack code makes.
 */
public final class StandInRegistry {

	private static final Map<String, StandInRegistry> REGISTRIES = new HashMap<String, StandInRegistry>();

	private final Map<String, String> users = new HashMap<String, String>();

	/** Registry objects by key. */
	final Map<String, Object> objects = new LinkedHashMap<String, Object>();

	/** Stored files by path; folders map to null. */
	private final TreeMap<String, byte[]> files = new TreeMap<String, byte[]>();

	private StandInRegistry() {
		ClassificationScheme types = scheme("RepositoryObjectType");
		concept(types, "AAR");
		scheme("Products");
		scheme("UseType");
	}

	/** The registry that a URL of that host and port reaches. */
	public static synchronized StandInRegistry get(String host, String port) {
		String key = host + ":" + port;
		StandInRegistry registry = REGISTRIES.get(key);
		if (registry == null) {
			registry = new StandInRegistry();
			REGISTRIES.put(key, registry);
		}
		return registry;
	}

	/** The registry of a repository URL (http://host:port/CentraSite/CentraSite). */
	public static StandInRegistry forURL(String url) {
		try {
			java.net.URL u = new java.net.URL(url);
			return get(u.getHost(), Integer.toString(u.getPort() == -1 ? u.getDefaultPort() : u.getPort()));
		} catch (java.net.MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public synchronized void addUser(String user, String password) {
		users.put(user, password);
	}

	public synchronized void authenticate(String user, String password) throws JAXRException {
		if (user == null || password == null || !password.equals(users.get(user))) {
			throw new JAXRException("Authentication failed for user " + user);
		}
	}

	public synchronized Organization addOrganization(String name) {
		Organization organization = (Organization) create(Organization.class);
		set(organization, "name", string(name));
		save(organization);
		return organization;
	}

	// ---- registry objects

	/** A new registry object of the JAXR interface, with a new key. */
	public Object create(Class<?> type) {
		final Map<String, Object> values = new HashMap<String, Object>();
		values.put("key", key(UUID.randomUUID().toString()));
		return Proxy.newProxyInstance(StandInRegistry.class.getClassLoader(), new Class[] { type }, new ObjectHandler(values));
	}

	static Key key(final String id) {
		// In this stub, setId on a Key is answered with null and leaves the id unchanged, unlike
		// JAXR, where Key.setId sets it.
		return (Key) Proxy.newProxyInstance(StandInRegistry.class.getClassLoader(), new Class[] { Key.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				if (name.equals("getId") || name.equals("toString")) {
					return id;
				}
				if (name.equals("hashCode")) {
					return id.hashCode();
				}
				if (name.equals("equals")) {
					return args[0] instanceof Key && Proxy.isProxyClass(args[0].getClass()) && args[0].toString().equals(id);
				}
				return null;
			}
		});
	}

	static InternationalString string(final String value) {
		return (InternationalString) Proxy.newProxyInstance(StandInRegistry.class.getClassLoader(),
				new Class[] { InternationalString.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						// Here getValue gives the one value for any Locale argument, and setters
						// and addLocalizedString change nothing, unlike JAXR, where an
						// InternationalString keeps a value per locale.
						if (name.equals("getValue") || name.equals("toString")) {
							return value;
						}
						if (name.equals("getLocalizedStrings")) {
							return Collections.singletonList(Proxy.newProxyInstance(StandInRegistry.class.getClassLoader(),
									new Class[] { LocalizedString.class }, new InvocationHandler() {
										public Object invoke(Object p, Method m, Object[] a) {
											return m.getName().equals("getValue") ? value : m.getName().equals("getLocale") ? Locale.US : null;
										}
									}));
						}
						return name.equals("hashCode") ? System.identityHashCode(proxy) : name.equals("equals") ? proxy == args[0] : null;
					}
				});
	}

	/** A property the stand-in keeps on one of its objects (such as the WSDL URI of a service). */
	public static String getProperty(Object object, String property) {
		Object value = get(object, property);
		return value == null ? null : value.toString();
	}

	public static void setProperty(Object object, String property, String value) {
		set(object, property, value);
	}

	static Object get(Object object, String property) {
		return ((ObjectHandler) Proxy.getInvocationHandler(object)).values.get(property);
	}

	static void set(Object object, String property, Object value) {
		((ObjectHandler) Proxy.getInvocationHandler(object)).values.put(property, value);
	}

	static String id(Object object) {
		return get(object, "key").toString();
	}

	public synchronized void save(Object object) {
		objects.put(id(object), object);
	}

	public synchronized boolean delete(String id) {
		return objects.remove(id) != null;
	}

	public synchronized <T> List<T> all(Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Object object : objects.values()) {
			if (type.isInstance(object)) {
				result.add(type.cast(object));
			}
		}
		return result;
	}

	public synchronized ClassificationScheme scheme(String name) {
		for (ClassificationScheme scheme : all(ClassificationScheme.class)) {
			if (name.equals(get(scheme, "nameValue"))) {
				return scheme;
			}
		}
		ClassificationScheme scheme = (ClassificationScheme) create(ClassificationScheme.class);
		set(scheme, "name", string(name));
		set(scheme, "nameValue", name);
		save(scheme);
		return scheme;
	}

	public synchronized Concept concept(ClassificationScheme scheme, String name) {
		Concept concept = findConcept("/" + id(scheme) + "/" + name);
		if (concept == null) {
			concept = (Concept) create(Concept.class);
			set(concept, "name", string(name));
			set(concept, "path", "/" + id(scheme) + "/" + name);
			save(concept);
		}
		return concept;
	}

	public synchronized Concept findConcept(String path) {
		for (Concept concept : all(Concept.class)) {
			if (path.equals(get(concept, "path"))) {
				return concept;
			}
		}
		return null;
	}

	/** The services of the organization with that name whose WSDL is the URI. */
	public synchronized List<Service> services(String organization, String wsdlURI) {
		List<Service> result = new ArrayList<Service>();
		for (Service service : all(Service.class)) {
			Object provider = get(service, "providingOrganization");
			String providerName = provider == null ? null : ((InternationalString) get(provider, "name")).toString();
			if (wsdlURI.equals(get(service, "uri")) && (organization == null || organization.equals(providerName))) {
				result.add(service);
			}
		}
		return result;
	}

	/** The external links whose URI ends with that path. */
	public synchronized Collection<ExternalLink> links(String uriEnd) {
		Collection<ExternalLink> result = new ArrayList<ExternalLink>();
		for (ExternalLink link : all(ExternalLink.class)) {
			Object uri = get(link, "externalURI");
			if (uri != null && uri.toString().endsWith(uriEnd)) {
				result.add(link);
			}
		}
		return result;
	}

	/** The registry objects (services) that hold the link. */
	synchronized Collection<Object> linkedObjects(Object link) {
		Collection<Object> result = new ArrayList<Object>();
		for (Object object : objects.values()) {
			Object links = get(object, "externalLinks");
			if (links != null && ((Collection<?>) links).contains(link)) {
				result.add(object);
			}
		}
		return result;
	}

	static BulkResponseImpl response(Collection<?> collection, Collection<?> exceptions) {
		return new BulkResponseImpl(collection, exceptions);
	}

	// ---- the file store (WebDAV)

	public synchronized boolean exists(String path) {
		return files.containsKey(normalize(path));
	}

	public synchronized boolean isFolder(String path) {
		String normalized = normalize(path);
		return files.containsKey(normalized) && files.get(normalized) == null;
	}

	public synchronized void createFolder(String path) {
		files.put(normalize(path), null);
	}

	public synchronized void write(String path, byte[] content) {
		files.put(normalize(path), content);
	}

	public synchronized byte[] read(String path) {
		return files.get(normalize(path));
	}

	/** Removes the file, or the folder with all below it. */
	public synchronized boolean remove(String path) {
		String normalized = normalize(path);
		boolean removed = files.containsKey(normalized) || !files.subMap(normalized + "/", normalized + "/\uffff").isEmpty();
		files.remove(normalized);
		files.subMap(normalized + "/", normalized + "/\uffff").clear();
		return removed;
	}

	/** The paths below the folder. */
	public synchronized List<String> below(String path) {
		String normalized = normalize(path);
		return new ArrayList<String>(files.subMap(normalized + "/", normalized + "/\uffff").keySet());
	}

	/** Every stored file (not folders) with its size, for reading back what was stored. */
	public synchronized Map<String, Integer> storedFiles() {
		Map<String, Integer> result = new TreeMap<String, Integer>();
		for (Map.Entry<String, byte[]> entry : files.entrySet()) {
			if (entry.getValue() != null) {
				result.put(entry.getKey(), entry.getValue().length);
			}
		}
		return result;
	}

	public static String normalize(String path) {
		String normalized = path.replaceAll("/+", "/");
		return normalized.length() > 1 && normalized.endsWith("/") ? normalized.substring(0, normalized.length() - 1) : normalized;
	}

	/** The registry objects: properties in a map, answering getters, setters and add methods. */
	private class ObjectHandler implements InvocationHandler {

		final Map<String, Object> values;

		ObjectHandler(Map<String, Object> values) {
			this.values = values;
		}

		@SuppressWarnings("unchecked")
		public Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();
			if (name.equals("equals")) {
				return proxy == args[0];
			}
			if (name.equals("hashCode")) {
				return System.identityHashCode(proxy);
			}
			if (name.equals("toString")) {
				return method.getDeclaringClass().getSimpleName() + values.get("name");
			}
			if (name.equals("getLinkedObjects")) {
				return linkedObjects(proxy);
			}
			if (name.startsWith("get")) {
				String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
				Object value = values.get(property);
				if (value == null && Collection.class.isAssignableFrom(method.getReturnType())) {
					value = new ArrayList<Object>();
					values.put(property, value);
				}
				return value;
			}
			if (name.startsWith("set")) {
				values.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), args[0]);
				return null;
			}
			if (name.startsWith("add") && args != null && args.length == 1) {
				String property = Character.toLowerCase(name.charAt(3)) + name.substring(4) + "s";
				Collection<Object> collection = (Collection<Object>) values.get(property);
				if (collection == null) {
					collection = new ArrayList<Object>();
					values.put(property, collection);
				}
				collection.add(args[0]);
				return null;
			}
			return null;
		}
	}

	/** A bulk response of the stand-in. */
	static class BulkResponseImpl implements javax.xml.registry.BulkResponse {

		private final Collection<?> collection;
		private final Collection<?> exceptions;

		BulkResponseImpl(Collection<?> collection, Collection<?> exceptions) {
			this.collection = collection;
			this.exceptions = exceptions;
		}

		public Collection getCollection() {
			return collection;
		}

		public Collection getExceptions() {
			return exceptions.isEmpty() ? null : exceptions;
		}

		/**
		 * Fixed to false here; a JAXR BulkResponse reports true when the provider returned only
		 * part of the result.
		 */
		public boolean isPartialResponse() {
			return false;
		}

		/**
		 * Null here, whereas JAXRResponse.getRequestId gives the unique id of the request that
		 * produced the response.
		 */
		public String getRequestId() {
			return null;
		}

		public int getStatus() {
			// Only success or failure here; JAXR also defines STATUS_WARNING and
			// STATUS_UNAVAILABLE.
			return exceptions.isEmpty() ? JAXRResponse.STATUS_SUCCESS : JAXRResponse.STATUS_FAILURE;
		}

		/**
		 * Always true here; in JAXR it tells whether an asynchronous response has arrived yet.
		 */
		public boolean isAvailable() {
			return true;
		}
	}

	/** The registry object of the key. */
	public synchronized RegistryObject find(String id) {
		return (RegistryObject) objects.get(id);
	}

	static Iterator<?> iterator(Collection<?> collection) {
		return collection == null ? Collections.emptyList().iterator() : collection.iterator();
	}
}
