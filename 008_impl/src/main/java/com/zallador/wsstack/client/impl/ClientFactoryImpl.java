package com.zallador.wsstack.client.impl;

import com.zallador.wsstack.client.api.AbstractClientFactory;
import com.zallador.wsstack.client.api.IWSBasicClient;
import com.zallador.wsstack.client.api.IWSOptions;
import com.zallador.wsstack.client.api.WSClientException;
import com.zallador.wsstack.client.api.tools.ThreadPoolParams;
import com.zallador.wsstack.commons.config.DeployerConfigurationContext;
import com.zallador.wsstack.commons.uid.SimpleUniqueIdGenerator;
import com.zallador.wsstack.deployer.api.IDynamicService;
import com.zallador.wsstack.deployer.impl.DynamicService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.http.HTTPAddress;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLLocator;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.apache.axiom.attachments.lifecycle.LifecycleManager;
import org.apache.axis2.AxisFault;
import org.apache.axis2.client.Options;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.description.WSDL11ToAxisServiceBuilder;
import org.apache.axis2.transport.http.HttpTransportProperties;
import org.apache.axis2.util.threadpool.ThreadPool;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.ws.commons.schema.resolver.URIResolver;
import org.xml.sax.InputSource;

public class ClientFactoryImpl extends AbstractClientFactory {


    private ConfigurationContext configContext_ = null;

    // Client side services cached per WSDL definition, configuration context and port
    private Map<ServiceCacheKey, AxisService> serviceCache_ = new HashMap();

    private HttpClient httpClient_ = null;

    private String repositoryLocation_ = null;

    // Configuration contexts keyed by absolute repository location
    private Map<String, ConfigurationContext> contexts = new HashMap();

    private Boolean threadPoolInit_ = Boolean.FALSE;

    private Object threadPoolInitLock = new Object();

    /**
     * Cstr of the ClientFactoryImpl class
     */
    public ClientFactoryImpl() {
        configContext_ = DeployerConfigurationContext.getConfigurationContext();
    }

    public ClientFactoryImpl( String repositoryLocation )
        throws WSClientException
    {
        repositoryLocation_ = getRepoLocation( repositoryLocation );
        // Registers the default context in the contexts map, so later lookups for the same path
        // return this same object.
        configContext_ = getConfigContext( repositoryLocation_, false );
    }

    private String getRepoLocation( String repositoryLocation ) {
        if( repositoryLocation==null || "".equals( repositoryLocation ) ) {
            return( null );
        }
        File repoFolder = new File( repositoryLocation );
        return( repoFolder.getAbsolutePath() );
    }

    private synchronized ConfigurationContext getConfigContext( String repositoryLocation, boolean configure )
        throws WSClientException
    {
        // Contexts are keyed by absolute path, so "repo" and "./repo" resolve to the same entry.
        String repoLocation = getRepoLocation( repositoryLocation );
        ConfigurationContext context = contexts.get( repoLocation );
        
        if( context!=null )
        {
            // A cached context is configured again only if it is the factory's default, and then
            // through the once-only configureContext().
            if( context.equals( configContext_ ) && configure )
            {
                configureContext();
            }
            return( context );
        }

        String axis2conf = repoLocation + File.separator + "conf" + File.separator + "axis2.xml";
        File f = new File( axis2conf );
        try
        {
            // Use repo/conf/axis2.xml when present; otherwise Axis2 builds the context with its
            // default configuration.
            if( f.exists() )
            {
                context = ConfigurationContextFactory.createConfigurationContextFromFileSystem( repoLocation, axis2conf );
            } else {
                context = ConfigurationContextFactory.createConfigurationContextFromFileSystem( repoLocation, null );
            }
        } catch( AxisFault e ) {
            throw( new WSClientException( e ) );
        }

        // A new context is configured once here, before it becomes visible to other callers
        // through the map.
        if( configure ) {
            configureContext( context );
        }

        contexts.put( repoLocation, context );
        return( context );
    }


    /**
     * <p>
     * Create a new WS client from a WSDL definition
     * </p>
     *
     * @param clientImplClass
     *            The full qualified name of the implementation of the
     *            <code>IWSBasicClient</code> interface to use
     * @param wsdlDef
     *            a WSDL definition object. It is suggested to cache a WSDL
     *            definition objects once downloaded to avoid expensive call
     * @param wsdlServiceName
     *            the service qualified name
     * @param portName
     *            the port name
     * @param repoLocation repository location on the file system to use
     */
    public IWSBasicClient newClient( String clientImplClass, Definition wsdlDef,
                                     QName wsdlServiceName, String portName,
                                     String repoLocation )
        throws WSClientException
    {
        return( newClient( clientImplClass, wsdlDef, null, null, wsdlServiceName, portName, repoLocation ) );
    }

