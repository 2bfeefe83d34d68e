package com.zallador.wsstack.registration;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.wvcm.ControllableFolder;
import javax.wvcm.ControllableResource;
import javax.wvcm.Folder;
import javax.wvcm.Location;
import javax.wvcm.Provider;
import javax.wvcm.ProviderFactory;
import javax.wvcm.WvcmException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * This is a WebDav Store for storing and retrieving artefacts in the CentraSite
 * store using the WebDav interface.
 * <p>
 * An object of this class may be used to store a file and to create paths in
 * the CentraSite repository.
 */
public class WebDavStore {
    private Provider provider;
    private Location location;
    private Location folder;
    private CentraSiteConnection connection;

    /**
     * Creates an object of the WebDav Store for the connection parameter.
     * 
     * @param connection to define the location in the WebDav file store
     * 
     * @throws Exception
     */
    public WebDavStore(CentraSiteConnection connection) throws Exception {
        this(connection, false);
    }

    /**
     * Creates an object of the WebDav Store for the connection parameter,
     * optionally loads the RepositoryObjectTypes into the CentraSite connection
     * object.
     * 
     * @param connection to define the location in the WebDav file store
     * @param loadROT to load the RepositoryObjectType entries
     * 
     * @throws Exception
     */
    WebDavStore(CentraSiteConnection connection, boolean loadROT) throws Exception {
        this.connection = connection;

        WebDavCallback callback = new WebDavCallback(connection.getUser(), connection.getPassword());
        Hashtable h = new Hashtable();
        h.put("host", connection.getHost());
        h.put("port", connection.getPort());
        h.put("realm", "authentication");
        URL webdavURL = new URL(connection.getWebdavURL());
        String context = webdavURL.getPath();
        h.put("context", context);

        provider = ProviderFactory.createProvider("org.apache.wvcm.ProviderImpl", callback, h);

        try {
            // Just get the root location now
            location = provider.location(context);
        } catch (WvcmException wvcm) {
            throw wvcm;
        }

        // Create the project subfolder
        location = provider.location(encode(location.string() + "/"
            + connection.getProjectRoot() + "/"));
        create(location);
        
        // Create the product subfolder
        location = provider.location(encode(location.string() + connection.getProductRoot() + "/"));
        create(location);
        // The field location now points at the product folder and stays there. folder starts at
        // the same place, so files added before createFolders land directly in the product folder.
        this.folder = location;
        
        // Load the RepositoryObjectTypes data used to populate the various
        // repository objects
        if (loadROT) {
            connection.loadRepositoryObjectTypes();
        }
    }

    private boolean exists(Location loc) {
        try {
            // Reading properties is used as an existence probe, so any WvcmException, whatever its
            // reason, counts as "does not exist".
            loc.resource().doReadProperties(null);
            return true;
        } catch (WvcmException wvcm) {
            return false;
        }
    }

    private void create(Location loc) throws WvcmException {
        try {
            if (!exists(loc)) {
                ((ControllableFolder) loc.folder()).doCreateResource();
            }
        } catch (WvcmException wvcm) {
            // A NOT_FOUND reason from the probe or the creation is ignored, so the call returns
            // without error even if the folder was not created. Other reasons propagate.
            if (wvcm.getReasonCode() != WvcmException.ReasonCode.NOT_FOUND) {
                throw wvcm;
            }
        }
    }

    /**
     * Creates the folders specified in the folders String.
     * 
     * @param folders the hierarchy of folders to be created
     * 
     * @throws WvcmException
     */
    public void createFolders(String folders, IProgress monitor) throws WvcmException {
    	// Only spaces are escaped, e.g. "My Docs/x" becomes "My%20Docs/x". No other character is
    	// encoded.
    	folders = encode(folders);
        StringTokenizer st = new StringTokenizer(folders, "/");
        // Each call restarts from the product folder, so the hierarchy is relative to it, not to
        // the previous call. StringTokenizer skips empty tokens, so "a//b" creates a then a/b. An
        // empty string leaves folder at the product folder.
        folder = location;
        while (st.hasMoreTokens()) {
            // Encoding again is harmless because encode only replaces spaces and leaves '%'
            // untouched.
            folder = provider.location(encode(folder.string() + "/" + st.nextToken()));
            create(folder);
        }
        if (monitor != null) {
            monitor.foldersCreated(decode(folders));
        }
    }

