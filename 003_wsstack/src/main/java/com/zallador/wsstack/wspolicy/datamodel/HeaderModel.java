/*
 * Pairs a secpolicy Header, which holds a name and namespace, with flags saying whether that
 * header is signed and encrypted. Name and namespace pass straight through to the wrapped Header,
 * so changes show in the object returned by getHeader, while the flags live only here.
 */
package com.zallador.wsstack.wspolicy.datamodel;

import org.apache.ws.secpolicy.model.Header;

public class HeaderModel {
  
  private Header header;
  private boolean encrypt;
  private boolean sign;
  
  public HeaderModel(String name, String namespace, boolean encrypted, boolean signed) {
    header = new Header();
    header.setName(name);
    header.setNamespace(namespace);
    encrypt = encrypted;
    sign = signed; 
  }
  
  /**
   * Keeps the caller's Header reference, so later setName or setNamespace calls change that same
   * object.
   */
  public HeaderModel(Header header, boolean encrypted, boolean signed) {
    this.header = header;
    encrypt = encrypted;
    sign = signed; 
  }  
  
  public void doSign(boolean sign) {
    this.sign = sign;
  }

  public void doEncrypt(boolean encrypt) {
    this.encrypt = encrypt;
  }  

  public boolean isEncrypted() {
    return encrypt;
  }
  
  public boolean isSigned() {
    return sign;
  }    
  
  public String getName() {
    return header.getName();
  }
  
  public String getNamespace() {
    return header.getNamespace();
  }

  public void setName(String name) {
    header.setName(name);
  }

  public void setNamespace(String namespace) {
    header.setNamespace(namespace);
  }
  
  public Header getHeader() {
    return header;
  }
}
