/*
 * Tests that each policy template from PolicyFactory can be written to a string, parsed back and
 * accepted by Rampart's policy builder. Further tests check that setters on the returned wrappers
 * change the written XML, and that a PolicyModel edited, saved to a temporary file and loaded
 * again keeps its security type, body flags, XPath expression and key store values. The last test
 * checks that loading a file that is not a policy raises WSPolicyException. The tests share no
 * fields; each asks the factory for its own policies.
 */
package com.zallador.wsstack.wspolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zallador.wsstack.wspolicy.datamodel.PolicyModel;
import com.zallador.wsstack.wspolicy.datamodel.SecurityType;
import com.zallador.wsstack.wspolicy.datamodel.XPathExpression;

import java.io.File;
import java.util.List;

import org.apache.neethi.Policy;
import org.apache.rampart.policy.RampartPolicyBuilder;
import org.junit.Test;

public class PolicyFactoryTest {

	/**
	 * Writes the policy out and parses it again before checking, so Rampart sees the policy as it
	 * would be read from text. Only the first alternative goes to RampartPolicyBuilder.build, and
	 * any exception it throws fails the calling test.
	 */
	private static void acceptedByRampart(Policy policy) throws Exception {
		Policy parsed = PolicyFactory.stringToPolicy(PolicyFactory.policyToString(policy));
		RampartPolicyBuilder.build((List) parsed.getAlternatives().next());
	}

	@Test
	public void everyTemplateGivesAPolicyRampartAccepts() throws Exception {
		Policy[] policies = { PolicyFactory.getTransportSecurityPolicy().getPolicy(), PolicyFactory.getTransportSecurityWithSecConv().getPolicy(),
				PolicyFactory.getMessageSymmetricSecurityPolicy().getPolicy(), PolicyFactory.getMessageSymmetricWithSecConvPolicy().getPolicy(),
				PolicyFactory.getMessageAsymmetricSecurityPolicy().getPolicy(), PolicyFactory.getMessageAsymmetricSecurityWithSecConv().getPolicy(),
				PolicyFactory.getSignEncryptPolicy().getPolicy(), PolicyFactory.getRampartKeyStorePolicy().getPolicy(),
				PolicyFactory.getRampartSSLPolicy().getPolicy(), PolicyFactory.getReliableMessagingPolicy().getPolicy(),
				PolicyFactory.getAddressingPolicy().getPolicy(), PolicyFactory.getNoBindingPolicy().getPolicy() };
		// Every template must be non-null and pass Rampart; the first failure ends the loop and
		// the test.
		for (Policy policy : policies) {
			assertNotNull(policy);
			acceptedByRampart(policy);
		}
	}

	@Test
	public void wrapperSettersShowInTheWrittenPolicy() throws Exception {
		MessageSymetricSecurity symmetric = PolicyFactory.getMessageSymmetricSecurityPolicy();
		// The template includes a timestamp at first, so its later absence shows that the setter
		// removed it.
		assertTrue(PolicyFactory.policyToString(symmetric.getPolicy()).contains("IncludeTimestamp"));
		symmetric.setIncludeTimestamp(false);
		symmetric.setSignatureProtection(true);
		symmetric.setEncryptHeadAndBody(false);
		String written = PolicyFactory.policyToString(symmetric.getPolicy());
		// The written XML is passed as the assertion message so that a failure prints the whole
		// policy.
		assertFalse(written, written.contains("IncludeTimestamp"));
		assertTrue(written, written.contains("EncryptSignature"));
		assertFalse(written, written.contains("OnlySignEntireHeadersAndBody"));

		TransportSecurity transport = PolicyFactory.getTransportSecurityPolicy();
		transport.setRequireClientCertificate(true);
		transport.setSupportRefIssuerSerial(false);
		written = PolicyFactory.policyToString(transport.getPolicy());
		assertTrue(written, written.contains("RequireClientCertificate=\"true\""));
		assertFalse(written, written.contains("MustSupportRefIssuerSerial"));

		CustomPolicy rampart = PolicyFactory.getRampartKeyStorePolicy();
		rampart.setParameter("USER", "alice");
		rampart.setParameter("SIGN_KEYSTORE_FILE", "client.jks");
		// A null value is expected to drop the encryption user element entirely. The last check
		// confirms that no placeholder of the form ${...} is left unreplaced in the output.
		rampart.setParameter("ENCRYPTION_USER", null);
		written = PolicyFactory.policyToString(rampart.getPolicy());
		assertTrue(written, written.contains(">alice</"));
		assertTrue(written, written.contains(">client.jks</"));
		assertFalse(written, written.contains("encryptionUser"));
		assertFalse(written, written.contains("${"));
	}

	@Test
	public void policyModelIsChangedWrittenAndLoadedAgain() throws Exception {
		PolicyModel model = PolicyFactory.loadModel(PolicyFactory.getMessageAsymmetricSecurityPolicy().getPolicy());
		assertEquals(SecurityType.MessageAsymmetricSecurity, model.getSecurityType());
		model.addXPathExpression(new XPathExpression("//ns:card", true, true));
		model.setSecurityType(SecurityType.MessageSymmetricSecurity);
		model.setEncryptBody(true);
		model.setSignBody(true);
		model.getKeyStore().setKeyStorePassword("store-pw");
		model.getKeyStore().setLocation("store.jks");
		// the Rampart configuration made again from the key store keeps its values
		model.getSecurity().setKeyStore(model.getKeyStore());
		// The final check on the written policy for store-pw and store.jks relies on this
		// re-attach and change signal.
		model.getSecurity().keyStoreModified();
		File file = File.createTempFile("model", ".policy");
		model.saveToFile(file);
		// Loading from the file rather than reusing the model shows what was actually saved.
		PolicyModel loaded = PolicyFactory.loadModel(file);
		assertEquals(SecurityType.MessageSymmetricSecurity, loaded.getSecurityType());
		assertTrue(loaded.isEncryptBody());
		assertTrue(loaded.isSignBody());
		assertNotNull(PolicyFactory.getSecurityModel(loaded.getPolicy()));
		assertTrue(PolicyFactory.isPolicyValid(loaded.getPolicy()));
		// The loaded model is expected to list the added expression first, with both its sign and
		// encrypt flags kept.
		assertEquals("//ns:card", loaded.getXPathExpressions().get(0).getExpressionText());
		assertTrue(loaded.getXPathExpressions().get(0).isDoSign() && loaded.getXPathExpressions().get(0).isDoEncrypt());
		String written = PolicyFactory.policyToString(loaded.getPolicy());
		assertTrue(written, written.contains(">store-pw</") && written.contains(">store.jks</"));
		file.delete();
	}

	@Test
	public void aFileThatIsNoPolicyIsRefused() throws Exception {
		File file = File.createTempFile("broken", ".policy");
		// An unclosed tag makes the file malformed XML, so parsing cannot succeed.
		org.apache.commons.io.FileUtils.writeStringToFile(file, "<no policy", "UTF-8");
		try {
			PolicyFactory.loadModel(file);
			// Reached only if loadModel returns normally, which counts as a failure.
			fail();
		} catch (WSPolicyException e) {
			assertNotNull(e.getMessage());
		} finally {
			// Runs whether the expected exception came or not, so the temporary file is always
			// removed.
			file.delete();
		}
	}
}
