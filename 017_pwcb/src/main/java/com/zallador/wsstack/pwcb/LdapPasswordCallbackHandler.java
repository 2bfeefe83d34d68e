package com.zallador.wsstack.pwcb;

import com.zallador.wsstack.commons.Resources;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.Parameter;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.security.WSPasswordCallback;

/**
 * Serves WS-Security password callbacks from LDAP. The connection properties are read once per
 * instance and then reused, but the user list is fetched from LDAP again on every callback.
 */
public class LdapPasswordCallbackHandler implements CallbackHandler {

	private static final Log logger = LogFactory.getLog(LdapPasswordCallbackHandler.class);

	/** Internal cache for LDAP properties */
	private Properties ldapProperties = null;

	/** Property key for the initial context factory class */
	private static final String PROP_INITIAL_CONTEXT_FACTORY_CLASS = "initialFactory";

	/** Property key for the LDAP provider URL */
	private static final String PROP_LDAP_PROVIDER_URL = "providerURL";

	/** Property key for the object class of the user entries */
	private static final String PROP_OBJECT_CLASS = "objectclass";

	/** Property key for the attribute holding the user identifier */
	private static final String PROP_USER_ID = "identifier";

	/** Property key for the attribute holding the password */
	private static final String PROP_PASSWORD = "password";

	/** Configuration parameter key name for configuration file location */
	public static final String PWCB_LDAP_PROP_FILE_LOCATION_KEY = "PWCBLDAPPropFileLocation";

	/** Name of default LDAP properties file (searched for relative to the service or on the classpath) */
	private static final String DEFAULT_LDAP_PROP_FILE_LOCATION = "ldap.properties";

	/**
	 * Gets called when the WS-Security framework needs username/password verification. Loads from LDAP all of the
	 * usernames and passwords, and then compares with the usernames and passwords found in the security header of the
	 * SOAP request.
	 * 
	 * @param callbacks
	 *            - the list of callbacks from the Callback Handler
	 * @exception IOException
	 *                - if an error occurs reading the configuration file
	 * @exception UnsupportedCallbackException
	 *                - if any of the Callbacks are not supported
	 */
	// Assumes callback of type WSPasswordCallback
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		WSPasswordCallback pwcb;
		String id;
		int usage;
		String pass, userPass, userId;
		Map all;
		Set entries;
		Iterator iterator;