    /**
     * <p>
     * Create a new WS client from WSDL URL
     * </p>
     *
     * @param clientImplClass
     *            The full qualified name of the implementation of the
     *            <code>IWSBasicClient</code> interface to use
     * @param wsdlUrl
     *            the URL to the WSDL
     * @param wsdlServiceName
     *            the service qualified name
     * @param portName
     *            the port name
     * @param repoLocation repository location on the file system to use
     */
    public IWSBasicClient newClient( String clientImplClass, String wsdlUrl,
                                              QName wsdlServiceName, String portName,
                                              String repoLocation )
        throws WSClientException
    {
        Definition wsdlDef = retrieveWsdl( wsdlUrl );
        return( newClient( clientImplClass, wsdlDef, wsdlServiceName, portName, repoLocation ) );
    }

    public IWSBasicClient newClient( String clientImplClass, String wsdlUrl,
                                     QName wsdlServiceName, String portName,
                                     String repoLocation,
                                     UsernamePasswordCredentials usernamePasswordCredentials )
        throws WSClientException
    {
        IWSBasicClient client = newClient(clientImplClass, retrieveWsdl(wsdlUrl, usernamePasswordCredentials), wsdlServiceName, portName, repoLocation);
        
        HttpTransportProperties.Authenticator auth = new HttpTransportProperties.Authenticator();
        auth.setUsername(usernamePasswordCredentials.getUserName());
        auth.setPassword(usernamePasswordCredentials.getPassword());
        auth.setPreemptiveAuthentication(true);
        // Credentials are used both to download the WSDL and, preemptively, on every call the
        // client makes.
        client.getWSOptions().setProperty("_NTLM_DIGEST_BASIC_AUTHENTICATION_", auth);
        
        return(client);
    }

    /**
     * <p>
     * Create a new WS client from WSDL URL
     * </p>
     *
     * @param clientImplClass
     *            The full qualified name of the implementation of the
     *            <code>IWSBasicClient</code> interface to use
     * @param wsdlUrl
     *            the URL to the WSDL
     * @param repoLocation repository location on the file system to use
     */
    public IWSBasicClient newClient( String clientImplClass, String wsdlUrl, String repoLocation )
        throws WSClientException
    {
        return( newClient( clientImplClass, wsdlUrl, null, null, repoLocation ) );
    }

