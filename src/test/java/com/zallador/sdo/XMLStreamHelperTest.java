/*
 * Unit test of XMLStreamHelper. An order schema in the urn:shop namespace is defined once into the
 * default XSDHelper. XML is then loaded from a StAX reader into data objects and written back two
 * ways: to a stream writer, and through a reader that StAXOMBuilder consumes. A second test checks
 * that elements the schema lacks are dropped.
 */
package com.zallador.sdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallador.sdo.helper.XMLStreamHelper;

import commonj.sdo.DataObject;
import commonj.sdo.helper.XMLDocument;
import commonj.sdo.helper.XSDHelper;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

public class XMLStreamHelperTest {

	@BeforeClass
	public static void defineTypes() {
		// Because elementFormDefault is unqualified, the children item, quantity and note carry no
		// prefix while the root order is qualified. The unbounded note becomes a list, and id is
		// an attribute.
		XSDHelper.INSTANCE.define("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:shop\" "
				+ "xmlns:s=\"urn:shop\" elementFormDefault=\"unqualified\"><xs:element name=\"order\" type=\"s:Order\"/>"
				+ "<xs:complexType name=\"Order\"><xs:sequence><xs:element name=\"item\" type=\"xs:string\"/>"
				+ "<xs:element name=\"quantity\" type=\"xs:int\"/><xs:element name=\"note\" type=\"xs:string\" maxOccurs=\"unbounded\"/>"
				+ "</xs:sequence><xs:attribute name=\"id\" type=\"xs:string\"/></xs:complexType></xs:schema>");
	}

	/**
	 * Every loaded document must have "order" as its root element name, and its root data object
	 * is returned.
	 */
	private static DataObject load(String xml) throws Exception {
		XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
		XMLDocument document = XMLStreamHelper.getInstance().load(reader);
		assertEquals("order", document.getRootElementName());
		return document.getRootObject();
	}

	@Test
	public void xmlIsLoadedIntoDataObjectsAndWrittenBack() throws Exception {
		DataObject order = load("<s:order xmlns:s=\"urn:shop\" id=\"7\"><item>tea</item><quantity>3</quantity>"
				+ "<note>green</note><note>hot</note></s:order>");
		assertEquals("Order", order.getType().getName());
		assertEquals("tea", order.getString("item"));
		assertEquals(3, order.getInt("quantity"));
		assertEquals("7", order.getString("id"));
		// The two note elements give a list of size 2.
		assertEquals(2, order.getList("note").size());

		StringWriter out = new StringWriter();
		XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
		// The root element's namespace and local name are passed in, since the data object alone
		// is saved.
		XMLStreamHelper.getInstance().save(order, "urn:shop", "order", writer);
		writer.flush();
		assertTrue(out.toString(), out.toString().contains("<item>tea</item>") && out.toString().contains("<quantity>3</quantity>"));

		// The same data object is read back through a StAX reader built into an Axiom element; the
		// attribute and the last note must survive.
		String again = new StAXOMBuilder(XMLStreamHelper.getInstance().createXMLStreamReader(order, "urn:shop", "order"))
				.getDocumentElement().toString();
		assertTrue(again, again.contains("id=\"7\"") && again.contains("<note>hot</note>"));

		// A second load with no id and no note shows that the helper can be reused after a save.
		DataObject second = load("<s:order xmlns:s=\"urn:shop\"><item>jam</item><quantity>1</quantity></s:order>");
		assertEquals("jam", second.getString("item"));
		assertEquals(1, second.getInt("quantity"));
	}

	@Test
	public void elementsTheSchemaDoesNotKnowAreLeftOut() throws Exception {
		// The unknown bogus element, with its nested child, sits between known elements, yet item
		// and quantity are still read and no property is added for it.
		DataObject order = load("<s:order xmlns:s=\"urn:shop\"><item>tea</item><bogus><deep>x</deep></bogus><quantity>2</quantity></s:order>");
		assertEquals("tea", order.getString("item"));
		assertEquals(2, order.getInt("quantity"));
		assertFalse(order.getType().getProperties().toString().contains("bogus"));
	}
}
