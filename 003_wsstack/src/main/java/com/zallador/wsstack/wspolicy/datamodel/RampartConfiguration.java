/*
 * Wraps the DOM element of a Rampart policy assertion so its settings can be read as bean
 * properties and edited in place. The constructor picks crypto objects by security type, then
 * walks the policy's direct children once, recording the elements for user, callback classes and
 * validators, reading crypto and SSL property blocks into CryptoData, and deleting whitespace-only
 * text nodes. The overridden setters for user, password callback class and policy validator
 * create, update or remove the matching ramp: element so the DOM stays in step with the fields;
 * the validator methods do the same for named entries under ramp:validators.
 */
package com.zallador.wsstack.wspolicy.datamodel;

import org.apache.neethi.builders.xml.XmlPrimitiveAssertion;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class RampartConfiguration extends KeyStoreConfig {
  private static final long serialVersionUID = 1L;
  /**
   * Root whose children are scanned and edited; ownerDocument is used to create every new element
   * added under it.
   */
  private Element policy;
  private Document ownerDocument;
  
  /**
   * Each holds the matching child of the policy, or null when that child is absent or has been
   * removed.
   */
  private Element userElement;  
  private Element callbackElement;  
  private Element policyValidatorElement;  
  private Element validatorsElement;

  /**
   * A securityType other than 1 to 4 leaves both crypto objects null, and types 1 and 4 leave
   * encryptionCrypto null, so the inherited password and location accessors then use only local
   * fields.
   */
  public RampartConfiguration(XmlPrimitiveAssertion rampart, int securityType) {
    policy = rampart.getValue();
    ownerDocument = policy.getOwnerDocument();
    
    // types 2 and 3 use encryption and signature crypto, types 1 and 4 use an SSL configuration
    if (securityType == 3 || securityType == 2) {
      encryptionCrypto = new CryptoData("encryptionCrypto", "encryptionUser");
      signatureCrypto = new CryptoData("signatureCrypto", "userCertAlias");
        
      encryptionCrypto.ownerDocument = ownerDocument;
      encryptionCrypto.policy = policy;
      signatureCrypto.ownerDocument = ownerDocument;
      signatureCrypto.policy = policy;        
    } else if (securityType == 1 || securityType == 4) {
      signatureCrypto = new SSLConfigData();
      
      signatureCrypto.ownerDocument = ownerDocument;
      signatureCrypto.policy = policy;
    }
    
    // Every branch fetches the next sibling itself, since some branches detach the current node.
    Node assertion = policy.getFirstChild();
    
    while (assertion != null) {
      if (assertion instanceof Element) {
        Element assertionElement = (Element) assertion;
        String name = assertionElement.getLocalName();
        if (name.equals("user")) {
          userElement = assertionElement;
          // The field is assigned directly rather than through the overridden setUser, which would
          // rewrite the element's text or remove an empty one.
          user = userElement.getTextContent();
          assertion = assertionElement.getNextSibling();
        } else if (name.equals("userCertAlias")) {
          // The found element is attached to signatureCrypto before its text is pushed through
          // setUserCertAlias into that object.
          signatureCrypto.userElement = assertionElement;
          setUserCertAlias(assertionElement.getTextContent());
          assertion = assertionElement.getNextSibling();
        } else if (name.equals("encryptionUser")) {
          encryptionCrypto.userElement = assertionElement;
          setEncriptionUser(assertionElement.getTextContent());
          assertion = assertionElement.getNextSibling();
        } else if (name.equals("passwordCallbackClass")) {
          callbackElement = assertionElement;
          callBackClass = callbackElement.getTextContent();
          assertion = assertionElement.getNextSibling();
        } else if (name.equals("policyValidatorCbClass")) {
          policyValidatorElement = assertionElement;
          policyCallback = policyValidatorElement.getTextContent();
          assertion = assertionElement.getNextSibling();
        } else  if (name.equals("encryptionCrypto")){
          assertion = assertionElement.getNextSibling();
          getCryptoValues(encryptionCrypto, assertionElement);
        } else  if (name.equals("encryptionCypto")){
          assertion = assertionElement.getNextSibling();
          getCryptoValues(encryptionCrypto, assertionElement);
        } else  if (name.equals("signatureCrypto")){
          assertion = assertionElement.getNextSibling();
          getCryptoValues(signatureCrypto, assertionElement);
        } else  if (name.equals("sslConfig")){
          assertion = assertionElement.getNextSibling();
          // SSL properties go into signatureCrypto, which is an SSLConfigData for types 1 and 4.
          getSslValues(signatureCrypto, assertionElement);
        } else if (name.equals("validators")) {
          validatorsElement = assertionElement;
          // Validator entries are not read here; getValidatorElement scans this element on each
          // lookup.
          assertion = assertionElement.getNextSibling();
        } else {
          assertion = assertionElement.getNextSibling();
        }
      } else if (assertion instanceof Text) {
        String txt = assertion.getTextContent().trim();
        if (txt.isEmpty()) {
          // The next sibling is captured before removal because a detached node no longer has
          // siblings; dropping whitespace keeps later child checks such as hasChildNodes
          // meaningful.
          Node  n = assertion.getNextSibling();
          policy.removeChild(assertion);
          assertion = n;
        } else {
          assertion = assertion.getNextSibling();
        }
      } else {
        assertion = assertion.getNextSibling();
      }
    }
  }
 
  /**
   * Scans every child without stopping early, so with duplicate names the last matching entry
   * wins: with two validators named "x", the second is returned. Whitespace-only text under
   * validators is stripped along the way. Returns null when there is no validators element or no
   * match.
   */
  private Element getValidatorElement(String name) {
    Element theEl = null;
    if (validatorsElement != null) {
      Node validator = validatorsElement.getFirstChild();
        
      while (validator != null) {
        if (validator instanceof Element) {
          if (name.equals(((Element)validator).getAttribute("name")))
            theEl = (Element)validator;
          
          validator = validator.getNextSibling();
        } else if (validator instanceof Text) {
          String txt = validator.getTextContent().trim();
          if (txt.isEmpty()) {
            Node  n = validator.getNextSibling();
            validatorsElement.removeChild(validator);
            validator = n;
          } else {
            validator = validator.getNextSibling();
          }
        } else {
          validator = validator.getNextSibling();
        }
      }
    } 
    return theEl;
  }
  
  /**
   * cryptoEl starts as the wrapper element (encryptionCrypto or signatureCrypto) and is stored as
   * cryptoParent before the variable is reused for each inner crypto child. If several crypto
   * children exist, the last one becomes cryptoElement. Properties are matched on their name
   * attribute, and later ones overwrite earlier ones. For example, both the merlin file and
   * keystore file names set keystoreLocation, so the one later in document order is kept.
   */
  private void getCryptoValues(CryptoData crypto, Element cryptoEl) {
    crypto.cryptoParent = cryptoEl; 
    NodeList cryptoParamChildren = cryptoEl.getChildNodes();
    for (int i = 0; i < cryptoParamChildren.getLength(); i++) {
      if (cryptoParamChildren.item(i) instanceof Element) {
        cryptoEl = (Element)cryptoParamChildren.item(i);
        if (cryptoEl.getLocalName().equals("crypto")) {
          crypto.cryptoElement = cryptoEl;
          NodeList children = cryptoEl.getChildNodes();
          for (int j = 0; j < children.getLength(); j++) {
            if (children.item(j) instanceof Element) {
              Element child = (Element)children.item(j);
              if (child.getLocalName().equals("property")) {
                // only the Merlin crypto properties are read
                String name = child.getAttribute("name");
                if (name.equals("org.apache.ws.security.crypto.merlin.keystore.password")) {
                  crypto.keystorePassword = child.getTextContent();
                  crypto.keystorePasswordElement = child;
                } else if (name.equals("org.apache.ws.security.crypto.merlin.file")) {
                  crypto.keystoreLocation = child.getTextContent();
                  crypto.keystoreLocationElement = child;
                } else if (name.equals("org.apache.ws.security.crypto.merlin.keystore.file")) {
                  crypto.keystoreLocation = child.getTextContent();
                  crypto.keystoreLocationElement = child;
                } else if (name.equals("org.apache.ws.security.crypto.merlin.keystore.type")) {
                  // For store types, only the element is recorded; no value is stored.
                  crypto.keystoreTypeElement = child;
                } else if (name.equals("org.apache.ws.security.crypto.merlin.truststore.file")) {
                  crypto.truststoreLocation = child.getTextContent();
                  crypto.truststoreLocationElement = child;
                } else if (name.equals("org.apache.ws.security.crypto.merlin.truststore.password")) {
                  crypto.truststorePassword = child.getTextContent();
                  crypto.truststorePasswordElement = child;
                } else if (name.equals("org.apache.ws.security.crypto.merlin.truststore.type")) {
                  crypto.truststoreTypeElement = child;
                }
              } 
            }
          } 
        }
      }
    }
    
    crypto.cleanCryptoData(); 
  }

  /**
   * Unlike getCryptoValues, the sslConfig element itself is the cryptoElement, with no inner
   * crypto wrapper and no cryptoParent set. Properties are keyed by the javax.net.ssl system
   * property names.
   */
  private void getSslValues(CryptoData crypto, Element cryptoEl) {
    crypto.cryptoElement = cryptoEl;
    NodeList children = cryptoEl.getChildNodes();
    for (int j = 0; j < children.getLength(); j++) {
      if (children.item(j) instanceof Element) {
        Element child = (Element)children.item(j);
        if (child.getLocalName().equals("property")) {
          String name = child.getAttribute("name");
          if (name.equals("javax.net.ssl.keyStorePassword")) {
            crypto.keystorePassword = child.getTextContent();
            crypto.keystorePasswordElement = child;
          } else if (name.equals("javax.net.ssl.keyStore")) {
            crypto.keystoreLocation = child.getTextContent();
            crypto.keystoreLocationElement = child;
          } else if (name.equals("javax.net.ssl.keyStoreType")) {
            crypto.keystoreTypeElement = child;
          } else if (name.equals("javax.net.ssl.trustStore")) {
            crypto.truststoreLocation = child.getTextContent();
            crypto.truststoreLocationElement = child;
          } else if (name.equals("javax.net.ssl.trustStoreType")) {
            crypto.truststoreTypeElement = child;            
          } else if (name.equals("javax.net.ssl.trustStorePassword")) {
            crypto.truststorePassword = child.getTextContent();
            crypto.truststorePasswordElement = child;
          } 
        } 
      }
    }    
    
    crypto.cleanCryptoData(); 
  }

  
  /**
   * Null or empty input removes the element. Otherwise a missing ramp:user element is created in
   * the Rampart policy namespace and appended at the end of the policy. The field is set last in
   * every case, so "" is stored even though the element is gone.
   */
  @Override
  public void setUser(String user) {
    if (user == null || user.length() == 0) {
      if (userElement != null) {
        policy.removeChild(userElement);
        userElement = null;  
      }
    } else {
      if (userElement == null) {
        userElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:user");
        policy.appendChild(userElement);
      }
      userElement.setTextContent(user);
    }
    this.user = user;
  }
  
  /**
   * Same create, update or remove pattern as setUser, for ramp:passwordCallbackClass.
   */
  @Override
  public void setCallBackClass(String callBackClass) {
    if (callBackClass == null || callBackClass.length() == 0) {
      if (callbackElement != null) {
        policy.removeChild(callbackElement);
        callbackElement = null;
      }
    } else {
      if (callbackElement == null) {
        callbackElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:passwordCallbackClass");
        policy.appendChild(callbackElement);
      }
      callbackElement.setTextContent(callBackClass);
    }
    this.callBackClass = callBackClass;
  }  

  /**
   * Same pattern again, for ramp:policyValidatorCbClass.
   */
  @Override
  public void setPolicyCallbackValidator(String policyCallback) {
    if (policyCallback == null || policyCallback.length() == 0) {
      if (policyValidatorElement != null) {
        policy.removeChild(policyValidatorElement);
        policyValidatorElement = null;
      }
    } else {
      if (policyValidatorElement == null) {
        policyValidatorElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:policyValidatorCbClass");
        policy.appendChild(policyValidatorElement);
      }
      policyValidatorElement.setTextContent(policyCallback);
    }
    this.policyCallback = policyCallback;
  }

  /**
   * A newly created validators element is empty, so the lookup is skipped. Otherwise an existing
   * entry with the same name only gets its class replaced. For example, setValidator("a","C1")
   * followed by setValidator("a","C2") leaves one entry whose class is C2.
   */
  public void setValidator(String name, String className) {
        
    if (validatorsElement == null) {
      validatorsElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:validators");
      policy.appendChild(validatorsElement); 
    } else {
      Element theEl = getValidatorElement(name);
        
      if (theEl != null) {
        theEl.setAttribute("class", className);
        return;
      }
    }
    Element validatorElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:validator");
      
    validatorElement.setAttribute("name", name);
    validatorElement.setAttribute("class", className);  
    validatorsElement.appendChild(validatorElement);
  }
  
  /**
   * Once the last entry goes, the empty validators element is removed and the field is nulled, so
   * the next setValidator recreates it. Non-whitespace text or comments left under it keep it in
   * place.
   */
  public void removeValidator(String name) {
    Element theEl = getValidatorElement(name);
    
    if (theEl != null) {
      validatorsElement.removeChild(theEl);
      if (!validatorsElement.hasChildNodes()) {
        policy.removeChild(validatorsElement);
        validatorsElement = null;
      }
    }
  }  

  /**
   * Returns "" both when no entry matches and when the matching entry has no class attribute,
   * since DOM getAttribute yields "" for a missing attribute.
   */
  public String getValidator(String name) {
    String className = "";
    
    if (validatorsElement != null) {
      Element theEl = getValidatorElement(name);
    
      if (theEl != null)
        className = theEl.getAttribute("class");
    }
    return className;
  }

}
