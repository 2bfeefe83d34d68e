/*
 * Holds the credentials for securing calls as settable properties: an HTTP Basic user and
 * password, a username-token user and password, and X.509 certificate arrays for the transport and
 * the token.
 */
package com.zallador.wsstack.adapter.api;

import java.security.cert.X509Certificate;

public interface ISecurityCredentials 
{
	public String getBasicAuthUser();
	
	public void setBasicAuthUser(String basicAuthUser);

	public String getBasicAuthPassword();
	
	public void setBasicAuthPassword(String basicAuthPassword);

	public String getUsernameTokenUser();

	public void setUsernameTokenUser(String usernameTokenUser);

	public String getUsernameTokenPassword();

	public void setUsernameTokenPassword(String usernameTokenPassword);
	
	/**
	 * Certificates come as arrays so a whole chain can be held, not just a single certificate.
	 */
	public X509Certificate[] getTransportCertificate();
	
	public void setTransportCertificate(X509Certificate[] x509certificate);

	public X509Certificate[] getX509TokenCertificate();
	
	public void setX509TokenCertificate(X509Certificate[] x509certificate);
	
}
