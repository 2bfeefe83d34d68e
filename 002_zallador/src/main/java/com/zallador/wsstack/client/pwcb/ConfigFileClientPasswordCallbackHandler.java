/*
 * Resolves WS-Security passwords on the client from username and password pairs held in an XML
 * file. For each callback, handle reloads the file through loadUsersFromConfigFile, and
 * setPassToPasswordCallback copies the matching password into the callback. The path comes from a
 * message context parameter, or is users.xml when that is absent. A relative path that is missing
 * as given is tried under the repository's conf directory and then on the classpath. A callback
 * whose usage is not 1, 2 or 3, or whose identifier is not in the file, stops processing with
 * UnsupportedCallbackException.
 */
package com.zallador.wsstack.client.pwcb;

import com.zallador.wsstack.commons.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.util.XMLUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.security.WSPasswordCallback;

/**
 * Client side CallbackHandler that resolves WS-Security passwords (usages 1, 2 and 3).
 * It uses a configuration XML file to pass the passwords.
 */
public class ConfigFileClientPasswordCallbackHandler implements CallbackHandler {

    private static final Log logger = LogFactory.getLog(ConfigFileClientPasswordCallbackHandler.class);

    private static final QName USERNAME_ATTRIBUTE = new QName("username");
    private static final QName PASSWARD_ATTRIBUTE = new QName("password");
    private static final QName USER = new QName("user");

    /**
     * Name of the message context parameter whose non-blank value replaces the default config
     * path.
     */
    public static final String PWCB_CONFIG_FILE_LOCATION_KEY = "PWCBClientConfigFileLocation";
    private static final String DEFAULT_CONFIG_FILE_LOCATION = "users.xml";
    

    /* (non-Javadoc)
     * @see javax.security.auth.callback.CallbackHandler#handle(javax.security.auth.callback.Callback[])
     */
    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        
        // The first callback that fails throws, so the callbacks after it are never processed.
        for (int i = 0; i < callbacks.length; i++) {
            WSPasswordCallback pwcb = (WSPasswordCallback)callbacks[i];
            final int type = pwcb.getUsage();
            final String id = pwcb.getIdentifier();
            boolean isIdFound = false;
            // The file is read and parsed again for every callback, even one whose usage is
            // rejected just below.
            final Map<String, String> usersMap = loadUsersFromConfigFile();
            // Usages 1, 2 and 3 get a password from the file; any other usage is rejected without
            // a message.
            if (type == 3 || type == 1 || type == 2) {
                isIdFound = setPassToPasswordCallback(usersMap, pwcb, id);
                if (!isIdFound) {
                	throw new UnsupportedCallbackException(callbacks[i], 
                            Resources.getUnlocalizedMessage("WSSPWE0010", new Object[]{id}));
                }
            } else {
                throw new UnsupportedCallbackException(callbacks[i]);
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    private Map<String, String> loadUsersFromConfigFile() throws IOException {
        String configFilePath = DEFAULT_CONFIG_FILE_LOCATION;
        InputStream configStream = null;
        OMElement configElement = null;
        File repositoryLocation = null;
    	
    	// Without a current message context, the default path is used and there is no repository
    	// fallback.
    	MessageContext ctx = MessageContext.getCurrentMessageContext();
    	if (ctx != null) {
    		Parameter param = ctx.getParameter(PWCB_CONFIG_FILE_LOCATION_KEY);
    		if (param != null) {
    			String value = (String) param.getValue();
    			if (value != null && !value.trim().equals("")) {
    				configFilePath = value;
    			}
    		}
    		
    		
			ConfigurationContext confCtx = ctx.getConfigurationContext();
			if (confCtx != null) {
				AxisConfiguration axisConf = confCtx.getAxisConfiguration();		
				if (axisConf != null && axisConf.getRepository() != null) {
					URL repositoryUrl = axisConf.getRepository();
					try {
						// toURI decodes escaped characters such as %20; if the URL is not a valid
						// URI, its raw path is used instead.
						repositoryLocation = new File(repositoryUrl.toURI());
					} catch (URISyntaxException use) {
						repositoryLocation = new File(repositoryUrl.getPath());
					}
				}
			}
    	}
		
		// A relative path is first resolved against the working directory.
		File configFile = new File(configFilePath);
		
		// a relative path that does not exist as given is looked up in the conf directory of the repository
		if (!configFile.isAbsolute() && !configFile.exists() && repositoryLocation != null && repositoryLocation.exists()) {
			File repoConfLocation = new File(repositoryLocation, "conf");
			if (repoConfLocation != null && repoConfLocation.exists()) {
				// For example, users.xml missing from the working directory with repository /repo
				// becomes /repo/conf/users.xml; if that is also missing, the classpath lookup
				// below still uses the original string.
				configFile = new File(repoConfLocation, configFilePath);
			}
		}
    	
		if (configFile.exists()) {
			configStream = new FileInputStream(configFile);
		}
        
        if (configStream == null) {
            // The classpath lookup uses configFilePath, not the repository-resolved file.
            configStream = getClass().getClassLoader().getResourceAsStream(configFilePath);
        } else {
            logger.debug(Resources.getUnlocalizedMessage("WSSPWI0011", new Object[]{configFilePath}));
        }
        
        if (configStream == null) {
            // FileNotFoundException is an IOException, so it reaches the caller of handle
            // unchanged.
            throw new FileNotFoundException(Resources.getUnlocalizedMessage("WSSPWE0012", new Object[]{configFilePath}));
        }
		
		try {
			// The stream is closed in the finally block whether parsing succeeds or fails; a
			// failed close is only logged.
			configElement = (OMElement) XMLUtils.toOM(configStream);
		} catch (XMLStreamException e) {
			throw new IOException(Resources.getUnlocalizedMessage("WSSPWE0013", new Object[]{e.getMessage()}));
		} finally {
			if(configStream!=null){
				try {
					configStream.close();
				} catch (IOException ignore) {
					logger.warn(Resources.getUnlocalizedMessage("WSSPWW0007", new Object[0]));
				} 
			}
		}

		
		Map<String, String> usersMap = new HashMap<String, String>();
		// Only direct user children of the root element are read, and each is expected to carry
		// both username and password attributes. A repeated username keeps the password from its
		// last entry.
		for (Iterator<OMElement> configIterator = configElement.getChildrenWithName(USER); configIterator.hasNext();) {
			OMElement elem = configIterator.next();
	    	OMAttribute usernameAttribute = elem.getAttribute(USERNAME_ATTRIBUTE);
	    	OMAttribute passwordAttribute = elem.getAttribute(PASSWARD_ATTRIBUTE);
			usersMap.put(usernameAttribute.getAttributeValue(), passwordAttribute.getAttributeValue());
		}
		return usersMap;
    }
    
	/**
	 * Compares each key with the callback identifier using case-sensitive equals and returns true
	 * only on a match. Because map keys are unique, at most one entry sets the password.
	 */
	private boolean setPassToPasswordCallback(Map<String, String> usersMap, WSPasswordCallback pwcb, final String id) {
		boolean isIdFound = false;
		for (Map.Entry<String, String> entry : usersMap.entrySet() ) {
			String userId = entry.getKey();
		    if (userId.equals(id)) {
	    		isIdFound = true;
	    		pwcb.setPassword(entry.getValue());
	    	}
		}
		return isIdFound;
	}

}
