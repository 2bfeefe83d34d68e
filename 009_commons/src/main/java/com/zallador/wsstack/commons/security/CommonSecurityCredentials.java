package com.zallador.wsstack.commons.security;

import java.security.cert.X509Certificate;

/**
 * This class wraps client credentials which are common for both Transport and Message Level Security. 
 */
public class CommonSecurityCredentials {
	
	private String basicAuthUser;
	private String basicAuthPassword;
	private String usernameTokenUser;
	private String usernameTokenPassword;
	private X509Certificate[] transportCertificate;
	private X509Certificate[] x509TokenCertificate;
	private Object samlAssertion;
	
	public String getBasicAuthUser() {
		return basicAuthUser;
	}
	public void setBasicAuthUser(String basicAuthUser) {
		this.basicAuthUser = basicAuthUser;
	}
	public String getBasicAuthPassword() {
		return basicAuthPassword;
	}
	public void setBasicAuthPassword(String basicAuthPassword) {
		this.basicAuthPassword = basicAuthPassword;
	}
	public String getUsernameTokenUser() {
		return usernameTokenUser;
	}
	public void setUsernameTokenUser(String usernameTokenUser) {
		this.usernameTokenUser = usernameTokenUser;
	}
	public String getUsernameTokenPassword() {
		return usernameTokenPassword;
	}
	public void setUsernameTokenPassword(String usernameTokenPassword) {
		this.usernameTokenPassword = usernameTokenPassword;
	}
	
	/**
	 * This method returns a copy of the transport certificate credential.
	 * 
	 * @return The transport client certificate credential.
	 */
	public X509Certificate[] getTransportCertificate() {
		if (transportCertificate == null) {
			return null;
		}
		return transportCertificate.clone();
	}
	
	public void setTransportCertificate(X509Certificate[] transportCertificate) {
		if (transportCertificate == null) {
			this.transportCertificate = null;
			return;
		}
		this.transportCertificate = transportCertificate.clone();
	}
	
	/**
	 * This method returns a copy of the X.509 token certificate credential.
	 * 
	 * @return The X509 client certificate credential.
	 */
	public X509Certificate[] getX509TokenCertificate() {
		if (x509TokenCertificate == null) {
			return null;
		}
		return x509TokenCertificate.clone();
	}
	
	public void setX509TokenCertificate(X509Certificate[] tokenCertificate) {
		if (tokenCertificate == null) {
			this.x509TokenCertificate = null;
			return;
		}
		this.x509TokenCertificate = tokenCertificate.clone();
	}

	public Object getSamlAssertion() {
		return samlAssertion;
	}
	
	public void setSamlAssertion(Object samlAssertion) {
		this.samlAssertion = samlAssertion;
	}

}