    /**
     * <p>
     * Creates a client side service for the given WSDL definition and port and stores it
     * in the cache of the configuration context in use, when both configuration context
     * reuse and client side service caching are enabled.
     * </p><p>
     * If a service is already cached for the same key, it is returned unless
     * <code>overwrite</code> is <code>true</code>, in which case a new service is created
     * and replaces the cached one.
     * </p>
     *
     * @param wsdlDef a WSDL definition to create the axis service for
     * @param wsdlLocator a custom WSDL resolver for the service builder, may be null
     * @param schemaResolver a URIResolver from ws-commons for the service builder, may be null
     * @param wsdlServiceName Fully qualified name of the wsdl service
     * @param portName the name of the port in the service in the wsdl
     * @param repoLocation repository location on the file system to use
     * @param overwrite indicates if a service must be created and stored in cache regardless
     *                  of whether it was already there or not
     * @return the cached service, or null if caching is not enabled
     * @throws WSClientException if the axis service cannot be created
     */
    public IDynamicService registerCachedService( Definition wsdlDef, WSDLLocator wsdlLocator, URIResolver schemaResolver,
                                       QName wsdlServiceName, String portName, String repoLocation, boolean overwrite )
        throws WSClientException
    {
        boolean addDefToCache = false;
        boolean cacheContext = isReuseConfigurationContext();
        boolean cacheClientServices = isCacheClientSideServices();
        AxisService cachedService = null;

        if( cacheContext && cacheClientServices ) {
            ConfigurationContext context = null;
            if( isMultiCacheRepositories() ) {
                context = getConfigContext( repoLocation, true );
            } else if( configContext_!=null ) {
                context = configContext_;
                configureContext();
            }
            QName selectedService = wsdlServiceName;
            String selectedPort = portName;
            // With no port given, resolve the service and port from the WSDL first, so the cache
            // key always holds a concrete port name. findCachedService must then be called with
            // that same chosen port.
            if( portName==null ) {
                Service wsdlService = findService( wsdlDef, wsdlServiceName );
                selectedService = wsdlService.getQName();
                selectedPort = findPort( wsdlService.getPorts() ).getName();
            }
            // The key includes the context. In single-context mode that context is configContext_,
            // which may be null, so the same definition and port map to different entries per
            // repository.
            ServiceCacheKey serviceCacheKey = new ServiceCacheKey( wsdlDef, context, selectedPort );
            synchronized( serviceCache_ ) {
                if( serviceCache_.containsKey( serviceCacheKey ) == false ) {
                    // A null value reserves the key: only the thread that inserts it builds the
                    // service, so concurrent callers for the same key never build it twice.
                    serviceCache_.put( serviceCacheKey, null );
                    addDefToCache = true;
                }
                // A null value means another thread reserved the entry and is
                // still creating the service
                cachedService = serviceCache_.get( serviceCacheKey );
            }
            // Build a service when this call reserved the key, or unconditionally when overwrite
            // is set. An overwrite replaces the cached value and adds a second service to the axis
            // configuration.
            if( addDefToCache || overwrite ) {

                try {
                    AxisService service = createClientSideService( wsdlDef, selectedService, selectedPort, wsdlLocator, schemaResolver );
                    Parameter clientSideParam = new Parameter();
                    clientSideParam.setName( "CLIENT_SIDE" );
                    clientSideParam.setLocked( true );
                    // The locked CLIENT_SIDE parameter marks the service as client side in the
                    // axis configuration.
                    service.addParameter( clientSideParam );
                    synchronized( serviceCache_ ) { serviceCache_.put( serviceCacheKey, service ); }
                    cachedService = service;

                    if( context!=null ) {
                        context.getAxisConfiguration().addService( service );
                    } else {
                        // Without a context, each service goes into a new default configuration
                        // context created just for this call.
                        createDefaultConfigurationContext().getAxisConfiguration().addService( service );
                    }
                } catch( AxisFault e ) {
                    throw( new WSClientException( e ) );
                } finally {
                    // If this call reserved the entry but creation failed, drop the reservation so
                    // a later call can retry instead of finding a permanent null.
                    if( addDefToCache && cachedService==null ) {
                        synchronized( serviceCache_ ) { serviceCache_.remove( serviceCacheKey ); }
                    }
                }
            }
        }

        // Caching disabled, or the entry is still reserved by another thread that is building it:
        // both cases return null.
        if( cachedService==null ) {
            return( null );
        }
        
        IDynamicService wrappedService = new DynamicService( cachedService );
        return( wrappedService );
    }

    /**
     * <p>
     * Same as the full variant, without custom WSDL locator and schema resolver.
     * </p>
     *
     * @param wsdlDef a WSDL definition to create the axis service for
     * @param wsdlServiceName Fully qualified name of the wsdl service
     * @param portName the name of the port in the service in the wsdl
     * @param repoLocation repository location on the file system to use
     * @param overwrite indicates if a service must be created and stored in cache regardless
     *                  of whether it was already there or not
     * @return the cached service, or null if caching is not enabled
     * @throws WSClientException if the axis service cannot be created
     */
    public IDynamicService registerCachedService( Definition wsdlDef, QName wsdlServiceName, String portName,
                                                  String repoLocation, boolean overwrite )
        throws WSClientException
    {
        return( registerCachedService( wsdlDef, null, null, wsdlServiceName, portName, repoLocation, overwrite ) );
    }

    /**
     * <p>
     * Registers a cached service for every port of the given WSDL service.
     * </p>
     * @param wsdlDef
     * @param wsdlLocator
     * @param schemaResolver
     * @param wsdlServiceName
     * @param repoLocation
     * @throws WSClientException
     */
    public Collection<IDynamicService> registerCachedServices( Definition wsdlDef, WSDLLocator wsdlLocator, URIResolver schemaResolver,
                                                               QName wsdlServiceName, String repoLocation )
        throws WSClientException
    {

        Service service = findService( wsdlDef, wsdlServiceName );
        Collection<IDynamicService> cachedServices = new ArrayList<IDynamicService>( service.getPorts().size() );
        for( Port port : (Collection<Port>) service.getPorts().values() ) {
            // Each port is passed explicitly, so findPort is not used. An entry is null when
            // caching is off or another thread holds the reservation.
            IDynamicService cachedService = registerCachedService( wsdlDef, wsdlLocator, schemaResolver, service.getQName(), port.getName(), repoLocation, false );
            cachedServices.add( cachedService );
        }
        return( cachedServices );
    }