    /**
     * Encodes white spaces to %20.
     * 
     * @param pathName
     * 
     * @return encoded pathName
     */
    static String encode(String pathName) {
        // Replace any spaces in the file name with %20
        StringBuffer sbs = new StringBuffer(pathName);
        StringBuffer sbt = new StringBuffer();
        for (int i=0;i<sbs.length();i++) {
        	if (sbs.charAt(i)==' ') {
        		sbt.append("%20");
        	} else {
        		sbt.append(sbs.charAt(i));
        	}
        }
        
        return (sbt.toString());
    }
    
    /**
     * Decodes %20 to a single white space.
     * 
     * @param pathName
     * 
     * @return decoded pathName
     */
    static String decode(String pathName) {
        // Replace %20 with a " " (white space)
    	StringBuffer newString = new StringBuffer();
        // Turns each "%20" into a space, e.g. "a%20b%20c" gives "a b c". Text after the last match
        // is copied unchanged.
        int from = 0, to = 0;
        while ((to = pathName.indexOf("%20", from)) > 0) {
            newString.append(pathName.substring(from, to) + " ");
            from = to + 3;
        }
        if (from < pathName.length()) {
        	newString.append(pathName.substring(from));
        }
    	return (newString.toString());        
    }

    /**
     * Adds a file to the repository using a WebDav PUT.
     * The source file can be http or file based.
     * 
     * @param file source file to be copied
     * @param monitor
     * 
     * @throws WvcmException
     * @throws FileNotFoundException
     * @throws MalformedURLException
     * @throws IOException
     */
    public void addFile(IRepositoryFile file, IProgress monitor) throws WvcmException,
            FileNotFoundException, MalformedURLException, IOException {
        InputStream in = null;

        GetMethod method = null;

        String url = file.getURL();
        URL fileURL = new URL(url);
        // Only plain "http" goes through HttpClient. Any other scheme apart from "file" throws
        // before the repository is touched.
        if (fileURL.getProtocol().equalsIgnoreCase("http")) {
            // Use HTTP Client for a remote file
            HttpClient client = new HttpClient();
            method = new GetMethod(url);
            int statusCode = client.executeMethod(method);
            // On a non-200 status the failure is only reported: in stays null, and the resource
            // below is still created and typed, but no content is written.
            if (statusCode != 200) {
                if (monitor != null) {
                    monitor.httpConnectionFailed(method.getStatusCode(), method.getStatusText());
                }
            } else {
                in = method.getResponseBodyAsStream();
            }
        } else if (fileURL.getProtocol().equalsIgnoreCase("file")) {
            // Local file
            StringBuilder fileName = new StringBuilder();
            if (fileURL.getAuthority() != null) {
                fileName.append(fileURL.getAuthority());
            }
            fileName.append(fileURL.getFile());
            FileInputStream fis = new FileInputStream(fileName.toString());
            in = new BufferedInputStream(fis);
        } else {
            throw new IOException(Messages.getString("WebDavStore.invalidProtocol", url));
        }

        // Now get the WebDav location and create the resource
        Location fileLocation = getFileLocation(file);

        // Create the resource
        ControllableResource newResource = fileLocation.controllableResource();
        // Creating first and tolerating RESOURCE_ALREADY_EXISTS_AT_LOCATION lets a second add
        // overwrite the stored content. Other reasons abort.
        try {
            newResource.doCreateResource();
        } catch (WvcmException wvcm) {
            // If the resource already exists that is fine.
            // This means the resource will be overwritten.
            if (wvcm.getReasonCode() != WvcmException.ReasonCode.RESOURCE_ALREADY_EXISTS_AT_LOCATION) {
                throw wvcm;
            }
        }
        newResource.setContentType(file.getContentType());

        // Copy the contents from the file
        if (in != null) {
            newResource.doWriteContent(in, null);
            if (monitor != null) {
                monitor.fileStored(decode(fileLocation.string()));
            }
        }
        if (method != null) {
            // Release the HTTP connection
            method.releaseConnection();
        }
    }
    
