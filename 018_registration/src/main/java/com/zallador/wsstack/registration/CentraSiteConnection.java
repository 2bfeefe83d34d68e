package com.zallador.wsstack.registration;

import com.centrasite.importexport.ImportOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * CentraSiteConnection holds all information about Centrasite runtime settings.
 * 
 */
public class CentraSiteConnection {

	private URL url;

	// username and password to logon to CentraSite
	private String userID, password;

	// flag validates CentraSite URL and userid/password pair
	private boolean valid = false;

	// String URL for the CentraSite WebDAV interface
	private String webdavURL;

	// String URL for CentraSite project root
	private String projectRoot;

	// repository URL e.g. http://localhost:53306/CentraSite/CentraSite
	private String repositoryURL;

	// set true, when user/pwd change, but URL remains unchanged
	private boolean connectionDataChanged = false;

	// URL components
	private String host, port, protocol;

	/**
	 * CentraSiteConnection constructor when the centraSrite is a java.lang.String structure
	 * 
	 * @param centraSiteURL
	 *            a String representing the CentraSite Server, without path!
	 * @param userID
	 *            String representing the CentraSite user
	 * @param password
	 *            String representing the CentraSite user password
	 * @throws MalformedURLException
	 */
	public CentraSiteConnection(String centraSiteURL, String userID, String password, String productPath)
			throws MalformedURLException {
		this(new URL(centraSiteURL), userID, password, productPath);
	}

	/**
	 * CentraSiteConnection constructor when centraSite is a java.net.URL
	 * 
	 * @param centraSiteURL
	 *            a URL representing the CentraSite Server, without path!
	 * @param userID
	 *            String representing the CentraSite user
	 * @param password
	 *            String representing the CentraSite user password
	 */
	public CentraSiteConnection(URL centraSiteURL, String userID, String password, String productPath) {
		this.productPath = productPath;
		this.userID = userID;
		this.password = password;
		this.url = centraSiteURL;
		this.protocol = this.url.getProtocol();
		this.host = this.url.getHost();
		this.port = Integer.toString(this.url.getPort() == -1 ? this.url.getDefaultPort() : this.url.getPort());
		// An empty user or password keeps the connection invalid; a null one fails here because
		// length() is called on it.
		if (this.userID.length() == 0 || this.password.length() == 0) {
			this.valid = false;
		}
	}

	/**
	 * Create new CentraSite Connection A new connection exists, when the host, port, protocol or userid, password has changed
	 * 
	 * @return true, if CentraSite is up and the id/pwd pair is ok
	 * @throws MalformedURLException
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public boolean newConnection() throws MalformedURLException, SAXException, IOException,
			ParserConfigurationException {
		// Rebuilds the URL from the current protocol, host and port before reading the
		// configuration, because readInmConfiguration works from this.url. connectionDataChanged
		// is not cleared here, so every call after a setter change repeats this step. A
		// non-numeric port makes Integer.parseInt throw.
		if (this.connectionDataChanged || this.valid == false) {
			// configuration data or login data changed, try to logon into CentraSite
			this.url = new URL(this.protocol, this.host, Integer.parseInt(this.port), "/CentraSite/CentraSite");
			readInmConfiguration();
		}
		return this.valid;
	}

	/**
	 * @return true, if the connection has changed
	 */
	public boolean changed() {
		return this.connectionDataChanged;
	}

	/**
	 * @return true, if the connection is valid
	 */
	public boolean isValid() {
		return this.valid;
	}

	/**
	 * @return user id
	 */
	public String getUser() {
		return this.userID;
	}

	/**
	 * Set a new user id
	 * 
	 * @param user
	 */
	public void setUser(String user) {
		// The flag is raised only when the value really differs. The current userID must not be
		// null, or equals fails.
		if (!this.userID.equals(user)) {
			this.userID = user;
			this.connectionDataChanged = true;
		}
	}

	/**
	 * @return password
	 */
	public String getPassword() {
		return this.password;
	}

	/**
	 * Set a new password
	 * 
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		if (!this.password.equals(pwd)) {
			this.password = pwd;
			this.connectionDataChanged = true;
		}
	}

	/**
	 * @return host
	 */
	public String getHost() {
		return this.host;
	}