    /**
     * <p>
     * Registers a cached service for every port of the given WSDL service.
     * </p>
     * @param wsdlDef
     * @param wsdlServiceName
     * @param repoLocation
     * @throws WSClientException
     */
    public Collection<IDynamicService> registerCachedServices( Definition wsdlDef, QName wsdlServiceName, String repoLocation )
        throws WSClientException
    {
        return( registerCachedServices( wsdlDef, null, null, wsdlServiceName, repoLocation ) );
    }
    
    /**
     * Picks a port, preferring http locations of soap 1.2, then soap 1.1, then http
     * binding addresses; falls back to the first port.
     */
    private static Port findPort(Map ports) {
        Port returnPort = null;

        // Search first for a port having soap 1.2 address http location
        for ( Iterator portsIterator = ports.values().iterator() ; portsIterator.hasNext() ; ) {
            Port port = (Port) portsIterator.next();
            List extensibilityElements = port.getExtensibilityElements();
            for ( int i = 0; i < extensibilityElements.size(); i++) {
                Object extElement = extensibilityElements.get(i);
                if (!(extElement instanceof SOAP12Address)) {
                    continue;
                }
                String location = ((SOAP12Address) extElement).getLocationURI().trim();
                if (location == null || !location.startsWith("http:") ) {
                    continue;
                }
                returnPort = port;
                break;
            }

            if ( returnPort != null ) {
                break;
            }
        }

        // none found, then search for soap 1.1 address http location
        if ( returnPort != null )
            return( returnPort );

        for ( Iterator portsIterator = ports.values().iterator() ; portsIterator.hasNext() ; ) {    
            Port port = (Port) portsIterator.next();
            List extensibilityElements = port.getExtensibilityElements();
            for (int i = 0; i < extensibilityElements.size(); i++) {
                Object extElement = extensibilityElements.get(i);
                if (!(extElement instanceof SOAPAddress)) {
                    continue;
                }
                String location = ((SOAPAddress) extElement).getLocationURI().trim();
                if (location == null || !location.startsWith("http:")) {
                    continue;
                }
                returnPort = port;
                break;
            }
            if (returnPort != null) {
                break;
            }
        }


        if (returnPort != null)
            return returnPort;

        // not found, search for http binding address http location
        for (Iterator portsIterator = ports.values().iterator(); portsIterator
                .hasNext();) {
            Port port = (Port) portsIterator.next();
            List extensibilityElements = port.getExtensibilityElements();
            for (int i = 0; i < extensibilityElements.size(); i++) {
                Object extElement = extensibilityElements.get(i);
                if (!(extElement instanceof HTTPAddress)) {
                    continue;
                }
                String location = ((HTTPAddress) extElement).getLocationURI().trim();
                if (location == null || !location.startsWith("http:")) {
                    continue;
                }
                returnPort = port;
                break;
            }
            if (returnPort != null) {
                break;
            }
        }

        // Fallback is the first port in map iteration order. An empty map makes toArray()[0] throw
        // ArrayIndexOutOfBoundsException. Services chosen by findService without a name always
        // have ports.
        if (returnPort == null)
            returnPort = (Port) ports.values().toArray()[0];

        return returnPort;
    }


    /**
     * <p>
     * This method retrieves from the Client Factory a web service definition (AxisService instance)
     * that was already created corresponding to given parameters as a key pointing to this service.
     * </p><p>
     * The retrieved <code>IDynamicService</code> should be used by only one thread at a time.
     * </p>
     *
     * @param def WSDL Definition
     * @param portName The name of the port corresponding the one used during <code>registerCachedService</code>
     * @param repoLocation the repository location to use or null if repository location of the ClientFactory should be considered
     * @return The cached service, or null if none is cached
     * @throws WSClientException
     */
    public IDynamicService findCachedService( Definition def, String portName, String repoLocation )
        throws WSClientException
    {
        ConfigurationContext context = null;
        if( isMultiCacheRepositories() ) {
            context = getConfigContext( repoLocation, false );
        } else if( configContext_!=null ) {
            context = configContext_;
        }
        ServiceCacheKey key = new ServiceCacheKey( def, context, portName );
        // Read without locking serviceCache_. A pending reservation reads as null and is reported
        // as not cached.
        AxisService service = serviceCache_.get( key );
        if( service != null ) {
            IDynamicService wrappedService = new DynamicService( service );
            return( wrappedService );
        }
        return( null );
    }

