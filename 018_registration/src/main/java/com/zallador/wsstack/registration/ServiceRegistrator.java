/*
 * Publishes WSDL-described web services to a JAXR registry and withdraws them again, keeping the
 * files in a WebDAV store in step. openConnection must run first: it opens the JAXR accessor and
 * caches the query manager, the life-cycle manager and the AAR concept that later calls rely on.
 * register copies the folder, the optional archive and the WSDL files to WebDAV. It then registers
 * each service under the chosen organisation, classifies it with the product concept and links it
 * to the archive. deRegister removes matching services and gathers their external links, deleting
 * WebDAV files and orphan links only when nothing in the registry still refers to them; register,
 * deRegister and getOrganisations report failures to an IProgress monitor instead of throwing.
 */
package com.zallador.wsstack.registration;

import com.centrasite.jaxr.JAXRAccessor;
import com.centrasite.jaxr.common.JAXRBasics;
import com.centrasite.jaxr.webservice.WebServiceAdministrator;
import com.centrasite.jaxr.webservice.WebServiceRegistrator;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import javax.wsdl.WSDLException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.JAXRResponse;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.LocalizedString;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;

import org.xml.sax.SAXException;

public class ServiceRegistrator {


	/**
	 * Supplies the repository URL, credentials, WebDAV base URL and concept loading;
	 * openConnection renews it when it is no longer valid.
	 */
	private CentraSiteConnection serverConnection;

	/**
	 * Null until openConnection and again after closeConnection; the managers below come from it
	 * and are not cleared on close.
	 */
	private JAXRAccessor jaxrAccessor = null;
	private BusinessLifeCycleManager blcm;
	private BusinessQueryManager bqm;
	private Organization organization; // the organisation for which registration
	// takes place
	private String productID; // the product ID
	/**
	 * Scheme named Products; productID is looked up as a concept directly below it.
	 */
	private ClassificationScheme classificationSchemeProduct;
	/**
	 * Concept for the AAR repository object type; an external link classified with it is treated
	 * as a service's archive link.
	 */
	private Concept aarConcept = null;
	/**
	 * Cached after the first successful lookup; stays null after a failed one, so the next
	 * register tries again.
	 */
	private Concept productConcept = null;
	/**
	 * Optional source from which the connection loads the product concept when the registry lacks
	 * it.
	 */
	private URL productConceptURL = null;
	/**
	 * Classification schemes keyed by exact name; only schemes that were found are stored.
	 */
	private HashMap schemeCache = new HashMap();
	/**
	 * Set by each register or deRegister call and used by helpers without a monitor parameter,
	 * such as deleteExternalLink and registerWebService.
	 */
	private IProgress monitor;
	

	
	/**
	 * Replaces each space with %20 and copies every other character unchanged, e.g. "my
	 * service.wsdl" becomes "my%20service.wsdl"; registerWebService and removeService both apply
	 * it, so they build the same URL form.
	 */
	public static String encode(String url){
		
		StringBuffer sbs = new StringBuffer(url);
		StringBuffer sbt = new StringBuffer();
		
		for (int i=0;i<sbs.length();i++){
			if (sbs.charAt(i) == ' '){
				sbt.append("%20");
			} else {
				sbt.append(sbs.charAt(i));
			}
		}
		return sbt.toString();

	}

	protected static final String SCHEME_USE_TYPE = "UseType"; // central definition
	// of link usages
	protected static final String AAR_EXTLINK_DESC = "Software AG WebServicesStack archive";
	protected static final String AAR_EXTLINK_NAME = "aarFile"; // link name
	// reserved
	// for AAR
	// links
	protected static final String wsdlFile = ".wsdl"; // suffix for wsdl
	// files
	protected static final String EXTLINK_REPOSITORY_AAR = "AAR";
	/**
	 * Fallback locale for names whose default-locale value is null.
	 */
	protected static final Locale LOC_EN = new Locale("en","US");

