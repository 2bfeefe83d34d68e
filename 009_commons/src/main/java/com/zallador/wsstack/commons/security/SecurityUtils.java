/*
 * Collects a caller's login credentials for an Axis2 service into a CommonSecurityCredentials
 * object. The sources are the HTTP Basic Authorization header, the servlet client certificate
 * chain, an application-supplied "TransportCredentials" message property, and WS-Security engine
 * results (UsernameToken, the signing X.509 certificate and a SAML assertion). The entry points
 * are extractSecurityCredentials and the deprecated extractCredentials. Each gathers engine
 * results when none are passed and then calls the individual extractors in a fixed order. When the
 * service parameter filterLoginCredentials is "true", Rampart policy data built from the effective
 * policy decides which extractors run; otherwise they all run. The extractors write through the
 * same setters, so a source handled later can replace a value stored by an earlier one.
 */
package com.zallador.wsstack.commons.security;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.Resources;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.axis2.transport.http.TransportHeaders;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.neethi.Policy;
import org.apache.rampart.policy.RampartPolicyBuilder;
import org.apache.rampart.policy.RampartPolicyData;
import org.apache.ws.secpolicy.WSSPolicyException;
import org.apache.ws.secpolicy.model.HttpsToken;
import org.apache.ws.secpolicy.model.IssuedToken;
import org.apache.ws.secpolicy.model.SupportingToken;
import org.apache.ws.secpolicy.model.Token;
import org.apache.ws.secpolicy.model.UsernameToken;
import org.apache.ws.secpolicy.model.X509Token;
import org.apache.ws.security.SAMLTokenPrincipal;
import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSSecurityEngineResult;
import org.apache.ws.security.WSUsernameTokenPrincipal;
import org.apache.ws.security.handler.WSHandlerConstants;
import org.apache.ws.security.handler.WSHandlerResult;
import org.apache.ws.security.saml.ext.AssertionWrapper;
import org.apache.ws.security.util.WSSecurityUtil;
import org.opensaml.saml1.core.Assertion;

/**
 * Holds only static helpers and a shared logger; there is no per-call state, so every method works
 * on the message context and credentials object it is given.
 */
public class SecurityUtils implements SecurityConstants {

	private static Log log = LogFactory.getLog(SecurityUtils.class);

	/**
	 * Algorithm name passed to MessageDigest.getInstance. It is used only to compare two
	 * certificates with each other, so both fingerprints must come from this same algorithm.
	 */
	private static final String FINGERPRINT_DIGEST_ALGORITHM = "SHA1";

	/**
	 * @param wssResults WS-Security Engine results 
	 * @param credentials use this object to store extracted credentials
	 */
	public static void extractX509TokenData(List<WSSecurityEngineResult> wssResults, CommonSecurityCredentials credentials) {

		// Takes the first engine result whose action is a signature check. Without one, no X.509
		// token data is stored at all.
		WSSecurityEngineResult wsSecEngineResult = WSSecurityUtil.fetchActionResult(wssResults, WSConstants.SIGN);

		if (wsSecEngineResult != null) {
			Object certificateProp = wsSecEngineResult.get(WSSecurityEngineResult.TAG_X509_CERTIFICATE);
			if (certificateProp instanceof X509Certificate) {
				X509Certificate signingCert = (X509Certificate) certificateProp;

				try {
					// Fingerprint of the signing certificate's encoded form, kept to test whether
					// the BinarySecurityToken carries the same certificate.
					byte[] signingThumbprint = getCertFingerprint(FINGERPRINT_DIGEST_ALGORITHM, signingCert);

					// The variable is reused for the BinarySecurityToken result; the signing
					// certificate is already held in signingCert.
					wsSecEngineResult = WSSecurityUtil.fetchActionResult(wssResults, WSConstants.BST);

					// compare the thumbprint of BinarySecurityToken certificate with the signing certificate
					if(wsSecEngineResult != null) {
						certificateProp = wsSecEngineResult.get(WSSecurityEngineResult.TAG_X509_CERTIFICATES);

						if (certificateProp instanceof X509Certificate[]) {
							// Only the first certificate of the token's chain is compared with the
							// signing certificate. If they match, the whole chain is stored.
							X509Certificate cert = ((X509Certificate[]) certificateProp)[0];
							byte[] thumbprint = getCertFingerprint(FINGERPRINT_DIGEST_ALGORITHM, cert);
							
							if (Arrays.equals(signingThumbprint, thumbprint)) {
								credentials.setX509TokenCertificate((X509Certificate[])certificateProp);
								// Returning here skips the fallback below, so the full chain is
								// kept instead of being replaced by the single signing
								// certificate.
								return;
							}
						}
					}
				} catch (NoSuchAlgorithmException e) {
					// On a digest or encoding failure the error is logged and control falls
					// through to storing only the signing certificate.
					LogUtils.logError(log, "WSSCME0014", e.getMessage());
				} catch (CertificateEncodingException e) {
					LogUtils.logError(log, "WSSCME0015", e.getMessage());
				}

				// certificates from the BinarySecurityToken and the signing certificate do not match
				// therefore we return only the signing certificate
				credentials.setX509TokenCertificate(new X509Certificate[]{signingCert});
			}
		}
	}