    /**
     * Returns the named service, or the first service with ports if no name is given.
     *
     * @param definition
     * @param serviceName
     * @return
     * @throws WSClientException
     */
    private static Service findService( Definition definition, QName serviceName )
        throws WSClientException
    {
        // Without a name, the first service that has ports is taken. If none has ports, the loop
        // ends on the last service and the ports check throws.
        Map services = definition.getAllServices();
        Service service = null;
        if( serviceName == null ) {
            if (services.size() > 0) {
                Iterator iter = services.values().iterator();
                while( iter.hasNext() ) {
                    service = (Service) iter.next();
                    if( service.getPorts().size() > 0 ) {
                        break;
                    }
                }
                if( service == null || service.getPorts().size() == 0) {
                    throw new WSClientException("there is no service with ports to pick", new Object[0]);
                }
            } else {
                throw new WSClientException( "No services found in the WSDL at "
                                             + definition.getDocumentBaseURI() + " with targetnamespace "
                                             + definition.getTargetNamespace(), new Object[0] );
            }
        } else {
            // A named service is returned even if it has no ports.
            service = (Service) services.get( serviceName );
            if( service == null ) {
                throw new WSClientException( "Service " + serviceName + " was not found in the WSDL", new Object[0] );
            }
        }
        return( service );
    }


    /**
     * Builds a client side AxisService with a unique name from the WSDL definition.
     *
     * @param definition
     * @param wsdlServiceName
     * @param portName
     * @return
     * @throws AxisFault
     */
    private AxisService createClientSideService( Definition definition,
                                                 QName wsdlServiceName, String portName,
                                                 WSDLLocator wsdlLocator, URIResolver schemaResolver )
        throws AxisFault
    {
        AxisService result = null;
        WSDL11ToAxisServiceBuilder serviceBuilder = new WSDL11ToAxisServiceBuilder( definition, wsdlServiceName, portName );
        serviceBuilder.setServerSide( false );
        if( wsdlLocator!=null ) {
            serviceBuilder.setCustomWSDLResolver( wsdlLocator );
        }
        if( schemaResolver!=null ) {
            serviceBuilder.setCustomResolver( schemaResolver );
        }
        if( definition!=null ) {
            // Serialize access to the shared definition while the service is populated
            synchronized( definition ) {
                result = serviceBuilder.populateService();
            }
        } else {
            result = serviceBuilder.populateService();
        }

        // Suffix a generated id so that repeated registrations from one WSDL get distinct names in
        // the same axis configuration. For example, "Echo" becomes "Echo-" plus the id.
        String serviceName = result.getName();
        StringBuffer uniqueName = new StringBuffer( serviceName ).append( '-' ).
                append( SimpleUniqueIdGenerator.generateUniqueId() );
        result.setName( uniqueName.toString() );
        return( result );
    }


    /**
     * Instantiates the given client implementation class.
     *
     * @param clientImplClass
     * @return
     * @throws WSClientException
     */
    private IWSBasicClient newClient( String clientImplClass )
        throws WSClientException
    {
        if( clientImplClass==null || "".equals( clientImplClass.trim() ) ) {
            throw new WSClientException( "WSSTRE0010", new Object[] { "clientImplClass" } );
        }

        try {
            // The class needs a public no-argument constructor; any loading or instantiation
            // failure becomes WSSCLE0048.
            Class<?> clientClass = Class.forName( clientImplClass );
            Object clientInstance = clientClass.newInstance();
            if( clientInstance instanceof IWSBasicClient == false ) {
                throw( new WSClientException( "WSSCLE0049", new Object[] { clientImplClass } ) );
            }

            IWSBasicClient client = (IWSBasicClient) clientInstance; 
            client.setClientFactory( this );
            // Clients that do not share the factory's context get the pool and lifecycle settings
            // applied to their own context.
            if( client instanceof WSBasicClientImpl &&
               (isReuseConfigurationContext()==false || configContext_==null) ) {
                configureContext( ((WSBasicClientImpl)client).getConfigContext() );
            }
            return( client );

        } catch( ClassNotFoundException e ) {
            throw new WSClientException( "WSSCLE0048", e, new Object[] { clientImplClass } );
        } catch( InstantiationException e ) {
            throw new WSClientException( "WSSCLE0048", e, new Object[] { clientImplClass } );
        } catch( IllegalAccessException e ) {
            throw new WSClientException( "WSSCLE0048", e, new Object[] { clientImplClass } );
        }

    }

