/*
 * Checks the project's UsernameToken processor inside WSS4J, together with the messages of its
 * login exceptions. process builds a SOAP envelope and adds a security header with a UsernameToken
 * of the given password type. It then runs the security engine with the project processor
 * registered for UsernameToken and a callback that supplies the expected password. The engine
 * results must name the JAAS user, and SecurityUtils then copies user and password into
 * credentials.
 */
package com.zallador.wsstack.jaas;

import static org.junit.Assert.assertEquals;

import com.zallador.wsstack.commons.security.CommonSecurityCredentials;
import com.zallador.wsstack.commons.security.SecurityUtils;
import com.zallador.wsstack.jaas.processor.SINUsernameTokenProcessor;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.ws.security.WSSConfig;
import org.apache.ws.security.WSSecurityEngine;
import org.apache.ws.security.WSSecurityEngineResult;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecUsernameToken;
import org.junit.Test;
import org.w3c.dom.Document;

public class SINUsernameTokenProcessorTest {

	/**
	 * Answers every password callback with the password the token was built with, so both
	 * plain-text and digest tokens verify.
	 */
	private static final CallbackHandler PASSWORDS = new CallbackHandler() {
		public void handle(Callback[] callbacks) {
			for (Callback callback : callbacks) {
				((WSPasswordCallback) callback).setPassword("carol-pw");
			}
		}
	};

	private static CommonSecurityCredentials process(String passwordType) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness lets the security header and its token be found by namespace in the
		// parsed envelope.
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(("<s:Envelope xmlns:s=\""
				+ "http://schemas.xmlsoap.org/soap/envelope/\"><s:Header/><s:Body><echo/></s:Body></s:Envelope>").getBytes("UTF-8")));
		WSSecHeader header = new WSSecHeader();
		header.insertSecurityHeader(doc);
		WSSecUsernameToken token = new WSSecUsernameToken();
		token.setPasswordType(passwordType);
		token.setUserInfo("carol", "carol-pw");
		token.build(doc, header);

		WSSConfig config = WSSConfig.getNewInstance();
		config.setProcessor(WSSecurityEngine.USERNAME_TOKEN, SINUsernameTokenProcessor.class);
		WSSecurityEngine engine = new WSSecurityEngine();
		engine.setWssConfig(config);
		// The header holds a single token, so the first result is the UsernameToken one.
		List<WSSecurityEngineResult> results = engine.processSecurityHeader(doc, null, PASSWORDS, null);
		assertEquals("carol", results.get(0).get(SecurityConstants.SIN_JAAS_USER));
		CommonSecurityCredentials credentials = new CommonSecurityCredentials();
		SecurityUtils.extractUsernameTokenData(results, credentials);
		return credentials;
	}

	@Test
	public void loginExceptionsCarryTheProjectsMessages() {
		assertEquals("Login Failed for Username Token on Transport",
				new com.zallador.wsstack.jaas.exceptions.InvalidCredentialsException("WSSJSE0004").getMessage());
		com.zallador.wsstack.jaas.exceptions.CompositeJaasLoginException composite =
				new com.zallador.wsstack.jaas.exceptions.CompositeJaasLoginException("WSSJSE0006");
		composite.getExceptions().add(new javax.security.auth.login.FailedLoginException("module one"));
		// The composite message lists each collected message followed by "; " inside brackets, so
		// one failure "module one" gives "Login Failed [module one; ]".
		assertEquals("Login Failed [module one; ]", composite.getMessage());
	}

	@Test
	public void plainAndDigestTokensKeepTheCredentials() throws Exception {
		CommonSecurityCredentials plain = process(WSConstants.PASSWORD_TEXT);
		assertEquals("carol", plain.getUsernameTokenUser());
		assertEquals("carol-pw", plain.getUsernameTokenPassword());
		// A digest token doesn't carry the clear password, yet the credentials still hold it, so
		// it can only come from the callback.
		CommonSecurityCredentials digest = process(WSConstants.PASSWORD_DIGEST);
		assertEquals("carol", digest.getUsernameTokenUser());
		assertEquals("carol-pw", digest.getUsernameTokenPassword());
	}
}
