package com.zallador.wsstack.commons.security;

public interface SecurityConstants {
	
	/** For outflow credentials, if set, indicates that no login credentials should be checked in the outflow. */ 
	public static final String FILTER_LOGIN_CREDENTIALS = "filterLoginCredentials";
	
	public static final String HTTP_AUTH_HEADER = "Authorization";
	
	/** The user name key in the jaas credential value map */
	public static final String JAAS_CREDENTIAL_USERNAME_KEY = "sin.jaas.user";
	
	/** The password key in the jaas credential value map */
	public static final String JAAS_CREDENTIAL_PASSWORD_KEY = "sin.jaas.pwd";
	
	/** The X509 certificate chain key in the jaas credential value map */
	public static final String JAAS_CREDENTIAL_X509_KEY = "sin.jaas.x509";
	
	/** 
	 * The Message Context options/properties key name under which the log in credentials are stored. The credentials
	 * are wrapped inside of a CommonTransportCredentials object.  
	 */
	public static final String TRANSPORT_CREDENTIALS_MC_KEY = "TransportCredentials";
}