    private Definition retrieveWsdl( String wsdlUrl )
        throws WSClientException
    {
        return( retrieveWsdl(wsdlUrl, null) );
    }
    
    /**
     * Reads the WSDL from a file URL directly, otherwise downloads it over HTTP.
     *
     * @param wsdlUrl
     * @param credentials optional credentials for the HTTP download
     * @return the definition, or null if no URL is given
     * @throws WSClientException
     */    
    private Definition retrieveWsdl( String wsdlUrl,
                                     UsernamePasswordCredentials credentials )
        throws WSClientException
    {
        // A null or empty URL yields a null definition; the client is still created with no WSDL.
        if( wsdlUrl==null || "".equals( wsdlUrl ) ) {
            return( null );
        }

        // Any URL starting with "file" is read directly by WSDL4J; everything else goes through an
        // HTTP GET.
        if( wsdlUrl.startsWith( "file" ) ) {
            try {
                WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
                Definition definition = reader.readWSDL( wsdlUrl );
                return( definition );

            } catch( WSDLException e ) {
                throw( new WSClientException( e ) );
            }
        } else {
            GetMethod get = new GetMethod( wsdlUrl );
            try {
                WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
                // A fresh HttpClient per download, independent of the shared client returned by
                // getHttpClient.
                HttpClient client = new HttpClient();
                int port = get.getURI().getPort();
             
                if (credentials != null) {
                    // The credentials match any host and realm, limited to the URL's port.
                    client.getState().setCredentials(
                            new AuthScope( null, port, null ),
                            credentials );          
                    
                    get.setDoAuthentication(true);
                }
                
                int status = client.executeMethod( get );
                // Any status other than 200, including redirects, fails the download.
                if( status != HttpStatus.SC_OK ) {
                    throw new WSClientException( "WSSCLE0035", new Object[] { Integer.valueOf( status ) } );
                }
                Definition def = reader.readWSDL( null, new InputSource( get.getResponseBodyAsStream() ) );
                return( def );
            } catch( Exception e ) {
                throw( new WSClientException( e ) );
            } finally {
                // Runs after readWSDL has consumed the body, returning the connection in both the
                // success and the failure case.
                get.releaseConnection();
            }
        }
    }


    /**
     * Returns the shared HTTP client, creating it on first use.
     *
     * @return
     */
    private synchronized HttpClient getHttpClient()
    {
        if( httpClient_==null ) {
            MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
            // Parameters apply only when given as HttpConnectionManagerParams; otherwise the
            // manager keeps its defaults.
            Object connectionManagetParams = getProperties().get( "http.client.params" );
            if( connectionManagetParams instanceof HttpConnectionManagerParams ) {
                connectionManager.setParams( (HttpConnectionManagerParams) connectionManagetParams );
            }
            // Created once and then shared across threads, which is why a multi-threaded
            // connection manager is used.
            httpClient_ = new HttpClient( connectionManager );
        }
        return( httpClient_ );
    }


    /**
     * Sets the shared HTTP client on the client options when connection reuse is enabled.
     *
     * @param client
     */
    private void handleHttpClientReuse( IWSBasicClient client )
    {
        if( isReuseHttpConnections() ) {
            IWSOptions options = client.getWSOptions();
            options.setProperty( "CACHED_HTTP_CLIENT", getHttpClient() );
            // The flag is stored as the string "true", not as a Boolean.
            options.setProperty( "REUSE_HTTP_CLIENT", Boolean.TRUE.toString() );
        }
    }


    /**
     * Configures the default configuration context once.
     */
    private void configureContext()
        throws WSClientException
    {
        synchronized( threadPoolInitLock ) {
            // Runs once per factory. If configuration throws, the flag stays false and the next
            // call retries.
            if( threadPoolInit_==false ) {
                configureContext( configContext_ );
                threadPoolInit_ = true;
            }
        }
    }