    /**
     * Adds a service to the repository using a WebDav PUT.
     * 
     * @param file source service to be copied
     * @param monitor
     * 
     * @throws WvcmException
     * @throws FileNotFoundException
     * @throws MalformedURLException
     * @throws IOException
     */
    public void addService(IServiceFile file, IProgress monitor) throws WvcmException,
            FileNotFoundException, MalformedURLException, IOException {
    	if (file.isCollection()) {
    		// Store multiple services
    		String servlet = file.getServiceURL();
    		ArrayList<String> serviceNames = file.getServices();
    		String url;
    		for (int i=0; i<serviceNames.size(); i++) {
    			url = servlet.concat(serviceNames.get(i));
    			url = url.concat("?wsdl");
   				storeService(file, serviceNames.get(i), url, monitor);
    		}
    	} else {
    		// Store single service
    		storeService(file, file.getServiceName(), file.getServiceURL(), monitor);
    	}
    }
    
    private void storeService(IServiceFile file, String serviceName, String serviceURL, IProgress monitor) throws WvcmException,
    	FileNotFoundException, MalformedURLException, IOException {
       	InputStream in = null;

        GetMethod method = null;
		
        String strFolder = folder.toString();
        if (!strFolder.endsWith("/")) {
        	strFolder = strFolder.concat("/");
        }
        // Every service is stored as "<name>.wsdl" inside the current folder.
        serviceName = serviceName + ".wsdl";

        // Use HTTP Client for a remote file
        HttpClient client = new HttpClient();
        method = new GetMethod(serviceURL);
        int statusCode = client.executeMethod(method);
        if (statusCode != 200) {
        	if (monitor != null) {
        		monitor.httpConnectionFailed(method.getStatusCode(), method.getStatusText());
        	}
        } else {
            in = method.getResponseBodyAsStream();
        }

        // Now get the WebDav location and create the resource
        String location = strFolder + encode(serviceName);

        Location fileLocation = provider.location(location);

        // Create the resource
        ControllableResource newResource = fileLocation.controllableResource();
        try {
            newResource.doCreateResource();
        } catch (WvcmException wvcm) {
            // If the resource already exists that is fine.
            // This means the resource will be overwritten.
            if (wvcm.getReasonCode() != WvcmException.ReasonCode.RESOURCE_ALREADY_EXISTS_AT_LOCATION) {
                throw wvcm;
            }
        }
        newResource.setContentType(file.getContentType());

        // Copy the contents from the file
        if (in != null) {
            newResource.doWriteContent(in, null);
            if (monitor != null) {
                monitor.fileStored(decode(fileLocation.string()));
            }
        }
        if (method != null) {
            // Release the HTTP connection
            method.releaseConnection();
        }
        // Store the location information
        if (!file.isCollection()) {
            strFolder = strFolder.concat(serviceName);
        }
        file.setRepositoryLocation(strFolder);
        file.setCentraSiteUrl(connection.getServerURL().concat(strFolder));
    }

    private Location getFileLocation(IRepositoryFile file) throws WvcmException {
        // Build the WebDav location of the file inside the current folder
        String location = folder.toString();
        if (!location.endsWith("/")) {
            location = location.concat("/");
        }
        location = location.concat(encode(file.getName()));

        Location fileLocation = provider.location(location);
        file.setCentraSiteUrl(connection.getServerURL().concat(fileLocation.string()));
        file.setRepositoryLocation(location);
        return fileLocation;
    }

