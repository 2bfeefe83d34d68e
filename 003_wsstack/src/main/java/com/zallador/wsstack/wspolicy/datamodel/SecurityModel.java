/*
 * Builds a WS-Policy for one of four security kinds from a PolicyModel, a key store configuration
 * and a few local flags, and fills a Rampart configuration template to go with it. setPolicyModel
 * and keyStoreModified pick a Rampart template from PolicyFactory (key-store based for the two
 * message-level kinds, SSL based otherwise) and copy KeyStoreConfig values into its parameters,
 * writing null where no key store is set. getPolicy rebuilds the binding policy from the current
 * security type and secure-conversation flag, merges in a sign/encrypt policy and the Rampart
 * policy, then normalizes the result. Many accessors delegate straight to the model, so a model
 * must be set before they are called. Changing the security type while a model is present reloads
 * the model from a freshly built policy.
 */
package com.zallador.wsstack.wspolicy.datamodel;

import com.zallador.wsstack.wspolicy.CustomPolicy;
import com.zallador.wsstack.wspolicy.MessageAsymmetricSecurity;
import com.zallador.wsstack.wspolicy.MessageSymetricSecurity;
import com.zallador.wsstack.wspolicy.NoBindingSecurity;
import com.zallador.wsstack.wspolicy.PolicyFactory;
import com.zallador.wsstack.wspolicy.SignEncryptSecurity;
import com.zallador.wsstack.wspolicy.TransportSecurity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.neethi.Policy;
import org.apache.neethi.builders.PrimitiveAssertion;
import org.apache.neethi.builders.xml.XmlPrimitiveAssertion;
import org.apache.ws.secpolicy.model.Binding;
import org.apache.ws.secpolicy.model.SymmetricAsymmetricBindingBase;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SecurityModel implements PolicyModelInterface {
	/**
	 * Stays null after the one-argument and no-argument constructors; every accessor that
	 * delegates to the model dereferences it without a check.
	 */
	private PolicyModel model = null;
	/**
	 * Compared against the SecurityType constants; getPolicy throws UnsupportedOperationException
	 * for any value outside the four it handles.
	 */
	private int securityType;
	private boolean requireClientCertificate;
	private boolean requireX509Certificate;
	private boolean encryptHeader;
	private boolean signHeader;
	private boolean enableSecureConversation;
	private KeyStoreConfig keyStore = null;
	/**
	 * Read by getPolicy; filled from the key store in setPolicyModel for the message-level kinds,
	 * or by setPolicyValidatorCallback.
	 */
	private String policyValidatorCallback = null;
	/**
	 * Keyed by token kind; only the "UsernameToken" entry is read, in evaluateUsernameToken.
	 * putAll and put overwrite an existing name.
	 */
	private HashMap<String, String> rampartValidators = new HashMap<String, String>();

	/**
	 * Replaced with a fresh PolicyFactory template on each setPolicyModel or keyStoreModified
	 * call.
	 */
	private CustomPolicy rampartConfiguration;

	/**
	 * Leaves model null, so delegating accessors cannot be used until a model is supplied.
	 */
	public SecurityModel(int securityType) {
		this.securityType = securityType;
	}

	public SecurityModel(PolicyModel theModel, KeyStoreConfig keyStore, HashMap<String, String> rampartValidators) {
		setPolicyModel(theModel, keyStore, rampartValidators);
	}

	/**
	 * Stores the model, adopts its security type, builds the matching Rampart template and applies
	 * the UsernameToken validator rule to it.
	 */
	public void setPolicyModel(PolicyModel theModel, KeyStoreConfig theKeyStore, HashMap<String, String> theRampartValidators) {

		this.model = theModel;
		// A key store that is already set is kept; the argument is only used when the field is
		// still null, as on the constructor path.
		if (keyStore == null) {
			this.keyStore = theKeyStore;
		}
		if (theRampartValidators != null) {
			this.rampartValidators.putAll(theRampartValidators);
		}
		// Overrides any type given earlier, so the model's type decides which template is built
		// below.
		this.securityType = model.getSecurityType();

		if (securityType == SecurityType.MessageAsymmetricSecurity || securityType == SecurityType.MessageSymmetricSecurity) {
			this.rampartConfiguration = PolicyFactory.getRampartKeyStorePolicy();

			if (keyStore != null) {
				policyValidatorCallback = keyStore.getPolicyCallbackValidator();
				// Signing and encryption both point at the same key store location and password
				// here, unlike keyStoreModified, which reads separate CryptoData entries.
				rampartConfiguration.setParameter("ENCRYPTION_USER", keyStore.getEncriptionUser());

				rampartConfiguration.setParameter("SIGN_KEYSTORE_FILE", keyStore.getLocation());
				rampartConfiguration.setParameter("SIGN_KEYSTORE_PASSWORD", keyStore.getKeyStorePassword());

				rampartConfiguration.setParameter("ENCR_KEYSTORE_FILE", keyStore.getLocation());
				rampartConfiguration.setParameter("ENCR_KEYSTORE_PASSWORD", keyStore.getKeyStorePassword());
			} else {
				rampartConfiguration.setParameter("ENCRYPTION_USER", null);

				rampartConfiguration.setParameter("SIGN_KEYSTORE_FILE", null);
				rampartConfiguration.setParameter("SIGN_KEYSTORE_PASSWORD", null);

				rampartConfiguration.setParameter("ENCR_KEYSTORE_FILE", null);
				rampartConfiguration.setParameter("ENCR_KEYSTORE_PASSWORD", null);
			}
		} else {
			this.rampartConfiguration = getRampartSSLPolicy();
		}
		// The returned Policy is discarded; the call matters only for editing the template's
		// validator element in place.
		evaluateUsernameToken(model.hasUsernameToken(), rampartConfiguration);
		enableSecureConversation = model.isSecureConversation();
	}

	/**
	 * Rebuilds the Rampart template from the current key store and pushes the resulting assertion
	 * into the model; model must be non-null.
	 */
	public void keyStoreModified() {

		if (securityType == SecurityType.MessageAsymmetricSecurity || securityType == SecurityType.MessageSymmetricSecurity) {
			this.rampartConfiguration = PolicyFactory.getRampartKeyStorePolicy();

			if (keyStore != null) {
				// Encryption and signature settings come from separate CryptoData objects, so
				// their files, passwords and users may differ.
				CryptoData encryptionCrypto = keyStore.getEncryptionCrypto();
				CryptoData signatureCrypto = keyStore.getSignatureCrypto();
				rampartConfiguration.setParameter("USER", keyStore.getUser());
				rampartConfiguration.setParameter("PASSWORD_CALLBACK_CLASS", keyStore.getCallBackClass());

				rampartConfiguration.setParameter("ENCRYPTION_USER", encryptionCrypto.user);
				rampartConfiguration.setParameter("SIGN_KEYSTORE_FILE", signatureCrypto.keystoreLocation);
				rampartConfiguration.setParameter("SIGN_KEYSTORE_PASSWORD", signatureCrypto.keystorePassword);
				rampartConfiguration.setParameter("ENCR_KEYSTORE_FILE", encryptionCrypto.keystoreLocation);
				rampartConfiguration.setParameter("ENCR_KEYSTORE_PASSWORD", encryptionCrypto.keystorePassword);
				rampartConfiguration.setParameter("USER_CERT_ALIAS", signatureCrypto.user);
				rampartConfiguration.setParameter("POLICY_VALIDATOR_CALLBACK_CLASS", keyStore.getPolicyCallbackValidator());
			} else {
				rampartConfiguration.setParameter("USER", null);
				rampartConfiguration.setParameter("PASSWORD_CALLBACK_CLASS", null);

				rampartConfiguration.setParameter("ENCRYPTION_USER", null);
				rampartConfiguration.setParameter("SIGN_KEYSTORE_FILE", null);
				rampartConfiguration.setParameter("SIGN_KEYSTORE_PASSWORD", null);
				rampartConfiguration.setParameter("ENCR_KEYSTORE_FILE", null);
				rampartConfiguration.setParameter("ENCR_KEYSTORE_PASSWORD", null);
				rampartConfiguration.setParameter("USER_CERT_ALIAS", null);
				rampartConfiguration.setParameter("POLICY_VALIDATOR_CALLBACK_CLASS", null);
			}
		} else {
			// Uses PolicyFactory directly instead of the private helper: the key store comes from
			// the signature crypto data while the trust store uses the main location.
			this.rampartConfiguration = PolicyFactory.getRampartSSLPolicy();

			if (keyStore != null) {
				CryptoData signatureCrypto = keyStore.getSignatureCrypto();
				rampartConfiguration.setParameter("USER", keyStore.getUser());
				rampartConfiguration.setParameter("PASSWORD_CALLBACK_CLASS", keyStore.getCallBackClass());

				rampartConfiguration.setParameter("KEYSTORE_FILE", signatureCrypto.keystoreLocation);
				rampartConfiguration.setParameter("KEYSTORE_PASSWORD", signatureCrypto.keystorePassword);

				rampartConfiguration.setParameter("TRUSTSTORE_FILE", keyStore.getLocation());
				rampartConfiguration.setParameter("TRUSTSTORE_PASSWORD", keyStore.getKeyStorePassword());

				rampartConfiguration.setParameter("USER_CERT_ALIAS", signatureCrypto.user);
				rampartConfiguration.setParameter("POLICY_VALIDATOR_CALLBACK_CLASS", keyStore.getPolicyCallbackValidator());
			} else {
				rampartConfiguration.setParameter("USER", null);
				rampartConfiguration.setParameter("PASSWORD_CALLBACK_CLASS", null);

				rampartConfiguration.setParameter("KEYSTORE_FILE", null);
				rampartConfiguration.setParameter("KEYSTORE_PASSWORD", null);

				rampartConfiguration.setParameter("TRUSTSTORE_FILE", null);
				rampartConfiguration.setParameter("TRUSTSTORE_PASSWORD", null);

				rampartConfiguration.setParameter("USER_CERT_ALIAS", null);
				rampartConfiguration.setParameter("POLICY_VALIDATOR_CALLBACK_CLASS", null);
			}
		}
		// Passes the model's username-token flag, so the validator element is removed when the
		// model has no username token.
		Policy rampart = evaluateUsernameToken(model.hasUsernameToken(), rampartConfiguration);
		// Requires the template policy to have at least one alternative whose first assertion is
		// an XmlPrimitiveAssertion.
		model.setRampart((XmlPrimitiveAssertion) rampart.getAlternatives().next().get(0));
	}

	/**
	 * Leaves model, key store and template null and all flags false.
	 */
	public SecurityModel() {

	}

	public boolean isEnableSecureConversation() {
		return enableSecureConversation;
	}

	public void setEnableSecureConversation(boolean enable) {
		this.enableSecureConversation = enable;
	}

	public boolean isEncryptBody() {
		return model.isEncryptBody();
	}

	public void setEncryptBody(boolean encryptBody) {
		model.setEncryptBody(encryptBody);
	}

	public boolean isEncryptHeader() {
		return encryptHeader;
	}

	public void setEncryptHeader(boolean encryptHeader) {
		this.encryptHeader = encryptHeader;
	}

	public boolean isIncludeTimeStamp() {
		return model.isIncludeTimestamp();
	}

	public void setIncludeTimeStamp(boolean includeTimeStamp) {
		model.setIncludeTimestamp(includeTimeStamp);
	}

	public KeyStoreConfig getKeyStore() {
		return keyStore;
	}

	public void setKeyStore(KeyStoreConfig keyStore) {
		this.keyStore = keyStore;
	}

	public void setPolicyModel(PolicyModel policyModel) {
		this.model = policyModel;
	}

	/**
	 * Returns the model's type, which can differ from the field written by setSecurityType.
	 */
	public int getSecurityType() {
		return model.getSecurityType();
	}

	/**
	 * Has no effect when the binding is not symmetric or asymmetric, such as for transport or
	 * no-binding policies.
	 */
	public void setSignEntireHeadersAndBody(boolean enable) {
		if (model.binding instanceof SymmetricAsymmetricBindingBase) {
			((SymmetricAsymmetricBindingBase) model.binding).setEntireHeadersAndBodySignatures(enable);
		}
	}

	/**
	 * Reports false for any binding that is not symmetric or asymmetric, including a null binding.
	 */
	public boolean isSignEntireHeadersAndBody() {
		if (model.binding instanceof SymmetricAsymmetricBindingBase) {
			return ((SymmetricAsymmetricBindingBase) model.binding).isEntireHeadersAndBodySignatures();
		} else {
			return false;
		}
	}

	public void addRampartValidators(HashMap<String, String> validators) {
		this.rampartValidators.putAll(validators);
	}

	public void addRampartValidator(String name, String className) {
		this.rampartValidators.put(name, className);
	}

	public void setSecurityType(int securityType) {
		// The field must be updated before replaceBinding, because getPolicy branches on it to
		// build the new binding.
		this.securityType = securityType;
		if (model != null) {
			if (securityType != model.getSecurityType()) {
				// Security type changed
				replaceBinding();
			}
		}
	}

	/**
	 * Regenerates the model from a policy built for the new security type, preserving the policy
	 * name and addressing assertion across the reload.
	 */
	private void replaceBinding() {
		Policy bindingPolicy = getPolicy(model);
		PrimitiveAssertion addressing = model.addressing;
		XmlPrimitiveAssertion reliableMessaging = model.reliableMessaging;
		Element timeout = model.inactivityTimeout;
		String policyName = model.getPolicyName();
		// getPolicy above may already have removed signed and encrypted assertions from the model
		// for transport or no-binding types.
		model.loadFromPolicy(bindingPolicy);
		model.setPolicyName(policyName);
		if (addressing != null) {
			model.addressing = addressing;
			model.assertionList.add(addressing);
		}
		// Reliable messaging and its inactivity timeout are restored only for the message-level
		// kinds; for transport or no-binding they are dropped.
		if (reliableMessaging != null && (securityType == SecurityType.MessageAsymmetricSecurity || securityType == SecurityType.MessageSymmetricSecurity)) {
			model.reliableMessaging = reliableMessaging;
			model.assertionList.add(reliableMessaging);
			model.inactivityTimeout = timeout;
		}
	}

	public boolean isSignHeader() {
		return this.signHeader;
	}

	public void setSignHeader(boolean signHeader) {
		this.signHeader = signHeader;
	}

	public void addXPathExpression(XPathExpression expression) {
		model.addXPathExpression(expression);
	}

	public void removeXPathExpression(String expression) {
		model.removeXPathExpression(expression);
	}

	/**
	 * Keyed by expression text, so of two expressions with the same text only the later one
	 * remains.
	 */
	public Hashtable<String, XPathExpression> getXPathExpressions() {
		Hashtable<String, XPathExpression> xPathList = new Hashtable<String, XPathExpression>();
		for (XPathExpression expression : model.getXPathExpressions()) {
			xPathList.put(expression.getExpressionText(), expression);
		}
		return xPathList;
	}

	public void clearXPathExpressions() {
		for (XPathExpression expression : model.getXPathExpressions()) {
			model.removeXPathExpression(expression.getExpressionText());
		}
	}
	
	/**
	 * Requires a key store; the value goes to both the key store and the field that getPolicy
	 * reads.
	 */
	public void setPolicyValidatorCallback(String callback){
		keyStore.setPolicyCallbackValidator(callback);
		policyValidatorCallback = callback;
	}

	/**
	 * Reads from the key store, not from the local field.
	 */
	public String getPolicyValidatorCallback() {
		return keyStore.getPolicyCallbackValidator();
	}
	
	public void setUserCertAlias(String alias) {
		keyStore.setUserCertAlias(alias);
	}

	public String getUserCertAlias() {
		return keyStore.getUserCertAlias();
	}

	public boolean hasBinding() {
		return model.binding != null;
	}

	public Binding getBinding() {
		return model.binding;
	}

	@Override
	public Policy getPolicy() {
		return getPolicy(this.model);
	}

	/**
	 * Builds the binding policy for the current type, fills a Rampart template, optionally builds
	 * a sign/encrypt policy from the model, and merges all three. A null model is allowed:
	 * model-derived settings are then skipped and no sign/encrypt policy is added.
	 */
	public Policy getPolicy(PolicyModel model) {
		Policy policy = null;
		Policy rampartPolicy = null;
		CustomPolicy p = null;
		if (securityType == SecurityType.MessageSymmetricSecurity) {
			MessageSymetricSecurity mss;
			if (enableSecureConversation) {
				mss = PolicyFactory.getMessageSymmetricWithSecConvPolicy();
			} else {
				mss = PolicyFactory.getMessageSymmetricSecurityPolicy();
			}
			policy = mss.getPolicy();
			// Turn off signature protection
			mss.setSignatureProtection(false);
			if (model != null) {
				mss.setIncludeTimestamp(model.isIncludeTimestamp());
				if (model.binding instanceof SymmetricAsymmetricBindingBase) {
					// The head-and-body encryption flag follows the binding's
					// entire-headers-and-body-signatures setting.
					mss.setEncryptHeadAndBody(((SymmetricAsymmetricBindingBase) model.binding).isEntireHeadersAndBodySignatures());
				} else {
					mss.setEncryptHeadAndBody(false);
				}
			}
			// The key store location and password serve both signing and encryption.
			p = PolicyFactory.getRampartKeyStorePolicy();
			if (keyStore != null) {
				p.setParameter("ENCRYPTION_USER", keyStore.getEncriptionUser());
				p.setParameter("SIGN_KEYSTORE_FILE", keyStore.getLocation());
				p.setParameter("SIGN_KEYSTORE_PASSWORD", keyStore.getKeyStorePassword());
				p.setParameter("ENCR_KEYSTORE_FILE", keyStore.getLocation());
				p.setParameter("ENCR_KEYSTORE_PASSWORD", keyStore.getKeyStorePassword());
			} else {
				p.setParameter("ENCRYPTION_USER", null);
				p.setParameter("SIGN_KEYSTORE_FILE", null);
				p.setParameter("SIGN_KEYSTORE_PASSWORD", null);
				p.setParameter("ENCR_KEYSTORE_FILE", null);
				p.setParameter("ENCR_KEYSTORE_PASSWORD", null);
			}
		} else if (securityType == SecurityType.MessageAsymmetricSecurity) {
			MessageAsymmetricSecurity mas = PolicyFactory.getMessageAsymmetricSecurityPolicy();
			policy = mas.getPolicy();

			if (model != null) {
				mas.setIncludeTimestamp(model.isIncludeTimestamp());
				if (model.binding instanceof SymmetricAsymmetricBindingBase) {
					mas.setEncryptHeadAndBody(((SymmetricAsymmetricBindingBase) model.binding).isEntireHeadersAndBodySignatures());
				} else {
					mas.setEncryptHeadAndBody(false);
				}
			}
			policy = mas.getPolicy();
			p = PolicyFactory.getRampartKeyStorePolicy();
			if (keyStore != null) {
				p.setParameter("ENCRYPTION_USER", keyStore.getEncriptionUser());
				p.setParameter("SIGN_KEYSTORE_FILE", keyStore.getLocation());
				p.setParameter("SIGN_KEYSTORE_PASSWORD", keyStore.getKeyStorePassword());
				p.setParameter("ENCR_KEYSTORE_FILE", keyStore.getLocation());
				p.setParameter("ENCR_KEYSTORE_PASSWORD", keyStore.getKeyStorePassword());
			} else {
				p.setParameter("ENCRYPTION_USER", null);
				p.setParameter("SIGN_KEYSTORE_FILE", null);
				p.setParameter("SIGN_KEYSTORE_PASSWORD", null);
				p.setParameter("ENCR_KEYSTORE_FILE", null);
				p.setParameter("ENCR_KEYSTORE_PASSWORD", null);
			}
		} else if (securityType == SecurityType.TransportSecurity) {
			TransportSecurity ts;
			if (enableSecureConversation) {
				ts = PolicyFactory.getTransportSecurityWithSecConv();
			} else {
				ts = PolicyFactory.getTransportSecurityPolicy();
			}
			policy = ts.getPolicy();
			if (model != null) {
				ts.setIncludeTimeStamp(model.isIncludeTimestamp());
				// Side effect: building a transport policy strips signed and encrypted assertions
				// from the model itself.
				model.removeSignedAndEncryptedAssertions();
			}
			// Evaluates to false when there is no model.
			ts.setRequireClientCertificate(model != null && model.isRequireClientCertificate());
			policy = ts.getPolicy();
			p = getRampartSSLPolicy();
		} else if (securityType == SecurityType.NoBindingSecurity) {
			NoBindingSecurity nbs = PolicyFactory.getNoBindingPolicy();
			if (model != null) {
				// As in the transport branch, the model loses its signed and encrypted assertions.
				model.removeSignedAndEncryptedAssertions();
			}
			policy = nbs.getPolicy();
			p = getRampartSSLPolicy();
		} else {
			// Reached for any type other than the four handled above.
			throw new UnsupportedOperationException();
		}
		// p is assigned in each of the four non-throwing branches, so these common parameters are
		// always written.
		if (p != null) {
			if (keyStore != null) {
				p.setParameter("USER", keyStore.getUser());
				p.setParameter("PASSWORD_CALLBACK_CLASS", keyStore.getCallBackClass());
			} else {
				p.setParameter("USER", null);
				p.setParameter("PASSWORD_CALLBACK_CLASS", null);
			}
			// A null, empty or whitespace-only callback is written as null.
			if (policyValidatorCallback == null || policyValidatorCallback.trim().equals("")) {
				p.setParameter("POLICY_VALIDATOR_CALLBACK_CLASS", null);
			} else {
				p.setParameter("POLICY_VALIDATOR_CALLBACK_CLASS", policyValidatorCallback);
			}

			String alias = null;
			if (keyStore != null) {
				alias = keyStore.getUserCertAlias();
			}
			p.setParameter("USER_CERT_ALIAS", alias);
			// Passes true, so the UsernameToken validator is kept whenever a "UsernameToken" class
			// is registered, regardless of the model's username-token setting.
			rampartPolicy = evaluateUsernameToken(true, p);
		}
		Policy signEncryptPolicy = null;
		SignEncryptSecurity ses = null;
		if (model != null) {
			// Example: encryptBody false, signBody false and one XPath with only doSign gives a
			// sign/encrypt policy holding that single sign XPath.
			if (model.isEncryptBody() || model.isSignBody() || !model.getXPathExpressions().isEmpty()) {
				ses = PolicyFactory.getSignEncryptPolicy();
				ses.setEncryptBody(model.isEncryptBody());
				ses.setSignBody(model.isSignBody());
				ses.setSignHeaderAll(signHeader);
				ses.clearXpathExpressions();
				for (XPathExpression expression : model.getXPathExpressions()) {
					if (expression.isDoSign()) {
						ses.addSignXpath(expression.getExpressionText());
					}
					if (expression.isDoEncrypt()) {
						ses.addEncryptXpath(expression.getExpressionText());
					}
				}
			}
		}
		if (ses != null) {
			signEncryptPolicy = ses.getPolicy();
			// Merge order is binding, then sign/encrypt, then Rampart; normalize(true) is applied
			// to the combined policy.
			policy = policy.merge(signEncryptPolicy);
		}
		if (rampartPolicy != null) {
			policy = policy.merge(rampartPolicy);
		}
		return policy.normalize(true);

	}

	// Sets the UsernameToken validator class, or removes the validator element when it is not used
	private Policy evaluateUsernameToken(boolean hasUsernameToken, CustomPolicy p) {
		// The parameter is an attribute node in the template's DOM; when the template has none,
		// nothing is changed.
		Attr validator = (Attr) p.getParameter("UsernameTokenValidator");
		// Sets the class name only when a username token is wanted and a validator is registered.
		String className = this.rampartValidators.get("UsernameToken");
		if (validator != null) {
			if (hasUsernameToken && className != null) {
				validator.setNodeValue(className);
			} else {
				// Removal walks every "ramp:validators" element and removes the attribute's owner
				// element from the one that directly contains it.
				Node parent = validator.getOwnerElement();
				Document doc = validator.getOwnerDocument();
				if (doc != null) {
					NodeList validatorNodes = doc.getElementsByTagName("ramp:validators");
					for (int i = 0; i < validatorNodes.getLength() && parent != null; i++) {
						NodeList nodeList = validatorNodes.item(i).getChildNodes();
						for (int j = 0; j < nodeList.getLength(); j++) {
							Node validatorNode = nodeList.item(j);
							if (validatorNode.equals(parent)) {
								validatorNodes.item(i).removeChild(parent);
								// Clearing parent ends the outer loop after the first removal,
								// since its condition checks parent.
								parent = null;
								break;
							}
						}
					}
				}
			}
		}
		// Both paths return p's policy after any DOM edit above.
		return p.getPolicy();
	}

	/**
	 * The same key store location and password are used for both the key store and the trust
	 * store.
	 */
	private CustomPolicy getRampartSSLPolicy() {
		CustomPolicy p = PolicyFactory.getRampartSSLPolicy();
		if (keyStore != null) {
			p.setParameter("KEYSTORE_FILE", keyStore.getLocation());
			p.setParameter("KEYSTORE_PASSWORD", keyStore.getKeyStorePassword());
			p.setParameter("TRUSTSTORE_FILE", keyStore.getLocation());
			p.setParameter("TRUSTSTORE_PASSWORD", keyStore.getKeyStorePassword());
		} else {
			p.setParameter("KEYSTORE_FILE", null);
			p.setParameter("KEYSTORE_PASSWORD", null);
			p.setParameter("TRUSTSTORE_FILE", null);
			p.setParameter("TRUSTSTORE_PASSWORD", null);
		}
		return p;
	}

	/**
	 * Delegates to the model; keyStoreModified reads the same flag when deciding whether to keep
	 * the validator element.
	 */
	public boolean requireUserNameToken() {
		return model.hasUsernameToken();
	}

	public void setRequireUserNameToken(boolean requireUserNameToken) {
		model.setUsernameToken(requireUserNameToken);
	}

	/**
	 * Kept only in this object; getPolicy does not read it.
	 */
	public boolean requireX509Certificate() {
		return requireX509Certificate;
	}

	public void setRequireX509Certificate(boolean requireX509Certificate) {
		this.requireX509Certificate = requireX509Certificate;
	}

	/**
	 * Delegates to the model, whose value the transport branch of getPolicy reads.
	 */
	public boolean requireClientCertificate() {
		return model.isRequireClientCertificate();
	}

	public void setRequireClientCertificate(boolean requireClientCertificate) {
		model.setRequireClientCertificate(requireClientCertificate);
	}

	/**
	 * Together with encryptBody and the XPath list, this flag decides whether getPolicy adds a
	 * sign/encrypt policy.
	 */
	public boolean signBody() {
		return model.isSignBody();
	}

	public void setSignBody(boolean signBody) {
		model.setSignBody(signBody);
	}

	/**
	 * Headers are stored in the model; getPolicy here does not read them.
	 */
	public void addHeader(HeaderModel header) {
		model.addHeader(header);
	}

	public void removeHeader(HeaderModel header) {
		model.removeHeader(header);
	}
	
	public void clearHeaders(){
		model.clearHeaders();
	}
	
	public ArrayList<HeaderModel> getHeaders(){
		return model.getHeaders();
	}

}
