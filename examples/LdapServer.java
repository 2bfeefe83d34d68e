/*
 * Starts an LDAP directory in memory that holds a base domain entry and two user entries with
 * userPassword values for a password callback handler to bind against. The directory listens on
 * the local host at a fixed port.
 */
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

/**
 * An in-memory LDAP directory on 127.0.0.1:10389 (dc=example,dc=com) with the users carol/carol-pw and
 * dave/dave-pw, for LdapPasswordCallbackHandler and its ldap.properties. Runs until stopped.
 */
public class LdapServer {

	public static void main(String[] args) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// A null StartTLS factory leaves the listener as plain LDAP.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 10389, null));
		// A null schema turns off schema checking, so the entries are not validated against the
		// standard object classes.
		config.setSchema(null);
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		// The base entry is added first because the in-memory server rejects an entry whose parent
		// does not exist.
		server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		server.add("dn: uid=carol,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: carol", "cn: Carol", "sn: C", "userPassword: carol-pw");
		server.add("dn: uid=dave,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: dave", "cn: Dave", "sn: D", "userPassword: dave-pw");
		server.startListening();
		System.out.println("LDAP directory dc=example,dc=com on ldap://127.0.0.1:10389");
	}
}
