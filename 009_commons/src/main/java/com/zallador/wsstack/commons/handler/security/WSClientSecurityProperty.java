/*
 * Maps named client security settings onto Apache Rampart configuration, either as XML under a
 * rampartConfig element or as fields of a RampartConfig object. Each public constant is an
 * anonymous subclass built by the private constructor, which registers it by key in PROPERTIES, so
 * valueOf and listKeys see every constant once the class is initialized. Callers go through
 * updateRampartConfigElement or updateRampartConfigAssertion, which reject a null target, fall
 * back to the property's default, and only then dispatch to the subclass's updateRampartConfig
 * overload. The static helpers find or create child elements in the Rampart policy namespace, so
 * repeated calls overwrite instead of duplicating. Settings the object form cannot take are logged
 * through notSupported.
 */
package com.zallador.wsstack.commons.handler.security;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.Resources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.rampart.policy.model.CryptoConfig;
import org.apache.rampart.policy.model.OptimizePartsConfig;
import org.apache.rampart.policy.model.RampartConfig;
import org.apache.rampart.policy.model.SSLConfig;
import org.apache.ws.security.WSSecurityEngine;
import org.ietf.jgss.GSSCredential;

/**
 * The WS Client Security Properties. The properties listed here cover the most generic part of the
 * WS-Security implementation as described by WS-SecurityPolicy. Look for the specification of the
 * properties to determine what value a property accepts.
 * 
 */
@SuppressWarnings("unchecked")
public abstract class WSClientSecurityProperty {

	/**
	 * Registry of every constant by key, filled by the constructor. It must stay declared before
	 * the constants: static fields initialize in textual order, so a constant created earlier
	 * would call put on a still-null map and fail class initialization. A second instance with an
	 * existing key would replace the first in the map, so keys must stay distinct for valueOf to
	 * return the intended constant.
	 */
	protected static final Map<String, WSClientSecurityProperty> PROPERTIES = new HashMap<String, WSClientSecurityProperty>();

	/**
	 * Lookup name used by valueOf and listKeys and reported by notSupported. It can differ from
	 * the constant's field name: RAMPART_CONFIG_CB_CLASS is registered under
	 * RAMPART_CONFIG_CALLBACK_CLASS and SSL_KEYSTORE_LOCATION under KEYSTORE_SSL_LOCATION.
	 */
	private final String key;

	/**
	 * Value used when a caller passes null to an update entry point. When this is null too, that
	 * call changes nothing.
	 */
	private final String defaultValue;

	/**
	 * Private, so subclasses can only be declared inside this class body; every instance passes
	 * through the key check and the registration below.
	 */
	private WSClientSecurityProperty(final String key, final String defaultValue) {
		// A blank key is rejected before anything is registered: "  " trims to "" and throws
		// IllegalArgumentException with the WSSCME0001 message.
		if (key == null || key.trim().equals(""))	//$NON-NLS-1$
			throw new IllegalArgumentException(
					Resources.getUnlocalizedMessage("WSSCME0001")); //$NON-NLS-1$
		this.key = key;
		this.defaultValue = defaultValue;
		// Registers during construction, so a constant can be found by valueOf as soon as its
		// field initializer has run, with no separate registration step.
		PROPERTIES.put(key, this);
	}

	/**
	 * For properties without a default: a null value given to an update entry point then leads to
	 * no change at all.
	 */
	private WSClientSecurityProperty(final String key) {
		this(key, null);
	}

	/**
	 * Given an OMElement which represents an Apache Rampart Config node, this
	 * will plug in the property value for this Security property.
	 * @param rampartConfig The Rampart Config element.
	 * @param value The property value.
	 */
	public void updateRampartConfigElement(final OMElement rampartConfig, String value) {
		// Checked here so every subclass overload can dereference the element without its own null
		// check.
		if (rampartConfig == null)
			throw new IllegalArgumentException(
					Resources.getUnlocalizedMessage("WSSCME0002"));//$NON-NLS-1$
		// Null falls back to the default. For example, null for CRYPTO_PROVIDER_SIGN becomes the
		// Merlin class name, while null for USERNAME stays null because it has no default.
		if (value == null)
			value = getDefaultValue();
		// This guard is what lets the subclass overloads rely on a non-null value. An empty string
		// is not null and is still passed on, which is why several overloads test for blank text
		// themselves.
		if (value != null)
			updateRampartConfig(rampartConfig, value);
	}

	/**
	 * Object-model counterpart of updateRampartConfigElement, with the same null check and default
	 * substitution, dispatching to the RampartConfig overload.
	 */
	public void updateRampartConfigAssertion(final RampartConfig rampartConfig, String value) {
		if (rampartConfig == null)
			throw new IllegalArgumentException(
					Resources.getUnlocalizedMessage("WSSCME0002"));//$NON-NLS-1$
		if (value == null)
			value = getDefaultValue();
		if (value != null)
			updateRampartConfig(rampartConfig, value);
	}

	/**
	 * Concrete instances of this class should implement this method to plug in the property value
	 * into the passed OMElement of Apache Rampart Config. The implementation should take care of
	 * the structure of the XML representation of the Rampart config. The value passed in is never
	 * null and is guaranteed to represent a non-null value.
	 * 
	 * @param rampartConfig
	 *            The Rampart Config element.
	 * @param value
	 *            The property value.
	 */
	protected abstract void updateRampartConfig(OMElement rampartConfig, String value);

	/**
	 * Concrete instances of this class should implement this method to plug in the property value
	 * into the passed instance of {@link RampartConfig}. The value passed in is never
	 * null and is guaranteed to represent a non-null value.
	 * 
	 * @param rampartConfig
	 *            The Rampart Config.
	 * @param value
	 *            The property value.
	 */
	protected abstract void updateRampartConfig(RampartConfig rampartConfig, String value);
	
	/**
	 * Concrete instances of his class should implement this method to plug in the property value
	 * into the provided instance of {@link RampartConfig}. The implementation should take care of general non-string
	 * type of values. For string type of values, override {@link #updateRampartConfig(RampartConfig, String)}
	 * @param rampartConfig The Rampart Config element.
	 * @param value The property value.
	 */
	protected void updateRampartConfigObject(RampartConfig rampartConfig, Object value) {
		// Only strings are forwarded to the string overload. A null or any other object type is
		// ignored, and this path substitutes no default value.
		if (value instanceof String) {
			updateRampartConfig(rampartConfig, (String)value);
		}
	}

	/**
	 * Get the key
	 * @return The key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Get the default value for the property
	 * @return The default value
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public int hashCode() {
		// Combines key and default the same way equals compares them, so equal properties share a
		// hash. The hash starts at 7 and becomes 217 plus the key's hash. That result is then
		// multiplied by 31 and the default's hash is added, or 0 when the default is null. Int
		// overflow simply wraps.
		int hash = 7;
		hash = 31 * hash + getKey().hashCode();
		hash = 31 * hash + (getDefaultValue() == null ? 0 : getDefaultValue().hashCode());
		return hash;
	}

	@Override
	public boolean equals(final Object other) {
		// The concrete subclass is not compared. Two properties are equal when their keys match
		// and their defaults are both null or equal; a null argument fails the instanceof test and
		// yields false.
		if (!(other instanceof WSClientSecurityProperty))
			return false;
		WSClientSecurityProperty otherProp = (WSClientSecurityProperty) other;
		return otherProp.getKey().equals(getKey())
				&& (otherProp.getDefaultValue() == getDefaultValue() || otherProp.getDefaultValue() != null
						&& otherProp.getDefaultValue().equals(getDefaultValue()));
	}

	@Override
	public String toString() {
		return "[" + getClass().getName() + " key=" + getKey() + ", defaultValue=" + getDefaultValue() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * Get the {@link WSClientSecurityProperty} for the given key
	 * @param key The key
	 * @return The {@link WSClientSecurityProperty}
	 */
	public static WSClientSecurityProperty valueOf(String key) {
		// Returns null for an unknown key. The HashMap lookup is case-sensitive and uses the
		// registered key, not the field name.
		return PROPERTIES.get(key);
	}

	/**
	 * Lists all the security property keys
	 * @return The collection of keys
	 */
	public static Collection<String> listKeys() {
		// Copies the keys into a new list sized to the registry, so callers can change the result
		// without touching PROPERTIES. The order follows the HashMap and is unspecified.
		Collection<String> keys = new ArrayList<String>(PROPERTIES.size());
		for (String key : PROPERTIES.keySet()) {
			keys.add(key);
		}
		return keys;
	}

