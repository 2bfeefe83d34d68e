package javax.wvcm;

import java.util.Hashtable;

/**
 * Stand-in (stubs/) for the JSR-147 provider factory: creates the provider of
 * the given implementation class, whose constructor takes the callback and the
 * provider's settings.
 */
public final class ProviderFactory {

	/** Gives the provider the credentials of a realm. */
	public interface Callback {

		/** A login name and password. */
		interface Authentication {

			String loginName();

			String password();
		}

		Authentication getAuthentication(String realm, Integer retryCount);
	}

	private ProviderFactory() {
	}

	public static Provider createProvider(String providerName, Callback callback, Hashtable properties) throws Exception {
		return (Provider) Class.forName(providerName).getConstructor(Callback.class, Hashtable.class).newInstance(callback, properties);
	}
}