    /**
     * Applies the thread pool and attachments lifecycle manager properties to the context.
     *
     * @param ctx
     */
    private void configureContext( ConfigurationContext ctx )
        throws WSClientException
    {
        Object threadPoolParamsProp = getProperties().get( "thread.pool.params" );
        // A thread pool is set only when a ThreadPoolParams object is provided; any other value
        // under "thread.pool.params" is ignored.
        if (ctx != null
            && threadPoolParamsProp instanceof ThreadPoolParams ) {
            ThreadPoolParams threadPoolParams = (ThreadPoolParams) threadPoolParamsProp;
            ThreadPool threadPool = new ThreadPool( threadPoolParams.getCorePoolSize(),
                                                    threadPoolParams.getMaxPoolSize() );
            try {
                ctx.setThreadPool( threadPool );
            } catch( AxisFault af ) {
                throw(new WSClientException("WSSCLE0056", af, new Object[0]));
            }
        }

        try {
            Object lifecycleManager = getProperties().get("attachmentsLifecycleManager");
            if (lifecycleManager != null) {
                // A value of the wrong type is rejected rather than ignored, unlike the thread
                // pool parameters.
                if (lifecycleManager instanceof LifecycleManager == false) {
                    throw new WSClientException("WSSCLE0057", new Object[0]);
                }
                ctx.getAxisConfiguration().addParameter("attachmentsLifecycleManager",
                                                        lifecycleManager);
            }
        } catch ( AxisFault e ) {
            throw new WSClientException("WSSCLE0058", e, new Object[0]);
        }
    }

    private static ConfigurationContext createDefaultConfigurationContext()
        throws WSClientException
    {
        ConfigurationContext configContext = null;
        try {
            configContext = ConfigurationContextFactory.createConfigurationContextFromFileSystem( null, null );
        } catch( AxisFault e ) {
            throw( new WSClientException( e ) );
        }
        return( configContext );
    }

    /**
     * Returns the default configuration to be used for this client factory configuration.
     * @return the default configuration
     */
    public ConfigurationContext getDefaultConfigurationContext() {
        return( configContext_ );
    }

    public boolean isReuseConfigurationContext() {
        Object property = getProperties().get( "reuse.config.context" );
        // Only Boolean.TRUE enables the flag; the string "true" leaves it off. The same holds for
        // the other flags below.
        if( property!=null && Boolean.TRUE.equals( property ) ) {
            return( true );
        }
        return( false );
    }

    public boolean isMultiCacheRepositories() {
        Object property = getProperties().get( "multi.cache.repositories" );
        if( property!=null && Boolean.TRUE.equals( property ) ) {
            return( true );
        }
        return( false );
    }


    public boolean isReuseHttpConnections() {
        Object property = getProperties().get( "reuse.http.connections" );
        if( property!=null && Boolean.TRUE.equals( property ) ) {
            return( true );
        }
        return( false );
    }

    public boolean isCacheClientSideServices() {
        Object property = getProperties().get( "cache.client.side.services" );
        if( property!=null && Boolean.TRUE.equals( property ) ) {
            return( true );
        }
        return( false );
    }

