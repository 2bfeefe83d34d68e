/*
 * A JAAS login module that checks one name and password against a fixed list. initialize keeps the
 * handler and wraps the "users" option in commas. login asks the handler for both values and looks
 * for ",name:password," in that string. commit, abort and logout do nothing and return true, so no
 * principals are added to the subject.
 */
package sample;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/** A login module that accepts the "user:password" pairs of its option "users" (comma separated). */
public class UsersLoginModule implements LoginModule {

	private CallbackHandler handler;
	private String users;

	public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {
		this.handler = handler;
		// "alice:a1,bob:b2" becomes ",alice:a1,bob:b2,"; a missing option becomes ",null,".
		this.users = "," + options.get("users") + ",";
	}

	public boolean login() throws LoginException {
		NameCallback name = new NameCallback("user");
		PasswordCallback password = new PasswordCallback("password", false);
		try {
			handler.handle(new Callback[] { name, password });
		} catch (Exception e) {
			// Any handler failure, including UnsupportedCallbackException, becomes a
			// LoginException carrying only the message.
			throw new LoginException(e.getMessage());
		}
		// The surrounding commas stop partial matches: bob/b2 finds ",bob:b2,", while ob/b2
		// searches ",ob:b2," and fails.
		if (!users.contains("," + name.getName() + ":" + new String(password.getPassword()) + ",")) {
			throw new FailedLoginException(name.getName());
		}
		return true;
	}

	public boolean commit() {
		return true;
	}

	public boolean abort() {
		return true;
	}

	public boolean logout() {
		return true;
	}
}
