package com.zallador.wsstack.jaas;

/**
 * The names the JAAS part of WS-Stack reads and writes.
 */
public interface SecurityConstants {

	/** axis2.xml parameter: the SIN modules file. */
	String SIN_CONF_FILE_PARAM = "sinConfFile";

	/** Parameter: "false" keeps the JAAS configuration from being refreshed. */
	String AUTO_REFRESH_JAAS_CONFIG_PARAM = "autoRefreshJaasConfig";

	/** The system property that names the JAAS login configuration file. */
	String JAAS_LOGIN_CONFIG_PROPERTY = "java.security.auth.login.config";

	/** Keys of the UsernameToken result that keep the credentials for JAAS. */
	String SIN_JAAS_USER = "sin.jaas.user";
	String SIN_JAAS_PASSWORD = "sin.jaas.pwd";
}