		for (int i = 0; i < callbacks.length; i++) {
			// Every callback must be a WSPasswordCallback; any other type fails here with
			// ClassCastException, not UnsupportedCallbackException.
			pwcb = (WSPasswordCallback) callbacks[i];
			usage = pwcb.getUsage();
			id = pwcb.getIdentifier();

			// Each callback opens its own connection and runs a full search, so three callbacks
			// mean three searches.
			all = getAllUserPasswords();
			entries = all.keySet();

			userId = null;
			// For the signature, decrypt and username-token usages an unknown identifier leaves
			// the password unset and raises nothing here.
			if (usage == WSPasswordCallback.SIGNATURE) {
				// Send the password for the given identifier

				iterator = entries.iterator();
				while (iterator.hasNext()) {
					userId = (String) iterator.next();
					if (userId.equals(id)) {
						pwcb.setPassword((String) all.get(userId));
					}
				}

			} else if (usage == WSPasswordCallback.DECRYPT) {
				// Send the password for the given identifier

				iterator = entries.iterator();
				while (iterator.hasNext()) {
					userId = (String) iterator.next();
					if (userId.equals(id)) {
						pwcb.setPassword((String) all.get(userId));
					}
				}

			} else if (usage == WSPasswordCallback.USERNAME_TOKEN) {
				// Send the password for the given identifier

				iterator = entries.iterator();
				while (iterator.hasNext()) {
					userId = (String) iterator.next();
					if (userId.equals(id)) {

						userPass = (String) all.get(userId);
						pwcb.setPassword(userPass);
					}
				}
			} else if (usage == WSPasswordCallback.USERNAME_TOKEN_UNKNOWN) {
				// Verify the supplied password against the stored one

				pass = pwcb.getPassword();
				// An unknown user and a wrong password raise the same message key, so the caller
				// cannot tell which one failed.
				if (!all.containsKey(id)) {
					throw new UnsupportedCallbackException(callbacks[i],
							Resources.getUnlocalizedMessage("WSSPWE0000", new Object[0]));
				}
				iterator = entries.iterator();
				while (iterator.hasNext()) {
					userId = (String) iterator.next();
					if (userId.equals(id)) {

						userPass = (String) all.get(userId);
						// The stored value is never null because every map value comes from
						// toString(). The comparison is exact and case-sensitive.
						if (!userPass.equals(pass)) {
							throw new UnsupportedCallbackException(callbacks[i],
									Resources.getUnlocalizedMessage("WSSPWE0000", new Object[0]));
						}
					}
				}
			}

			else {
				// Any other usage code is rejected, and the code is included in the message.
				throw new UnsupportedCallbackException(callbacks[i], Resources.getUnlocalizedMessage("WSSPWE0001",
						new Object[] { Integer.valueOf(usage) }));

			}
		}
	}

	/**
	 * Access LDAP to get all the usernames and associated passwords.
	 * 
	 * Note that it will try to find the LDAP properties file first locally to the service and then on the classpath.
	 * The name and location of the LDAP properties file can be overriden by setting the
	 * PWCB_LDAP_PROP_FILE_LOCATION_KEY parameter.
	 */
	private Map getAllUserPasswords() throws IOException {
		DirContext ctx;
		SearchControls controls;
		NamingEnumeration results = null;

		// Make sure ldap properties have been loaded
		if (ldapProperties == null) {
			// Only the first call loads the properties, so a later change to the location
			// parameter has no effect on this instance.
			readLDAPproperties();
		}

		// Setup environment for authenticating
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, ldapProperties.get(PROP_INITIAL_CONTEXT_FACTORY_CLASS));
		env.put(Context.PROVIDER_URL, ldapProperties.get(PROP_LDAP_PROVIDER_URL));

		// Initialize LDAP connection
		try {
			ctx = new InitialDirContext(env);
		} catch (NamingException e) {
			// Wrap Exception in a RuntimeException here to avoid breaking the interface definition
			throw new RuntimeException(e);
		}

		// Load all the usernames and passwords
		StringBuffer pass;
		Map usersMap = new HashMap();
		SearchResult searchResult;
		Attributes attributes;
		Attribute attr;
		byte[] passwd;
		String cn;

		try {
			// Search the entire subtree
			controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// Get the usernames and passwords
			results = ctx.search("", "(objectclass=" + ldapProperties.get(PROP_OBJECT_CLASS) + ")", controls);

			while (results.hasMore()) {
				searchResult = (SearchResult) results.next();
				attributes = searchResult.getAttributes();
				// Entries that lack the identifier or password attribute are skipped without
				// notice. For a multi-valued attribute, get() returns only one value.
				attr = attributes.get((String) ldapProperties.get(PROP_USER_ID));
				if (attr == null) {
					continue;
				}
				cn = (String) attr.get();

				attr = attributes.get((String) ldapProperties.get(PROP_PASSWORD));
				if (attr == null) {
					continue;
				}
				// Need to convert the byte encoded password to a String
				passwd = (byte[]) attr.get();
				pass = new StringBuffer("");
				for (int i = 0; i < passwd.length; i++) {
					// Each byte becomes one char, so the bytes 0x61 0x62 give "ab".
					pass.append((char) passwd[i]);
				}
				// If two entries share an identifier, the one found later replaces the earlier
				// one.
				usersMap.put(cn, pass.toString());
			}
		} catch (NamingException e) {
			// Wrap Exception in a RuntimeException here to avoid breaking the interface definition
			throw new RuntimeException(e);

		} finally {
			// Close failures are only logged, so a search that has completed still returns its
			// map.
			if (results != null) {
				try {
					results.close();
				} catch (Exception ignore) {
					logger.warn(Resources.getUnlocalizedMessage("WSSPWW0002", new Object[0]));
				}
			}
			if (ctx != null) {
				try {
					ctx.close();
				} catch (Exception ignore) {
					logger.warn(Resources.getUnlocalizedMessage("WSSPWW0002", new Object[0]));
				}
			}
		}

		return usersMap;
	}

	/**
	 * Reads in LDAP properties for connecting to LDAP server. The properties file will be first looked for locally to
	 * the service OR at the "PWCBLDAPPropFileLocation" location specified as the Parameter in the message context. If
	 * that fails it will search for the properties on the classpath.
	 */
	private void readLDAPproperties() throws IOException {
		String ldapPropFileLocation;
		InputStream propertiesStream = null;

		// First look in the MessageContext for user specified location
		MessageContext ctx = MessageContext.getCurrentMessageContext();

		// Outside an Axis2 request there is no message context, and only the classpath is tried.
		if (ctx != null) {
			ldapPropFileLocation = null;

			Parameter param = ctx.getParameter(PWCB_LDAP_PROP_FILE_LOCATION_KEY);
			if (param != null) {
				String value = (String) param.getValue();
				// A blank or whitespace-only parameter counts as unset.
				if (value != null && !(value.trim().equals(""))) {
					ldapPropFileLocation = value;
				}
			}

			// Check to see if DEFAULT search behavior has been overriden
			if (ldapPropFileLocation == null) {
				ldapPropFileLocation = DEFAULT_LDAP_PROP_FILE_LOCATION;
				logger.debug(Resources.getUnlocalizedMessage("WSSPWI0003", new Object[] { ldapPropFileLocation }));
			}

			// Try to locate the file locally in the AAR archive
			URL fileUrl = ctx.getAxisService().getFileName();

			// a service that is a folder, or an archive without the file, uses the class path's file
			if (fileUrl != null && new File(fileUrl.getFile()).isFile()) {
				String serviceFile = fileUrl.getFile();

				// The location is looked up as an entry path from the root of the service archive.
				JarFile serviceAar = new JarFile(serviceFile);
				try {
					ZipEntry propertiesFile = serviceAar.getEntry(ldapPropFileLocation);

					if (propertiesFile != null)
						propertiesStream = new ByteArrayInputStream(IOUtils.toByteArray(serviceAar.getInputStream(propertiesFile)));
				} finally {
					// The entry was copied into memory above because its stream would not survive
					// this close.
					serviceAar.close();
				}
			}
		}

		// The classpath fallback always uses the default file name and ignores the configured
		// location.
		if (propertiesStream == null) {
			// Assume the file exists on the classpath
			ldapPropFileLocation = DEFAULT_LDAP_PROP_FILE_LOCATION;
			propertiesStream = this.getClass().getClassLoader().getResourceAsStream(ldapPropFileLocation);
			if (propertiesStream == null) {
				throw new FileNotFoundException(Resources.getUnlocalizedMessage("WSSPWE0004",
						new Object[] { ldapPropFileLocation }));
			}
			logger.debug(Resources.getUnlocalizedMessage("WSSPWI0005", new Object[0]));
		}

		try {
			// A read or validation failure is logged at debug level and then rethrown to the
			// caller.
			loadAndValidateLdapPropsFromStream(propertiesStream);
		} catch (IOException e) {
			logger.debug(Resources.getUnlocalizedMessage("WSSPWI0006", new Object[] { e.getMessage() }));
			throw e;
		} finally {
			if (propertiesStream != null) {
				try {
					propertiesStream.close();
				} catch (IOException ignore) {
					logger.warn(Resources.getUnlocalizedMessage("WSSPWW0007", new Object[0]));
				}
			}
		}

		return;
	}

	/**
	 * Parses the input stream and validates that the required LDAP properties exist.
	 */
	private void loadAndValidateLdapPropsFromStream(InputStream propertiesStream) throws IOException {
		ldapProperties = new Properties();
		ldapProperties.load(propertiesStream);

		// All five keys must be present. Only presence is checked, so an empty value passes.
		if (!ldapProperties.containsKey(PROP_INITIAL_CONTEXT_FACTORY_CLASS)
				|| !ldapProperties.containsKey(PROP_LDAP_PROVIDER_URL)
				|| !ldapProperties.containsKey(PROP_OBJECT_CLASS) || !ldapProperties.containsKey(PROP_USER_ID)
				|| !ldapProperties.containsKey(PROP_PASSWORD)) {
			throw new IOException(Resources.getUnlocalizedMessage("WSSPWE0008", new Object[0]));
		}
	}
}
