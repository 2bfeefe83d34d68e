/*
 * Holds one XPath expression text, whether its match is signed, and how it is encrypted; the
 * boolean encrypt accessors map onto the three-value Encryption enum.
 */
package com.zallador.wsstack.wspolicy.datamodel;

public class XPathExpression {

  public static enum Encryption {
    noEncryption, encryptElement, encryptContent
  };

  /**
   * Defaults to noEncryption, so the no-argument constructor yields neither encryption nor signing
   * until setters run.
   */
  private Encryption encryption = Encryption.noEncryption;

  private boolean doSign = false;

  private String expressionText;

  public XPathExpression() {
  }

  public XPathExpression(String expression, boolean encrypt,
      boolean sign) {
    this.expressionText = expression;
    // True maps to encryptElement, never encryptContent; content encryption needs the enum
    // constructor or setEncryption.
    this.encryption = encrypt ? Encryption.encryptElement : Encryption.noEncryption;
    this.doSign = sign;
  }

  public XPathExpression(String expression, Encryption encrypt,
      boolean sign) {
    this.expressionText = expression;
    this.encryption = encrypt;
    this.doSign = sign;
  }

  public boolean isDoEncrypt() {
    // Returns false for encryptContent too, so content-only encryption reads as not encrypting
    // here.
    return encryption == Encryption.encryptElement;
  }

  public void setDoEncrypt(boolean doEncrypt) {
    // Passing false discards an existing encryptContent setting.
    this.encryption = doEncrypt ? Encryption.encryptElement : Encryption.noEncryption;
  }

  /**
   * @return the doSign
   */
  public boolean isDoSign() {
    return doSign;
  }

  /**
   * @param doSign
   *                the doSign to set
   */
  public void setDoSign(boolean doSign) {
    this.doSign = doSign;
  }

  /**
   * @return the xpath
   */
  public String getExpressionText() {
    return expressionText;
  }

  /**
   * @param expression
   *                the xpath to set
   */
  public void setExpressionText(String expression) {
    this.expressionText = expression;
  }

  /**
   * @param encrypt
   *                the encrypt to set
   */
  public void setEncryption(Encryption encrypt) {
    this.encryption = encrypt;
  }

  /**
   * @return the encrypt
   */
  public Encryption getEncryption() {
    return encryption;
  }

}