	/**
	 * @param msgContext message context to extract HTTP context from
	 * @param credentials use this object to store extracted credentials
	 */
	public static void extractTransportCertificateData(MessageContext msgContext, CommonSecurityCredentials credentials) {

		// The servlet request is present only when the HTTP servlet transport delivered the
		// message; otherwise nothing is stored.
		Object transportProp = msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);

		if (transportProp instanceof HttpServletRequest) {
			HttpServletRequest httpServletRequest = (HttpServletRequest) transportProp;
			// Standard servlet attribute holding the client's TLS certificate chain; it is absent
			// when the client presented no certificate.
			Object certificateProperty = httpServletRequest.getAttribute("javax.servlet.request.X509Certificate");

			if (certificateProperty instanceof X509Certificate[])  {
				credentials.setTransportCertificate((X509Certificate[]) certificateProperty);
			}
		}

	}
	
	/**
	 * @param wssResults WS-Security Engine results
	 * @param credentials use this object to store extracted credentials
	 */
	public static void extractUsernameTokenData(List<WSSecurityEngineResult> wssResults, CommonSecurityCredentials credentials) {

		String user = null, password = null;
		WSSecurityEngineResult wsSecEngineResult = WSSecurityUtil.fetchActionResult(wssResults, WSConstants.UT);

		if (wsSecEngineResult != null) {
			// Values under the "sin.jaas.user" and "sin.jaas.pwd" keys win over the UsernameToken
			// principal, but only when both are present.
			if (wsSecEngineResult.get("sin.jaas.user") != null &&	wsSecEngineResult.get("sin.jaas.pwd") != null) {
				user = (String) wsSecEngineResult.get("sin.jaas.user");
				password = (String) wsSecEngineResult.get("sin.jaas.pwd");
			}
			else {
				Object utPrincipal = wsSecEngineResult.get(WSSecurityEngineResult.TAG_PRINCIPAL);
				if (utPrincipal instanceof WSUsernameTokenPrincipal) {
					user = ((WSUsernameTokenPrincipal) utPrincipal).getName();
					password = ((WSUsernameTokenPrincipal) utPrincipal).getPassword();
				}
			}
		}

		// The password is stored only together with a user name, and it may still be null if the
		// principal carried none.
		if (user != null) {
			credentials.setUsernameTokenUser(user);
			credentials.setUsernameTokenPassword(password);
		}
	}

	/**
	 * @param msgContext message context to extract credentials from
	 * @param credentials use this object to store extracted credentials
	 */
	public static void extractBasicHttpAuthData(MessageContext msgContext, CommonSecurityCredentials credentials) {
		// With a servlet request the header is read there, and the TRANSPORT_HEADERS property is
		// not consulted at all.
		Object requestProperty = msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);

		if (requestProperty instanceof HttpServletRequest) {
			HttpServletRequest httpServletRequest = (HttpServletRequest) requestProperty;
			String authHeader = httpServletRequest.getHeader("Authorization");
			extractAuthHeaderCredentials(authHeader, credentials);
		}
		else {
			// check also TRANSPORT_HEADERS property
			Object headersProp = msgContext.getProperty(MessageContext.TRANSPORT_HEADERS);

			if (headersProp instanceof TransportHeaders) {
				TransportHeaders headers = (TransportHeaders) headersProp;

				// The header name is matched ignoring case, and the first Authorization entry
				// found is the only one parsed.
				for (Iterator<Map.Entry<String, String>> i=headers.entrySet().iterator(); i.hasNext();) {
					Map.Entry<String, String> entry = i.next();
					String nextKey = entry.getKey();
					if(nextKey.equalsIgnoreCase("Authorization")) {
						extractAuthHeaderCredentials(entry.getValue(), credentials);
						break;
					}
				}
			}
		}
	}


	public static void extractCustomTrasportCredentialsData(MessageContext msgContext, CommonSecurityCredentials credentials) {
		// Application code can put a CommonTransportCredentials object under this key. The call
		// runs after the HTTP extractors, so its non-null certificate chain and its parsed header
		// replace values stored earlier.
		Object tpCredProp = msgContext.getProperty("TransportCredentials");

		if(tpCredProp instanceof CommonTransportCredentials) {
			CommonTransportCredentials transportCredentials = (CommonTransportCredentials) tpCredProp;

			if (transportCredentials.getCertificateChain() != null) {
				credentials.setTransportCertificate(transportCredentials.getCertificateChain());
			}

			// A missing header is passed on as null, which the parser below only logs at debug
			// level.
			extractAuthHeaderCredentials(transportCredentials.getHeader(HTTPConstants.HEADER_AUTHORIZATION), credentials);
		}
	}
	
	/**
	 * @param authorizationHeader authorization header text
	 * @param credentials object where to store extracted credentials
	 */
	public static void extractAuthHeaderCredentials(String authorizationHeader, CommonSecurityCredentials credentials) {

		// the value should be "Basic <base64 encoded username:password>"
		if (authorizationHeader != null && authorizationHeader.startsWith("Basic ")) {
			// The prefix must be exactly "Basic " with one space, and the check is case-sensitive.
			// Everything after those six characters is treated as Base64.
			String base64header = authorizationHeader.substring(6);
			try {
				// The decoded bytes become a String in the platform default charset, so non-ASCII
				// user names depend on the JVM's default encoding.
				String token = new String(Base64.decodeBase64(base64header.getBytes("US-ASCII")));
				// The split is at the first colon. For example, a decoded token "user:pa:ss" gives
				// user "user" and password "pa:ss", and "user:" gives an empty password.
				int delim = token.indexOf(":");

				if (delim != -1) {
					credentials.setBasicAuthUser(token.substring(0, delim));
					credentials.setBasicAuthPassword(token.substring(delim + 1));
				}
				else {
					// Without a colon neither the user nor the password is set.
					LogUtils.logError(log, "WSSCME0016");
				}
			} catch (UnsupportedEncodingException e) {
				LogUtils.logError(log, "WSSCME0019");
			}
		}
		else {
			LogUtils.logDebug(log, "WSSCMI0017");
		}
	}

	/**
	 * @param wssResults WS-Security Engine results
	 * @param credentials use this object to store extracted credentials
	 */
	@SuppressWarnings("deprecation")
	public static void extractSamlAssertion(List<WSSecurityEngineResult> wssResults, CommonSecurityCredentials credentials) {
		// get WS-S results
		WSSecurityEngineResult wsSecEngineResult = WSSecurityUtil.fetchActionResult(wssResults, WSConstants.ST_UNSIGNED);

		// The unsigned SAML result is preferred; the signed one is looked up only when no unsigned
		// result exists.
		if (wsSecEngineResult == null) {
			wsSecEngineResult = WSSecurityUtil.fetchActionResult(wssResults, WSConstants.ST_SIGNED);
		}

		// saml token?
		if (wsSecEngineResult != null) {

			// The assertion is read from the SAML assertion tag first, then taken from the
			// principal's token as a fallback.
			AssertionWrapper wrapper = (AssertionWrapper) wsSecEngineResult.get(WSSecurityEngineResult.TAG_SAML_ASSERTION); 

			// retrieve first SAML assertion from principal
			if (wrapper == null) {
				SAMLTokenPrincipal samlPrincipal =
					(SAMLTokenPrincipal) wsSecEngineResult.get(WSSecurityEngineResult.TAG_PRINCIPAL);

				if (samlPrincipal != null) {
					wrapper = samlPrincipal.getToken();
				}
			}

			if (wrapper != null) {
				Assertion saml1Assertion = wrapper.getSaml1();

				if (saml1Assertion != null) {
					credentials.setSamlAssertion(saml1Assertion);
				}

				// If a wrapper held both versions, the SAML 2 assertion would be set last and so
				// replace the SAML 1 one.
				org.opensaml.saml2.core.Assertion saml2Assertion = wrapper.getSaml2();

				if (saml2Assertion != null) {
					credentials.setSamlAssertion(saml2Assertion);
				}
			}
		}
	}

	/**
	 * @param context Axis2 message context
	 * @param wssResults WS-Security Engine results, can be <code>null</code>, it will be extracted from
	 * RECV_RESULTS property
	 * @param credentials credentials to fill in.
	 * 
	 */
	public static void extractSecurityCredentials(MessageContext context, List<WSSecurityEngineResult> wssResults, CommonSecurityCredentials credentials) {

		// A null credentials object is rejected before anything is read from the context.
		if(credentials == null) {
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSCME0018"));
		}

		List<WSSecurityEngineResult> results = wssResults;
		// When no results are passed, the engine results of every handler result in RECV_RESULTS
		// are merged in order. fetchActionResult returns the first match, so earlier handler
		// results take precedence. Without the property the list stays empty.
		if (results == null) {
			results = new ArrayList<WSSecurityEngineResult>();
			List<WSHandlerResult> handlerResults = (List<WSHandlerResult>) context.getProperty(WSHandlerConstants.RECV_RESULTS);
			if (handlerResults != null) {
				for (WSHandlerResult result : handlerResults) {
					List<WSSecurityEngineResult> wsSecEngineResults = result.getResults();

					results.addAll(wsSecEngineResults);
				}
			}
		}

		// check for filterLoginCredentials parameter on service level
		boolean optimizeLoginCredentials = false;
		// Filtering is on only when the parameter's value is the String "true"; any other value or
		// type leaves every extractor enabled.
		Parameter optimizeParam = context.getParameter("filterLoginCredentials");
		RampartPolicyData policyData = null;
		if(optimizeParam != null && "true".equals(optimizeParam.getValue())) {
			optimizeLoginCredentials = true;
			log.debug("Login credentials filtering based on applied security policy is enabled.");
			Policy effectivePolicy = context.getEffectivePolicy();
			if(effectivePolicy != null) {
				// Only the first policy alternative is turned into Rampart policy data.
				List<org.apache.neethi.Assertion> it = effectivePolicy.getAlternatives().next();
				try {
					// If building fails, policyData stays null. With filtering on, every policy
					// check then returns false or null, so only the application-level
					// TransportCredentials are extracted.
					policyData = RampartPolicyBuilder.build(it);
				} catch (WSSPolicyException e) {
					e.printStackTrace();
				}
			}
		}

		// authentication credentials
		if(!optimizeLoginCredentials || checkBasicHttpAuthRequired(policyData)) {
			// Runs when filtering is off, or when the policy has a transport binding whose HTTPS
			// token asks for HTTP Basic authentication.
			log.debug("Extracting basic HTTP authentication credentials.");
			extractBasicHttpAuthData(context, credentials);
		}
		// The same rule applies here to the client certificate flag of the HTTPS transport token.
		if(!optimizeLoginCredentials || checkTransportCertificateRequired(policyData)) {
			log.debug("Extracting client transport certificate credentials.");
			extractTransportCertificateData(context, credentials);
		}
		
		// credentials passed on application level
		extractCustomTrasportCredentialsData(context, credentials);

		// credentials retrieved from WS-Security results
		if(results != null) {

			// With filtering on, each WS-Security extractor runs only if searchTokens finds a
			// token of the matching class in the policy.
			if(!optimizeLoginCredentials || searchTokens(policyData, UsernameToken.class) != null) {
				log.debug("Extracting WS UsernameToken credentials.");
				extractUsernameTokenData(results, credentials);
			}

			if(!optimizeLoginCredentials || searchTokens(policyData, X509Token.class) != null) {
				log.debug("Extracting WS X509Token credentials.");
				extractX509TokenData(results, credentials);
			}

			// The SAML assertion is tied to an IssuedToken in the policy; without filtering it is
			// always looked up.
			if(optimizeLoginCredentials) {				
				IssuedToken issuedToken = searchTokens(policyData, IssuedToken.class);
				if(issuedToken != null) {
					log.debug("Extracting SAML Assertion credentials.");
					extractSamlAssertion(results, credentials);
				}
			} else {
				extractSamlAssertion(results, credentials);
			}
		}
	}

	/**
	 * @deprecated use {@link #extractSecurityCredentials(MessageContext, List, CommonSecurityCredentials)} instead.
	 * @param context Axis2 message context
	 * @param wssResults WS-Security Engine results, can be <code>null</code>, it will be extracted from
	 * RECV_RESULTS property
	 * @param credentials credentials to fill in.
	 */
	@Deprecated
	public static void extractCredentials(MessageContext context, Vector wssResults, CommonSecurityCredentials credentials) {

		if(credentials == null) {
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSCME0018"));
		}

		// Unlike the newer method, only the first element of RECV_RESULTS is inspected. If it is a
		// WSHandlerResult whose first engine result has the right type, that handler's results are
		// copied. If it is itself an engine result, the whole collection is copied. In every other
		// case wssResults stays null and all WS-Security extraction below is skipped.
		if(wssResults == null) {
			Object wssResultsObj = context.getProperty(WSHandlerConstants.RECV_RESULTS);
			if(wssResultsObj instanceof Collection) {
				Collection<WSHandlerResult> results = (Collection<WSHandlerResult>) wssResultsObj;
				Iterator wssResultsIterator = results.iterator();
				if(wssResultsIterator.hasNext()) {
					Object nextWssResultElement = wssResultsIterator.next();
					if(nextWssResultElement != null) {
						if(nextWssResultElement instanceof WSHandlerResult) {
							List<WSSecurityEngineResult> wssEngineResults = ((WSHandlerResult)nextWssResultElement).getResults();
							Object nextWSSEngineResult = wssEngineResults.iterator().next();
							if(nextWSSEngineResult instanceof WSSecurityEngineResult) {
								wssResults = new Vector<WSSecurityEngineResult>(wssEngineResults);
							}
						} else if (nextWssResultElement instanceof WSSecurityEngineResult) {
							wssResults = new Vector(results);
						}
					}
				}
			}
		}

		// check for filterLoginCredentials parameter on service level
		boolean optimizeLoginCredentials = false;
		Parameter optimizeParam = context.getParameter("filterLoginCredentials");
		RampartPolicyData policyData = null;
		// The policy filtering and extraction order below are the same as in
		// extractSecurityCredentials.
		if(optimizeParam != null && "true".equals(optimizeParam.getValue())) {
			optimizeLoginCredentials = true;
			log.debug("Login credentials filtering based on applied security policy is enabled.");
			Policy effectivePolicy = context.getEffectivePolicy();
			if(effectivePolicy != null) {
				List<org.apache.neethi.Assertion> it = effectivePolicy.getAlternatives().next();
				try {
					policyData = RampartPolicyBuilder.build(it);
				} catch (WSSPolicyException e) {
					e.printStackTrace();
				}
			}
		}

		// authentication credentials
		if(!optimizeLoginCredentials || checkBasicHttpAuthRequired(policyData)) {
			log.debug("Extracting basic HTTP authentication credentials.");
			extractBasicHttpAuthData(context, credentials);
		}
		if(!optimizeLoginCredentials || checkTransportCertificateRequired(policyData)) {
			log.debug("Extracting client transport certificate credentials.");
			extractTransportCertificateData(context, credentials);
		}
		
		// credentials passed on application level
		extractCustomTrasportCredentialsData(context, credentials);

		// credentials retrieved from WS-Security results
		if(wssResults != null) {

			// Reached only when results were passed in or recovered from RECV_RESULTS above.
			if(!optimizeLoginCredentials || searchTokens(policyData, UsernameToken.class) != null) {
				log.debug("Extracting WS UsernameToken credentials.");
				extractUsernameTokenData(wssResults, credentials);
			}

			if(!optimizeLoginCredentials || searchTokens(policyData, X509Token.class) != null) {
				log.debug("Extracting WS X509Token credentials.");
				extractX509TokenData(wssResults, credentials);
			}

			if(optimizeLoginCredentials) {				
				IssuedToken issuedToken = searchTokens(policyData, IssuedToken.class);
				if(issuedToken != null) {
					log.debug("Extracting SAML Assertion credentials.");
					extractSamlAssertion(wssResults, credentials);
				}
			} else {
				extractSamlAssertion(wssResults, credentials);
			}
		}
	}

	/**
	 * Returns true only for a transport binding whose transport token is an HttpsToken with HTTP
	 * Basic authentication enabled. Null policy data or any other binding gives false.
	 */
	private static boolean checkBasicHttpAuthRequired(RampartPolicyData policyData) {
		if(policyData != null && policyData.isTransportBinding()) {
			Token token = policyData.getTransportToken();
			if(token instanceof HttpsToken) {
				HttpsToken httpsToken = (HttpsToken) token;
				return httpsToken.isHttpBasicAuthentication();
			}
		}
		return false;		
	}

	/**
	 * Same shape as the Basic authentication check, but it reads the HTTPS token's
	 * client-certificate flag.
	 */
	private static boolean checkTransportCertificateRequired(RampartPolicyData policyData) {
		if(policyData != null && policyData.isTransportBinding()) {
			Token token = policyData.getTransportToken();
			if(token instanceof HttpsToken) {
				HttpsToken httpsToken = (HttpsToken) token;
				return httpsToken.isRequireClientCertificate();
			}
		}
		return false;		
	}

	/**
	 * Looks first at the binding's main token, then through eight supporting-token groups in a
	 * fixed order, and returns the first match. A token matches when tokenType is its runtime
	 * class or a subclass of that class.
	 */
	private static <T extends Token> T searchTokens(RampartPolicyData policyData, Class<T> tokenType) {
		T result = null;
		// no policy data means no token is required
		if(policyData == null) {
			return null;
		}
		// An asymmetric binding is checked through its initiator token and a symmetric one through
		// its signature token. A transport binding goes straight to the supporting tokens.
		if(policyData.isAsymmetricBinding()) {
			Token initiatorToken = policyData.getInitiatorToken();

			if(initiatorToken.getClass().isAssignableFrom(tokenType)) {
				return (T)initiatorToken;
			}
		} else if(policyData.isSymmetricBinding()) {
			Token signatureToken = policyData.getSignatureToken();
			if(signatureToken.getClass().isAssignableFrom(tokenType)) {
				return (T)signatureToken;
			}
		}

		// The order is plain, signed, encrypted, endorsing, signed-encrypted, signed-endorsing,
		// endorsing-encrypted, and then signed-endorsing-encrypted supporting tokens.
		SupportingToken supportingTokens = policyData.getSupportingTokens();
		if((result = findTokenRequired(supportingTokens, tokenType)) != null) {
			return result;
		}

		supportingTokens = policyData.getSignedSupportingTokens();
		if((result = findTokenRequired(supportingTokens, tokenType)) != null) {
			return result;
		}

		supportingTokens = policyData.getEncryptedSupportingTokens();
		if((result = findTokenRequired(supportingTokens, tokenType)) != null) {
			return result;
		}

		supportingTokens = policyData.getEndorsingSupportingTokens();
		if((result = findTokenRequired(supportingTokens, tokenType)) != null) {
			return result;
		}

		supportingTokens = policyData.getSignedEncryptedSupportingTokens();
		if((result = findTokenRequired(supportingTokens, tokenType)) != null) {
			return result;
		}

		supportingTokens = policyData.getSignedEndorsingSupportingTokens();
		if((result = findTokenRequired(supportingTokens, tokenType)) != null) {
			return result;
		}

		supportingTokens = policyData.getEndorsingEncryptedSupportingTokens();
		if((result = findTokenRequired(supportingTokens, tokenType)) != null) {
			return result;
		}

		supportingTokens = policyData.getSignedEndorsingEncryptedSupportingTokens();
		if((result = findTokenRequired(supportingTokens, tokenType)) != null) {
			return result;
		}
		// At this point every group failed to match, so result is null.
		return result;
	}

	/**
	 * A null group yields null; otherwise the tokens are scanned in list order and the first one
	 * matching under the same class rule is returned.
	 */
	private static <T extends Token> T findTokenRequired(SupportingToken supportingToken, Class<T> tokenType) {
		if(supportingToken != null) {
			ArrayList<Token> tokens = supportingToken.getTokens();
			for(Iterator<Token> iter = tokens.iterator(); iter.hasNext();) {
				Token next = iter.next();
				if(next.getClass().isAssignableFrom(tokenType)) {
					return (T)next;
				}
			}
		}
		return null;
	}

	/**
	 * Digests the certificate's encoded bytes. Failures propagate as checked exceptions, which
	 * extractX509TokenData catches and logs.
	 */
	private static byte[] getCertFingerprint(String digestAlg, X509Certificate cert) throws NoSuchAlgorithmException, CertificateEncodingException {

		MessageDigest md = MessageDigest.getInstance(digestAlg);
		return md.digest(cert.getEncoded());
}
}
