package sample;

import java.util.Iterator;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;

/** A service of Axis2's raw XML message receiver: answers with copies of the request's child elements under "echoResponse". */
public class XmlEcho {

	public OMElement echo(OMElement request) {
		OMFactory factory = OMAbstractFactory.getOMFactory();
		// The response element has no namespace.
		OMElement response = factory.createOMElement("echoResponse", null);
		for (Iterator<?> it = request.getChildElements(); it.hasNext();) {
			// The request's children are cloned so the request keeps them. An empty request gives
			// an empty echoResponse.
			response.addChild(((OMElement) it.next()).cloneOMElement());
		}
		return response;
	}
}