	/**
	 * This constructor holds the configuration, but does not trigger a connection.
	 * @param connection the server connection to be used
	 * @param productID the product ID, "CentraSite" if null
	 */
	public ServiceRegistrator(CentraSiteConnection connection, String productID)  {
		if (productID != null)
			this.productID = productID;
		else
			this.productID = "CentraSite";
		
		serverConnection = connection;
	}
	
	
	/**
	 * Must precede register, deRegister and getOrganisations, which use the managers and the AAR
	 * concept set here. Calling it again closes the previous accessor before opening a new one.
	 */
	public void openConnection() throws JAXRException, ParserConfigurationException, MalformedURLException, SAXException, IOException {

		if (!serverConnection.isValid())
			serverConnection.newConnection();
		
		// open the jaxr connection
		if (jaxrAccessor != null)
			jaxrAccessor.close();
		jaxrAccessor = new JAXRAccessor(serverConnection.getRepositoryURL(), // authentication
				serverConnection.getUser(), serverConnection.getPassword());

		// get the BLC and BQ-Managers
		blcm = jaxrAccessor.getLCMgr();
		bqm = jaxrAccessor.getQMgr();

		classificationSchemeProduct = bqm.findClassificationSchemeByName(null,
				"Products");

		// get the AAR concept
		ClassificationScheme repositoryObject = bqm.findClassificationSchemeByName(null,"RepositoryObjectType");

		// Concept paths are built as /<scheme key id>/<concept name>, so the AAR concept is the
		// child named AAR of the RepositoryObjectType scheme.
		aarConcept = bqm.findConceptByPath("/"+ repositoryObject.getKey().getId() + "/"
				+ EXTLINK_REPOSITORY_AAR);
		// Without the AAR concept archive links could not be recognised, so opening fails with an
		// IOException.
		if (aarConcept == null)
			throw new IOException(Messages.getString("ServiceRegistrator.aarConcept"));

	}


	/**
	 * Looks up /<Products scheme key>/<productID>; if that is absent and a concept URL was set,
	 * has the connection load it and looks again. Errors go to the monitor and yield null. Once a
	 * concept is cached, a later change of productID does not refresh it.
	 */
	private Concept getProductConcept(IProgress monitor)   {
		if (productConcept ==null)
			try {
				productConcept = bqm.findConceptByPath("/"
						+ classificationSchemeProduct.getKey().getId() +"/" + productID);
				if (productConcept == null && productConceptURL != null){
					serverConnection.loadConcept(productConceptURL);
					productConcept = bqm.findConceptByPath("/"
							+ classificationSchemeProduct.getKey().getId() +"/" + productID);
					
				}

			} catch (Exception ex ){
				if (monitor != null)
					monitor.registrationFailed(ex);
				return null;
			}
			
		
		
		
		
		return productConcept;
	}
	
	public void setProductConceptURL(URL url){
		productConceptURL = url;
	}


	/**
	 * The pattern % matches every name, so all organisations are listed by display name; names
	 * with no readable value are skipped. Returns null instead of a list on a JAXR error, after
	 * telling the monitor.
	 */
	public ArrayList getOrganisations(IProgress monitor) {
		ArrayList organizations = new ArrayList();
		try{
			Organization organization =null;
			ArrayList namePatterns = new ArrayList(1);
			namePatterns.add("%");
			BulkResponse response = bqm.findOrganizations(null,namePatterns,null,null,null,null);
			Collection colOrg = response.getCollection();
			Iterator it = colOrg.iterator();
			while(it.hasNext()){

				organization = (Organization)it.next();
				String name = getLocaleString(organization.getName());
				if (name != null)
					organizations.add(name);
			}

			return organizations;

		} catch(JAXRException je){
			if (monitor != null)
				monitor.registrationFailed(je);
		}

		return null;
	}


	/**
	 * Resolves a display name in this order: default-locale value, then en_US, then the first
	 * non-null localized string; returns null for a null input or when no value exists.
	 */
	private String getLocaleString(InternationalString iName)  throws JAXRException{
		String name = null;

		if (iName != null) {

			name = iName.getValue();

			if (name == null){				
				name = iName.getValue(LOC_EN);
				if (name == null) {
					Collection colNames = iName.getLocalizedStrings();
					Iterator itn = colNames.iterator();
					while (itn.hasNext()) {
						Object o = itn.next();
						if (o instanceof LocalizedString) {
							LocalizedString ls = (LocalizedString) o;
							name = ls.getValue();
							if (name != null)
								break;
							
						}
					}
				}
			}

		}
		return name;
	}