	/**
	 * A new host, protocol or port also clears valid, whereas a new user or password only raises
	 * connectionDataChanged.
	 */
	public void setHost(String host) {
		if (!this.host.equals(host)) {
			this.host = host;
			this.connectionDataChanged = true;
			this.valid = false;
		}
	}

	/**
	 * @return protocol
	 */
	public String getProtocol() {
		return this.protocol;
	}

	/**
	 * @param protocol
	 */
	public void setProtocol(String protocol) {
		if (!this.protocol.equals(protocol)) {
			this.protocol = protocol;
			this.connectionDataChanged = true;
			this.valid = false;
		}
	}

	/**
	 * @return port
	 */
	public String getPort() {
		return this.port;
	}

	/**
	 * @param port
	 */
	public void setPort(String port) {
		if (!this.port.equals(port)) {
			this.port = port;
			this.connectionDataChanged = true;
			this.valid = false;
		}
	}

	/**
	 * @return CentraSite URL
	 */
	public URL getURL() {
		return this.url;
	}

	/**
	 * @return URL to CentraSite server
	 */
	public String getRepositoryURL() {
		return this.repositoryURL;
	}

	/**
	 * @return URL to CentraSite WebDav interface
	 */
	public String getWebdavURL() {
		return this.webdavURL;
	}

	/**
	 * @return URL to CentraSite projects root
	 */
	public String getProjectRoot() {
		return this.projectRoot;
	}

	/**
	 * @return Product path
	 */
	public String getProductRoot() {
		return this.productPath;
	}

	private String productPath;

	public void setProductRoot(String path) {
		this.productPath = path;
	}

	/**
	 * @return URL to CentraSite
	 */
	public String getServerURL() {
		StringBuffer serverURL = new StringBuffer(this.protocol);
		serverURL.append("://");
		serverURL.append(this.host);
		serverURL.append(':');
		serverURL.append(this.port);
		return serverURL.toString();
	}

	/**
	 * Derives the repository, WebDAV and project root settings from the current URL.
	 * 
	 * @return true once the settings are filled in
	 */
	boolean readInmConfiguration() throws ParserConfigurationException, IOException, SAXException,
			MalformedURLException {
		this.valid = false;
		this.repositoryURL = this.url.getProtocol() + "://" + this.url.getHost() + ":"
				+ (this.url.getPort() == -1 ? this.url.getDefaultPort() : this.url.getPort())
				+ "/CentraSite/CentraSite";
		this.webdavURL = this.repositoryURL + "/ino:dav/ino:dav/";
		this.projectRoot = "/projects/";
		// The connection is marked valid without contacting the server.
		this.valid = true;
		return this.valid;
	}

	public void loadRepositoryObjectTypes() throws Exception {
	}

	public void loadConcept(URL url) throws Exception {
		// The concept is copied to a local file first because ImportOperation is given a file
		// path, not a URL.
		String file = createTemporaryConceptFile(url);
		ImportOperation imp = new ImportOperation(this.repositoryURL, this.userID, this.password, file);
		imp.setEventCallback(new ImportCallback());
		imp.execute();
	}

	private String createTemporaryConceptFile(URL url) throws Exception {
		File f = File.createTempFile("Concept", ".zip");
		// The temporary file stays on disk until the JVM exits.
		f.deleteOnExit();
		InputStream in = null;
		FileOutputStream out = null;
		int n, l = 4096;
		byte[] b = new byte[l];
		try {
			in = url.openStream();
			out = new FileOutputStream(f);
			// Only the n bytes actually read are written, since the last chunk is usually shorter
			// than the buffer.
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
		return f.getPath();
	}

	/**
	 * A quick test to see whether there's a CentraSite installation specified.
	 * 
	 * @return true if there is a CentraSite
	 */
	public boolean isAvailable() {
		if (!this.valid) {
			try {
				// Any exception is reported as false, so this method never throws.
				return this.readInmConfiguration();
			} catch (Exception ex) {
				return false;
			}
		}
		return true;
	}
}
