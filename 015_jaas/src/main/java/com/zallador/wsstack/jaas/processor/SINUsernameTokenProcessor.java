package com.zallador.wsstack.jaas.processor;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSDocInfo;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.ws.security.WSSConfig;
import org.apache.ws.security.WSSecurityEngineResult;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.components.crypto.Crypto;
import org.apache.ws.security.handler.RequestData;
import org.apache.ws.security.message.token.UsernameToken;
import org.apache.ws.security.processor.UsernameTokenProcessor;
import org.apache.ws.security.util.WSSecurityUtil;
import org.w3c.dom.Element;

/**
 * <p> 
 *   Simple extension of the <code>UsernameTokenProcessor</code> class that additionally stores
 *   the user name and password of the processed UsernameToken in the results.
 * </p>
 * <p>
 *   For hashed passwords the password is obtained from the <tt>CallbackHandler</tt> provided.
 * </p>
 * 
 * @deprecated
 */
@Deprecated
public class SINUsernameTokenProcessor extends UsernameTokenProcessor {

    private static Log log = LogFactory.getLog(SINUsernameTokenProcessor.class);

    /**
     *   Processes the UsernameToken.
     *   <p>
     *     This method performs the same operations like its extended version, 
     *     and additionally stores the user name and password in the WSSecurityEngineResult
     *     of the UT action.
     *   </p>
     * 
     * @param elem the token element to process
     * @param crypto crypto interface used for encryption
     * @param decCrypto crypto interface used for decryption
     * @param cb CallbackHandler implementation to retrieve the passwords
     * @param wsDocInfo the WSDocInfo object
     * @param returnResults   the vector to put the results in
     * @param wsc the WSSConfig object
     * @throws WSSecurityException
     */
    /**
     * The form the WSS4J 1.6 security engine calls.
     */
    @Override
    public List<WSSecurityEngineResult> handleToken(Element elem, RequestData data, WSDocInfo wsDocInfo)
            throws WSSecurityException {
        // Fresh vector so processToken can append the parent's results and return them to the
        // security engine.
        Vector<WSSecurityEngineResult> results = new Vector<WSSecurityEngineResult>();
        processToken(elem, data, data.getCallbackHandler(), wsDocInfo, results);
        return results;
    }

    public void handleToken(
            Element elem, 
            Crypto crypto, 
            Crypto decCrypto, 
            CallbackHandler cb,
            WSDocInfo wsDocInfo, 
            Vector returnResults,
            WSSConfig wsc
    ) throws WSSecurityException {
    
        // Wraps the older argument list in a RequestData so the same parent processing is reused.
        RequestData requestData = new RequestData();
        requestData.setEncCrypto(crypto);
        requestData.setDecCrypto(decCrypto);
        requestData.setCallbackHandler(cb);
        requestData.setWssConfig(wsc);

        processToken(elem, requestData, cb, wsDocInfo, returnResults);
    }

    private void processToken(Element elem, RequestData requestData, CallbackHandler cb, WSDocInfo wsDocInfo,
            Vector returnResults) throws WSSecurityException {
        // The parent class validates the token; any failure throws here before user or password is
        // stored.
        List<WSSecurityEngineResult> results = super.handleToken(elem, requestData, wsDocInfo);

        if (returnResults != null) {
            // Only references are copied here, so the user and password entries added below to the
            // UT result also appear in the caller's vector.
            returnResults.addAll(results);
        } else {
            returnResults = new Vector<WSSecurityEngineResult>(results);
        }

        UsernameToken token = null;
        // If several results carry a UsernameToken, the last one found is used.
        for (WSSecurityEngineResult r : results)
        	if (r.containsKey("username-token"))
        		token = (UsernameToken)r.get("username-token");
        
        // result of the UT action
        WSSecurityEngineResult result = WSSecurityUtil.fetchActionResult(results, WSConstants.UT);
        
        result.put("sin.jaas.user", token.getName());
        // A digested password cannot be recovered from the token, so the plain password is asked
        // from the callback handler instead.
        if (token.isHashed()) {
            Callback pwCb = new WSPasswordCallback(token.getName(), WSPasswordCallback.USERNAME_TOKEN);
            Callback[] callbacks = { pwCb };
            try {
                // use the call back handler to get password
                cb.handle(callbacks);
            } catch (IOException e) {
                // Both callback failures become FAILED_AUTHENTICATION; the cause is kept only in
                // the debug log.
                if (log.isDebugEnabled()) {
                    log.debug(e);
                }
                throw new WSSecurityException(WSSecurityException.FAILED_AUTHENTICATION);
            } catch (UnsupportedCallbackException e) {
                if (log.isDebugEnabled()) {
                    log.debug(e);
                }
                throw new WSSecurityException(WSSecurityException.FAILED_AUTHENTICATION);
            }
            // Holds whatever the handler set on the callback, which is null if it set none.
            result.put("sin.jaas.pwd", ((WSPasswordCallback)pwCb).getPassword());
        } else {
            result.put("sin.jaas.pwd", token.getPassword());
        }
    }

    private UsernameToken getUt() {
        return null;
    }

}