	/**
	 * Sets the organization field as a side effect of the lookup, or throws if no organisation
	 * matches.
	 */
	private void setOrganisation(String organisation) throws JAXRException {


		// first look for the Organization object

		getOrganizationObject(organisation);
	}

	/**
	 * Registers without forcing new service objects.
	 */
	public boolean register(String folder, ArrayList services, RepositoryFile aar, 
			String organisation, IProgress monitor) {
		return register(folder, services, aar, organisation, false, monitor); 
	}
	
	
	/**
	 * The product concept and organisation are resolved before any WebDAV write; then the folder,
	 * the archive and each WSDL file are stored before their services are registered. For a
	 * collection file each service name gives its own URL, e.g. base ".../ws/" plus "Echo" gives
	 * ".../ws/Echo.wsdl". Any Throwable stops the loop and returns false, while services saved
	 * earlier stay registered.
	 */
	public boolean register(String folder, ArrayList services, RepositoryFile aar, 
						    String organisation, boolean bNew, IProgress monitor) {

		this.monitor = monitor;

		try {
			WebDavStore webdavStore = new WebDavStore(serverConnection, aarConcept == null);
			Concept concept = getProductConcept(monitor);


			setOrganisation(organisation);

			webdavStore.createFolders(folder, monitor);
			if (aar != null){
				webdavStore.addFile(aar, monitor);
			}

			for (int i=0;i<services.size();i++){

				IServiceFile wsdl = (IServiceFile)services.get(i);
				
				webdavStore.addService(wsdl, monitor);
				
				ArrayList serviceNames = wsdl.getServices();
				for (int j=0;j<serviceNames.size();j++){

					String wsdlURL = wsdl.getCentraSiteUrl();
					if (wsdl.isCollection())
						wsdlURL += serviceNames.get(j) + wsdlFile;
					registerWebService(concept, wsdlURL, aar, bNew);
				}

				// Stores the organisation name on the file so deRegister can later pass it to
				// findWebServices and isSameOrganization.
				wsdl.setOrganization(organization.getName().getValue());

			}

		} catch (Throwable t) {
			if (monitor != null)
				monitor.registrationFailed(t);
			return false;
		}

		return true;

	}

	/**
	 * Returns true once every file has been processed, even if the later cleanup of links or the
	 * archive throws; such a failure reaches only the monitor.
	 */
	public boolean deRegister(ArrayList serviceFiles , RepositoryFile aar, IProgress monitor) {
		this.monitor = monitor;
		boolean removeWSDL = false, response = false;

		try {
			
			Hashtable<String, ExternalLink> externalLinks = new Hashtable<String, ExternalLink>();
			WebDavStore webdavStore = new WebDavStore(serverConnection, aarConcept == null);
			WebServiceAdministrator admin = new WebServiceAdministrator(jaxrAccessor);
		 
	        // Lets the administrator delete the WSDL and target associations together with each
	        // service.
	        admin.setRemoveWsdl(true);
	        admin.setDeleteTargetAssocs(true);

			for (int i=0;i<serviceFiles.size();i++){
				IServiceFile wsdl = (IServiceFile)serviceFiles.get(i);

				ArrayList serviceNames = wsdl.getServices();
				for (int j=0;j<serviceNames.size();j++){

					String wsdlURL = wsdl.getCentraSiteUrl();
					String organization = wsdl.getOrganization();
					
					if (wsdl.isCollection()){
						wsdlURL += serviceNames.get(j) + wsdlFile;
						removeWSDL = removeService(admin,wsdlURL,organization, externalLinks);
					} else {
						removeWSDL = removeService(admin,wsdlURL,organization, externalLinks);
					}
				
					
					  // The WSDL file is deleted here only when the administrator removed no
					  // WebDAV resource itself, the service was removed, and no external link
					  // still points at the file.
					  Object[] deletedFiles = admin.getRemovedWebDAVResources().toArray();
			            if ( deletedFiles.length == 0 &&
		            		removeWSDL	&&	
		            		!hasExternalLinks(wsdlURL)){
		            		
			            	if (!wsdl.isCollection())
			            		webdavStore.deleteFile(wsdl,true,monitor);
			            	else {
			            		// Collection entries are addressed as repository location plus
			            		// service name plus .wsdl, mirroring the URL built above.
			            		String location = wsdl.getRepositoryLocation() +  serviceNames.get(j) + wsdlFile;
			            		webdavStore.deleteFile(location,true, monitor);
			            	}	
			            }
			            
				
					
				}

			}

			
			response = true;
				
			// Links gathered from all removed services are deleted only if no registry object
			// still links to them.
			Iterator<ExternalLink> iter = externalLinks.values().iterator();
			while (iter.hasNext()){
				ExternalLink el = iter.next();
				deleteExternalLink(el);
			}
			
			
			// remove also any aar
			if (aar != null) {
				// The archive is deleted only if the last service removal succeeded and no
				// remaining link refers to it.
				if (removeWSDL &&  
						!hasExternalLinks(aar.getCentraSiteUrl()))
					webdavStore.deleteFile(aar, true, monitor);
			}

		} catch (Throwable t) {
			if (monitor != null)
				monitor.registrationFailed(t);
		}

		return response;

	}
	
