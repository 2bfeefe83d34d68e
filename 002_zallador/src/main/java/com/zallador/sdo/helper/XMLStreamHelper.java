/*
 * Declares the abstract contract for moving SDO data objects and XML documents to and from StAX
 * streams, and supplies a default XMLStreamHelperImpl through getInstance. Callers get the helper
 * there, then load documents from a reader, save them to a writer, or expose a data object as a
 * reader.
 */
package com.zallador.sdo.helper;

import com.zallador.sdo.impl.XMLStreamHelperImpl;

import commonj.sdo.DataObject;
import commonj.sdo.helper.XMLDocument;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public abstract class XMLStreamHelper {

  /**
   * Stays null until the first getInstance call stores the created helper.
   */
  private static XMLStreamHelper instance = null;

  public abstract XMLDocument load(XMLStreamReader streamReader) throws IOException;

  public abstract XMLDocument load(XMLStreamReader streamReader, String locationURI, Object options)
      throws IOException;

  public abstract void save(
      XMLDocument xmlDocument, XMLStreamWriter streamWriter, Object options) throws IOException;

  public abstract void save(
      DataObject dataObject, String rootElementURI, String rootElementName, XMLStreamWriter streamWriter)
      throws IOException;

  public abstract XMLStreamReader createXMLStreamReader(DataObject dataObject)
      throws XMLStreamException, IOException;


  public abstract XMLStreamReader createXMLStreamReader(DataObject dataObject, String rootUri, String rootName)
      throws XMLStreamException, IOException;

  public static XMLStreamHelper getInstance() {
    // The helper is built lazily on the first call, and later calls return the stored object.
    if (instance == null) {
      instance = new XMLStreamHelperImpl();
    }
    return instance;
  }
}
