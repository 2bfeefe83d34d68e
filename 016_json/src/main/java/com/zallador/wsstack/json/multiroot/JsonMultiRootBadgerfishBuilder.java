/*
 * Parses a JSON payload written in the BadgerFish convention into an XMLStreamReader, which the
 * inherited multi-root building logic then consumes.
 */
package com.zallador.wsstack.json.multiroot;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.codehaus.jettison.badgerfish.BadgerFishXMLInputFactory;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONTokener;

public class JsonMultiRootBadgerfishBuilder extends AbstractJsonMultiRootBuilder {

	@Override
	protected XMLStreamReader getJSONReader(String payload) throws JSONException, XMLStreamException {
		// A new factory is built on each call, so no reader state is shared between payloads.
		BadgerFishXMLInputFactory inputFactory = new BadgerFishXMLInputFactory();
		return inputFactory.createXMLStreamReader(new JSONTokener(payload));
	}

}