	 /**
	  * Finds the organisation's services for the encoded URL and removes each one whose provider
	  * name and service URI match, first recording its external links by URI so the caller can
	  * clean them up; a later link with the same URI replaces an earlier one. The flag is reset on
	  * every iteration, so it reflects the last service in the result, and an empty result gives
	  * false.
	  */
	 private boolean removeService(WebServiceAdministrator admin, String wsdlURL, String organization, Hashtable<String, ExternalLink> externalLinks) throws Exception{
			// collect any external link classifications
        	boolean response = false;
        	
        	wsdlURL = encode(wsdlURL);
        	
			Collection serviceCollection = admin.findWebServices(organization, wsdlURL);
			Service service = null;

			Iterator<Service> iter = serviceCollection.iterator();
			while (iter.hasNext()) {
				service = iter.next();
			 
				service.getProvidingOrganization().getName().getValue();
				String serviceURI = WebServiceRegistrator.getServiceURI(service);
						
				if (isSameOrganization(service.getProvidingOrganization(), organization) && 
					serviceURI.equals(wsdlURL)) {
				
					Collection coll = service.getExternalLinks();
					Iterator iterEL = coll.iterator();
					while (iterEL.hasNext()) {
						Object o = iterEL.next();
						if (o instanceof javax.xml.registry.infomodel.ExternalLink) {
							ExternalLink el = (ExternalLink) o;
							String uri = el.getExternalURI();
							externalLinks.put(uri, el);

						}
					}
					
					admin.removeServiceByID(service.getKey()
							.getId());
					
					if (monitor != null)
						monitor.serviceRemoved(wsdlURL);

					response = true;
				} else
					response = false;
				
				
			}
			
			return response;
			
	 }
		
	 
	 /**
	  * Compares against every localized name of the organisation, exactly and case-sensitively; a
	  * null name never matches.
	  */
	 private boolean isSameOrganization(Organization organization, String name) throws JAXRException{
		 
		 Iterator<LocalizedString> iter = organization.getName().getLocalizedStrings().iterator();
		 while (iter.hasNext()){
			 String org = iter.next().getValue();
			 if (org != null && org.equals(name))
				 return true;
		 }
		 
		 return false;
		 
		 
	 }
	

	/**
	 * Registers the encoded WSDL under the current organisation, with bNew as the force-new flag.
	 * Every returned Service gets the product classification unless it already has the product
	 * concept. When an archive is given, a service with no AAR link gets a new one, and an
	 * existing link gets the archive URL if its URI differs ignoring case. Changed objects collect
	 * in list and are saved in one call, only when at least one service was found; returns that
	 * count.
	 */
	private int registerWebService(Concept concept, String wsdl, RepositoryFile aar, boolean bNew) throws JAXRException,
			IOException, WSDLException {

		wsdl = encode(wsdl);
		
		WebServiceRegistrator wr = new WebServiceRegistrator(wsdl,
				jaxrAccessor);
		wr.setOrganization(organization);
		wr.setForceNew(bNew);
		wr.register();
		// retrieve all internal services created here
		Collection services = wr.getRegisteredServiceObjects();
		Iterator it = services.iterator();
		// One classification object is shared by all services of this WSDL and saved once through
		// list.
		Classification classification = blcm.createClassification(concept);
		ArrayList list = new ArrayList();
		list.add(classification);

		// loop over all services retrieved and publish them to the default
		// category
		int serviceCount = 0;

		while (it.hasNext()) {
			Object o = it.next();
			if (o != null && o instanceof Service) {
				Service service = (Service) o;

				if (!hasConcept(service, productConcept, monitor ))
					service.addClassification(classification);

				if (monitor != null)
					monitor.servicePublished(getLocaleString(service
							.getName()));
				serviceCount++;

				// handle any AAR file
				if (aar != null) {
					ExternalLink aarLink = getAARClassification(service, monitor);
					if (aarLink == null) {
						aarLink = createExternalLink(aar);

						list.add(aarLink);
						service.addExternalLink(aarLink);
						
					} else {
						// check whether the link needs to be updated
						String uri = aarLink.getExternalURI();
						if (uri == null || !uri.equalsIgnoreCase(aar.getCentraSiteUrl())) {
								aarLink.setExternalURI(aar.getCentraSiteUrl());
								list.add(aarLink);
						}
					}

				}

			}
		}

		if (serviceCount > 0) {

			blcm.saveObjects(list);
		}

		return serviceCount;
	}


