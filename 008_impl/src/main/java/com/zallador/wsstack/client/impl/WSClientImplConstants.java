/*
 * Collects the client's string constants: Axis2 module and phase names, the prefixed assertion
 * names that PolicyToHandlerMapping keys on, and Rampart policy XML templates that carry
 * upper-case placeholder words such as USERNAME or KEYSTORE_FILE_SIGN where real values go. The
 * sign and encrypt template builds in the WSS4J Merlin property names and provider class declared
 * at the end, so those names and the template text change together.
 */
package com.zallador.wsstack.client.impl;

/**
 * Mixes public constants, which code outside the package can read, with protected ones that only
 * this package and its subclasses can reach.
 */
public class WSClientImplConstants {

	/**
	 * The module names in this group are the values that PolicyToHandlerMapping returns. Changing
	 * one changes the module named for every assertion mapped to it.
	 */
	public static final String SECURITY_MODULE 				= "rampart";
	/**
	 * Names a handler phase rather than a module, and it is not one of the values in
	 * PolicyToHandlerMapping.
	 */
	public static final String SECURITY_PHASE 				= "Security";
	public static final String RELIABLE_MESSAGING_MODULE 	= "sandesha2";
	public static final String ATOMIC_TRANSACTIONS_MODULE 	= "kandula";
	public static final String ADDRESSING_MODULE 			= "addressing";
	
	/** Property Description : Path to security config file **/
	public static final String SECURITY_CONFIG_FILE = "securityConfigFile";

	/* Policy/Assertion based constants */
	
	protected static final String SEC_POLICY_NAMESPACE = "http://schemas.xmlsoap.org/ws/2005/07/securitypolicy";
	/**
	 * This is the general WS-Policy namespace, used alongside the security-policy namespace
	 * declared above.
	 */
	protected static final String POLICY_NAMESPACE		= "http://schemas.xmlsoap.org/ws/2004/09/policy";
	
	/* From http://schemas.xmlsoap.org/ws/2005/07/securitypolicy */
	protected static final String SYMMETRIC_BINDING_ASSERTION    = "sp:SymmetricBinding";
	/**
	 * Assertion names carry their prefix as literal text. A lookup in PolicyToHandlerMapping
	 * therefore only matches a name written with exactly this prefix, not one that binds another
	 * prefix to the same namespace.
	 */
	protected static final String ASYMMETRIC_BINDING_ASSERTION   = "sp:AsymmetricBinding";
	/**
	 * Wss10 and Wss11 both map to the security module, so either version leads to the same module.
	 */
	protected static final String WSS10_ASSERTION 				 = "sp:Wss10";
	protected static final String WSS11_ASSERTION 				 = "sp:Wss11";
	/**
	 * All five sp: assertions, the transport binding included, resolve to the security module.
	 */
	protected static final String TRANSPORT_BINDING_ASSERTION 	 = "sp:TransportBinding";
	
	/* Reliable messaging */
	protected static final String RELIABLE_MESSAGING_ASSERTION   = "wsrm:RMAssertion";
	
	/* Atomic transactions */
	protected static final String ATOMIC_TRANSACTIONS_ASSERTION  = "wsat:ATAssertion";
	
	/** Start tag for security policy assertion(s) **/
	protected static final String RAMP_START_TAG =  "<ramp:RampartConfig xmlns:ramp=\"http://ws.apache.org/rampart/policy\">";	
	
	/** End tag for security policy assertion(s) **/
	protected static final String RAMP_END_TAG =  "</ramp:RampartConfig>";
	
	/** Security policy assertion(s) **/
	protected static final String SECURITY_SIGN_ENCRYPT_ASSERTIONS =	"<ramp:user>USERNAME</ramp:user>"  											  + 
																		"<ramp:encryptionUser>ENCRYPTION_USER</ramp:encryptionUser>" 				  + 
																		"<ramp:passwordCallbackClass>PASSWORD_CALLBACK_HANDLER_CLASS</ramp:passwordCallbackClass>"  + 
																		"<ramp:signatureCrypto>"		  											  + 
																			"<ramp:crypto provider=\"" + WSClientImplConstants.MERLIN_CRYPTO_PROVIDER + "\">"									  + 
																			"<ramp:property name=\""   + WSClientImplConstants.MERLIN_KEYSTORE_TYPE_PROP + "\">KEYSTORE_TYPE_SIGN</ramp:property>"													  + 
																			"<ramp:property name=\""   + WSClientImplConstants.MERLIN_KEYSTORE_FILE_PROP + "\">KEYSTORE_FILE_SIGN</ramp:property>"													  +
																			"<ramp:property name=\""   + WSClientImplConstants.MERLIN_KEYSTORE_PWD_PROP  + "\">KEYSTORE_PASSWORD_SIGN</ramp:property>"													  +
																			"</ramp:crypto>"	  											 		  + 
																		"</ramp:signatureCrypto>"	  											 	  + 
																		"<ramp:encryptionCrypto>"		  											  + 
																			"<ramp:crypto provider=\"" + WSClientImplConstants.MERLIN_CRYPTO_PROVIDER + "\">"									  + 
																			"<ramp:property name=\""   + WSClientImplConstants.MERLIN_KEYSTORE_TYPE_PROP + "\">KEYSTORE_TYPE_ENCRYPT</ramp:property>"													  + 
																			"<ramp:property name=\""   + WSClientImplConstants.MERLIN_KEYSTORE_FILE_PROP + "\">KEYSTORE_FILE_ENCRYPT</ramp:property>"													  +
																			"<ramp:property name=\""   + WSClientImplConstants.MERLIN_KEYSTORE_PWD_PROP  + "\">KEYSTORE_PASSWORD_ENCRYPT</ramp:property>"													  +
																			"</ramp:crypto>"	  											 		  + 
																		"</ramp:encryptionCrypto>";	
	
	
	// Username Token: Just set a password callback
	protected static final String SECURITY_USERNAME_TOKEN_ASSERTIONS =  	"<ramp:RampartConfig xmlns:ramp=\"http://ws.apache.org/rampart/policy\">" 																  + 
																	"<ramp:passwordCallbackClass>PASSWORD_CALLBACK_HANDLER_CLASS</ramp:passwordCallbackClass>" 	                                              + 
										                                              "</ramp:RampartConfig>";
	                                                                   
