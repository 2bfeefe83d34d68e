package com.zallador.wsstack.deployer.api;

import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;

import java.io.InputStream;
import java.util.jar.JarInputStream;

import javax.wsdl.xml.WSDLLocator;
import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.resolver.URIResolver;

/**
 * Factory class for Dynamic Deployer services.
 */
public abstract class DynamicDeployerFactory {

    public static final String DEFAULT_FACTORY_IMPL_CLASS =
            "com.zallador.wsstack.deployer.impl.DynamicDeployerFactoryImpl";

    private static DynamicDeployerFactory instance = null;

    private static Object instanceLock = new Object();

    /**
     * Returns a new DynamicDeployerFactory instance.
     *
     * @return DynamicDeployerFactory instance
     * @throws DynamicDeployerException if the instance could not be created (if the factory
     *                                  implementation is not found or cannot be instantiated)
     */
    public static DynamicDeployerFactory newInstance() throws DynamicDeployerException {

        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    try {
                        Class factoryClass = Class.forName(DEFAULT_FACTORY_IMPL_CLASS);
                        try {
                            instance = (DynamicDeployerFactory) factoryClass.newInstance();
                        } catch (Exception e) {
                            throw new DynamicDeployerException(e);
                        }
                    } catch (ClassNotFoundException e) {
                        throw new DynamicDeployerException(Resources.getUnlocalizedMessage
                                ("WSSDAE0006", Resources.getUnlocalizedMessage
                                                ("WSSDAW0005")), e);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Creates a new IDynamicDeployer object.
     *
     * @return an IDynamicDeployer instance
     */
    public abstract IDynamicDeployer newDynamicDeployer()
            throws DynamicDeployerException;

    /**
     * Creates an empty IDynamicService.
     *
     * @return an IDynamicService instance
     */
    public abstract IDynamicService newDynamicService()
            throws DynamicDeployerException;

    /**
     * Creates a new IDynamicService with an existing name.
     *
     * @param name the name
     * @return an IDynamicService instance
     */
    public abstract IDynamicService newDynamicService(String name)
            throws DynamicDeployerException;

    /**
     * Creates a new IDynamicService with an existing name an an existing WSDL.
     *
     * @param wsdl the WSDL
     * @param name the name
     * @return an IDynamicService instance
     */
    public abstract IDynamicService newDynamicService(InputStream wsdl,
                                                      String name)
            throws DynamicDeployerException;

    /**
     * Creates a new IDynamicService with an existing WSDL, name, targetnamespace and
     * JarInputStream from which resources, scripts etc. will be imported.
     *
     * @param wsdl            the WSDL
     * @param name            the name
     * @param targetNamespace the targetNamespace
     * @param resourceJar     JarInputStream with resources, scripts etc.
     * @return an IDynamicService instance
     */
    public abstract IDynamicService newDynamicService(InputStream wsdl,
                                                      String name,
                                                      String targetNamespace,
                                                      JarInputStream resourceJar)
            throws DynamicDeployerException;

    /**
     * Creates a new IDynamicService with an existing name and WSDL.
     * The service is searched within the WSDL using serviceName param.
     * By the way the service extension elements will be fetched
     *
     * @param wsdl        the WSDL
     * @param serviceName the qName of the service
     * @return an IDynamicService instance
     */
    public abstract IDynamicService newDynamicService(InputStream wsdl,
                                                      QName serviceName)
            throws DynamicDeployerException;

    /**
     * Creates a new IDynamicService with an existing WSDL, name, targetnamespace and
     * JarInputStream from which resources, scripts etc. will be imported.
     * The service is searched within the WSDL using serviceName param.
     * By the way the service extension elements will be fetched
     *
     * @param wsdl            the WSDL
     * @param serviceName     the qName of the service
     * @param targetNamespace the targetNamespace of the WSDL
     * @param resourceJar     JarInputStream with resources, scripts etc.
     * @return an IDynamicService instance
     */
    public abstract IDynamicService newDynamicService(InputStream wsdl,
                                                      QName serviceName,
                                                      String targetNamespace,
                                                      JarInputStream resourceJar)
            throws DynamicDeployerException;

    /**
     * Creates a new IDynamicService with an existing WSDL, name and targetnamespace.
     *
     * @param wsdl            the WSDL
     * @param name            the name
     * @param targetNamespace the targetNamespace
     * @return an IDynamicService instance
     */
    public abstract IDynamicService newDynamicService(InputStream wsdl,
                                                      String name,
                                                      String targetNamespace)
            throws DynamicDeployerException;

    /**
     * Creates a new IDynamicService with an existing name and WSDL.
     * The service is searched within the WSDL using serviceName param.
     * By the way the service extension elements will be fetched
     *
     * @param wsdl            the WSDL
     * @param serviceName     the qName of the service
     * @param targetNamespace the targetNamespace of the WSDL
     * @return an IDynamicService instance
     */
    public abstract IDynamicService newDynamicService(InputStream wsdl,
                                                      QName serviceName,
                                                      String targetNamespace)
            throws DynamicDeployerException;

    /**
     * Creates a new IDynamicService with an existing WSDL, name and targetnamespace.
     *
     * @param wsdl            the WSDL
     * @param name            the name
     * @param targetNamespace the targetNamespace
     * @param uriResolver     a UriResolver to resolve imports in the WSDL  and its schema's
     * @param wsdlLocator     an implementation of WsdlLocator for custom WSDL lookup
     * @return an IDynamicService instance
     */
    public abstract IDynamicService newDynamicService(InputStream wsdl,
                                                      String name,
                                                      String targetNamespace,
                                                      URIResolver uriResolver,
                                                      WSDLLocator wsdlLocator)
            throws DynamicDeployerException;

    /**
     * Creates a new IDynamicService with an existing name and WSDL.
     * The service is searched within the WSDL using serviceName param.
     * By the way the service extension elements will be fetched
     *
     * @param wsdl            the WSDL
     * @param serviceName     the qName of the service
     * @param targetNamespace the targetNamespace of the WSDL
     * @param resolver        a UriResolver to resolve imports in the WSDL's schemas
     * @param wsdlLocator     an implementation of WsdlLocator for custom WSDL lookup
     * @return an IDynamicService instance
     */
    public abstract IDynamicService newDynamicService(InputStream wsdl,
                                                      QName serviceName,
                                                      String targetNamespace,
                                                      URIResolver resolver,
                                                      WSDLLocator wsdlLocator)
            throws DynamicDeployerException;

    /**
     * Creates a new IDynamicService with an existing WSDL name and targetnamespace.
     *
     * @param wsdl            the WSDL
     * @param name            the name
     * @param targetNamespace the targetNamespace
     * @param resolver        a Resolver to resolve imports in the WSDL
     * @param uriResolver     a UriResolver to resolve imports in the WSDL's schema
     * @return an IDynamicService instance
     */
    public abstract IDynamicService newDynamicService(InputStream wsdl,
                                                      String name,
                                                      String targetNamespace,
                                                      URIResolver uriResolver,
                                                      org.apache.woden.resolver.URIResolver resolver)
            throws DynamicDeployerException;

    /**
     * Creates a new IDynamicService with an existing name and WSDL.
     * The service is searched within the WSDL using serviceName param.
     * By the way the service extension elements will be fetched
     *
     * @param wsdl            the WSDL
     * @param serviceName     the qName of the service
     * @param targetNamespace the targetNamespace of the WSDL
     * @param resolver        a Resolver to resolve imports in the WSDL
     * @param uriResolver     a UriResolver to resolve imports in the WSDL's schema
     * @return an IDynamicService instance
     */
    public abstract IDynamicService newDynamicService(InputStream wsdl,
                                                      QName serviceName,
                                                      String targetNamespace,
                                                      URIResolver uriResolver,
                                                      org.apache.woden.resolver.URIResolver resolver)
            throws DynamicDeployerException;

    /**
     * creates a new IDynamicServiceGroup with default name
     *
     * @return the new IDynamicServiceGroup
     */
    public abstract IDynamicServiceGroup newDynamicServiceGroup()
            throws DynamicDeployerException;

    /**
     * creates a new IDynamicServiceGroup with specified name
     *
     * @param name the name of the new IDynamicServiceGroup
     * @return the new IDynamicServiceGroup
     */
    public abstract IDynamicServiceGroup newDynamicServiceGroup(String name)
            throws DynamicDeployerException;

    /**
     * creates a IDynamicServiceGroup taken from the given WSDL and with specified name
     *
     * @param wsdl The WSDL whose import / includes are transferred to the group
     * @param name the name of the new IDynamicServiceGroup
     * @return the newly created IDynamicServiceGroup
     * @throws DynamicDeployerException if anything goes wrong
     */
    public abstract IDynamicServiceGroup newDynamicServiceGroup(InputStream wsdl,
                                                                String name)
            throws DynamicDeployerException;

    /**
     * creates a IDynamicServiceGroup taken from the given WSDL and with specified name
     *
     * @param wsdl            The WSDL whose import / includes are transferred to the group
     * @param targetNamespace The desired target namespace
     * @return the newly created IDynamicServiceGroup
     * @throws DynamicDeployerException if anything goes wrong
     */
    public abstract IDynamicServiceGroup newDynamicServiceGroup(InputStream wsdl,
                                                                String name,
                                                                String targetNamespace)
            throws DynamicDeployerException;

    /**
     * creates a IDynamicServiceGroup taken from the given WSDL and with specified name
     *
     * @param wsdl            The WSDL whose import / includes are transferred to the group
     * @param targetNamespace The desired target namespace
     * @return the newly created IDynamicServiceGroup
     * @throws DynamicDeployerException if anything goes wrong
     */
    public abstract IDynamicServiceGroup newDynamicServiceGroup(InputStream wsdl,
                                                                String name,
                                                                String targetNamespace,
                                                                JarInputStream resourceJar)
            throws DynamicDeployerException;

    /**
     * Creates a new Operation
     *
     * @param name            Name of the Operation
     * @param operationQName  OperationQName
     * @return newly created Operation
     * @throws DynamicDeployerException
     */
    public abstract IDynamicOperation newDynamicOperation(String name,QName operationQName) throws DynamicDeployerException;
}