	/**
	 * Uses Concept.equals on each classification's concept; a JAXR error becomes a warning and
	 * counts as no match.
	 */
	private boolean hasConcept(RegistryObject o, Concept concept, IProgress monitor) {
		try {

			Collection<Classification> col = o.getClassifications();
			Iterator<Classification> iter = col.iterator();
			while (iter.hasNext()) {
				Classification cl = iter.next();
				Concept c = cl.getConcept();
				if (c != null && c.equals(concept))
					return true;
			}

		} catch (JAXRException jax) {
			monitor.warning(Messages.getString("ServiceRegistrator.classification", jax.getMessage())); //$NON-NLS-1$
		}
		return false;
	}
	
	/**
	 * Returns the first external link classified with the AAR concept, or null when there is none
	 * or on a JAXR error.
	 */
	private ExternalLink getAARClassification(RegistryObject o, IProgress monitor) {
		try {

			Collection<ExternalLink> col = o.getExternalLinks();
			Iterator<ExternalLink> iter = col.iterator();
			while (iter.hasNext()) {
				ExternalLink el = iter.next();
				if (hasConcept(el, aarConcept, monitor))
					return el;
				
			}

		} catch (JAXRException jax) {
			monitor.warning(Messages.getString("ServiceRegistrator.classification", jax.getMessage())); //$NON-NLS-1$
		}
		return null;
	}	

	/**
	 * Takes the first organisation that the name pattern returns; wildcards in the name are passed
	 * through, so a pattern matching several names picks whichever comes first.
	 */
	private void getOrganizationObject(String organisation) throws JAXRException {

		// controlling business organization by name
		ArrayList namePatterns = new ArrayList();
		namePatterns.add(organisation);
		BulkResponse br = bqm.findOrganizations(null, // findQualifiers,
				namePatterns, // namePatterns - wildcards allowed
				null, // classifications
				null, // specifications
				null, // externalIdentifiers
				null); // externalLinks

		Collection ret = analyseBulkResponse(br);
		Iterator iter = ret.iterator();

		organization = iter.hasNext() ? (Organization) iter.next() : null;
		if (organization == null)
			throw new IllegalArgumentException(Messages.getString("ServiceRegistrator.validExpected")); //$NON-NLS-1$

	}

