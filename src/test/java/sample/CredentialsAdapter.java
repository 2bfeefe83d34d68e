/*
 * Reads the caller's Basic credentials from the in context and answers with one unqualified
 * "caller" element whose text is user/password/local name of the request element, such as
 * "alice/secret/add". The envelope follows the out context's SOAP version. The two-argument
 * execute does nothing.
 */
package sample;

import com.zallador.wsstack.adapter.api.AbstractAdapter;
import com.zallador.wsstack.adapter.api.AdapterContext;
import com.zallador.wsstack.adapter.api.AdapterNotPreparedException;
import com.zallador.wsstack.adapter.api.ISecurityCredentials;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;

/** An adapter that answers with the caller's HTTP Basic credentials and the request element it got. */
public class CredentialsAdapter extends AbstractAdapter {

	public void execute(AdapterContext in, AdapterContext out) {
	}

	public void execute() throws AdapterNotPreparedException {
		try {
			ISecurityCredentials credentials = getInContext().getSecurityCredentials();
			SOAPFactory factory = getOutContext().isSOAP11() ? OMAbstractFactory.getSOAP11Factory() : OMAbstractFactory.getSOAP12Factory();
			SOAPEnvelope envelope = factory.getDefaultEnvelope();
			// String concatenation turns a null user or password into the text "null", e.g.
			// "null/null/add" for a call without Basic credentials.
			factory.createOMElement("caller", null, envelope.getBody()).setText(
					credentials.getBasicAuthUser() + "/" + credentials.getBasicAuthPassword() + "/"
							+ getInContext().getBaseElementQName().getLocalPart());
			getOutContext().setSOAPEnvelope(envelope);
		} catch (Exception e) {
			// Every failure is rethrown unchecked, including the NullPointerException raised when
			// getSecurityCredentials gives null.
			throw new IllegalStateException(e);
		}
	}
}