	/**
	 * Crypto provider class for signing. Because it has a default, a null value still writes the
	 * Merlin provider.
	 */
	public static final WSClientSecurityProperty CRYPTO_PROVIDER_SIGN = new WSClientSecurityProperty("CRYPTO_PROVIDER_SIGN", //$NON-NLS-1$
			"org.apache.ws.security.components.crypto.Merlin") { //$NON-NLS-1$

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			// Finds or creates signatureCrypto and then its crypto child, so repeated calls keep
			// one crypto element; the value goes into its provider attribute.
			OMFactory factory = OMAbstractFactory.getOMFactory();
			QName name = new QName("http://ws.apache.org/rampart/policy", "signatureCrypto"); //$NON-NLS-1$ //$NON-NLS-2$
			OMElement element = rampartConfig.getFirstChildWithName(name);
			if (element == null)
				element = factory.createOMElement(name, rampartConfig);
			name = new QName("http://ws.apache.org/rampart/policy", "crypto"); //$NON-NLS-1$ //$NON-NLS-2$
			OMElement cryptoElement = element.getFirstChildWithName(name);
			if (cryptoElement == null)
				cryptoElement = factory.createOMElement(name, element);
			cryptoElement.addAttribute("provider", value, null); //$NON-NLS-1$					
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			// getSigCryptoConfig may return null. In that case setCryptoProvider builds a new
			// config, which is why the result is always stored back with setSigCryptoConfig.
			CryptoConfig signatureCryptoConfig = rampartConfig.getSigCryptoConfig();
			signatureCryptoConfig = setCryptoProvider(signatureCryptoConfig, value);
			rampartConfig.setSigCryptoConfig(signatureCryptoConfig);

		}

	};

	/**
	 * Keystore provider name, kept as a named property of the signing crypto. It has no default,
	 * so a null value leaves the configuration unchanged.
	 */
	public static final WSClientSecurityProperty KEYSTORE_PROVIDER_SIGN = new WSClientSecurityProperty(
			"KEYSTORE_PROVIDER_SIGN") { //$NON-NLS-1$

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			// Passes the signing provider default so that a crypto element created here, before
			// CRYPTO_PROVIDER_SIGN has run, still carries a provider attribute. A later
			// CRYPTO_PROVIDER_SIGN call finds that same element and replaces its provider, so the
			// two properties can be applied in either order.
			buildCryptoPropertyElement(new QName("http://ws.apache.org/rampart/policy", //$NON-NLS-1$
					"signatureCrypto"), WSClientSecurityProperty.CRYPTO_PROVIDER_SIGN.getDefaultValue(), //$NON-NLS-1$
					rampartConfig, "org.apache.ws.security.crypto.merlin.keystore.provider", value); //$NON-NLS-1$
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			// When no signing CryptoConfig exists yet, setCryptoProperty creates one with the
			// Merlin provider, mirroring the XML path's default.
			CryptoConfig signatureCryptoConfig = rampartConfig.getSigCryptoConfig();
			signatureCryptoConfig = setCryptoProperty(signatureCryptoConfig,
					"org.apache.ws.security.crypto.merlin.keystore.provider", value); //$NON-NLS-1$
			rampartConfig.setSigCryptoConfig(signatureCryptoConfig);
		}
	};

	/**
	 * Keystore type for the signing crypto, stored under the merlin keystore.type property name.
	 */
	public static final WSClientSecurityProperty KEYSTORE_TYPE_SIGN = new WSClientSecurityProperty("KEYSTORE_TYPE_SIGN") { //$NON-NLS-1$

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			// Goes through the same helper as the keystore provider. A property element whose name
			// matches case-insensitively is overwritten rather than duplicated.
			buildCryptoPropertyElement(new QName("http://ws.apache.org/rampart/policy", //$NON-NLS-1$
					"signatureCrypto"), WSClientSecurityProperty.CRYPTO_PROVIDER_SIGN.getDefaultValue(), //$NON-NLS-1$
					rampartConfig, "org.apache.ws.security.crypto.merlin.keystore.type", value); //$NON-NLS-1$
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			CryptoConfig signatureCryptoConfig = rampartConfig.getSigCryptoConfig();
			signatureCryptoConfig = setCryptoProperty(signatureCryptoConfig,
					"org.apache.ws.security.crypto.merlin.keystore.type", value); //$NON-NLS-1$
			rampartConfig.setSigCryptoConfig(signatureCryptoConfig);
		}
	};

	/**
	 * Keystore file location for the signing crypto, stored under the merlin file property name.
	 */
	public static final WSClientSecurityProperty KEYSTORE_FILE_SIGN = new WSClientSecurityProperty("KEYSTORE_FILE_SIGN") { //$NON-NLS-1$

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			buildCryptoPropertyElement(new QName("http://ws.apache.org/rampart/policy", //$NON-NLS-1$
					"signatureCrypto"), WSClientSecurityProperty.CRYPTO_PROVIDER_SIGN.getDefaultValue(), //$NON-NLS-1$
					rampartConfig, "org.apache.ws.security.crypto.merlin.file", value); //$NON-NLS-1$
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			CryptoConfig signatureCryptoConfig = rampartConfig.getSigCryptoConfig();
			signatureCryptoConfig = setCryptoProperty(signatureCryptoConfig,
					"org.apache.ws.security.crypto.merlin.file", value); //$NON-NLS-1$		
			rampartConfig.setSigCryptoConfig(signatureCryptoConfig);
		}
	};

	/**
	 * Keystore password for the signing crypto, stored under the merlin keystore.password property
	 * name as element text or as a Properties entry.
	 */
	public static final WSClientSecurityProperty KEYSTORE_PASSWORD_SIGN = new WSClientSecurityProperty(
			"KEYSTORE_PASSWORD_SIGN") { //$NON-NLS-1$

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			buildCryptoPropertyElement(new QName("http://ws.apache.org/rampart/policy", //$NON-NLS-1$
					"signatureCrypto"), WSClientSecurityProperty.CRYPTO_PROVIDER_SIGN.getDefaultValue(), //$NON-NLS-1$
					rampartConfig, "org.apache.ws.security.crypto.merlin.keystore.password", value); //$NON-NLS-1$
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			CryptoConfig signatureCryptoConfig = rampartConfig.getSigCryptoConfig();
			signatureCryptoConfig = setCryptoProperty(signatureCryptoConfig,
					"org.apache.ws.security.crypto.merlin.keystore.password", value); //$NON-NLS-1$
			rampartConfig.setSigCryptoConfig(signatureCryptoConfig);
		}
	};

	/**
	 * Encryption counterpart of CRYPTO_PROVIDER_SIGN. It writes encryptionCrypto/crypto in XML and
	 * the encryption CryptoConfig in the object form, with the same Merlin default.
	 */
	public static final WSClientSecurityProperty CRYPTO_PROVIDER_ENCRYPT = new WSClientSecurityProperty(
			"CRYPTO_PROVIDER_ENCRYPT", "org.apache.ws.security.components.crypto.Merlin") { //$NON-NLS-1$ //$NON-NLS-2$

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			OMFactory factory = OMAbstractFactory.getOMFactory();
			QName name = new QName("http://ws.apache.org/rampart/policy", "encryptionCrypto"); //$NON-NLS-1$ //$NON-NLS-2$
			OMElement element = rampartConfig.getFirstChildWithName(name);
			if (element == null)
				element = factory.createOMElement(name, rampartConfig);
			name = new QName("http://ws.apache.org/rampart/policy", "crypto"); //$NON-NLS-1$ //$NON-NLS-2$
			OMElement cryptoElement = element.getFirstChildWithName(name);
			if (cryptoElement == null)
				cryptoElement = factory.createOMElement(name, element);
			cryptoElement.addAttribute("provider", value, null); //$NON-NLS-1$					
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			// As with signing, a null encryption config is created by setCryptoProvider and must
			// be stored back.
			CryptoConfig encryptionCryptoConfig = rampartConfig.getEncrCryptoConfig();
			encryptionCryptoConfig = setCryptoProvider(encryptionCryptoConfig, value);
			rampartConfig.setEncrCryptoConfig(encryptionCryptoConfig);

		}

	};

	/**
	 * Keystore provider for the encryption crypto. Its XML default provider comes from
	 * CRYPTO_PROVIDER_ENCRYPT, not the signing constant.
	 */
	public static final WSClientSecurityProperty KEYSTORE_PROVIDER_ENCRYPT = new WSClientSecurityProperty(  
			"KEYSTORE_PROVIDER_ENCRYPT") { //$NON-NLS-1$		

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			buildCryptoPropertyElement(new QName("http://ws.apache.org/rampart/policy", //$NON-NLS-1$
					"encryptionCrypto"), WSClientSecurityProperty.CRYPTO_PROVIDER_ENCRYPT //$NON-NLS-1$
					.getDefaultValue(), rampartConfig, "org.apache.ws.security.crypto.merlin.keystore.provider", //$NON-NLS-1$
					value);
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			CryptoConfig encryptionCryptoConfig = rampartConfig.getEncrCryptoConfig();
			encryptionCryptoConfig = setCryptoProperty(encryptionCryptoConfig,
					"org.apache.ws.security.crypto.merlin.keystore.provider", value); //$NON-NLS-1$
			rampartConfig.setEncrCryptoConfig(encryptionCryptoConfig);
		}
	};

	/**
	 * Keystore type for the encryption crypto.
	 */
	public static final WSClientSecurityProperty KEYSTORE_TYPE_ENCRYPT = new WSClientSecurityProperty( 
			"KEYSTORE_TYPE_ENCRYPT") { //$NON-NLS-1$

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			buildCryptoPropertyElement(new QName("http://ws.apache.org/rampart/policy", //$NON-NLS-1$
					"encryptionCrypto"), WSClientSecurityProperty.CRYPTO_PROVIDER_ENCRYPT //$NON-NLS-1$
					.getDefaultValue(), rampartConfig, "org.apache.ws.security.crypto.merlin.keystore.type", //$NON-NLS-1$
					value);
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			CryptoConfig encryptionCryptoConfig = rampartConfig.getEncrCryptoConfig();
			encryptionCryptoConfig = setCryptoProperty(encryptionCryptoConfig,
					"org.apache.ws.security.crypto.merlin.keystore.type", value); //$NON-NLS-1$
			rampartConfig.setEncrCryptoConfig(encryptionCryptoConfig);
		}
	};

	/**
	 * Keystore file location for the encryption crypto.
	 */
	public static final WSClientSecurityProperty KEYSTORE_FILE_ENCRYPT = new WSClientSecurityProperty( 
			"KEYSTORE_FILE_ENCRYPT") { //$NON-NLS-1$

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			buildCryptoPropertyElement(new QName("http://ws.apache.org/rampart/policy", //$NON-NLS-1$
					"encryptionCrypto"), WSClientSecurityProperty.CRYPTO_PROVIDER_ENCRYPT //$NON-NLS-1$
					.getDefaultValue(), rampartConfig, "org.apache.ws.security.crypto.merlin.file", value); //$NON-NLS-1$
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			CryptoConfig encryptionCryptoConfig = rampartConfig.getEncrCryptoConfig();
			encryptionCryptoConfig = setCryptoProperty(encryptionCryptoConfig,
					"org.apache.ws.security.crypto.merlin.file", value); //$NON-NLS-1$		
			rampartConfig.setEncrCryptoConfig(encryptionCryptoConfig);
		}
	};

	/**
	 * Keystore password for the encryption crypto.
	 */
	public static final WSClientSecurityProperty KEYSTORE_PASSWORD_ENCRYPT = new WSClientSecurityProperty(  
			"KEYSTORE_PASSWORD_ENCRYPT") { //$NON-NLS-1$

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			buildCryptoPropertyElement(new QName("http://ws.apache.org/rampart/policy", //$NON-NLS-1$
					"encryptionCrypto"), WSClientSecurityProperty.CRYPTO_PROVIDER_ENCRYPT //$NON-NLS-1$
					.getDefaultValue(), rampartConfig,
					"org.apache.ws.security.crypto.merlin.keystore.password", value); //$NON-NLS-1$
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			CryptoConfig encryptionCryptoConfig = rampartConfig.getEncrCryptoConfig();
			encryptionCryptoConfig = setCryptoProperty(encryptionCryptoConfig,
					"org.apache.ws.security.crypto.merlin.keystore.password", value); //$NON-NLS-1$
			rampartConfig.setEncrCryptoConfig(encryptionCryptoConfig);
		}
	};

	/**
	 * Crypto provider for the stsCrypto section and the STS CryptoConfig, again defaulting to the
	 * Merlin class.
	 */
	public static final WSClientSecurityProperty CRYPTO_PROVIDER_STS = new WSClientSecurityProperty(
			"CRYPTO_PROVIDER_STS", "org.apache.ws.security.components.crypto.Merlin") { //$NON-NLS-1$ //$NON-NLS-2$

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			OMFactory factory = OMAbstractFactory.getOMFactory();
			QName name = new QName("http://ws.apache.org/rampart/policy", "stsCrypto"); //$NON-NLS-1$ //$NON-NLS-2$
			OMElement element = rampartConfig.getFirstChildWithName(name);
			if (element == null)
				element = factory.createOMElement(name, rampartConfig);
			name = new QName("http://ws.apache.org/rampart/policy", "crypto"); //$NON-NLS-1$ //$NON-NLS-2$
			OMElement cryptoElement = element.getFirstChildWithName(name);
			if (cryptoElement == null)
				cryptoElement = factory.createOMElement(name, element);
			cryptoElement.addAttribute("provider", value, null); //$NON-NLS-1$
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			CryptoConfig stsCryptoConfig = rampartConfig.getStsCryptoConfig();
			stsCryptoConfig = setCryptoProvider(stsCryptoConfig, value);
			rampartConfig.setStsCryptoConfig(stsCryptoConfig);
		}

	};

	/**
	 * Keystore provider for the STS crypto. Its default provider is taken from
	 * CRYPTO_PROVIDER_STS.
	 */
	public static final WSClientSecurityProperty KEYSTORE_PROVIDER_STS = new WSClientSecurityProperty("KEYSTORE_PROVIDER_STS") { //$NON-NLS-1$		

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			buildCryptoPropertyElement(new QName("http://ws.apache.org/rampart/policy", //$NON-NLS-1$
					"stsCrypto"), WSClientSecurityProperty.CRYPTO_PROVIDER_STS.getDefaultValue(), //$NON-NLS-1$
					rampartConfig, "org.apache.ws.security.crypto.merlin.keystore.provider", value); //$NON-NLS-1$
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			CryptoConfig stsCryptoConfig = rampartConfig.getStsCryptoConfig();
			stsCryptoConfig = setCryptoProperty(stsCryptoConfig,
					"org.apache.ws.security.crypto.merlin.keystore.provider", value); //$NON-NLS-1$
			rampartConfig.setStsCryptoConfig(stsCryptoConfig);
		}
	};

	/**
	 * Keystore type for the STS crypto.
	 */
	public static final WSClientSecurityProperty KEYSTORE_TYPE_STS = new WSClientSecurityProperty("KEYSTORE_TYPE_STS") { //$NON-NLS-1$		

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			buildCryptoPropertyElement(new QName("http://ws.apache.org/rampart/policy", //$NON-NLS-1$
					"stsCrypto"), WSClientSecurityProperty.CRYPTO_PROVIDER_STS.getDefaultValue(), //$NON-NLS-1$
					rampartConfig, "org.apache.ws.security.crypto.merlin.keystore.type", value); //$NON-NLS-1$
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			CryptoConfig stsCryptoConfig = rampartConfig.getStsCryptoConfig();
			stsCryptoConfig = setCryptoProperty(stsCryptoConfig,
					"org.apache.ws.security.crypto.merlin.keystore.type", value); //$NON-NLS-1$
			rampartConfig.setStsCryptoConfig(stsCryptoConfig);
		}

	};

	/**
	 * Keystore file location for the STS crypto.
	 */
	public static final WSClientSecurityProperty KEYSTORE_FILE_STS = new WSClientSecurityProperty("KEYSTORE_FILE_STS") { //$NON-NLS-1$		

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			buildCryptoPropertyElement(new QName("http://ws.apache.org/rampart/policy", //$NON-NLS-1$
					"stsCrypto"), WSClientSecurityProperty.CRYPTO_PROVIDER_STS.getDefaultValue(), //$NON-NLS-1$
					rampartConfig, "org.apache.ws.security.crypto.merlin.file", value); //$NON-NLS-1$
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			CryptoConfig stsCryptoConfig = rampartConfig.getStsCryptoConfig();
			stsCryptoConfig = setCryptoProperty(stsCryptoConfig,
					"org.apache.ws.security.crypto.merlin.file", value); //$NON-NLS-1$		
			rampartConfig.setStsCryptoConfig(stsCryptoConfig);
		}

	};

	/**
	 * Keystore password for the STS crypto.
	 */
	public static final WSClientSecurityProperty KEYSTORE_PASSWORD_STS = new WSClientSecurityProperty("KEYSTORE_PASSWORD_STS") { //$NON-NLS-1$		

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			buildCryptoPropertyElement(new QName("http://ws.apache.org/rampart/policy", //$NON-NLS-1$
					"stsCrypto"), WSClientSecurityProperty.CRYPTO_PROVIDER_STS.getDefaultValue(), //$NON-NLS-1$
					rampartConfig, "org.apache.ws.security.crypto.merlin.keystore.password", value); //$NON-NLS-1$
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			CryptoConfig stsCryptoConfig = rampartConfig.getStsCryptoConfig();
			stsCryptoConfig = setCryptoProperty(stsCryptoConfig,
					"org.apache.ws.security.crypto.merlin.keystore.password", value); //$NON-NLS-1$
			rampartConfig.setStsCryptoConfig(stsCryptoConfig);
		}

	};

	/**
	 * Class name of the password callback handler. It is written as passwordCallbackClass text or
	 * handed to setPwCbClass.
	 */
	public static final WSClientSecurityProperty PASSWORD_CALLBACK_HANDLER_CLASS = new WSClientSecurityProperty(
			"PASSWORD_CALLBACK_HANDLER_CLASS") { //$NON-NLS-1$		

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			QName name = new QName("http://ws.apache.org/rampart/policy", "passwordCallbackClass"); //$NON-NLS-1$ //$NON-NLS-2$
			// Reuses the first existing element, so a second call replaces its text instead of
			// adding a sibling; the element is created only when none exists.
			OMElement element = rampartConfig.getFirstChildWithName(name);
			if (element != null) {
				element.setText(value);
			} else {
				OMFactory factory = OMAbstractFactory.getOMFactory();
				element = factory.createOMElement(name, rampartConfig);
				element.setText(value);
			}
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			rampartConfig.setPwCbClass(value);
		}

	};

	/**
	 * Class name written as rampartConfigCallbackClass text or through setRampartConfigCbClass.
	 */
	public static final WSClientSecurityProperty RAMPART_CONFIG_CB_CLASS = new WSClientSecurityProperty(
			"RAMPART_CONFIG_CALLBACK_CLASS") { //$NON-NLS-1$		

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			QName name = new QName("http://ws.apache.org/rampart/policy", //$NON-NLS-1$
					"rampartConfigCallbackClass"); //$NON-NLS-1$
			OMElement element = rampartConfig.getFirstChildWithName(name);
			if (element != null) {
				element.setText(value);
			} else {
				OMFactory factory = OMAbstractFactory.getOMFactory();
				element = factory.createOMElement(name, rampartConfig);
				element.setText(value);
			}
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			rampartConfig.setRampartConfigCbClass(value);
		}

	};

	/**
	 * Registered under the key POLICY_VALIDATOR_CLASS; the XML element is named
	 * policyValidatorCbClass.
	 */
	public static final WSClientSecurityProperty POLICY_VALIDATOR_CALLBACK_CLASS = new WSClientSecurityProperty(
			"POLICY_VALIDATOR_CLASS") { //$NON-NLS-1$	

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			QName name = new QName("http://ws.apache.org/rampart/policy", "policyValidatorCbClass"); //$NON-NLS-1$ //$NON-NLS-2$
			OMElement element = rampartConfig.getFirstChildWithName(name);
			if (element != null) {
				element.setText(value);
			} else {
				OMFactory factory = OMAbstractFactory.getOMFactory();
				element = factory.createOMElement(name, rampartConfig);
				element.setText(value);
			}
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			rampartConfig.setPolicyValidatorCbClass(value);
		}

	};

	/**
	 * User name written as the user element. It has no default, so a null value leaves any
	 * existing user element in place.
	 */
	public static final WSClientSecurityProperty USERNAME = new WSClientSecurityProperty("USERNAME") { //$NON-NLS-1$		

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			QName name = new QName("http://ws.apache.org/rampart/policy", "user"); //$NON-NLS-1$ //$NON-NLS-2$
			OMElement element = rampartConfig.getFirstChildWithName(name);
			if (element != null) {
				element.setText(value);
			} else {
				OMFactory factory = OMAbstractFactory.getOMFactory();
				element = factory.createOMElement(name, rampartConfig);
				element.setText(value);
			}
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			rampartConfig.setUser(value);
		}

	};

	/**
	 * Only the XML form takes effect; the object form logs a notSupported warning and leaves the
	 * RampartConfig as it was.
	 */
	public static final WSClientSecurityProperty INBOUND_ACTOR = new WSClientSecurityProperty("INBOUND_ACTOR") { //$NON-NLS-1$

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			QName name = new QName("http://ws.apache.org/rampart/policy", "inboundActor"); //$NON-NLS-1$ //$NON-NLS-2$
			OMElement element = rampartConfig.getFirstChildWithName(name);
			if (element != null) {
				element.setText(value);
			} else {
				OMFactory factory = OMAbstractFactory.getOMFactory();
				element = factory.createOMElement(name, rampartConfig);
				element.setText(value);
			}
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			notSupported(); // RampartConfig.setInboundActor is in no published Rampart 1.6
		}

	};

	/**
	 * Same handling as INBOUND_ACTOR, for the outboundActor element.
	 */
	public static final WSClientSecurityProperty OUTBOUND_ACTOR = new WSClientSecurityProperty("OUTBOUND_ACTOR") { //$NON-NLS-1$		

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			QName name = new QName("http://ws.apache.org/rampart/policy", "outboundActor"); //$NON-NLS-1$ //$NON-NLS-2$
			OMElement element = rampartConfig.getFirstChildWithName(name);
			if (element != null) {
				element.setText(value);
			} else {
				OMFactory factory = OMAbstractFactory.getOMFactory();
				element = factory.createOMElement(name, rampartConfig);
				element.setText(value);
			}
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			notSupported(); // RampartConfig.setOutboundActor is in no published Rampart 1.6
		}

	};

	/**
	 * Registered as USER_CERTIFICATE_ALIAS and written as userCertAlias text or through
	 * setUserCertAlias.
	 */
	public static final WSClientSecurityProperty USER_CERT_ALIAS = new WSClientSecurityProperty("USER_CERTIFICATE_ALIAS") { //$NON-NLS-1$		

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			QName name = new QName("http://ws.apache.org/rampart/policy", "userCertAlias"); //$NON-NLS-1$ //$NON-NLS-2$
			OMElement element = rampartConfig.getFirstChildWithName(name);
			if (element != null) {
				element.setText(value);
			} else {
				OMFactory factory = OMAbstractFactory.getOMFactory();
				element = factory.createOMElement(name, rampartConfig);
				element.setText(value);
			}
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			rampartConfig.setUserCertAlias(value);
		}

	};

	/**
	 * Written in XML as supportingUserCertAlias text under the config element.
	 */
	public static final WSClientSecurityProperty SUPPORTING_USER_CERT_ALIAS = new WSClientSecurityProperty(
			"SUPPORTING_USER_CERTIFICATE_ALIAS") { //$NON-NLS-1$		

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			QName name = new QName("http://ws.apache.org/rampart/policy", //$NON-NLS-1$
					"supportingUserCertAlias"); //$NON-NLS-1$
			OMElement element = rampartConfig.getFirstChildWithName(name);
			if (element != null) {
				element.setText(value);
			} else {
				OMFactory factory = OMAbstractFactory.getOMFactory();
				element = factory.createOMElement(name, rampartConfig);
				element.setText(value);
			}
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {			
		}

	};

	/**
	 * Alias used for encryption, written as encryptionUser text or through setEncryptionUser.
	 */
	public static final WSClientSecurityProperty ENCRYPTION_USER = new WSClientSecurityProperty("ENCRYPTION_USER") { //$NON-NLS-1$		

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			QName name = new QName("http://ws.apache.org/rampart/policy", //$NON-NLS-1$
					"encryptionUser"); //$NON-NLS-1$
			OMElement element = rampartConfig.getFirstChildWithName(name);
			if (element != null) {
				element.setText(value);
			} else {
				OMFactory factory = OMAbstractFactory.getOMFactory();
				element = factory.createOMElement(name, rampartConfig);
				element.setText(value);
			}
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			rampartConfig.setEncryptionUser(value);
		}

	};

	/**
	 * Written in XML as supportingEncryptionUser text.
	 */
	public static final WSClientSecurityProperty SUPPORTING_ENCRYPTION_USER = new WSClientSecurityProperty("SUPPORTING_ENCRYPTION_USER") { //$NON-NLS-1$

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			QName name = new QName("http://ws.apache.org/rampart/policy", //$NON-NLS-1$
					"supportingEncryptionUser"); //$NON-NLS-1$
			OMElement element = rampartConfig.getFirstChildWithName(name);
			if (element != null) {
				element.setText(value);
			} else {
				OMFactory factory = OMAbstractFactory.getOMFactory();
				element = factory.createOMElement(name, rampartConfig);
				element.setText(value);
			}
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
		}

	};

	/**
	 * Alias written as stsAlias text or through setStsAlias.
	 */
	public static final WSClientSecurityProperty STS_ALIAS = new WSClientSecurityProperty("STS_ALIAS") { //$NON-NLS-1$		

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			QName name = new QName("http://ws.apache.org/rampart/policy", "stsAlias"); //$NON-NLS-1$ //$NON-NLS-2$
			OMElement element = rampartConfig.getFirstChildWithName(name);
			if (element != null) {
				element.setText(value);
			} else {
				OMFactory factory = OMAbstractFactory.getOMFactory();
				element = factory.createOMElement(name, rampartConfig);
				element.setText(value);
			}
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			rampartConfig.setStsAlias(value);
		}

	};

	/**
	 * Flag for millisecond timestamp precision, registered as TIMESTAMP_PRECISION_IN_MS.
	 */
	public static final WSClientSecurityProperty TS_PRECISION_IN_MS = new WSClientSecurityProperty(
			"TIMESTAMP_PRECISION_IN_MS") { 	//$NON-NLS-1$	

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			// Blank text is ignored, so an empty string neither creates nor clears the element.
			if (value != null && !"".equals(value.trim())) { //$NON-NLS-1$
				// Boolean.valueOf yields true only for "true" in any letter case; "yes" or "1"
				// yield false.
				boolean boolValue = Boolean.valueOf(value.trim());
				QName name = new QName("http://ws.apache.org/rampart/policy", //$NON-NLS-1$
						"timestampPrecisionInMilliseconds"); //$NON-NLS-1$
				OMElement element = rampartConfig.getFirstChildWithName(name);
				if (element != null) {
					element.setText(value);
				} else {
					OMFactory factory = OMAbstractFactory.getOMFactory();
					element = factory.createOMElement(name, rampartConfig);
					// A newly created element receives the normalized boolean, so " TRUE " is
					// written as "true".
					element.setText(String.valueOf(boolValue));
				}
			}
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			// The object form hands the string over unparsed.
			rampartConfig.setTimestampPrecisionInMilliseconds(value);
		}

	};

	public static final WSClientSecurityProperty TS_TTL = new WSClientSecurityProperty("TIMESTAMP_TTL") { //$NON-NLS-1$	

		// Logger named after this anonymous class, used only to report a value that is not an
		// integer.
		private final Log log = LogFactory.getLog(getClass());
		
		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			if (value != null && !"".equals(value.trim())) { //$NON-NLS-1$
				try {
					// Parsing only validates. " 300 " parses to 300, while "5m" throws
					// NumberFormatException; that exception is logged with WSSCME0003, and because
					// the lookup and write come after the parse, the config is left untouched.
					int ttl = Integer.parseInt(value.trim());
					QName name = new QName("http://ws.apache.org/rampart/policy", "timestampTTL"); //$NON-NLS-1$ //$NON-NLS-2$
					OMElement element = rampartConfig.getFirstChildWithName(name);
					if (element != null) {
						element.setText(value);
					} else {
						OMFactory factory = OMAbstractFactory.getOMFactory();
						element = factory.createOMElement(name, rampartConfig);
						// A new element gets the parsed number, so " 300 " is written as "300".
						element.setText(String.valueOf(ttl));
					}
				} catch (NumberFormatException e) {
					LogUtils.logError(log, e, "WSSCME0003", value); //$NON-NLS-1$
				}
			}
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			// No numeric check happens on this path; the string reaches RampartConfig as given.
			rampartConfig.setTimestampTTL(value);
		}

	};

	/**
	 * Same integer validation as TS_TTL, for timestampMaxSkew, logging WSSCME0004 on a parse
	 * failure.
	 */
	public static final WSClientSecurityProperty TS_MAX_SKEW = new WSClientSecurityProperty("TIMESTAMP_MAX_SKEW") { //$NON-NLS-1$	

		private final Log log = LogFactory.getLog(getClass());
		
		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			if (value != null && !"".equals(value.trim())) { //$NON-NLS-1$
				try {
					// A value such as "-5" parses and is written; only non-integer text is
					// rejected.
					int maxSkew = Integer.parseInt(value.trim());
					QName name = new QName("http://ws.apache.org/rampart/policy", //$NON-NLS-1$
							"timestampMaxSkew"); //$NON-NLS-1$
					OMElement element = rampartConfig.getFirstChildWithName(name);
					if (element != null) {
						element.setText(value);
					} else {
						OMFactory factory = OMAbstractFactory.getOMFactory();
						element = factory.createOMElement(name, rampartConfig);
						element.setText(String.valueOf(maxSkew));
					}
				} catch (NumberFormatException e) {
					LogUtils.logError(log, e, "WSSCME0004", value); //$NON-NLS-1$
				}
			}
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			rampartConfig.setTimestampMaxSkew(value);
		}

	};

	/**
	 * Integer lifetime for username tokens. Only the XML form takes effect; the object form logs a
	 * warning.
	 */
	public static final WSClientSecurityProperty UT_TTL = new WSClientSecurityProperty("USERNAME_TOKEN_TTL") { //$NON-NLS-1$	

		private final Log log = LogFactory.getLog(getClass());
		
		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			if (value != null && !"".equals(value.trim())) { //$NON-NLS-1$
				try {
					// Parsed after trimming, like the timestamp values; text outside the int range
					// also throws and is logged.
					int ttl = Integer.parseInt(value.trim());
					QName name = new QName("http://ws.apache.org/rampart/policy", "usernameTokenTTL"); //$NON-NLS-1$ //$NON-NLS-2$
					OMElement element = rampartConfig.getFirstChildWithName(name);
					if (element != null) {
						element.setText(value);
					} else {
						OMFactory factory = OMAbstractFactory.getOMFactory();
						element = factory.createOMElement(name, rampartConfig);
						element.setText(String.valueOf(ttl));
					}
				} catch (NumberFormatException e) {
					LogUtils.logError(log, e, "WSSCME0004", value); //$NON-NLS-1$
				}
			}
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			notSupported(); // RampartConfig.setUsernameTokenTTL is in no published Rampart 1.6
		}

	};

	/**
	 * Integer future lifetime for username tokens, written as usernameTokenFutureTTL. It is
	 * validated the same way as UT_TTL.
	 */
	public static final WSClientSecurityProperty UT_TTL_FUTURE = new WSClientSecurityProperty("USERNAME_TOKEN_FUTURE_TTL") { //$NON-NLS-1$	

		private final Log log = LogFactory.getLog(getClass());
		
		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			if (value != null && !"".equals(value.trim())) { //$NON-NLS-1$
				try {
					int ttl = Integer.parseInt(value.trim());
					QName name = new QName("http://ws.apache.org/rampart/policy", //$NON-NLS-1$
							"usernameTokenFutureTTL"); //$NON-NLS-1$
					OMElement element = rampartConfig.getFirstChildWithName(name);
					if (element != null) {
						element.setText(value);
					} else {
						OMFactory factory = OMAbstractFactory.getOMFactory();
						element = factory.createOMElement(name, rampartConfig);
						element.setText(String.valueOf(ttl));
					}
				} catch (NumberFormatException e) {
					LogUtils.logError(log, e, "WSSCME0004", value); //$NON-NLS-1$
				}
			}
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			notSupported(); // RampartConfig.setUsernameTokenFutureTTL is in no published Rampart 1.6
		}

	};

	/**
	 * Semicolon-separated expressions for optimized message parts, registered as
	 * OPTIMIZE_PARTS_EXPRESSIONS.
	 */
	public static final WSClientSecurityProperty OPTIMIZED_PARTS_EXPRESSIONS = 
		new WSClientSecurityProperty("OPTIMIZE_PARTS_EXPRESSIONS") { //$NON-NLS-1$	

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			OMFactory factory = OMAbstractFactory.getOMFactory();
			QName name = new QName("http://ws.apache.org/rampart/policy", "optimizeParts"); //$NON-NLS-1$ //$NON-NLS-2$
			OMElement element = rampartConfig.getFirstChildWithName(name);
			// The optimizeParts element is created even for a blank value, so an empty string
			// leaves an empty optimizeParts in the config.
			if (element == null) {
				element = factory.createOMElement(name, rampartConfig);
			}
			if (value != null && !"".equals(value.trim())) { //$NON-NLS-1$
				// "a;b" yields two expression elements. String.split drops trailing empty pieces,
				// but "a;;b" keeps an empty middle entry, which becomes an empty expression
				// element.
				String[] expressions = value.split(";"); //$NON-NLS-1$
				name = new QName("http://ws.apache.org/rampart/policy", "expressions"); //$NON-NLS-1$ //$NON-NLS-2$
				OMElement expressionsElement = element.getFirstChildWithName(name);
				if (expressionsElement != null) {
					// Detaching the old expressions element makes each call replace the whole list
					// rather than append to it.
					expressionsElement.detach();
				}
				expressionsElement = factory.createOMElement(name, element);
				name = new QName("http://ws.apache.org/rampart/policy", "expression"); //$NON-NLS-1$ //$NON-NLS-2$
				for (int i = 0; i < expressions.length; i++) {
					OMElement expression = factory.createOMElement(name, expressionsElement);
					expression.setText(expressions[i]);
				}
			}
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			// Creates and attaches an OptimizePartsConfig when absent, so this and
			// OPTIMIZED_PARTS_NAMESPACES share one instance.
			OptimizePartsConfig optimizeParts = rampartConfig.getOptimizeParts();
			if (optimizeParts == null) {
				optimizeParts = new OptimizePartsConfig();
				rampartConfig.setOptimizeParts(optimizeParts);
			}
			if (value != null && !"".equals(value.trim())) { //$NON-NLS-1$
				String[] expressions = value.split(";"); //$NON-NLS-1$
				// Each call adds to whatever expressions the shared OptimizePartsConfig already
				// holds.
				for (String expression : expressions) {
					optimizeParts.addExpression(expression);
				}
			}
		}

	};

	/**
	 * Semicolon-separated namespace declarations for optimized parts, each of the form
	 * xmlns:prefix=uri.
	 */
	public static final WSClientSecurityProperty OPTIMIZED_PARTS_NAMESPACES = 
		new WSClientSecurityProperty("OPTIMIZE_PARTS_NAMESPACES") { //$NON-NLS-1$	

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			OMFactory factory = OMAbstractFactory.getOMFactory();
			QName name = new QName("http://ws.apache.org/rampart/policy", "optimizeParts"); //$NON-NLS-1$ //$NON-NLS-2$
			OMElement element = rampartConfig.getFirstChildWithName(name);
			if (element == null) {
				element = factory.createOMElement(name, rampartConfig);
			}
			// A blank value still leaves the optimizeParts element created above, but adds no
			// namespaces.
			if (value != null && !"".equals(value.trim())) { //$NON-NLS-1$
				String[] namespaces = value.split(";"); //$NON-NLS-1$
				name = new QName("http://ws.apache.org/rampart/policy", "namespaces"); //$NON-NLS-1$ //$NON-NLS-2$
				OMElement namespacesElement = element.getFirstChildWithName(name);
				if (namespacesElement != null) {
					// As with expressions, an existing namespaces element is removed and rebuilt
					// from this value alone.
					namespacesElement.detach();
				}
				namespacesElement = factory.createOMElement(name, element);
				name = new QName("http://ws.apache.org/rampart/policy", "namespace"); //$NON-NLS-1$ //$NON-NLS-2$
				for (int i = 0; i < namespaces.length; i++) {
					// Only entries starting with xmlns: are used; any other entry is skipped
					// without a log message.
					if (namespaces[i].startsWith("xmlns:")) { //$NON-NLS-1$
						namespaces[i] = namespaces[i].substring(6);
						// Example: "xmlns:p=urn:x" loses its six-character prefix, becomes
						// "p=urn:x" and splits into prefix p and URI urn:x. A URI containing '='
						// splits into more than two parts and is dropped, as is an entry with an
						// empty prefix or URI.
						String[] namespace = namespaces[i].split("="); //$NON-NLS-1$
						if (namespace.length == 2 && !"".equals(namespace[0]) && !"".equals(namespace[1])) { //$NON-NLS-1$ //$NON-NLS-2$
							OMElement namespaceElement = factory.createOMElement(name, namespacesElement);
							namespaceElement.addAttribute("prefix", namespace[0], null); //$NON-NLS-1$
							namespaceElement.addAttribute("uri", namespace[1], null); //$NON-NLS-1$
						}
					}	
				}
			}
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			OptimizePartsConfig optimizeParts = rampartConfig.getOptimizeParts();
			if (optimizeParts == null) {
				optimizeParts = new OptimizePartsConfig();
				rampartConfig.setOptimizeParts(optimizeParts);
			}
			if (value != null && !"".equals(value.trim())) { //$NON-NLS-1$
				String[] namespaces = value.split(";"); //$NON-NLS-1$
				for (int i = 0; i < namespaces.length; i++) {
					// Same parsing rules as the XML form, so both forms accept and drop the same
					// entries.
					if (namespaces[i].startsWith("xmlns:")) { //$NON-NLS-1$
						namespaces[i] = namespaces[i].substring(6);
						String[] namespace = namespaces[i].split("="); //$NON-NLS-1$
						if (namespace.length == 2 && !"".equals(namespace[0]) && !"".equals(namespace[1])) { //$NON-NLS-1$ //$NON-NLS-2$
							// Adds to the namespaces already held by the shared
							// OptimizePartsConfig.
							optimizeParts.addNamespaces(namespace[0], namespace[1]);
						}					
					}	
				}
			}
		}

	};

	/**
	 * SSL keystore type. In XML it becomes an sslConfig property; the object form also sets the
	 * JVM system property through setSSLConfigProperty.
	 */
	public static final WSClientSecurityProperty SSL_KEYSTORE_TYPE = new WSClientSecurityProperty("SSL_KEYSTORE_TYPE") { //$NON-NLS-1$

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			buildSSLPropertyElement(rampartConfig, "javax.net.ssl.keyStoreType", value); //$NON-NLS-1$
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			setSSLConfigProperty(rampartConfig, "javax.net.ssl.keyStoreType", value); //$NON-NLS-1$
		}
		
	};

	/**
	 * SSL keystore password, stored under javax.net.ssl.keyStorePassword.
	 */
	public static final WSClientSecurityProperty SSL_KEYSTORE_PASSWORD = new WSClientSecurityProperty("SSL_KEYSTORE_PASSWORD") { //$NON-NLS-1$

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			buildSSLPropertyElement(rampartConfig, "javax.net.ssl.keyStorePassword", value); //$NON-NLS-1$
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			setSSLConfigProperty(rampartConfig, "javax.net.ssl.keyStorePassword", value); //$NON-NLS-1$
		}
		
	};

	/**
	 * Registered under the key KEYSTORE_SSL_LOCATION; it holds the SSL keystore path.
	 */
	public static final WSClientSecurityProperty SSL_KEYSTORE_LOCATION = new WSClientSecurityProperty("KEYSTORE_SSL_LOCATION") { //$NON-NLS-1$

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			buildSSLPropertyElement(rampartConfig, "javax.net.ssl.keyStore", value); //$NON-NLS-1$
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			setSSLConfigProperty(rampartConfig, "javax.net.ssl.keyStore", value); //$NON-NLS-1$
		}
		
	};

	/**
	 * Registered as TRUSTSTORE_SSL_LOCATION; it holds the SSL truststore path.
	 */
	public static final WSClientSecurityProperty SSL_TRUSTSTORE_LOCATION = new WSClientSecurityProperty("TRUSTSTORE_SSL_LOCATION") { //$NON-NLS-1$

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			buildSSLPropertyElement(rampartConfig, "javax.net.ssl.trustStore", value); //$NON-NLS-1$
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			setSSLConfigProperty(rampartConfig, "javax.net.ssl.trustStore", value); //$NON-NLS-1$
		}
		
	};

	/**
	 * Registered as TRUSTSTORE_SSL_PASSWORD and stored under javax.net.ssl.trustStorePassword.
	 */
	public static final WSClientSecurityProperty SSL_TRUSTSTORE_PASSWORD  = new WSClientSecurityProperty("TRUSTSTORE_SSL_PASSWORD") { //$NON-NLS-1$

		@Override
		public void updateRampartConfig(final OMElement rampartConfig, final String value) {
			buildSSLPropertyElement(rampartConfig, "javax.net.ssl.trustStorePassword", value); //$NON-NLS-1$
		}

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			setSSLConfigProperty(rampartConfig, "javax.net.ssl.trustStorePassword", value); //$NON-NLS-1$
		}
		
	};

	/**
	 * Validator class for username tokens. In XML it becomes a validator element named
	 * UsernameToken; the object form only logs through setValidator.
	 */
	public static final WSClientSecurityProperty USERNAME_TOKEN_VALIDATOR = 
		new WSClientSecurityProperty("USERNAME_TOKEN_VALIDATOR") { //$NON-NLS-1$

			@Override
			public void updateRampartConfig(final OMElement rampartConfig, final String value) {
				buildValidatorElement(rampartConfig, "UsernameToken", value); //$NON-NLS-1$
			}
	
			@Override
			protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
				setValidator(rampartConfig, WSSecurityEngine.USERNAME_TOKEN, value);
			}
		
	};

	/**
	 * Validator class for timestamps, written under the validator name Timestamp.
	 */
	public static final WSClientSecurityProperty TIMESTAMP_VALIDATOR = 
		new WSClientSecurityProperty("TIMESTAMP_VALIDATOR") { //$NON-NLS-1$

			@Override
			public void updateRampartConfig(final OMElement rampartConfig, final String value) {
				buildValidatorElement(rampartConfig, "Timestamp", value); //$NON-NLS-1$
			}
	
			@Override
			protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
				setValidator(rampartConfig, WSSecurityEngine.TIMESTAMP, value);
			}
		
	};

	/**
	 * Validator class for signatures, written under the validator name Signature.
	 */
	public static final WSClientSecurityProperty SIGNATURE_VALIDATOR = 
		new WSClientSecurityProperty("SIGNATURE_VALIDATOR") { //$NON-NLS-1$

			@Override
			public void updateRampartConfig(final OMElement rampartConfig, final String value) {
				buildValidatorElement(rampartConfig, "Signature", value); //$NON-NLS-1$
			}
	
			@Override
			protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
				setValidator(rampartConfig, WSSecurityEngine.SIGNATURE, value);
			}
		
	};
	
	/**
	 * Takes effect only in XML. Each Kerberos constant writes one child of kerberosConfig, named
	 * by the second argument to updateKerberosConfig.
	 */
	public static final WSClientSecurityProperty KERBEROS_CONFIG_JAAS_CONTEXT = 
		new WSClientSecurityProperty("KERBEROS_CONFIG_JAAS_CONTEXT") { //$NON-NLS-1$

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			notSupported(); // Kerberos is in no published Rampart 1.6
		}

		@Override
		protected void updateRampartConfig(final OMElement rampartConfig, final String value) {
			updateKerberosConfig(rampartConfig, "jaasContext", value); //$NON-NLS-1$
		}
	
	};

	/**
	 * Kerberos principal name, written as the principalName child.
	 */
	public static final WSClientSecurityProperty KERBEROS_CONFIG_PRINCIPAL_NAME = 
		new WSClientSecurityProperty("KERBEROS_CONFIG_PRINCIPAL_NAME") { //$NON-NLS-1$

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			notSupported(); // Kerberos is in no published Rampart 1.6
		}

		@Override
		protected void updateRampartConfig(final OMElement rampartConfig, final String value) {
			updateKerberosConfig(rampartConfig, "principalName", value); //$NON-NLS-1$
		}
	
	};

	/**
	 * Kerberos principal password, written as the principalPassword child.
	 */
	public static final WSClientSecurityProperty KERBEROS_CONFIG_PRINCIPAL_PASSWORD = 
		new WSClientSecurityProperty("KERBEROS_CONFIG_PRINCIPAL_PASSWORD") { //$NON-NLS-1$

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			notSupported(); // Kerberos is in no published Rampart 1.6
		}

		@Override
		protected void updateRampartConfig(final OMElement rampartConfig, final String value) {
			updateKerberosConfig(rampartConfig, "principalPassword", value);
		}
	
	};

	/**
	 * Kerberos service principal name, written as the servicePrincipalName child.
	 */
	public static final WSClientSecurityProperty KERBEROS_CONFIG_SERVICE_PRINCIPAL_NAME = 
		new WSClientSecurityProperty("KERBEROS_CONFIG_SERVICE_PRINCIPAL_NAME") { //$NON-NLS-1$

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			notSupported(); // Kerberos is in no published Rampart 1.6
		}

		@Override
		protected void updateRampartConfig(final OMElement rampartConfig, final String value) {
			updateKerberosConfig(rampartConfig, "servicePrincipalName", value); //$NON-NLS-1$
		}
	
	};

	/**
	 * Form of the service principal name, written as the servicePrincipalNameForm child.
	 */
	public static final WSClientSecurityProperty KERBEROS_CONFIG_SERVICE_PRINCIPAL_NAME_FORM = 
		new WSClientSecurityProperty("KERBEROS_CONFIG_SERVICE_PRINCIPAL_NAME_FORM") { //$NON-NLS-1$

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			notSupported(); // Kerberos is in no published Rampart 1.6
		}

		@Override
		protected void updateRampartConfig(final OMElement rampartConfig, final String value) {
			updateKerberosConfig(rampartConfig, "servicePrincipalNameForm", value); //$NON-NLS-1$
		}
	
	};

	/**
	 * Delegation request flag, written as requestCredentialDelegation text exactly as given.
	 */
	public static final WSClientSecurityProperty KERBEROS_CONFIG_REQUEST_CREDENTIAL_DELEGATION = 
		new WSClientSecurityProperty("KERBEROS_CONFIG_REQUEST_CREDENTIAL_DELEGATION") { //$NON-NLS-1$

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			notSupported(); // Kerberos is in no published Rampart 1.6
		}

		@Override
		protected void updateRampartConfig(final OMElement rampartConfig, final String value) {
			updateKerberosConfig(rampartConfig, "requestCredentialDelegation", value); //$NON-NLS-1$
		}
	
	};

	/**
	 * Takes its value as an object rather than a string, through updateRampartConfigObject;
	 * neither string overload writes anything.
	 */
	public static final WSClientSecurityProperty KERBEROS_CONFIG_DELEGATION_CREDENTIAL = 
		new WSClientSecurityProperty("KERBEROS_CONFIG_DELEGATION_CREDENTIAL") { //$NON-NLS-1$

		@Override
		protected void updateRampartConfig(final RampartConfig rampartConfig, final String value) {
			// value should be an instance of GSSCredential for this security property
		}
		
		@Override
		protected void updateRampartConfig(final OMElement rampartConfig, final String value) {
			// value should be an instance of GSSCredential for this security property
		}

		/**
		 * @see com.zallador.wsstack.commons.handler.security.WSClientSecurityProperty#updateRampartConfigObject
		 */
		@Override
		protected void updateRampartConfigObject(RampartConfig rampartConfig, Object value) {
			// A GSSCredential only produces a notSupported warning. Any other object, including a
			// String, is ignored, because this override does not forward to the string overload as
			// the base method does.
			if (value instanceof GSSCredential) {
				notSupported(); // Kerberos is in no published Rampart 1.6			
			}
		}
	};

	/**
	 * Finds or creates kerberosConfig and then its child named by key, so each key keeps a single
	 * element and repeated calls replace its text. For example, key principalName gives
	 * kerberosConfig/principalName in the Rampart policy namespace.
	 */
	protected void updateKerberosConfig(final OMElement rampartConfig, final String key, final String value) {
  		OMFactory factory = OMAbstractFactory.getOMFactory();
		QName kerberosConfigQName = new QName("http://ws.apache.org/rampart/policy", "kerberosConfig"); //$NON-NLS-1$ //$NON-NLS-2$
		OMElement kerberosConfig = rampartConfig.getFirstChildWithName(kerberosConfigQName);
		if (null==kerberosConfig) {
			kerberosConfig = factory.createOMElement(kerberosConfigQName, rampartConfig);
		}
		QName keyQName = new QName("http://ws.apache.org/rampart/policy", key); //$NON-NLS-1$
		OMElement keyElement = kerberosConfig.getFirstChildWithName(keyQName);			
		if (null==keyElement) {
			keyElement = factory.createOMElement(keyQName, kerberosConfig);
		}
		keyElement.setText(value);	
	}
	
	protected static void buildSSLPropertyElement(final OMElement rampartConfig, final String propName, final String propValue) {
		// A blank property name is rejected before the tree is touched.
		if (propName == null || "".equals(propName.trim())) { //$NON-NLS-1$
			throw new IllegalArgumentException(
					Resources.getUnlocalizedMessage("WSSCME0005")); //$NON-NLS-1$
		}
		OMFactory factory = OMAbstractFactory.getOMFactory();
		QName name = new QName("http://ws.apache.org/rampart/policy", "sslConfig"); //$NON-NLS-1$ //$NON-NLS-2$
		OMElement element = rampartConfig.getFirstChildWithName(name);
		if (element == null) {
			element = factory.createOMElement(name, rampartConfig);
		}
		QName propertyQName = new QName("http://ws.apache.org/rampart/policy", "property"); //$NON-NLS-1$ //$NON-NLS-2$
		QName propertyNameAttribute = new QName("name"); //$NON-NLS-1$
		// Raw Iterator, which is why the class suppresses unchecked warnings; each child is cast
		// to OMElement.
		Iterator propsIterator = element.getChildrenWithName(propertyQName);
		boolean propFound = false;
		while (propsIterator.hasNext()) {
			OMElement property = (OMElement)propsIterator.next();
			String attrPropName = property.getAttributeValue(propertyNameAttribute);
			// Names match ignoring case, and the loop does not stop at the first hit, so every
			// matching property element gets the new text.
			if (propName.equalsIgnoreCase(attrPropName)) {
				property.setText(propValue);
				propFound = true;
			}
		}
		// A new property is appended only when no existing one matched, which keeps one entry per
		// name across repeated calls.
		if (!propFound) {
			OMElement property = factory.createOMElement(propertyQName, element);
			property.addAttribute("name", propName, null); //$NON-NLS-1$
			property.setText(propValue);
		}
	}

	protected static void buildCryptoPropertyElement(final QName cryptoTag, final String defaultProvider, final OMElement rampartConfig,
			final String propName, final String propValue) {
		// Same blank-name rule as the SSL helper.
		if (propName == null || "".equals(propName.trim())) { //$NON-NLS-1$
			throw new IllegalArgumentException(
					Resources.getUnlocalizedMessage("WSSCME0005")); //$NON-NLS-1$
		}
		OMFactory factory = OMAbstractFactory.getOMFactory();		
		OMElement element = rampartConfig.getFirstChildWithName(cryptoTag);
		if (element == null) {
			element = factory.createOMElement(cryptoTag, rampartConfig);
		}
		QName name = new QName("http://ws.apache.org/rampart/policy", "crypto"); //$NON-NLS-1$ //$NON-NLS-2$
		OMElement cryptoElement = element.getFirstChildWithName(name);			
		// The default provider is applied only when the crypto element is created here; an
		// existing element keeps whatever provider it already has.
		if (cryptoElement == null) {
			cryptoElement = factory.createOMElement(name, element);
			cryptoElement.addAttribute("provider", defaultProvider, null); //$NON-NLS-1$			
		}
		QName propertyQName = new QName("http://ws.apache.org/rampart/policy", "property"); //$NON-NLS-1$ //$NON-NLS-2$
		QName propertyNameAttribute = new QName("name"); //$NON-NLS-1$
		Iterator propsIterator = cryptoElement.getChildrenWithName(propertyQName);
		boolean propFound = false;
		while (propsIterator.hasNext()) {
			OMElement property = (OMElement)propsIterator.next();
			String attrPropName = property.getAttributeValue(propertyNameAttribute);
			// Case-insensitive match: an existing element named in different letter case is
			// overwritten rather than joined by a second entry.
			if (propName.equalsIgnoreCase(attrPropName)) {
				property.setText(propValue);
				propFound = true;
			}
		}
		if (!propFound) {
			OMElement property = factory.createOMElement(propertyQName, cryptoElement);
			property.addAttribute("name", propName, null); //$NON-NLS-1$
			property.setText(propValue);
		}
	}

	protected static void buildValidatorElement(final OMElement rampartConfig, final String validatorName, final String validatorClass) {
		// The validator name must be non-blank; the class value itself is not checked.
		if (validatorName == null || "".equals(validatorName.trim())) { //$NON-NLS-1$
			throw new IllegalArgumentException(
					Resources.getUnlocalizedMessage("WSSCME0005")); //$NON-NLS-1$
		}
		OMFactory factory = OMAbstractFactory.getOMFactory();		
		QName validatorsTag = new QName("http://ws.apache.org/rampart/policy", "validators"); //$NON-NLS-1$ //$NON-NLS-2$
		OMElement validators = rampartConfig.getFirstChildWithName(validatorsTag);
		if (validators == null) {
			validators = factory.createOMElement(validatorsTag, rampartConfig);
		}		
		QName validatorTag = new QName("http://ws.apache.org/rampart/policy", "validator"); //$NON-NLS-1$ //$NON-NLS-2$
		QName validatorNameAttribute = new QName("name"); //$NON-NLS-1$
		QName validatorClassAttribute = new QName("class"); //$NON-NLS-1$
		Iterator validatorsIterator = validators.getChildrenWithName(validatorTag);
		boolean validatorFound = false;
		while (validatorsIterator.hasNext()) {
			OMElement validator = (OMElement)validatorsIterator.next();
			String attrValidatorName = validator.getAttributeValue(validatorNameAttribute);
			if (validatorName.equalsIgnoreCase(attrValidatorName)) {
				// Updates the class attribute in place when present, otherwise adds one, so a
				// validator element that lacked a class gains it.
				OMAttribute attrValidatorClass = validator.getAttribute(validatorClassAttribute);
				if (attrValidatorClass != null) {
					attrValidatorClass.setAttributeValue(validatorClass);
				} else {
					validator.addAttribute("class", validatorClass, null); //$NON-NLS-1$
				}
				validatorFound = true;
			}
		}
		// Only when no validator with this name exists is a new one appended, carrying both the
		// name and class attributes.
		if (!validatorFound) {
			OMElement validator = factory.createOMElement(validatorTag, validators);
			validator.addAttribute("name", validatorName, null); //$NON-NLS-1$
			validator.addAttribute("class", validatorClass, null); //$NON-NLS-1$
		}
	}
	
	/**
	 * When no config is given, builds one with an empty Properties so later setCryptoProperty
	 * calls have a map to write into. Callers must store the returned config, because a newly
	 * built one is not attached anywhere else.
	 */
	protected CryptoConfig setCryptoProvider(CryptoConfig crypto, final String provider) {
		if (crypto == null) {
			crypto = new CryptoConfig();
			if (crypto.getProp() == null)
				crypto.setProp(new Properties());
		}
		crypto.setProvider(provider);
		return crypto;		
	}

	protected CryptoConfig setCryptoProperty(CryptoConfig crypto, final String key, final String value) {
		if (crypto == null) {
			// A config created here defaults to the Merlin provider, matching the XML helpers; a
			// later CRYPTO_PROVIDER call replaces it.
			crypto = new CryptoConfig();
			crypto.setProvider("org.apache.ws.security.components.crypto.Merlin"); //$NON-NLS-1$
		}
		Properties cryptoProps = crypto.getProp();
		if (cryptoProps == null) {
			cryptoProps = new Properties();
			crypto.setProp(cryptoProps);
		}
		// Properties is a Hashtable and rejects a null value, which the update entry points avoid
		// by never passing null.
		cryptoProps.put(key, value);
		return crypto;
	}

	protected void setSSLConfigProperty(final RampartConfig rampartConfig, final String key, final String value) {
		SSLConfig sslConfig = rampartConfig.getSSLConfig();
		// Created and attached on first use, so all SSL properties collect in one SSLConfig.
		if (sslConfig == null) {
			sslConfig = new SSLConfig();
			rampartConfig.setSSLConfig(sslConfig);
		}
		Properties props = sslConfig.getProp();
		if (props == null) {
			props = new Properties();
			sslConfig.setProp(props);
		}
		props.put(key, value);
		// Also sets the system property of the same name, so the value becomes visible
		// process-wide through System.getProperty, not only in this RampartConfig.
		// System.setProperty rejects a null value.
		System.setProperty(key, value);
	}

	/**
	 * Ignores all three arguments and only logs the warning.
	 */
	protected void setValidator(final RampartConfig rampartConfig, final QName key, final String value) {
		notSupported(); // RampartConfig validators are in no published Rampart 1.6
	}

	/** Logs that the published Rampart 1.6 cannot take this setting in its object form. */
	protected void notSupported() {
		// Logs at warn level with message WSSTRE0006 and this property's key, so the log names the
		// setting that was not applied.
		LogUtils.logWarn(LogFactory.getLog(WSClientSecurityProperty.class), "WSSTRE0006", key);
	}

}
