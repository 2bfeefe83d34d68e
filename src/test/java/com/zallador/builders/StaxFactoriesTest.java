package com.zallador.builders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.junit.Test;

public class StaxFactoriesTest {

	@Test
	public void escapingFactoryWritesControlAndUnencodableCharactersAsReferences() throws Exception {
		StringWriter out = new StringWriter();
		XMLStreamWriter writer = new EscapingXmlOutputFactory().createXMLStreamWriter(out);
		writer.writeStartElement("t");
		writer.writeCharacters("a<b & c\u0001d");
		writer.writeEndElement();
		writer.close();
		assertEquals("<t>a&lt;b &amp; c&#x1;d</t>", out.toString());

		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		writer = new EscapingXmlOutputFactory().createXMLStreamWriter(bytes, "US-ASCII");
		writer.writeStartElement("t");
		writer.writeCharacters("\u00e9");
		writer.writeEndElement();
		writer.close();
		assertEquals("<t>&#xe9;</t>", bytes.toString("US-ASCII"));
	}

	@Test
	public void xml11FactoriesWriteAndReadXml11() throws Exception {
		StringWriter out = new StringWriter();
		XMLStreamWriter writer = new WstxXml11OutputFactory().createXMLStreamWriter(out);
		writer.writeStartDocument("UTF-8", "1.1");
		writer.writeStartElement("t");
		writer.writeCharacters("\u0001");
		writer.writeEndElement();
		writer.writeEndDocument();
		writer.close();
		assertTrue(out.toString(), out.toString().startsWith("<?xml version='1.1'"));
		assertTrue(out.toString(), out.toString().contains("<t>&#x1;</t>"));

		XMLStreamReader reader = new WstxXml11InputFactory().createXMLStreamReader(new StringReader("<?xml version=\"1.1\"?><t>&#x1;</t>"));
		reader.nextTag();
		assertEquals("\u0001", reader.getElementText());
		reader = new WstxInputFactoryExt().createXMLStreamReader(new StringReader("<t>x</t>"));
		reader.nextTag();
		assertEquals("x", reader.getElementText());
	}
}
