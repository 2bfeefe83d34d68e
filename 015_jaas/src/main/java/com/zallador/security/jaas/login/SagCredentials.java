/*
 * A plain holder with no checks: any field may be null, and each getter returns the stored object
 * itself.
 */
package com.zallador.security.jaas.login;

import java.security.cert.X509Certificate;

/**
 * The credentials of a caller that a JAAS login uses: user and password, a
 * certificate chain, an IAF token, a SAML artifact or assertion, or the servlet request.
 */
public class SagCredentials {

	private String userName;
	/**
	 * The setter keeps the caller's array and the getter returns that same array, so changes on
	 * either side show here. The same holds for the certificate chain and the token array.
	 */
	private char[] password;
	private X509Certificate[] x509CertChain;
	private byte[] iafToken;
	private String samlArtifact;
	/**
	 * Typed as Object, like samlAssertion, so readers must cast it to the type they expect.
	 */
	private Object servletRequest;
	private Object samlAssertion;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public char[] getPassword() {
		return password;
	}

	public void setPassword(char[] password) {
		this.password = password;
	}

	public X509Certificate[] getX509CertChain() {
		return x509CertChain;
	}

	public void setX509CertChain(X509Certificate[] x509CertChain) {
		this.x509CertChain = x509CertChain;
	}

	public byte[] getIafToken() {
		return iafToken;
	}

	public void setIafToken(byte[] iafToken) {
		this.iafToken = iafToken;
	}

	public String getSamlArtifact() {
		return samlArtifact;
	}

	public void setSamlArtifact(String samlArtifact) {
		this.samlArtifact = samlArtifact;
	}

	public Object getServletRequest() {
		return servletRequest;
	}

	public void setServletRequest(Object servletRequest) {
		this.servletRequest = servletRequest;
	}

	public Object getSamlAssertion() {
		return samlAssertion;
	}

	public void setSamlAssertion(Object samlAssertion) {
		this.samlAssertion = samlAssertion;
	}
}
