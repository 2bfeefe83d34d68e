/*
 * Turns a JSON request into XML stream events. initXmlStreamReader must run before any event is
 * read, because it installs the delegate's parent reader. init parses the whole JSON tree in
 * memory and strips a wrapper named after the element. It then writes the XML to a string,
 * following the child order of the element's schema type, and re-reads that string with a standard
 * StAX reader. writeElement recurses through the JSON, using children to learn each complex type's
 * declared elements and their types.
 */
package com.zallador.wsstack.json.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.zallador.wsstack.json.gson.factory.JsonConstant;
import com.zallador.wsstack.json.gson.factory.JsonObject;
import com.zallador.wsstack.json.gson.factory.JsonType;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.util.StreamReaderDelegate;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaObject;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaType;

/**
 * An {@link javax.xml.stream.XMLStreamReader} over a Gson {@link JsonReader}.
 * {@link #initXmlStreamReader} reads the JSON (<code>{"element": {...}}</code>,
 * or the element's content alone) and gives it the XML element names and order
 * that the service's schemas define for the element; values the schemas do not
 * describe keep their JSON names and order.
 */
public class GsonXMLStreamReader extends StreamReaderDelegate {

	/**
	 * The reader is exposed through getJsonReader so that RPC receivers can parse the JSON
	 * themselves instead of consuming XML events.
	 */
	private final JsonReader jsonReader;

	public GsonXMLStreamReader(JsonReader jsonReader) {
		this.jsonReader = jsonReader;
	}

	public JsonReader getJsonReader() {
		return jsonReader;
	}

	public void initXmlStreamReader(QName element, List<XmlSchema> schemas, ConfigurationContext configContext)
			throws AxisFault {
		try {
			// XMLStreamException from parsing or writing reaches the caller as an AxisFault.
			init(element, schemas);
		} catch (XMLStreamException e) {
			throw AxisFault.makeFault(e);
		}
	}