    /**
     * Deletes the file from the repository location.
     * 
     * @param file
     * @param removeParent it deletes intermediate empty folders in the hierarchy
     * @param monitor
     * 
     * @throws WvcmException
     */
    public void deleteFile(IRepositoryFile file, boolean removeParent, IProgress monitor)
    	throws WvcmException {
        // Now get the WebDav location and delete the resource
        Location fileLocation = provider.location(file.getRepositoryLocation());
        // Unbind the resource
        ControllableResource deleteResource = fileLocation.controllableResource();
        deleteResource.doUnbind();
        // Clear the location information from the file object
        file.setCentraSiteUrl(null);
        file.setRepositoryLocation(null);
        if (monitor != null) {
            monitor.fileDeleted(decode(file.getName()));
        }
        // Delete any empty parent folders if specified by the removeParent flag
        if (removeParent) {
            deleteParent(fileLocation, monitor);
        }
    }

    /**
     * Deletes the file from the repository location.
     * 
     * @param repositoryLocation
     * @param removeParent it deletes intermediate empty folders in the hierarchy
     * @param monitor
     * 
     * @throws WvcmException
     */
    public void deleteFile(String repositoryLocation, boolean removeParent, IProgress monitor)
        throws WvcmException {
        // Now get the WebDav location and delete the resource
        Location fileLocation = provider.location(repositoryLocation);
        // Unbind the resource
        ControllableResource deleteResource = fileLocation.controllableResource();
        // Unlike the overload taking a file object, this version has no object whose fields need
        // clearing.
        deleteResource.doUnbind();
        if (monitor != null) {
            monitor.fileDeleted(decode(repositoryLocation));
        }
        // Delete any empty parent folders if specified by the removeParent flag
        if (removeParent) {
            deleteParent(fileLocation, monitor);
        }
    }

    /**
     * The parameter shadows the field, so the store root is reached through this.location.
     */
    private void deleteParent(Location location, IProgress monitor) throws WvcmException {
        // This section climbs back up the WebDav tree deleting any directories
        // that have become empty after the file was removed.
        // First get the parent.
        Location parentLocation = location;
        boolean isEmpty;
        Object o;
        Location loc;
        do {
            parentLocation = parentLocation.parent();
            // Stop once the climb reaches the store root
            if (parentLocation == null || !normalizeSlashes(parentLocation.string())
                    .startsWith(normalizeSlashes(this.location.string()) + "/")) {
                return;
            }
            // Work out if the parent folder is now empty
            Iterator iter = parentLocation.folder().doReadMemberList(null, true);
            // Check if the members are all folders similar to the current
            // Location
            isEmpty = true;
            if (iter != null) {
                while (iter.hasNext()) {
                    o = iter.next();
                    // A folder counts as empty only if every listed member is a Folder whose
                    // location equals the parent itself. Any file or other subfolder keeps it, and
                    // the climb ends at the first such folder.
                    if (!(o instanceof Folder)) {
                        isEmpty = false;
                        break;
                    }
                    loc = ((Folder) o).location();
                    if (loc.string().compareTo(parentLocation.string()) != 0) {
                        isEmpty = false;
                    }
                }
            }
            if (isEmpty) {
                // Now get the WebDav location and delete the parent collection
                // Unbind the resource
                ControllableResource deleteResource = parentLocation.controllableResource();
                deleteResource.doUnbind();
                if (monitor != null) {
                    monitor.folderRemoved(decode(parentLocation.string()));
                }
            } else {
                return;
            }
        } while (parentLocation.string().compareTo(location.string()) != 0);
    }

    private static String normalizeSlashes(String path) {
        // Collapses runs of slashes and drops one trailing slash, e.g. "//a///b/" becomes "/a/b".
        return path.replaceAll("/+", "/").replaceAll("/$", "");
    }
}