	/**
	 * Holds only the sslConfig element without the RampartConfig wrapper, unlike the
	 * username-token template. The ramp prefix is declared only in RAMP_START_TAG, so this
	 * fragment and SECURITY_SIGN_ENCRYPT_ASSERTIONS form well-formed XML only when placed between
	 * RAMP_START_TAG and RAMP_END_TAG. The property names are the standard javax.net.ssl system
	 * property names, and each value is a placeholder such as SSL_KEYSTORE_TYPE.
	 */
	protected static final String SSL_CUSTOM_ASSERTIONS =   "<ramp:sslConfig>" 												  + 
															 "<ramp:property name=\"javax.net.ssl.keyStoreType\">SSL_KEYSTORE_TYPE</ramp:property>" 			  +
															 "<ramp:property name=\"javax.net.ssl.keyStorePassword\">SSL_KEYSTORE_PASSWORD</ramp:property>" 	  +
															 "<ramp:property name=\"javax.net.ssl.keyStore\">KEYSTORE_SSL_LOCATION</ramp:property>" 			  	  +
															 "<ramp:property name=\"javax.net.ssl.trustStore\">TRUSTSTORE_SSL_LOCATION</ramp:property>" 		  +
															 "<ramp:property name=\"javax.net.ssl.trustStorePassword\">TRUSTSTORE_SSL_PASSWORD</ramp:property>" +
															"</ramp:sslConfig>";


	/**
	 * Maps to the addressing module, and like the other assertion names it is matched by its
	 * literal wsa: prefix.
	 */
	protected static final String USING_ADDRESSING_ASSERTION = "wsa:UsingAddressing";
	
	/* Different Crypto Providers supported in Rampart */
	
	public static final String MERLIN_CRYPTO_PROVIDER = "org.apache.ws.security.components.crypto.Merlin";
	/**
	 * An alternative provider class to Merlin. None of the templates in this class name it,
	 * because they always use MERLIN_CRYPTO_PROVIDER.
	 */
	public static final String BC_CRYPTO_PROVIDER     = "org.apache.ws.security.components.crypto.BouncyCastle";

	/* Crypto Provider WSS4J Property */
	   
	public static final String WSS4J_CRYPTO_PROVIDER_PROP   = "org.apache.ws.security.crypto.provider";
	
	/* Merlin keystore WSS4J Properties */
	
	public static final String MERLIN_KEYSTORE_PROVIDER_PROP = "org.apache.ws.security.crypto.merlin.keystore.provider";
	/**
	 * These property names and the Merlin provider name are compile-time constants. That lets the
	 * sign and encrypt template refer to them by qualified name before their declarations and
	 * still get their text, not null. Each name appears twice there, once in the signature crypto
	 * block and once in the encryption crypto block.
	 */
	public static final String MERLIN_KEYSTORE_TYPE_PROP     = "org.apache.ws.security.crypto.merlin.keystore.type";
	/**
	 * In the template, the values paired with this name are the KEYSTORE_FILE_SIGN and
	 * KEYSTORE_FILE_ENCRYPT placeholders.
	 */
	public static final String MERLIN_KEYSTORE_FILE_PROP     = "org.apache.ws.security.crypto.merlin.file";
	/**
	 * The matching placeholders are KEYSTORE_PASSWORD_SIGN and KEYSTORE_PASSWORD_ENCRYPT, one for
	 * each crypto block.
	 */
	public static final String MERLIN_KEYSTORE_PWD_PROP      = "org.apache.ws.security.crypto.merlin.keystore.password";
	
}
