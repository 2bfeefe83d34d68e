/*
 * Parses a JSON payload written in Jettison's mapped convention into an XMLStreamReader for the
 * inherited multi-root building logic.
 */
package com.zallador.wsstack.json.multiroot;

import java.util.HashMap;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONTokener;
import org.codehaus.jettison.mapped.MappedXMLInputFactory;

public class JsonMultiRootBuilder extends AbstractJsonMultiRootBuilder {

	@Override
	protected XMLStreamReader getJSONReader(final String payload) throws JSONException, XMLStreamException {
        HashMap<String, String> xmlToJSNNamespaceMap = new HashMap<String, String>();
        // Maps the empty XML namespace to an empty JSON prefix, so JSON keys without a prefix
        // become elements in no namespace.
        xmlToJSNNamespaceMap.put("", "");
        MappedXMLInputFactory inputFactory = new MappedXMLInputFactory(xmlToJSNNamespaceMap);
        return inputFactory.createXMLStreamReader(new JSONTokener(payload));
	}

}
