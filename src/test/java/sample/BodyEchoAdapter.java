/*
 * Answers every request with a SOAP 1.2 envelope whatever SOAP version the request used, filled
 * with copies of each child element of the request body, and sets it on the out context. Only the
 * no-argument execute answers; the two-argument one does nothing.
 */
package sample;

import com.zallador.wsstack.adapter.api.AbstractAdapter;
import com.zallador.wsstack.adapter.api.AdapterContext;
import com.zallador.wsstack.adapter.api.AdapterNotPreparedException;

import java.util.Iterator;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;

/** An adapter that answers with copies of all the elements of the request's body. */
public class BodyEchoAdapter extends AbstractAdapter {

	public void execute(AdapterContext in, AdapterContext out) {
	}

	public void execute() throws AdapterNotPreparedException {
		try {
			SOAPEnvelope envelope = OMAbstractFactory.getSOAP12Factory().getDefaultEnvelope();
			for (Iterator<?> it = getInContext().getSOAPEnvelope().getBody().getChildElements(); it.hasNext();) {
				// Each child is cloned because adding a node to another parent moves it out of the
				// request, which would also disturb this iteration.
				envelope.getBody().addChild(((OMElement) it.next()).cloneOMElement());
			}
			getOutContext().setSOAPEnvelope(envelope);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