	private void init(QName element, List<XmlSchema> schemas) throws XMLStreamException {
		JsonElement json;
		try {
			// Gson reports malformed JSON as a RuntimeException. It is rethrown carrying the
			// invalid-message prefix and Gson's message.
			json = new JsonParser().parse(jsonReader);
		} catch (RuntimeException e) {
			throw new XMLStreamException(JsonConstant.IN_JSON_MESSAGE_NOT_VALID + e.getMessage(), e);
		}
		// The wrapper is removed only for an object with exactly one member named like the
		// element. So {"echo":{"text":"hi"}} and {"text":"hi"} both yield {"text":"hi"}, while
		// {"echo":1,"x":2} is kept whole as content.
		if (json.isJsonObject() && json.getAsJsonObject().entrySet().size() == 1
				&& json.getAsJsonObject().has(element.getLocalPart())) {
			json = json.getAsJsonObject().get(element.getLocalPart());
		}
		StringWriter xml = new StringWriter();
		XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(xml);
		writer.writeStartDocument();
		XmlSchemaElement schemaElement = findElement(element, schemas);
		writeElement(writer, new JsonObject(element.getLocalPart(), JsonType.NESTED_OBJECT, null, element.getNamespaceURI()),
				json, schemaElement == null ? null : typeOf(schemaElement, schemas), schemas);
		writer.writeEndDocument();
		writer.close();
		// All XML is already in the string, so every later event comes from this new parent.
		setParent(XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml.toString())));
	}

	private static XmlSchemaElement findElement(QName name, List<XmlSchema> schemas) {
		// The first schema in list order that declares the name wins. A null or empty list gives
		// null.
		for (int i = 0; schemas != null && i < schemas.size(); i++) {
			XmlSchemaElement element = schemas.get(i).getElementByName(name);
			if (element != null) {
				return element;
			}
		}
		return null;
	}

	private static XmlSchemaType typeOf(XmlSchemaElement element, List<XmlSchema> schemas) {
		// An inline type is used first. Otherwise the named type is looked up in the given
		// schemas, and a name none of them defines gives null.
		if (element.getSchemaType() != null) {
			return element.getSchemaType();
		}
		for (int i = 0; element.getSchemaTypeName() != null && i < schemas.size(); i++) {
			XmlSchemaType type = schemas.get(i).getTypeByName(element.getSchemaTypeName());
			if (type != null) {
				return type;
			}
		}
		return null;
	}

	/** The child elements that a complex type declares, in their order. */
	private static List<JsonObject> children(XmlSchemaType type, List<XmlSchema> schemas, List<XmlSchemaType> types) {
		// Only a complex type whose particle is a sequence yields children; any other type, or
		// null, gives an empty list. The types list is filled in step, so types.get(i) belongs to
		// element i. A declared element with maxOccurs above one becomes an array kind, and one of
		// complex type becomes a nested kind.
		List<JsonObject> children = new ArrayList<JsonObject>();
		if (type instanceof XmlSchemaComplexType && ((XmlSchemaComplexType) type).getParticle() instanceof XmlSchemaSequence) {
			XmlSchemaSequence sequence = (XmlSchemaSequence) ((XmlSchemaComplexType) type).getParticle();
			for (int i = 0; i < sequence.getItems().getCount(); i++) {
				XmlSchemaObject item = sequence.getItems().getItem(i);
				if (item instanceof XmlSchemaElement) {
					XmlSchemaElement element = (XmlSchemaElement) item;
					XmlSchemaType childType = typeOf(element, schemas);
					boolean nested = childType instanceof XmlSchemaComplexType;
					JsonType kind = element.getMaxOccurs() > 1 ? (nested ? JsonType.NESTED_ARRAY : JsonType.ARRAY)
							: (nested ? JsonType.NESTED_OBJECT : JsonType.OBJECT);
					children.add(new JsonObject(element.getName(), kind,
							element.getSchemaTypeName() == null ? null : element.getSchemaTypeName().getLocalPart(),
							element.getQName() == null ? null : element.getQName().getNamespaceURI()));
					types.add(childType);
				}
			}
		}
		return children;
	}

	private static void writeElement(XMLStreamWriter writer, JsonObject node, JsonElement value, XmlSchemaType type,
			List<XmlSchema> schemas) throws XMLStreamException {
		// Each array item is written as a sibling with the same name and type. For example,
		// "item":[1,2] gives <item>1</item><item>2</item>.
		if (value != null && value.isJsonArray()) {
			for (JsonElement item : (JsonArray) value) {
				writeElement(writer, node, item, type, schemas);
			}
			return;
		}
		String namespace = node.getNamespaceUri() == null ? "" : node.getNamespaceUri();
		writer.writeStartElement("", node.getName(), namespace);
		// Each element redeclares its namespace as the default with an empty prefix. A null
		// namespace becomes "", which means no namespace.
		writer.writeDefaultNamespace(namespace);
		// Both JSON null and a missing value give an empty element.
		if (value == null || value.isJsonNull()) {
			writer.writeEndElement();
			return;
		}
		if (value.isJsonPrimitive()) {
			// Primitives go through getAsString, so true becomes "true" and 1.5 becomes "1.5".
			writer.writeCharacters(value.getAsString());
		} else {
			com.google.gson.JsonObject object = value.getAsJsonObject();
			List<XmlSchemaType> types = new ArrayList<XmlSchemaType>();
			List<JsonObject> declared = children(type, schemas, types);
			// Declared children come first, in schema order. The remaining members follow in JSON
			// order, in the parent's namespace and without a type. For example, a sequence (a, b)
			// with {"b":2,"x":3,"a":1} writes a, b, x.
			for (int i = 0; i < declared.size(); i++) {
				if (object.has(declared.get(i).getName())) {
					writeElement(writer, declared.get(i), object.get(declared.get(i).getName()), types.get(i), schemas);
				}
			}
			for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
				if (!isDeclared(declared, entry.getKey())) {
					writeElement(writer, new JsonObject(entry.getKey(), JsonType.OBJECT, null, namespace), entry.getValue(), null,
							schemas);
				}
			}
		}
		writer.writeEndElement();
	}

	private static boolean isDeclared(List<JsonObject> declared, String name) {
		// Names are compared exactly with a linear scan, which is called once per JSON member.
		for (JsonObject object : declared) {
			if (object.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
}
