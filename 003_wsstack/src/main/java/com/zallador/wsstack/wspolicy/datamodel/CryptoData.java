/*
 * Keeps a Rampart policy DOM fragment in step with a user name and keystore and truststore
 * settings. Each setter either creates or updates its own element, or removes it when given null
 * or empty text. initCrypto builds the ramp:<parentName> wrapper and its ramp:crypto child the
 * first time a store setting arrives. cleanCryptoData strips the JKS type properties and then the
 * wrapper once nothing needs them. Element fields act as presence flags for the DOM nodes, and
 * ownerDocument and policy must be set before any setter adds an element.
 */
package com.zallador.wsstack.wspolicy.datamodel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CryptoData {
  /**
   * Creates every new element; it must be non-null before a setter adds anything.
   */
  Document ownerDocument;
  /**
   * Receives the user element and the crypto wrapper; it must be set before the first non-empty
   * setter call.
   */
  Element policy;
  /**
   * Wrapper and crypto child are created together by initCrypto and nulled together by
   * cleanCryptoData, so both are null whenever no store property exists.
   */
  Element cryptoParent;  
  Element cryptoElement;
  String user;
  Element userElement;
  String parentName;
  String userTagName;
  
  /**
   * The String fields hold the last value passed to each setter, including null or empty; the
   * Element fields show which properties are actually in the DOM.
   */
  String keystorePassword;
  Element keystorePasswordElement;
  String keystoreLocation;
  Element keystoreLocationElement;
  String truststorePassword;
  Element truststorePasswordElement;
  String truststoreLocation;
  Element truststoreLocationElement;

  Element keystoreTypeElement;
  Element truststoreTypeElement;  
  
  /**
   * name becomes the wrapper tag and userTag the user element tag, both under the ramp: prefix.
   */
  CryptoData(String name, String userTag) {
    parentName = name;
    userTagName = userTag;
  }
  
  /**
   * Null or empty removes the user element if present; otherwise the element is created once under
   * policy and its text replaced. The field is stored in both cases.
   */
  public void setUser(String user) {
    if (user == null || user.length() == 0) {
      if (userElement != null) {
        policy.removeChild(userElement);
        userElement = null;  
      }
    } else {
      if (userElement == null) {
        userElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:" + userTagName);
        policy.appendChild(userElement);
      }
      userElement.setTextContent(user);
    }
    this.user = user;
  }

  public String getUser() {
    return user;
  }  
  
  /**
   * All four store setters share this pattern: empty input removes the property and lets
   * cleanCryptoData drop unused elements, while other input ensures the wrapper and the matching
   * JKS type exist, then creates or updates the property. For example, a password on a fresh
   * object yields wrapper, crypto, type JKS, then the password property.
   */
  public void setKeystorePassword(String keystorePassword) {
    if (keystorePassword == null || keystorePassword.length() == 0) {
      if (keystorePasswordElement != null) {
        cryptoElement.removeChild(keystorePasswordElement);
        keystorePasswordElement = null;
        // Runs only when an element was actually removed, so an empty value for an absent property
        // changes nothing.
        cleanCryptoData();
      }
    } else {
      initCrypto();
      if (keystorePasswordElement == null) {
        // The type is appended before the first keystore property, so it comes first inside the
        // crypto element.
        if (keystoreTypeElement == null)
          addKeyStoreType();
        keystorePasswordElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:property");
        keystorePasswordElement.setAttribute("name", "org.apache.ws.security.crypto.merlin.keystore.password");
        cryptoElement.appendChild(keystorePasswordElement);
      }
      keystorePasswordElement.setTextContent(keystorePassword);
    }
    this.keystorePassword = keystorePassword;
  }  

  public String getKeystorePassword() {
    return keystorePassword;
  }  

  public void setKeystoreLocation(String keystoreLocation) {
    if (keystoreLocation == null || keystoreLocation.length() == 0) {
      if (keystoreLocationElement != null) {
        cryptoElement.removeChild(keystoreLocationElement);
        keystoreLocationElement = null;
        cleanCryptoData();
      }
    } else {
      initCrypto();
      if (keystoreLocationElement == null) {
        if (keystoreTypeElement == null)
          addKeyStoreType(); 
        keystoreLocationElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:property");
        keystoreLocationElement.setAttribute("name", "org.apache.ws.security.crypto.merlin.keystore.file");
        cryptoElement.appendChild(keystoreLocationElement);
      }
      keystoreLocationElement.setTextContent(keystoreLocation);
    }
    this.keystoreLocation = keystoreLocation;
  }
  
  public String getKeystoreLocation() {
    return keystoreLocation;
  }
  
  public void setTruststorePassword(String truststorePassword) {
    if (truststorePassword == null || truststorePassword.length() == 0) {
      if (truststorePasswordElement != null) {
        cryptoElement.removeChild(truststorePasswordElement);
        truststorePasswordElement = null;
        cleanCryptoData();
      }
    } else {
      initCrypto();
      if (truststorePasswordElement == null) {
        if (truststoreTypeElement == null)
          addTrustStoreType(); 
        truststorePasswordElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:property");
        truststorePasswordElement.setAttribute("name", "org.apache.ws.security.crypto.merlin.truststore.password");
        cryptoElement.appendChild(truststorePasswordElement);
      }
      truststorePasswordElement.setTextContent(truststorePassword);
    }
    this.truststorePassword = truststorePassword;
  }

  public String getTruststorePassword() {
    return truststorePassword;
  } 
  
  public void setTruststoreLocation(String truststoreLocation) {
    if (truststoreLocation == null || truststoreLocation.length() == 0) {
      if (truststoreLocationElement != null) {
        cryptoElement.removeChild(truststoreLocationElement);
        truststoreLocationElement = null;
        cleanCryptoData();
      }
    } else {
      initCrypto();
      if (truststoreLocationElement == null) {
        if (truststoreTypeElement == null)
          addTrustStoreType(); 
        truststoreLocationElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:property");
        truststoreLocationElement.setAttribute("name", "org.apache.ws.security.crypto.merlin.truststore.file");
        cryptoElement.appendChild(truststoreLocationElement);
      }
      truststoreLocationElement.setTextContent(truststoreLocation);
    }
    this.truststoreLocation = truststoreLocation;
  }
  
  public String getTruststoreLocation() {
    return truststoreLocation;
  } 

  /**
   * Appends a fixed JKS keystore type property; callers check keystoreTypeElement first, so only
   * one exists at a time.
   */
  private void addKeyStoreType() {
    keystoreTypeElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:property");
    keystoreTypeElement.setAttribute("name", "org.apache.ws.security.crypto.merlin.keystore.type");
    keystoreTypeElement.setTextContent("JKS");
    
    cryptoElement.appendChild(keystoreTypeElement);
  }

  private void addTrustStoreType() {
    truststoreTypeElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:property");
    truststoreTypeElement.setAttribute("name", "org.apache.ws.security.crypto.merlin.truststore.type");
    truststoreTypeElement.setTextContent("JKS");
    
    cryptoElement.appendChild(truststoreTypeElement);
  }
  
  /**
   * Builds the wrapper and the Merlin crypto element only when none exists; later calls reuse
   * them, so all store properties share one crypto element.
   */
  private void initCrypto() {
    if (cryptoParent == null) {
      cryptoParent = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:" + parentName);
      policy.appendChild(cryptoParent);
      
      cryptoElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:crypto");
      cryptoElement.setAttribute("provider", "org.apache.ws.security.components.crypto.Merlin");
      
      cryptoParent.appendChild(cryptoElement);
    } 
  }
  
  /**
   * A type property is dropped once neither store property of its kind remains, and the wrapper
   * goes once both types are gone. For example, clearing the only keystore location with no
   * truststore settings removes the keystore type and then the wrapper from policy.
   */
  void cleanCryptoData() {
    if (keystoreLocationElement == null && keystorePasswordElement == null && keystoreTypeElement != null) {
      cryptoElement.removeChild(keystoreTypeElement);      
      keystoreTypeElement = null;
    } 
    
    if (truststoreLocationElement == null && truststorePasswordElement == null && truststoreTypeElement != null) {
      cryptoElement.removeChild(truststoreTypeElement);
      truststoreTypeElement = null;
    }
    if (keystoreTypeElement == null && truststoreTypeElement == null && cryptoParent != null) {
      policy.removeChild(cryptoParent);         
      cryptoParent = null;
      cryptoElement = null;
    }
  }

}
