/*
 * Finds a concrete client factory by class name through reflection and declares what every factory
 * must offer: building web service clients from a WSDL definition or location, registering cached
 * dynamic services, and exposing default configuration and options. Callers first get an instance
 * from one of the static lookup methods, which load either the fixed default class or a named one,
 * then call the abstract methods on it. The checked reflection failures caught during lookup all
 * become a WSClientException with code WSSCLE0041, so callers handle one checked type.
 */
package com.zallador.wsstack.client.api;

import com.zallador.wsstack.commons.NLSConstants;
import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.deployer.api.IDynamicService;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;

import javax.wsdl.Definition;
import javax.wsdl.xml.WSDLLocator;
import javax.xml.namespace.QName;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.ws.commons.schema.resolver.URIResolver;

/**
 * Abstract Client Factory which clients should be using to obtain instances of
 * IWSBasicClient.
 */
public abstract class AbstractClientFactory implements NLSConstants {

	/**
	 * Fully qualified class loaded by getFactory() and getFactoryWithRepo(); if it is not on the
	 * class path, both report WSSCLE0041.
	 */
	public static final String DEFAULT_CLIENT_FACTORY_CLASS = "com.zallador.wsstack.client.impl.ClientFactoryImpl";

	public static final String PROP_REUSE_CONFIGURATION_CONTEXT = "reuse.config.context";

	public static final String PROP_REUSE_HTTP_CONNECTIONS = "reuse.http.connections";

	public static final String PROP_MULTI_CACHE_REPOSITORIES = "multi.cache.repositories";

	public static final String PROP_CACHE_CLIENT_SIDE_SERVICES = "cache.client.side.services";

	public static final String ATTACHMENTS_LIFECYCLE_MANAGER = "attachmentsLifecycleManager";
	
	/**
	 * Parameters for the HTTP client.
	 */
	public static final String PROP_HTTP_CLIENT_PARAMS = "http.client.params";
	public static final String PROP_THREAD_POOL_PARAMS = "thread.pool.params";

	/**
	 * Created once per instance and never replaced, so every caller of one factory works on the
	 * same map.
	 */
	private HashMap<String, Object> properties_ = new HashMap<String, Object>();

	/**
	 * Each call loads the default class and runs its no-argument constructor, so it returns a new
	 * factory rather than a shared one.
	 */
	public static AbstractClientFactory getFactory() throws WSClientException {
        try {
        	Class<AbstractClientFactory> factoryClass = (Class<AbstractClientFactory>) Class.forName(DEFAULT_CLIENT_FACTORY_CLASS);
        	return factoryClass.newInstance();
        }
        catch (ClassNotFoundException exp) {
        	throw new WSClientException("WSSCLE0041", exp);
        }
        catch (InstantiationException exp) {
        	throw new WSClientException("WSSCLE0041", exp);
        }
        catch (IllegalAccessException exp) {
        	throw new WSClientException("WSSCLE0041", exp);
        }
	}
	
	public static AbstractClientFactory getFactory(String factoryClassName) throws WSClientException {
		// A null, empty or whitespace-only name such as "  " is rejected before any class loading,
		// with an IllegalArgumentException rather than a WSClientException.
		if (factoryClassName == null || "".equals(factoryClassName.trim())) {
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSTRE0010", new Object[] { "factoryClassName" }));
		}
		try {
			Class clazz =  Class.forName(factoryClassName);
			// The object is created before its type is checked, so its constructor runs even when
			// it is not a factory; that case is reported as WSSCLE0042, apart from loading
			// failures.
			Object factory = clazz.newInstance();
			if (!(factory instanceof AbstractClientFactory)) {
				throw new WSClientException("WSSCLE0042");
			}
			return (AbstractClientFactory) factory;
		} catch (ClassNotFoundException exp) {
        	throw new WSClientException("WSSCLE0041", exp);
        }
        catch (InstantiationException exp) {
        	throw new WSClientException("WSSCLE0041", exp);
        }
        catch (IllegalAccessException exp) {
        	throw new WSClientException("WSSCLE0041", exp);
        }
	}
	
