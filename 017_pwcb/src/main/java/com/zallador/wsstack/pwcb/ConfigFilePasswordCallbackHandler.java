package com.zallador.wsstack.pwcb;

import com.zallador.wsstack.commons.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.util.XMLUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.security.WSPasswordCallback;

/**
 * Provides a very simple method to map usernames to passwords without requiring a database or similar back-end. The
 * username and passwords are stored in simple XML configuration files, the name and location of which can be overriden
 * by setting the PWCB_CONFIG_FILE_LOCATION_KEY property. It will first be searched for relative to the current service,
 * and if not found, it will then be searched for on the classpath.
 * 
 */
public class ConfigFilePasswordCallbackHandler implements CallbackHandler {

	private static final Log logger = LogFactory.getLog(ConfigFilePasswordCallbackHandler.class);

	/** Internal reference - qualified name for XML attribute "username" */
	private static final QName USERNAME_ATTRIBUTE = new QName("username");

	/** Internal reference - qualified name for XML attribute "password" */
	private static final QName PASSWARD_ATTRIBUTE = new QName("password");

	/** Internal reference - qualified name for XML element "user" */
	private static final QName USER = new QName("user");

	/** Configuration parameter key name for configuration file location */
	public static final String PWCB_CONFIG_FILE_LOCATION_KEY = "PWCBConfigFileLocation";

	/** Name of default configuration file (searched for relative to the service or on the classpath) */
	private static final String DEFAULT_CONFIG_FILE_LOCATION = "users.xml";

	/**
	 * Retrieve the username and password from the configuration file by using the username as the lookup key to the
	 * password. If the username is not found, an UnsupportedCallbackException is thrown.
	 * 
	 * @param callbacks
	 *            - the list of callbacks from the Callback Handler
	 * @exception IOException
	 *                - if an error occurs reading the configuration file
	 * @exception UnsupportedCallbackException
	 *                - if any of the Callbacks are not supported
	 */
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		for (int i = 0; i < callbacks.length; i++) {
			WSPasswordCallback pwcb = (WSPasswordCallback) callbacks[i];
			int type = pwcb.getUsage();
			String id = pwcb.getIdentifier();

			boolean isIdFound = false;

			// Load all the usernames and passwords
			Map all = loadUsersFromConfigFile();
			Set entries = all.keySet();
			Iterator iterator;
			String userId = null;
			String userPass;

			switch (type) {

			// Send the password for the given identifier
			case WSPasswordCallback.DECRYPT:

				iterator = entries.iterator();
				while (iterator.hasNext()) {
					userId = (String) iterator.next();
					if (userId.equals(id)) {
						isIdFound = true;
						pwcb.setPassword((String) all.get(userId));
					}
				}

				break;

			// Send the password for the given identifier
			case WSPasswordCallback.USERNAME_TOKEN:

				iterator = entries.iterator();
				while (iterator.hasNext()) {
					userId = (String) iterator.next();
					if (userId.equals(id)) {
						isIdFound = true;

						userPass = (String) all.get(userId);
						pwcb.setPassword(userPass);
					}
				}

				break;

			case WSPasswordCallback.SIGNATURE:

				iterator = entries.iterator();
				while (iterator.hasNext()) {
					userId = (String) iterator.next();
					if (userId.equals(id)) {
						isIdFound = true;

						pwcb.setPassword((String) all.get(userId));
					}
				}

				break;

			// Verify the supplied password against the stored one
			case WSPasswordCallback.USERNAME_TOKEN_UNKNOWN:

				String pass = pwcb.getPassword();
				iterator = entries.iterator();
				while (iterator.hasNext()) {
					userId = (String) iterator.next();
					if (userId.equals(id)) {
						isIdFound = true;

						userPass = (String) all.get(userId);
						if (!userPass.equals(pass)) {
							throw new UnsupportedCallbackException(callbacks[i],
									Resources.getUnlocalizedMessage("WSSPWE0009", new Object[0]));
						}
					}
				}

				break;

			default:
				throw new UnsupportedCallbackException(callbacks[i]);
			}

			if (isIdFound == false) {
				throw new UnsupportedCallbackException(callbacks[i], Resources.getUnlocalizedMessage("WSSPWE0010",
						new Object[] { id }));
			}
		}

	}

	/**
	 * Loads the users file named by the PWCB_CONFIG_FILE_LOCATION_KEY parameter (default DEFAULT_CONFIG_FILE_LOCATION)
	 * through the service class loader. If it cannot be found there, the classpath will then be searched.
	 * 
	 */
	private Map loadUsersFromConfigFile() throws IOException {
		String configFilePath = DEFAULT_CONFIG_FILE_LOCATION;
		InputStream configStream = null;
		OMElement configElement = null;

		// First look to see if it's been specified as a Parameter in the Message Context.
		MessageContext ctx = MessageContext.getCurrentMessageContext();

		if (ctx != null) {
			Parameter param = ctx.getParameter(PWCB_CONFIG_FILE_LOCATION_KEY);
			if (param != null) {
				String value = (String) param.getValue();
				if (value != null && !(value.trim().equals(""))) {
					configFilePath = value;
				}
			}

			ClassLoader serviceClassLoader = ctx.getAxisService().getClassLoader();
			if (serviceClassLoader != null) {
				configStream = serviceClassLoader.getResourceAsStream(configFilePath);
			}

		}

		// If configStream is not null, the file was found through the service class loader.
		if (configStream == null) {
			// Assume the file exists on the classpath
			configStream = this.getClass().getClassLoader().getResourceAsStream(configFilePath);
		} else {
			logger.debug(Resources.getUnlocalizedMessage("WSSPWI0011", new Object[] { configFilePath }));
		}

		// If configStream is still null - throw an Exception
		if (configStream == null) {
			throw new FileNotFoundException(Resources.getUnlocalizedMessage("WSSPWE0012", new Object[] { configFilePath }));
		}

		// Convert to OMElement
		try {
			configElement = (OMElement) XMLUtils.toOM(configStream);
		} catch (XMLStreamException e) {
			throw new IOException(Resources.getUnlocalizedMessage("WSSPWE0013", new Object[] { e.getMessage() }));
		} finally {
			if (configStream != null) {
				try {
					configStream.close();
				} catch (IOException ignore) {
					logger.warn(Resources.getUnlocalizedMessage("WSSPWW0007", new Object[0]));
				}
			}
		}

		Map usersMap = new HashMap();
		Iterator configIterator = configElement.getChildrenWithName(USER);

		while (configIterator.hasNext()) {
			OMElement elem = (OMElement) configIterator.next();
			OMAttribute usernameAttribute = elem.getAttribute(USERNAME_ATTRIBUTE);
			OMAttribute passwordAttribute = elem.getAttribute(PASSWARD_ATTRIBUTE);

			usersMap.put(usernameAttribute.getAttributeValue(), passwordAttribute.getAttributeValue());
		}

		return usersMap;

	}
}
