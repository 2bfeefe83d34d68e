/*
 * Keeps an "sslConfig" property block inside a Rampart policy DOM in step with keystore and
 * truststore settings. Each setter adds, updates or removes one "ramp:property" child of a lazily
 * created container element, and stores the raw argument in the matching field. The first location
 * or password on a store side also adds that side's type property, fixed to "JKS". After a
 * removal, cleanCryptoData drops a type property whose side is empty, then drops the container
 * once both type properties are gone. All methods share ownerDocument, policy, cryptoElement and
 * the element fields from CryptoData.
 */
package com.zallador.wsstack.wspolicy.datamodel;

public class SSLConfigData extends CryptoData {

  /**
   * Package-private, so only code in this package can create one.
   */
  SSLConfigData() {
    super("sslConfig", "userCertAlias");
  }  
  
  @Override
  public void setKeystorePassword(String keystorePassword) {
    // Null and "" both mean clear; if no element exists yet, the DOM is untouched but the field
    // below is still overwritten.
    if (keystorePassword == null || keystorePassword.length() == 0) {
      if (keystorePasswordElement != null) {
        cryptoElement.removeChild(keystorePasswordElement);
        keystorePasswordElement = null;
        cleanCryptoData();
      }
    }
    else {
      // Must run before any append, since every new property is appended to cryptoElement.
      initCrypto();

      if (keystorePasswordElement == null) {
        // The type property is appended before the password, so it comes first in the container;
        // an existing password element keeps its place and only gets new text.
        if (keystoreTypeElement == null) {
          addKeyStoreType();
        }
        keystorePasswordElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:property");
        keystorePasswordElement.setAttribute("name", "javax.net.ssl.keyStorePassword");
        cryptoElement.appendChild(keystorePasswordElement);  
      }
      keystorePasswordElement.setTextContent(keystorePassword);  
    }
    // The field always mirrors the argument, including null or "", whatever happened to the DOM.
    this.keystorePassword = keystorePassword;
  }    
  
  @Override
  public void setKeystoreLocation(String keystoreLocation) {
    // Same clear-or-create pattern as the keystore password, sharing the one keystore type
    // property with it.
    if (keystoreLocation == null || keystoreLocation.length() == 0) {
      if (keystoreLocationElement != null) {
        cryptoElement.removeChild(keystoreLocationElement);
        keystoreLocationElement = null;
        cleanCryptoData();
      }
    }
    else {
      initCrypto();
      
      if (keystoreLocationElement == null) {
        if (keystoreTypeElement == null) {
          addKeyStoreType();
        }
        keystoreLocationElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:property");
        keystoreLocationElement.setAttribute("name", "javax.net.ssl.keyStore");
        cryptoElement.appendChild(keystoreLocationElement);  
      }
      keystoreLocationElement.setTextContent(keystoreLocation);
    }

    this.keystoreLocation = keystoreLocation;
  }  

  @Override
  public void setTruststorePassword(String truststorePassword) {
    // Truststore counterpart of the keystore password setter, tied to the truststore type property
    // instead.
    if (truststorePassword == null || truststorePassword.length() == 0) {
      if (truststorePasswordElement != null) {
        cryptoElement.removeChild(truststorePasswordElement);
        truststorePasswordElement = null;
        cleanCryptoData();
      }
    }
    else {
      initCrypto();

      if (truststorePasswordElement == null) {
        if (truststoreTypeElement == null) {
          addTrustStoreType();
        }
        truststorePasswordElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:property");
        truststorePasswordElement.setAttribute("name", "javax.net.ssl.trustStorePassword");
        cryptoElement.appendChild(truststorePasswordElement);  
      }
      truststorePasswordElement.setTextContent(truststorePassword);  
    }
    this.truststorePassword = truststorePassword;
  }    
  

  @Override
  public void setTruststoreLocation(String truststoreLocation) {
    // Clearing here only removes the truststore type once the truststore password is also gone, as
    // checked in cleanCryptoData.
    if (truststoreLocation == null || truststoreLocation.length() == 0) {
      if (truststoreLocationElement != null) {
        cryptoElement.removeChild(truststoreLocationElement);
        truststoreLocationElement = null;
        cleanCryptoData();
      }
    }
    else {
      initCrypto();
      
      if (truststoreLocationElement == null) {
        if (truststoreTypeElement == null) {
          addTrustStoreType();
        }
        truststoreLocationElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:property");
        truststoreLocationElement.setAttribute("name", "javax.net.ssl.trustStore");
        cryptoElement.appendChild(truststoreLocationElement);
      }
      truststoreLocationElement.setTextContent(truststoreLocation);
    }
    this.truststoreLocation = truststoreLocation;
  }      
  
  /**
   * Always "JKS"; callers check keystoreTypeElement first, so the container holds at most one.
   */
  private void addKeyStoreType() {
    keystoreTypeElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:property");
    keystoreTypeElement.setAttribute("name", "javax.net.ssl.keyStoreType");
    keystoreTypeElement.setTextContent("JKS");
    cryptoElement.appendChild(keystoreTypeElement);      
  }

  private void addTrustStoreType() {
    truststoreTypeElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:property");
    truststoreTypeElement.setAttribute("name", "javax.net.ssl.trustStoreType");
    truststoreTypeElement.setTextContent("JKS");
    cryptoElement.appendChild(truststoreTypeElement);  
  }  
  
  /**
   * Built once and appended to policy; later calls reuse it until cleanCryptoData detaches it.
   */
  private void initCrypto() {
    if (cryptoElement == null) {
      cryptoElement = ownerDocument.createElementNS("http://ws.apache.org/rampart/policy", "ramp:" + parentName);
      policy.appendChild(cryptoElement);
    }
  }
  
  @Override
  void cleanCryptoData() {
    // Example: with keystore location and password set, clearing the password keeps the type
    // because the location remains; clearing the location next removes the type.
    if (keystoreLocationElement == null && keystorePasswordElement == null) {
      if (keystoreTypeElement != null) {
        cryptoElement.removeChild(keystoreTypeElement);
        keystoreTypeElement = null;
      }
    }
    if (truststoreLocationElement == null && truststorePasswordElement == null) {
      if (truststoreTypeElement != null) {
        cryptoElement.removeChild(truststoreTypeElement);
        truststoreTypeElement = null;
      }
    }
    // With no type property left, the container is detached and nulled, so the next setter's
    // initCrypto builds a fresh one.
    if (keystoreTypeElement == null && truststoreTypeElement == null) {
      if (cryptoElement != null) {
        policy.removeChild(cryptoElement);
        cryptoElement = null;
      }
    }
  }
  
  
}