	/**
	 * Loads the same default class as getFactory(), but it must have a public constructor taking
	 * one String, which receives repoLocation; without one, NoSuchMethodException ends up as
	 * WSSCLE0041.
	 */
	public static AbstractClientFactory getFactoryWithRepo(String repoLocation) throws WSClientException {
		try {
        	Class<AbstractClientFactory> factoryClass = (Class<AbstractClientFactory>) Class.forName(DEFAULT_CLIENT_FACTORY_CLASS);
        	Constructor<AbstractClientFactory> constructor = factoryClass.getConstructor(String.class);
        	return constructor.newInstance(repoLocation);
        }
        catch (ClassNotFoundException exp) {
        	throw new WSClientException("WSSCLE0041", exp);
        }
        catch (InstantiationException exp) {
        	throw new WSClientException("WSSCLE0041", exp);
        }
        catch (IllegalAccessException exp) {
        	throw new WSClientException("WSSCLE0041", exp);
        }
		catch (SecurityException exp) {
			throw new WSClientException("WSSCLE0041", exp);
		}
		catch (NoSuchMethodException exp) {
			throw new WSClientException("WSSCLE0041", exp);
		}
		catch (IllegalArgumentException exp) {
			throw new WSClientException("WSSCLE0041", exp);
		}
		catch (InvocationTargetException exp) {
			// Passes on the exception thrown inside the constructor, so the cause of the
			// WSClientException is the real failure and not the reflection wrapper.
			throw new WSClientException("WSSCLE0041", exp.getTargetException());
		}
	}

	/**
	 * The newClient overloads differ in how the WSDL is given, as a parsed Definition or a
	 * location string, and in optional locator, schema resolver and HTTP credentials.
	 */
	public abstract IWSBasicClient newClient(String repoLocation, Definition wsdlDef, QName serviceName, String portName, String eprString)
	 throws WSClientException;
	
	public abstract IWSBasicClient newClient(String repoLocation, String wsdlLocation, QName serviceName, String portName, String eprString)
	 throws WSClientException;
	
	public abstract IWSBasicClient newClient(String repoLocation, Definition wsdlDef, WSDLLocator wsdlLocator, URIResolver schemaResolver, QName serviceName, String portName, String eprString)
	 throws WSClientException;
	
	public abstract IWSBasicClient newClient(String repoLocation, Definition wsdlDef, WSDLLocator wsdlLocator, URIResolver schemaResolver, QName serviceName, String portName, String eprString, UsernamePasswordCredentials httpCreds)
	 throws WSClientException;
	
	public abstract IWSBasicClient newClient(String repoLocation, String wsdlLocation, QName serviceName, String portName, String eprString, UsernamePasswordCredentials httpCreds)
	 throws WSClientException;
	
	public abstract IWSBasicClient newClient(String wsdlDirPath, String serviceClassName, String repoLocation) throws WSClientException;
	
	/**
	 * The single-service forms take a portName and return one IDynamicService; the
	 * registerCachedServices forms take no port and return a collection.
	 */
	public abstract IDynamicService registerCachedService(Definition wsdlDef, WSDLLocator wsdlLocator, URIResolver schemaResolver, QName serviceName, String portName, String eprString, boolean useDynamicEPR)
	 throws WSClientException;
	
	public abstract IDynamicService registerCachedService(Definition wsdlDef, QName serviceName, String portName, String eprString, boolean useDynamicEPR) 
	 throws WSClientException;
	
	public abstract Collection<IDynamicService> registerCachedServices(Definition wsdlDef, WSDLLocator wsdlLocator, URIResolver schemaResolver, QName serviceName, String addressingNamespaceURI)
	 throws WSClientException;
	
	public abstract Collection<IDynamicService> registerCachedServices(Definition wsdlDef, QName serviceName, String addressingNamespaceURI)
	 throws WSClientException;

	/**
	 * Returns the field itself rather than a copy, so puts made by callers change this factory's
	 * properties directly.
	 */
	public HashMap<String, Object> getProperties() {
		return this.properties_;
	}

	public abstract ConfigurationContext getDefaultConfigurationContext();
	
	public abstract void cleanup();

	public abstract void cleanupCache(Definition wsdlDefinition);
	
	public abstract IWSOptions getDefaultOptions();

}
