/*
 * Rampart calls validate with the results of the security processing. The method first has
 * PolicyValidatorUtils configure JAAS from the Rampart message data, then copies the UsernameToken
 * user and password out of the results. It logs in through the "WSStack" login configuration with
 * a handler that answers only name and password callbacks. A failed login leaves validate as
 * InvalidCredentialsException with the code WSSJSE0005.
 */
package sample;

import com.zallador.wsstack.commons.security.CommonSecurityCredentials;
import com.zallador.wsstack.commons.security.SecurityUtils;
import com.zallador.wsstack.jaas.exceptions.InvalidCredentialsException;
import com.zallador.wsstack.jaas.utils.PolicyValidatorUtils;

import java.util.Vector;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.rampart.PolicyValidatorCallbackHandler;
import org.apache.rampart.RampartException;
import org.apache.rampart.ValidatorData;
import org.apache.ws.security.WSSecurityEngineResult;

/** A Rampart policy validator callback that sets JAAS up and logs the UsernameToken's user in with it. */
public class JaasPolicyValidator implements PolicyValidatorCallbackHandler {

	public void validate(ValidatorData data, Vector results) throws RampartException {
		// LoginContext reads the JAAS configuration when it is constructed, so this setup runs
		// first.
		PolicyValidatorUtils.configureJAAS(data.getRampartMessageData());
		final CommonSecurityCredentials credentials = new CommonSecurityCredentials();
		SecurityUtils.extractUsernameTokenData((Vector<WSSecurityEngineResult>) results, credentials);
		try {
			new LoginContext("WSStack", callbacks -> {
				// Callback types other than name and password are skipped silently instead of
				// raising UnsupportedCallbackException.
				for (Callback callback : callbacks) {
					if (callback instanceof NameCallback) {
						((NameCallback) callback).setName(credentials.getUsernameTokenUser());
					} else if (callback instanceof PasswordCallback) {
						((PasswordCallback) callback).setPassword(credentials.getUsernameTokenPassword().toCharArray());
					}
				}
			}).login();
		} catch (LoginException e) {
			// This catches a failed login as well as a LoginContext that can't be built, since the
			// constructor throws LoginException too.
			throw new InvalidCredentialsException("WSSJSE0005", e);
		}
	}
}