	/**
	 * Returns the collection only on success; otherwise throws a JAXRException whose text carries
	 * the status and exception count and whose cause is the first reported exception, if any.
	 */
	static Collection analyseBulkResponse(BulkResponse br)
			throws JAXRException {
		if (br.getStatus() == JAXRResponse.STATUS_SUCCESS)
			return br.getCollection();

		Collection exceptions = br.getExceptions();
		String errTxt = Messages.getString("ServiceRegistrator.jaxrAccess", Integer.toString(br.getStatus()), //$NON-NLS-1$
				Integer.toString(exceptions.size()));

		Iterator iterExcept = exceptions.iterator();
		if (iterExcept.hasNext()) {
			Exception e = (Exception) iterExcept.next();
			throw new JAXRException(errTxt, e);
		}
		throw new JAXRException(errTxt + ", no inner exception");
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public CentraSiteConnection connection() {
		return serverConnection;
	}
	
    /**
     * Builds an unsaved external link to the file's URL, classified as use type aarFile and, when
     * the concept exists, as an AAR repository object; the caller saves it with the service.
     */
    private ExternalLink createExternalLink(
            RepositoryFile file)
            throws JAXRException {

        // use type
    	Classification cl =  blcm.createClassification(
                getNamedScheme(SCHEME_USE_TYPE), AAR_EXTLINK_NAME,
                AAR_EXTLINK_NAME);
        Collection cClassification = new ArrayList();

        cClassification.add(cl);


        // add the repository classification
        if ((cl = getExternalLinkClassification(EXTLINK_REPOSITORY_AAR)) != null)
            cClassification.add(cl);

        // build an external link
        ExternalLink el = blcm.createExternalLink(file
                .getCentraSiteUrl(), AAR_EXTLINK_DESC);
        
        el.setName( blcm.createInternationalString("aar file: " + file.getFile().getName()));
        el.setClassifications(cClassification);

        return el;
    }
    
    /**
     * Looked up on every call; returns null when the scheme or concept is missing, and
     * createExternalLink then leaves out this classification.
     */
    private Classification getExternalLinkClassification(
            String repositorySubName) throws JAXRException {
        Classification cl = null;

        // the concept is looked up directly below the RepositoryObjectType scheme

        ClassificationScheme scheme = bqm
                .findClassificationSchemeByName(
                        null,
                        "RepositoryObjectType");
        if (scheme != null) {
            String path = "/"
                    + scheme.getKey().getId() + "/"
                    + repositorySubName;

            Concept con = bqm.findConceptByPath(path);
            if (con != null)
                cl = blcm.createClassification(con);
        }
        return cl;
    }
    
    /**
     * Turns a missing scheme into an IllegalArgumentException, so link creation fails before
     * anything is built.
     */
    private ClassificationScheme getNamedScheme(String schemeName)
			throws JAXRException {
		ClassificationScheme scheme = getNamedClassificationScheme(schemeName);
		if (scheme == null)
			throw new IllegalArgumentException("Scheme [" + schemeName
					+ "] NOT defined");

		return scheme;

	}
    
    
    
    /**
     * Uses the exactNameMatch qualifier; a null result is not cached, so a missing scheme is
     * queried again next time.
     */
    private ClassificationScheme getNamedClassificationScheme(String schemeName)
	throws JAXRException {


ClassificationScheme scheme = (ClassificationScheme) schemeCache
			.get(schemeName);

	if (scheme == null) {
		ArrayList findQualifiers = new ArrayList();
		findQualifiers.add("exactNameMatch");
		scheme = bqm.findClassificationSchemeByName(
				findQualifiers, schemeName);
		
		if (scheme != null)
			schemeCache.put(schemeName, scheme);
	}
return scheme;
}
    
    
    private boolean hasExternalLinks(String url) throws JAXRException{
    	
    	String relURL = url.substring(serverConnection.getWebdavURL().length() - 1);
    	
    	Collection<ExternalLink> col = JAXRBasics.findExternalLinks(bqm, relURL);
    	Iterator<ExternalLink> iter = col.iterator();
    	while (iter.hasNext()){
    		ExternalLink el = iter.next();
    		if (deleteExternalLink(el))
    			iter.remove();
    	}
    	
    	return col.size() > 0;
    }
    
    /**
     * Deletes the link only when no object links to it; returns true only for a successful delete,
     * and a failed delete becomes a monitor warning.
     */
    private boolean deleteExternalLink(ExternalLink el) throws JAXRException{
    	
    	if (el.getLinkedObjects().size() == 0) {
    		 ArrayList keys = new ArrayList();
    		 keys.add(el.getKey());
    		 BulkResponse br = blcm.deleteObjects(keys);
    		 if (br.getStatus() != JAXRResponse.STATUS_SUCCESS) {
                 String message = Messages
                         .getString(
                                 "ServiceRegistrator.externalLinkNotDeleted",
                                 el.getExternalURI());
                 if (monitor != null)
                     monitor.warning(message);
                 return false;
             }
    		 return true;
    	}
    	
    	return false;
    }
    

	
	/**
	 * Nulls the accessor so a later openConnection does not close it twice.
	 */
	public void closeConnection() {
		if (jaxrAccessor != null){
			jaxrAccessor.close();
			jaxrAccessor = null;
		}
	}


}
