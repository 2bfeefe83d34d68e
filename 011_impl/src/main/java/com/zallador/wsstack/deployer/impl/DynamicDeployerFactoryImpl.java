/*
 * Turns WSDL 1.1 and WSDL 2.0 documents into Axis2 AxisService objects and wraps them in the
 * dynamic deployer API's service and group types. It also has plain factory methods for deployers,
 * operations and empty services and groups. WSDL-based methods read the whole stream with readWsdl
 * and pass the bytes to readAxisServices, which picks an Axis2 builder by the root element's
 * namespace. Each resulting service then gets a new DeploymentClassLoader and is wrapped in a
 * DynamicService. Jar-based overloads first copy the caller's resources into a temporary jar so
 * imports resolve from it. The AxisConfiguration in DeployerConfigurationContext must be set
 * before newDynamicDeployer is called.
 */
package com.zallador.wsstack.deployer.impl;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.commons.config.DeployerConfigurationContext;
import com.zallador.wsstack.deployer.api.DynamicDeployerFactory;
import com.zallador.wsstack.deployer.api.IDynamicDeployer;
import com.zallador.wsstack.deployer.api.IDynamicOperation;
import com.zallador.wsstack.deployer.api.IDynamicService;
import com.zallador.wsstack.deployer.api.IDynamicServiceGroup;
import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import javax.wsdl.xml.WSDLLocator;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.apache.axis2.deployment.DeploymentClassLoader;
import org.apache.axis2.deployment.resolver.AARBasedWSDLLocator;
import org.apache.axis2.deployment.resolver.AARFileBasedURIResolver;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.WSDL11ToAllAxisServicesBuilder;
import org.apache.axis2.description.WSDL11ToAxisServiceBuilder;
import org.apache.axis2.description.WSDL20ToAllAxisServicesBuilder;
import org.apache.axis2.description.WSDL20ToAxisServiceBuilder;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.util.XMLUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.commons.schema.resolver.URIResolver;

/**
 * The String-name service overloads wrap the name in a QName and delegate, so the name checks run
 * in the QName versions; new QName(null) already throws IllegalArgumentException before those
 * checks.
 */
public class DynamicDeployerFactoryImpl extends DynamicDeployerFactory {
    
    /**
     * Used only for the warnings logged when the temporary resource jar's output stream fails to
     * close.
     */
    private static final Log log = LogFactory.getLog(DynamicDeployerFactory.class);
    
    @Override
    public IDynamicDeployer newDynamicDeployer() throws DynamicDeployerException {
        // Read on every call, so a deployer can only be created once a configuration has been
        // registered; without one the call fails with DynamicDeployerException instead of building
        // a DynamicDeployer around null.
        AxisConfiguration axisConf = DeployerConfigurationContext.getAxisConfiguration();
        if (axisConf == null) {
            throw new DynamicDeployerException(Resources.getUnlocalizedMessage("WSSDIE0053"));
        }
        return new DynamicDeployer(axisConf);
    }

    public IDynamicOperation newDynamicOperation(String mepURI, QName name) throws DynamicDeployerException {
        // The MEP URI and name are passed through without any checks here.
        return new DynamicOperation(mepURI, name);
    }

    public IDynamicService newDynamicService() throws DynamicDeployerException {
        return new DynamicService();
    }

    public IDynamicService newDynamicService(String name) throws DynamicDeployerException {
        return new DynamicService(name);
    }

    public IDynamicService newDynamicService(InputStream wsdlStream, String name) throws DynamicDeployerException {
        // A null base URI means WSDL 2.0 documents resolve against the current working directory,
        // while WSDL 1.1 builders receive null as their base.
        return newDynamicService(wsdlStream, name, (String)null);
    }

    public IDynamicService newDynamicService(InputStream wsdlStream, QName name) throws DynamicDeployerException {
        return newDynamicService(wsdlStream, name, (String)null);
    }

    public IDynamicService newDynamicService(InputStream wsdlStream, String name, String baseUri) throws DynamicDeployerException {
        // An empty name passes new QName here and is then rejected by the local-part check in the
        // QName overload.
        return newDynamicService(wsdlStream, new QName(name), baseUri);
    }

