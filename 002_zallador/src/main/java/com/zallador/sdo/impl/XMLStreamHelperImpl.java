/*
 * Converts between SDO data objects and StAX streams in both directions. Loading pulls events from
 * an XMLStreamReader and replays start, end and character events into a DOContentHandler, which
 * builds the object tree, while attributes are set here directly on the handler's current object.
 * Saving first writes the object to an XML string through XMLHelper, reads that string back as a
 * stream reader, and copies it to the writer through an Axiom builder. The registry given at
 * construction supplies the types the handler looks up.
 */
package com.zallador.sdo.impl;

import com.zallador.sdo.helper.XMLStreamHelper;
import com.zallador.sdo.impl.registry.TypeRegistry;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.helper.XMLDocument;
import commonj.sdo.helper.XMLHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.impl.builder.StAXOMBuilder;

public class XMLStreamHelperImpl extends XMLStreamHelper {
  TypeRegistry registry = null;
   XMLInputFactory  inputFactory = XMLInputFactory.newInstance( );

   public XMLStreamHelperImpl(){
         this(TypeRegistryHelper.getDefaultTypeRegistry());  

   }   
    
  public XMLStreamHelperImpl(TypeRegistry registry) {
    this.registry = registry;
 	  // These settings apply only to this shared factory: no validation, and namespace-aware
 	  // parsing.
 	  inputFactory.setProperty( "javax.xml.stream.isValidating", Boolean.FALSE);
	  inputFactory.setProperty( "javax.xml.stream.isNamespaceAware", Boolean.TRUE );
  }


  public  XMLStreamReader createXMLStreamReader(
      DataObject dataObject) throws XMLStreamException,IOException {
    
    return createXMLStreamReader(dataObject,null,null);
   

  }
  public  XMLStreamReader createXMLStreamReader(
      DataObject dataObject,String rootUri,String rootName) throws XMLStreamException,IOException {
    // Root naming goes in this order: an explicit rootName wins and takes rootUri even if that is
    // null; next the containment property's name with its type's URI; last the object's own type
    // name and URI.
    String rootElementName;
    String rootElementURI;
    if(rootName != null) {
        rootElementName = rootName;
        rootElementURI = rootUri;
    } else {
      Property property = dataObject.getContainmentProperty();
      if (property != null) {
          rootElementName = property.getName();
          rootElementURI = property.getType().getURI();
      } else {
        rootElementName = dataObject.getType().getName();
        rootElementURI = dataObject.getType().getURI();
      }
    }
    String serializedRequest = XMLHelper.INSTANCE.save(dataObject, rootElementURI, rootElementName);
    // The string is encoded as UTF-8 bytes so the reader parses the same characters XMLHelper
    // produced.
    InputStream inputStream = new ByteArrayInputStream(serializedRequest.getBytes("UTF-8"));
    return XMLInputFactory.newInstance().createXMLStreamReader(inputStream);

  }
  

  public  XMLDocument load(
      XMLStreamReader streamReader)
      throws IOException {
    return load(streamReader,null,null);
    
   
  }

 public  XMLDocument load(
      XMLStreamReader streamReader,
      String locationURI,
      Object options)
      throws IOException {
    
  XMLDocumentImpl xmlDocument = null;
  DOContentHandler contentHandler = new DOContentHandler(registry,options);
  DataObjectImpl dataObject;  
    try {
       while(streamReader.hasNext()){
       int eventType = streamReader.next();
        switch(eventType) {
          case XMLStreamConstants.START_ELEMENT:
            {
            // Rebuilds the qualified name the handler expects, e.g. prefix "ns" and local "order"
            // give "ns:order", while an empty prefix gives just "order".
            String qName = streamReader.getName( ).getPrefix( )!=null && !"".equals(streamReader.getName( ).getPrefix( )) ? (streamReader.getName( ).getPrefix( ) + ":" + streamReader.getName( ).getLocalPart( )) : streamReader.getName( ).getLocalPart( );
            // Null attributes make the handler's own attribute step return at once, so attributes
            // are applied only by the loop below.
            contentHandler.startElement(streamReader.getNamespaceURI(), streamReader.getLocalName(), qName, null);
            //Add attributes            
              dataObject = (DataObjectImpl)contentHandler.dataObject;
              for(int i=0; i<streamReader.getAttributeCount(); i++ ) {
                String prefix = streamReader.getAttributePrefix( i );
                // Attributes with the xmlns prefix are namespace declarations and are not set as
                // properties.
                if (prefix == null || !prefix.equals( "xmlns" ))	{
                  // Lookup uses the local name only; an open type gains an attribute property only
                  // if its DocumentRoot defines a global one, else the attribute is dropped and
                  // the raw string is stored.
                  PropertyImpl property = (PropertyImpl) dataObject.getInstanceProperty( streamReader.getAttributeLocalName( i ) );
                  if (property == null && dataObject.getType().isOpen()) {
                    property = (PropertyImpl) contentHandler.createOpenContentProperty(streamReader.getAttributeNamespace( i ),streamReader.getAttributeLocalName( i ),streamReader.getAttributeName( i ).toString(), true);
                  }
                  if (property != null) {
                    dataObject.set(property, streamReader.getAttributeValue( i ));
                  }
                }
              }
            }
            break;
          case XMLStreamConstants.END_ELEMENT: {
            String qName = streamReader.getName( ).getPrefix( )!=null && !"".equals(streamReader.getName( ).getPrefix( )) ? (streamReader.getName( ).getPrefix( ) + ":" + streamReader.getName( ).getLocalPart( )) : streamReader.getName( ).getLocalPart( );
            contentHandler.endElement(streamReader.getNamespaceURI(), streamReader.getLocalName(), qName);
            } break;
           case XMLStreamConstants.CHARACTERS:
              // Each text event goes to the handler whole; the handler appends only chunks that
              // are not blank.
              contentHandler.characters(streamReader.getText( ).toCharArray(), 0, streamReader.getText( ).length( )); break;
           default: break;
        }
     }
    } catch (Exception e) {
      // Any failure, including a cast error, leaves as an unchecked exception rather than
      // IOException.
      throw new RuntimeException(e);
    }
    // URI and qName are those of the first start element; with no elements they and the root
    // object stay null.
    xmlDocument = new XMLDocumentImpl(contentHandler.parentURI,contentHandler.parentQName);
    xmlDocument.setRootObject(contentHandler.dataObject);
    return xmlDocument;
  }

  public  void save(
      XMLDocument xmlDocument,
      XMLStreamWriter streamWriter,
      Object options)
      throws IOException {
    // The options argument is not used; root name and URI come from the document.
    save(xmlDocument.getRootObject(), xmlDocument.getRootElementURI(), xmlDocument.getRootElementName(), streamWriter);
  }

  public  void save(
      DataObject dataObject,
      String rootElementURI,
      String rootElementName,
      XMLStreamWriter streamWriter)
      throws IOException {
    try {
      new StAXOMBuilder(createXMLStreamReader(dataObject, rootElementURI, rootElementName)).getDocumentElement().serialize(streamWriter);
    } catch (XMLStreamException e) {
      // The stream error is rethrown as an IOException that keeps the original cause.
      throw new IOException(e.getMessage(), e);
    }
  }

}
