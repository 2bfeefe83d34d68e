package com.zallador.wsstack.packaging;

/**
 * Helpers of the packaging API.
 */
public final class PackagingUtil {

	private PackagingUtil() {
	}

	/**
	 * The value of an environment variable (or of the system property of that
	 * name), the empty string where neither is set.
	 */
	public static String getenv(String name) {
		String value = System.getenv(name);
		if (value == null) {
			value = System.getProperty(name, "");
		}
		return value;
	}
}