    public IDynamicService newDynamicService(InputStream wsdlStream, QName name, String baseUri) throws DynamicDeployerException {
        // Both argument checks run before anything is read, so a rejected call leaves the stream
        // unconsumed.
        if (wsdlStream == null) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0054"));
        }
        if (name == null || name.getLocalPart() == null || name.getLocalPart().length() == 0) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0037"));
        }
        byte[] wsdlBytes = readWsdl(wsdlStream);
        // The name is non-null, so readAxisServices takes its single-service path and returns a
        // one-element list; next() yields that service.
        AxisService axisService = (AxisService)readAxisServices(wsdlBytes, name, baseUri, null, null, null).iterator().next();
        final ClassLoader cl = axisService.getClassLoader();
        // The new loader is built around the loader cl that the builder assigned, inside
        // doPrivileged so that, under a security manager, creating a class loader is checked
        // against this code's permissions rather than its callers'.
        DeploymentClassLoader serviceClassLoader = AccessController.
                doPrivileged(new PrivilegedAction<DeploymentClassLoader>() {
            public DeploymentClassLoader run() {
                     DeploymentClassLoader test = null;
                     ClassLoader currentClassLoader = getClass().getClassLoader();
                                       
                    try {
                        // If construction throws, the exception is printed to standard output and
                        // null is returned, so the service is then given a null class loader.
                        test = new DeploymentClassLoader(new URL[]{}, null, cl, false);
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                    return test;
                }
            });
        axisService.setClassLoader(serviceClassLoader);
        return new DynamicService(axisService);
    }

    public IDynamicService newDynamicService(InputStream wsdlStream, String name, String baseUri, URIResolver schemaResolver, WSDLLocator wsdlLocator) throws DynamicDeployerException {
        return newDynamicService(wsdlStream, new QName(name), baseUri, schemaResolver, wsdlLocator);
    }

    public IDynamicService newDynamicService(InputStream wsdlStream, QName name, String baseUri, URIResolver schemaResolver, WSDLLocator wsdlLocator) throws DynamicDeployerException {
        if (wsdlStream == null) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0054"));
        }
        if (name == null || name.getLocalPart() == null || name.getLocalPart().length() == 0) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0037"));
        }
        byte[] wsdlBytes = readWsdl(wsdlStream);
        // The WSDLLocator is used only by the WSDL 1.1 branch of readAxisServices; a WSDL 2.0
        // document gets no custom WSDL resolver on this path.
        AxisService axisService = (AxisService)readAxisServices(wsdlBytes, name, baseUri, schemaResolver, wsdlLocator, null).iterator().next();
        final ClassLoader cl = axisService.getClassLoader();
        DeploymentClassLoader serviceClassLoader = AccessController.
                doPrivileged(new PrivilegedAction<DeploymentClassLoader>() {
            public DeploymentClassLoader run() {
                return new DeploymentClassLoader(new URL[]{}, null, cl, false);
            }
        });
        axisService.setClassLoader(serviceClassLoader);
        return new DynamicService(axisService);
    }
    
    public IDynamicService newDynamicService(InputStream wsdlStream, String name, String baseUri, URIResolver schemaResolver, org.apache.woden.resolver.URIResolver wsdlResolver) throws DynamicDeployerException {
        return newDynamicService(wsdlStream, new QName(name), baseUri, schemaResolver, wsdlResolver);
    }

    public IDynamicService newDynamicService(InputStream wsdlStream, QName name, String baseUri, URIResolver schemaResolver, org.apache.woden.resolver.URIResolver wsdlResolver) throws DynamicDeployerException {
        if (wsdlStream == null) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0054"));
        }
        if (name == null || name.getLocalPart() == null || name.getLocalPart().length() == 0) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0037"));
        }
        byte[] wsdlBytes = readWsdl(wsdlStream);
        // The Woden resolver is used only by the WSDL 2.0 branch; a WSDL 1.1 document gets no
        // custom WSDL locator on this path.
        AxisService axisService = (AxisService)readAxisServices(wsdlBytes, name, baseUri, schemaResolver, null, wsdlResolver).iterator().next();
        final ClassLoader cl = axisService.getClassLoader();
        DeploymentClassLoader serviceClassLoader = AccessController.
                doPrivileged(new PrivilegedAction<DeploymentClassLoader>() {
            public DeploymentClassLoader run() {
                return new DeploymentClassLoader(new URL[]{}, null, cl, false);
            }
        });
        axisService.setClassLoader(serviceClassLoader);
        return new DynamicService(axisService);
    }    

    public IDynamicServiceGroup newDynamicServiceGroup() throws DynamicDeployerException {
        return new DynamicServiceGroup();
    }

    public IDynamicServiceGroup newDynamicServiceGroup(String name) throws DynamicDeployerException {
        return new DynamicServiceGroup(name);
    }

    public IDynamicServiceGroup newDynamicServiceGroup(InputStream wsdlStream, String name) throws DynamicDeployerException {
        return newDynamicServiceGroup(wsdlStream, name, null);
    }

    public IDynamicServiceGroup newDynamicServiceGroup(InputStream wsdlStream, String name, String baseUri) throws DynamicDeployerException {
        // No argument checks run here; the group name goes straight to DynamicServiceGroup.
        DynamicServiceGroup dynamicGroup = new DynamicServiceGroup(name);
        byte[] wsdlBytes = readWsdl(wsdlStream);
        // A null service name makes readAxisServices build every service in the document, for
        // either WSDL version.
        List axisServices = readAxisServices(wsdlBytes, null, baseUri, null, null, null);
        Iterator it = axisServices.iterator();
        while (it.hasNext()) {
            AxisService axisService = (AxisService)it.next();
            
            // Each service gets its own DeploymentClassLoader around its own builder-assigned
            // loader, created with elevated privileges in the same way as in the single-service
            // methods.
            final ClassLoader cl = axisService.getClassLoader();
            DeploymentClassLoader serviceClassLoader = AccessController.
                doPrivileged(new PrivilegedAction<DeploymentClassLoader>() {

                    public DeploymentClassLoader run() {
                        return new DeploymentClassLoader(new URL[]{}, null, cl, false);
                    }

                });
            axisService.setClassLoader(serviceClassLoader);
            DynamicService dynamicService = new DynamicService(axisService);
            dynamicGroup.addService(dynamicService);
        }
        return dynamicGroup;
    }

    /**
     * Read raw WSDL bytes from an InputSteam.
     *
     * @param wsdlIn reference to InputStream
     * @return byte array of WSDL raw bytes
     */
    protected byte[] readWsdl(InputStream wsdlIn) throws DynamicDeployerException {
        // Reads in 1 KiB chunks until read returns 0 or -1; a 2500-byte document is read as 1024,
        // 1024 and 452 bytes. The stream is not closed here, so the caller still owns it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buff = new byte[1024];
            int read;
            while ((read = wsdlIn.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } catch (IOException e) {
            // Read failures are wrapped, keeping the IOException as the cause.
            throw new DynamicDeployerException(Resources.getUnlocalizedMessage("WSSDIE0057", e.getMessage()), e);
        }
        byte[] wsdlBytes = out.toByteArray();
        return wsdlBytes;
    }

    /**
     * Create a list of AxisService objects based on the WSDL 1.1/2.0 WSDL document.
     *
     * @param wsdlBytes bytes of the WSDL document
     * @param serviceName the desired service name
     * @param baseUri the desired base URI
     * @param schemaResolver the schema resolver to use
     * @param wsdlLocator the wsdl locator to use
     * @param wsdlResolver the wsdl resolver reference
     * @return List of newly build AxisService objects
     * @throws DynamicDeployerException on mapping errors
     */
    protected List readAxisServices(final byte[] wsdlBytes, QName serviceName, final String baseUri,
            URIResolver schemaResolver, WSDLLocator wsdlLocator, org.apache.woden.resolver.URIResolver wsdlResolver)
            throws DynamicDeployerException {
        OMElement documentElement = null;
        try {
            // The document is parsed only to inspect the root element's namespace; each builder
            // later gets its own ByteArrayInputStream over the same bytes.
            documentElement = (OMElement)XMLUtils.toOM(new ByteArrayInputStream(wsdlBytes));
        }
        catch (XMLStreamException e) {
            throw new DynamicDeployerException(Resources.getUnlocalizedMessage("WSSDIE0058", e.getMessage()), e);
        }

        // A root element without a namespace skips both branches and ends in the exception at the
        // end of this method.
        if (documentElement.getNamespace() != null) {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(wsdlBytes);
            try {
                // May be null; each builder is given the configuration only when one is present.
                AxisConfiguration axisConf = DeployerConfigurationContext.getAxisConfiguration();

                // Build AxisService objects using Axiom/Axis2 methods
                if ("http://www.w3.org/ns/wsdl".equals(documentElement.getNamespace().getNamespaceURI())) {
                    // WSDL 2.0: a null service name builds every service in the document, a
                    // non-null one builds only that service.
                    if (serviceName == null) {
                        WSDL20ToAllAxisServicesBuilder builder = new WSDL20ToAllAxisServicesBuilder(byteIn);
                        if (baseUri == null) {
                            // A missing base URI becomes the file URI of ".", which is resolved
                            // against the process's working directory.
                            File base = new File(".");
                            builder.setBaseUri(base.toURI().toString());
                        }
                        else {
                            builder.setBaseUri(baseUri);
                        }
                        if (schemaResolver != null) {
                            builder.setCustomResolver(schemaResolver);
                        }
                        if (wsdlResolver != null) {
                            builder.setCustomWSDLResolver(wsdlResolver);
                        }
                        if (axisConf != null) {
                            builder.useAxisConfiguration(axisConf);
                        }
                        return builder.populateAllServices();
                    } else {
                        QName name = serviceName;  
                        // A name without a namespace is completed with the document's
                        // targetNamespace, which WSDL 2.0 requires to be present.
                        if ((name.getNamespaceURI() == null) || (name.getNamespaceURI().length() == 0)) {
                            name = buildDefaultSeviceName(documentElement, serviceName.getLocalPart(), true);
                        }
                        WSDL20ToAxisServiceBuilder builder = new WSDL20ToAxisServiceBuilder(byteIn, name, null);
                        if (baseUri == null) {
                            File base = new File(".");
                            builder.setBaseUri(base.toURI().toString());
                        }
                        else {
                            builder.setBaseUri(baseUri);
                        }
                        if (schemaResolver != null) {
                            builder.setCustomResolver(schemaResolver);
                        }
                        if (wsdlResolver != null) {
                            builder.setCustomWSDLResolver(wsdlResolver);
                        }
                        if (axisConf != null) {
                            builder.useAxisConfiguration(axisConf);
                        }
                        // The single service is returned in a list so that callers handle both
                        // paths the same way.
                        List services = new LinkedList();
                        services.add(builder.populateService());
                        return services;
                    }
                }
                else if ("http://schemas.xmlsoap.org/wsdl/".equals(documentElement.getNamespace().getNamespaceURI())) {
                    // WSDL 1.1 follows the same split, but its builders receive baseUri as given,
                    // including null, with no working-directory default.
                    if (serviceName == null) {
                        WSDL11ToAllAxisServicesBuilder builder = new WSDL11ToAllAxisServicesBuilder(byteIn);
                        builder.setBaseUri(baseUri);
                        if (schemaResolver != null) {
                            builder.setCustomResolver(schemaResolver);
                        }
                        if (wsdlLocator != null) {
                            // The WSDLLocator, not the Woden resolver, is what resolves WSDL 1.1
                            // imports.
                            builder.setCustomWSDLResolver(wsdlLocator);
                        }
                        if (axisConf != null) {
                            builder.useAxisConfiguration(axisConf);
                        }
                        return builder.populateAllServices();                        
                    } else {
                        QName name = serviceName;  
                        if ((name.getNamespaceURI() == null) || (name.getNamespaceURI().length() == 0)) {
                            // Passing false lets a WSDL 1.1 document without a targetNamespace
                            // through, giving a name with an empty namespace.
                            name = buildDefaultSeviceName(documentElement, serviceName.getLocalPart(), false);
                        }      
                        WSDL11ToAxisServiceBuilder builder = new WSDL11ToAxisServiceBuilder(byteIn, name, null);
                                      
                        builder.setBaseUri(baseUri);
                        if (schemaResolver != null) {
                            builder.setCustomResolver(schemaResolver);
                        }
                        if (wsdlLocator != null) {
                            builder.setCustomWSDLResolver(wsdlLocator);
                        }
                        if (axisConf != null) {
                            builder.useAxisConfiguration(axisConf);
                        }
                        List services = new LinkedList();
                        services.add(builder.populateService());
                        return services;
                    }
                }
                else {
                    // Any other root namespace, such as a bare XML Schema document, is rejected.
                    throw new DynamicDeployerException(Resources.getUnlocalizedMessage("WSSDIE0059", documentElement.getNamespace()));
                }
            }
            catch (AxisFault af) {
                // Builder failures reported as AxisFault are rethrown as DynamicDeployerException
                // with the fault as the cause.
                throw new DynamicDeployerException(Resources.getUnlocalizedMessage("WSSDIE0060", af.getMessage()), af);
            }
        }
        // Reached only when the root element has no namespace.
        throw new DynamicDeployerException(Resources.getUnlocalizedMessage("WSSDIE0055"));
    }

    /**
     * Utility method to build a valid QName using the WSDL target namespace and
     * a designated local part String.
     *
     * @param wsdlDefinitionElement Document element of the WSDL
     * @param serviceName desired name of the service
     * @param isWsdl2 whether the document is WSDL 2.0, which requires a target namespace
     * @return newly created QName of the service
     */
    protected QName buildDefaultSeviceName(OMElement wsdlDefinitionElement, String serviceName, boolean isWsdl2) {
        // The targetNamespace attribute is looked up unqualified on the document element.
        QName targetNamespaceName = new QName("targetNamespace");
        String targetNamespace = wsdlDefinitionElement.getAttributeValue(targetNamespaceName);
        // Empty or whitespace-only values count as missing; only WSDL 2.0 rejects them, while WSDL
        // 1.1 passes the raw value on.
        if (isWsdl2 && (targetNamespace == null || targetNamespace.trim().equals(""))) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0056"));
        } else {
            
          // With targetNamespace T and serviceName "Echo" this yields {T}Echo; a null namespace
          // becomes the empty namespace in QName, giving plain Echo.
          return new QName(targetNamespace, serviceName);
        }
    }
    
    public IDynamicService newDynamicService(InputStream wsdlStream, String name, String baseUri,
                                                 JarInputStream resourceStream) 
        throws DynamicDeployerException {
        // The null-name rule of the other String overloads applies here too.
        return newDynamicService(wsdlStream, new QName(name), baseUri, resourceStream);
    }

    public IDynamicService newDynamicService(InputStream wsdlStream, QName name, String baseUri,
                                                 JarInputStream resourceStream) 
        throws DynamicDeployerException {
        if (wsdlStream == null) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0054"));
        }
        if (name == null || name.getLocalPart() == null || name.getLocalPart().length() == 0) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0037"));
        }
        // Unlike the other overloads, the base URI is required here because it is handed to
        // AARBasedWSDLLocator together with the temporary jar.
        if (baseUri == null) {
            throw new IllegalArgumentException(Resources.getMessage("WSSTRE0009", "baseUri"));
        }
        if (resourceStream == null) {
            throw new IllegalArgumentException(Resources.getMessage("WSSTRE0009", "resourceStream"));
        }
        File tempResourceJar = null;
        FileOutputStream fout = null;
        try {
            // The local part "Echo" gives a file named "Echo_", then a generated part, then ".jar"
            // in the default temp directory; a one-character name gives a two-character prefix,
            // which createTempFile rejects with IllegalArgumentException, not the IOException
            // handled below.
            tempResourceJar = File.createTempFile(name.getLocalPart() + "_", ".jar");
            // The file outlives this call because the returned DynamicService holds it, so it is
            // removed only when the JVM exits.
            tempResourceJar.deleteOnExit();
            fout = new FileOutputStream(tempResourceJar);
            JarOutputStream resourceStream2 = new JarOutputStream(fout);
            copyJar(resourceStream, resourceStream2);
            // Closing the JarOutputStream writes the jar's end records and closes fout, so the
            // file is complete before the resolvers open it.
            resourceStream2.close();
            // Schema imports are resolved from entries of the temporary jar.
            AARFileBasedURIResolver uriResolver = new AARFileBasedURIResolver(tempResourceJar);
            byte[] wsdlBytes = readWsdl(wsdlStream);
            AARBasedWSDLLocator wsdlLocator = new AARBasedWSDLLocator(baseUri, tempResourceJar,
                                                                      new ByteArrayInputStream(wsdlBytes));
            // The same locator is passed both as WSDLLocator for WSDL 1.1 and as the Woden
            // resolver for WSDL 2.0, so whichever branch runs resolves WSDL imports from the jar.
            AxisService axisService = (AxisService)readAxisServices(wsdlBytes, name, baseUri, uriResolver, wsdlLocator, wsdlLocator).iterator().
                next();
            final ClassLoader cl = axisService.getClassLoader();
            DeploymentClassLoader serviceClassLoader = AccessController.
                doPrivileged(new PrivilegedAction<DeploymentClassLoader>() {
                public DeploymentClassLoader run() {
                    return new DeploymentClassLoader(new URL[]{}, null, cl, false);
                }
            });
            axisService.setClassLoader(serviceClassLoader);
            // The service keeps a reference to the temporary jar so its resources stay reachable
            // after deployment.
            return new DynamicService(axisService, tempResourceJar);
        } catch (IOException e) {
            // Failures creating, writing or copying the temporary jar are wrapped; readWsdl
            // already throws DynamicDeployerException itself.
            throw new DynamicDeployerException(Resources.getMessage("WSSDIE0161", e.getMessage()), e);
        } finally {
            // fout is non-null only after tempResourceJar was created, so the warning below can
            // always name the file. Closing an already closed FileOutputStream has no effect, so
            // this close matters when copyJar threw before the jar stream was closed.
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    // A close failure is only logged, so it neither replaces the returned value
                    // nor hides an exception already propagating.
                    LogUtils.logWarn(log, e, "WSSDIE0160", tempResourceJar.getAbsolutePath()); 
                }
            }
        }
    }

    public IDynamicServiceGroup newDynamicServiceGroup(InputStream wsdlStream, String name, String baseUri,
                                                       JarInputStream resourceStream) throws DynamicDeployerException {
        if (wsdlStream == null) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0054"));
        }
        // The group name is checked as a String, so blank names are rejected; baseUri is not
        // required here, unlike the single-service jar overload.
        if (name == null || name.trim().equals("")) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0037"));
        }
        if (resourceStream == null) {
            throw new IllegalArgumentException(Resources.getMessage("WSSTRE0009", "resourceStream"));
        }
        DynamicServiceGroup dynamicGroup = new DynamicServiceGroup(name);
        File tempResourceJar = null;
        FileOutputStream fout = null;
        try {
            // The untrimmed group name is used as the prefix, with the same three-character
            // minimum: a name of "a" fails in createTempFile.
            tempResourceJar = File.createTempFile(name + "_", ".jar");
            tempResourceJar.deleteOnExit();
            fout = new FileOutputStream(tempResourceJar);
            JarOutputStream resourceStream2 = new JarOutputStream(fout);
            copyJar(resourceStream, resourceStream2);
            resourceStream2.close();
            AARFileBasedURIResolver uriResolver = new AARFileBasedURIResolver(tempResourceJar);
            byte[] wsdlBytes = readWsdl(wsdlStream);
            AARBasedWSDLLocator wsdlLocator = new AARBasedWSDLLocator(baseUri, tempResourceJar,
                                                                      new ByteArrayInputStream(wsdlBytes));
            // A null service name builds every service in the document, and every one of them
            // shares this single temporary jar.
            List axisServices = readAxisServices(wsdlBytes, null, baseUri, uriResolver, wsdlLocator, wsdlLocator);
            Iterator it = axisServices.iterator();
            while (it.hasNext()) {
                AxisService axisService = (AxisService)it.next();

                final ClassLoader cl = axisService.getClassLoader();
                DeploymentClassLoader serviceClassLoader = AccessController.
                    doPrivileged(new PrivilegedAction<DeploymentClassLoader>() {
                    public DeploymentClassLoader run() {
                        return new DeploymentClassLoader(new URL[]{}, null, cl, false);
                    }

                });
                axisService.setClassLoader(serviceClassLoader);
                // Each DynamicService receives the same jar file, so none of them owns it
                // exclusively.
                DynamicService dynamicService = new DynamicService(axisService, tempResourceJar);
                dynamicGroup.addService(dynamicService);
            }
            return dynamicGroup;
        } catch (IOException e) {
            throw new DynamicDeployerException(Resources.getMessage("WSSDIE0161", e.getMessage()), e);
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    LogUtils.logWarn(log, e, "WSSDIE0160", tempResourceJar.getAbsolutePath()); 
                }
            }
        }
    }
    
    /**
     * Copies entries until getNextJarEntry returns null; neither stream is closed here, which is
     * left to the callers.
     */
    private void copyJar(JarInputStream input, JarOutputStream output) throws IOException {
        JarEntry entry = null;
        while ((entry = input.getNextJarEntry()) != null) {
            if (entry.isDirectory()) {
                // Directory entries keep their metadata through the copy constructor and have no
                // data to copy.
                output.putNextEntry(new JarEntry(entry));
            } else {
                // File entries get a fresh entry carrying only the name, so the output stream
                // works out size, CRC and compression itself instead of reusing values from the
                // source jar.
                output.putNextEntry(new JarEntry(entry.getName()));
                // IOUtils.copy stops at the end of the current entry, because JarInputStream
                // returns -1 there, and the loop then moves to the next entry.
                IOUtils.copy(input, output);
            }
        }
    }
}