    public void cleanup() {
        serviceCache_.clear();
        if( configContext_!=null ) {
            configContext_.getAxisConfiguration().cleanup();
            configContext_.cleanupContexts();
            try {
                configContext_.terminate();
            } catch( AxisFault e ) {
                e.printStackTrace();
            }
        }

        for( ConfigurationContext context : contexts.values() )
        {
            // The default context was already terminated above, so it is skipped here to avoid
            // terminating it twice.
            if( context!=null && context.equals( configContext_ )==false ) {
                context.getAxisConfiguration().cleanup();
                context.cleanupContexts();
                try {
                    context.terminate();
                } catch( AxisFault e ) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void cleanupCache( Definition wsdlDef ) {
        // Drops every entry built from this definition, across all contexts and ports.
        if( wsdlDef!=null ) synchronized( serviceCache_ ) {
            Iterator<Map.Entry<ServiceCacheKey, AxisService>> it = serviceCache_.entrySet().iterator();
            while( it.hasNext() ) {
                Map.Entry<ServiceCacheKey, AxisService> entry = it.next();

                if( entry.getKey().getDefinition().equals( wsdlDef ) ) {
                    it.remove();

                    AxisService axisService = entry.getValue();
                    // A null value is a pending reservation; it is only removed from the map,
                    // since nothing was added to an axis configuration.
                    if( axisService==null ) { continue; }
                    try
                    {
                        // Removes the service group named after the unique service name given in
                        // createClientSideService.
                        axisService.getAxisConfiguration().removeServiceGroup(axisService.getName());
                    } catch(AxisFault e) {
                        // Not expected
                        throw new RuntimeException("Cannot remove axis service", e);
                    }
                }
            }
        }
    }


    public IWSOptions getDefaultOptions()
    {
        // A new Options instance each call, so callers can change it without affecting other
        // clients.
        return( new WSOptionsImpl( new Options() ) );
    }


    public IWSBasicClient newClient( String clientImplClass, Definition wsdlDef, WSDLLocator wsdlLocator,
                                     URIResolver schemaResolver,
                                     QName wsdlServiceName, String portName, String repoLocation )
        throws WSClientException
    {
        boolean addDefToCache = false;
        boolean cacheContext = isReuseConfigurationContext();
        boolean cacheClientServices = isCacheClientSideServices();
        AxisService cachedService = null;
        ConfigurationContext context = null;

        // Without reuse.config.context, no shared context is chosen, and the client gets a
        // repository location instead.
        if( cacheContext ) {
            if( isMultiCacheRepositories() ) {
                context = getConfigContext( repoLocation, true );
            } else if( configContext_!=null ) {
                context = configContext_;
                configureContext();
            }
        }
        QName selectedService = wsdlServiceName;
        String selectedPort = portName;
        ServiceCacheKey serviceCacheKey = null;
        if( cacheContext && cacheClientServices ) {
            if( portName==null ) {
                Service wsdlService = findService( wsdlDef, wsdlServiceName );
                selectedService = wsdlService.getQName();
                selectedPort = findPort( wsdlService.getPorts() ).getName();
            }
            serviceCacheKey = new ServiceCacheKey( wsdlDef, context, selectedPort );
            synchronized( serviceCache_ ) {
                // Same reservation scheme as registerCachedService. Only the reserving call stores
                // the service built by its client during setup.
                if( serviceCache_.containsKey( serviceCacheKey ) == false ) {
                    serviceCache_.put( serviceCacheKey, null );
                    addDefToCache = true;
                }
                // A null value means another thread reserved the entry and is
                // still creating the service
                cachedService = serviceCache_.get( serviceCacheKey );
            }
        }

        IWSBasicClient client = newClient( clientImplClass );
        client.setWsdlDef( wsdlDef );
        client.setWsdlLocator( wsdlLocator );
        client.setSchemaResolver( schemaResolver );
        client.setServiceName( selectedService );
        client.setPortName( selectedPort );

        if( client instanceof WSBasicClientImpl && cacheContext ) {
            WSBasicClientImpl basicClient = (WSBasicClientImpl) client;
            if( cacheClientServices ) {
                // The reserving call's client has no service yet; it is only flagged as cached,
                // and its service is stored after setup.
                if( addDefToCache ) {
                    basicClient.setCachedService( true );
                }
                if( cachedService!=null ) {
                    basicClient.setClientService( cachedService );
                    basicClient.setCachedService( true );
                }
            }
            basicClient.setConfigContext( context );
        } else if( repoLocation!=null ) {
            client.setRepoLocation( repoLocation );
        } else {
            client.setRepoLocation( repositoryLocation_ );
        }

        boolean setupDone = false;
        try {
            client.setup();
            setupDone = true;
        } finally {
            // A failed setup releases the reservation so the key does not stay mapped to null.
            if( !setupDone && addDefToCache ) {
                synchronized( serviceCache_ ) { serviceCache_.remove( serviceCacheKey ); }
            }
        }

        if( cacheContext && cacheClientServices ) {
            // Store the service created during setup when this call reserved the cache entry
            if( addDefToCache && client instanceof WSBasicClientImpl ) {
                WSBasicClientImpl basicClient = (WSBasicClientImpl) client;
                synchronized( serviceCache_ ) { serviceCache_.put( serviceCacheKey, basicClient.getClientService() ); }
            }
        }

        // Applied after setup, so every client shares the one HTTP client only when
        // reuse.http.connections is set.
        handleHttpClientReuse( client );
        return( client );
    }
    
    public IWSBasicClient newClient(String clientImplClass, Definition wsdlDef,
            WSDLLocator wsdlLocator, URIResolver schemaResolver, QName wsdlServiceName,
            String portName, String repoLocation,
            UsernamePasswordCredentials usernamePasswordCredentials) 
        throws WSClientException
    {
        IWSBasicClient client = newClient(clientImplClass, wsdlDef, wsdlLocator,
                schemaResolver, wsdlServiceName, portName, repoLocation);
        
        HttpTransportProperties.Authenticator auth = new HttpTransportProperties.Authenticator();
        auth.setUsername(usernamePasswordCredentials.getUserName());
        auth.setPassword(usernamePasswordCredentials.getPassword());
        auth.setPreemptiveAuthentication(true);
        // Set after newClient has completed setup, so the property only affects later invocations.
        client.getWSOptions().setProperty("_NTLM_DIGEST_BASIC_AUTHENTICATION_", auth);
        
        return(client);
    }
}
