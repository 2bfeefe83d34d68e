package com.zallador.wsstack.commons.auth;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.axis2.description.Parameter;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * The admin credentials of the server: the parameters <code>userName</code>
 * and <code>password</code> of axis2.xml. A stored password is either plain
 * or a salted hash marked with the prefix {@link #SALTED_HASH_PREFIX}; an
 * unsalted hash marked with {@link #HASH_PREFIX}, as written before, still counts.
 */
public final class AuthUtils {

	public static final String USER_PARAM = "userName";
	public static final String PASSWORD_PARAM = "password";
	/** The parameter under which the server records the path of its axis2.xml. */
	public static final String AXIS2_XML_LOCATION_PARAM = "axis2.xml.location";
	public static final String HASH_ALGORITHM = "SHA-256";
	public static final String HASH_PREFIX = "{" + HASH_ALGORITHM + "}";
	public static final String SALTED_HASH_ALGORITHM = "PBKDF2WithHmacSHA256";
	public static final String SALTED_HASH_PREFIX = "{" + SALTED_HASH_ALGORITHM + "}";
	public static final int SALTED_HASH_ITERATIONS = 600000;
	public static final int SALT_LENGTH = 16;
	public static final int MIN_PASSWORD_LENGTH = 8;
	public static final int MAX_PASSWORD_LENGTH = 255;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private AuthUtils() {
	}

	/**
	 * Checks the credentials against the admin user and password of the running
	 * configuration; the password is read from its axis2.xml where the server
	 * recorded the file, so that a changed password counts at once.
	 */
	public static boolean checkCredentials(AxisConfiguration axisConfig, String user, String password)
			throws PasswordException {
		if (user == null || password == null) {
			return false;
		}
		String storedUser = (String) axisConfig.getParameterValue(USER_PARAM);
		String storedPassword = (String) axisConfig.getParameterValue(PASSWORD_PARAM);
		Parameter location = axisConfig.getParameter(AXIS2_XML_LOCATION_PARAM);
		if (location != null && location.getValue() != null) {
			File axis2Xml = toFile(location.getValue());
			String content = read(axis2Xml);
			storedUser = findParameter(content, USER_PARAM);
			storedPassword = findParameter(content, PASSWORD_PARAM);
		}
		if (storedUser == null || storedPassword == null) {
			throw new PasswordException("WSSCMW0022");
		}
		if (!storedUser.trim().equals(user)) {
			return false;
		}
		storedPassword = storedPassword.trim();
		if (storedPassword.startsWith(SALTED_HASH_PREFIX)) {
			String salt = storedPassword.substring(SALTED_HASH_PREFIX.length()).split("\\$")[0];
			return storedPassword.equals(hash(password, Base64.decodeBase64(salt.getBytes(UTF8))));
		}
		if (storedPassword.startsWith(HASH_PREFIX)) {
			return storedPassword.equals(hash(password));
		}
		return storedPassword.equals(password);
	}

	/**
	 * A valid password has at least {@link #MIN_PASSWORD_LENGTH} and at most
	 * {@link #MAX_PASSWORD_LENGTH} characters.
	 */
	public static boolean isPasswordValid(String password) {
		return password != null && password.length() >= MIN_PASSWORD_LENGTH
				&& password.length() <= MAX_PASSWORD_LENGTH;
	}

	/**
	 * Writes the password into the <code>password</code> parameter of the
	 * axis2.xml file, hashed or plain.
	 */
	public static void changePassword(File axis2Xml, boolean hash, String password) throws PasswordException {
		if (!isPasswordValid(password)) {
			throw new PasswordException("WSSCMW0024");
		}
		String content = read(axis2Xml);
		Matcher m = parameterPattern(PASSWORD_PARAM).matcher(content);
		if (!m.find()) {
			throw new PasswordException("WSSCMW0025", axis2Xml.getAbsolutePath());
		}
		String value = StringEscapeUtils.escapeXml(password);
		if (hash) {
			byte[] salt = new byte[SALT_LENGTH];
			new SecureRandom().nextBytes(salt);
			value = hash(password, salt);
		}
		content = content.substring(0, m.start(2)) + value + content.substring(m.end(2));
		try {
			FileUtils.writeStringToFile(axis2Xml, content, UTF8.name());
		} catch (IOException e) {
			throw new PasswordException(e, "WSSCMW0021", axis2Xml.getAbsolutePath(), e.getMessage());
		}
	}

	private static String hash(String password) throws PasswordException {
		try {
			MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
			return HASH_PREFIX + new String(Base64.encodeBase64(digest.digest(password.getBytes(UTF8))), "US-ASCII");
		} catch (NoSuchAlgorithmException e) {
			throw new PasswordException(e, "WSSCMW0023", HASH_ALGORITHM);
		} catch (IOException e) {
			throw new PasswordException(e, "WSSCMW0023", HASH_ALGORITHM);
		}
	}

	/** The salted hash: {@link #SALTED_HASH_PREFIX}, then the salt and the hash in Base64, split by '$'. */
	private static String hash(String password, byte[] salt) throws PasswordException {
		try {
			byte[] hash = SecretKeyFactory.getInstance(SALTED_HASH_ALGORITHM).generateSecret(
					new PBEKeySpec(password.toCharArray(), salt, SALTED_HASH_ITERATIONS, 256)).getEncoded();
			return SALTED_HASH_PREFIX + new String(Base64.encodeBase64(salt), UTF8) + "$" + new String(Base64.encodeBase64(hash), UTF8);
		} catch (GeneralSecurityException e) {
			throw new PasswordException(e, "WSSCMW0023", SALTED_HASH_ALGORITHM);
		}
	}

	private static Pattern parameterPattern(String name) {
		return Pattern.compile("(<parameter\\s+name=\"" + name + "\"[^>]*>)(.*?)(</parameter>)", Pattern.DOTALL);
	}

	private static String findParameter(String content, String name) {
		Matcher m = parameterPattern(name).matcher(content);
		return m.find() ? StringEscapeUtils.unescapeXml(m.group(2)) : null;
	}

	private static File toFile(Object location) throws PasswordException {
		try {
			return location instanceof URL ? new File(((URL) location).toURI()) : new File(location.toString());
		} catch (Exception e) {
			throw new PasswordException(e, "WSSCMW0020", location, e.getMessage());
		}
	}

	private static String read(File axis2Xml) throws PasswordException {
		try {
			return FileUtils.readFileToString(axis2Xml, UTF8.name());
		} catch (IOException e) {
			throw new PasswordException(e, "WSSCMW0020", axis2Xml.getAbsolutePath(), e.getMessage());
		}
	}
}
