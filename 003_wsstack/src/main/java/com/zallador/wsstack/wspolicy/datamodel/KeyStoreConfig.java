/*
 * Holds the keystore settings for a web-service policy as serializable strings, some of them kept
 * in step with two CryptoData objects for encryption and signature. When encryptionCrypto is set,
 * the keystore location and password are written through to it on set and read back from it on
 * get. Encryption user and certificate alias are always routed through the matching CryptoData,
 * while the other properties are plain local fields.
 */
package com.zallador.wsstack.wspolicy.datamodel;

import java.io.Serializable;

public class KeyStoreConfig implements Serializable {
  private static final long serialVersionUID = 1L;
  protected String keyPassword;
  protected String user;
  protected String callBackClass;
  protected String policyCallback;
  
  private String location;
  private String alias;
  private String encryptionUser;
  private String userCertAlias;
  private String keystorePassword;
  
  /**
   * When non-null, this object is the source of truth for keystore location, password and
   * encryption user; the local fields only cache what was last read or written.
   */
  protected CryptoData encryptionCrypto;
  protected CryptoData signatureCrypto;
  
  /**
   * Get alias.
   *
   * @return Alias as String.
   */
  @Deprecated
  public String getAlias() {
      return alias;
  }

  /**
   * Set alias.
   *
   * @param alias the value to set.
   */
  @Deprecated
  public void setAlias(String alias) {
      this.alias = alias;
  }

/**
   * Get key_password.
   *
   * @return Key_password as String.
   */
  @Deprecated
  public String getKeyPassword() {
      return keyPassword;
  }

  /**
   * Set key_password.
   *
   * @param keyPassword the value to set.
   */
  @Deprecated
  public void setKeyPassword(String keyPassword) {
      this.keyPassword = keyPassword;

  }  
  
  /**
   * Get keystore password.
   *
   * @return Keystore password as String.
   */
  public String getKeyStorePassword() {
    // Refreshes the cached field from the crypto object first, so a password changed directly on
    // encryptionCrypto overrides an earlier setKeyStorePassword value.
    if (encryptionCrypto != null)
      keystorePassword = encryptionCrypto.keystorePassword;
      return keystorePassword;
  }
    
  /**
   * Set keystore password.
   *
   * @param keyStorePassword the value to set.
   */
  public void setKeyStorePassword(String keyStorePassword) {
      // The local field is written even without a crypto object, so the value survives and is
      // returned when encryptionCrypto is null.
      this.keystorePassword = keyStorePassword;
      if (encryptionCrypto != null)
        encryptionCrypto.setKeystorePassword(keyStorePassword);
  }  
  
  /**
   * Get location.
   *
   * @return Location as String.
   */
  public String getLocation() {
      if (encryptionCrypto != null)
        location = encryptionCrypto.keystoreLocation;
      return location;
  }

  /**
   * Set location.
   *
   * @param location the value to set.
   */
  public void setLocation(String location) {
      this.location = location;
      if (encryptionCrypto != null)
        encryptionCrypto.setKeystoreLocation(location);
  }  

  public String getCallBackClass() {
    return callBackClass;
  }
  
  public void setCallBackClass(String cl) {
    callBackClass = cl;
  }

  /**
   * Unlike location and password, there is no null check here, so encryptionCrypto must be set or
   * a NullPointerException is thrown.
   */
  public String getEncriptionUser() {
    encryptionUser = encryptionCrypto.user;
    return encryptionUser;
  }
  
  public void setEncriptionUser(String user) {
    encryptionUser = user;
    encryptionCrypto.setUser(user);
  }
  
  public String getUser() {
    return user;
  }
  
  public void setUser(String user) {
    this.user = user;
  }  
  
  /**
   * signatureCrypto must be non-null; the local field is assigned before the call, so it changes
   * even if the call throws.
   */
  public void setUserCertAlias(String userCertAlias) {
    this.userCertAlias = userCertAlias;
    signatureCrypto.setUser(userCertAlias);
  }
  
  public String getUserCertAlias() {
    userCertAlias = signatureCrypto.user;
    return userCertAlias;
  }
  
  /**
   * Backed by the policyCallback field despite the different accessor name.
   */
  public void setPolicyCallbackValidator(String policyCallback) {
    this.policyCallback = policyCallback;
  }
  
  public String getPolicyCallbackValidator() {
    return policyCallback;
  }
  
  public CryptoData getEncryptionCrypto() {
    return encryptionCrypto;
  }
  
  public CryptoData getSignatureCrypto() {
    return signatureCrypto;
  }  
}
