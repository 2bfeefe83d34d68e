/*
 * Turns a WSDL definition and every WSDL it imports into parsed Castor XML schemas, and then feeds
 * those schemas to an SDO helper. load() walks the tree in a fixed order. It first collects
 * namespace prefixes and loads each imported definition as a child item with those prefixes
 * inherited. Next it takes each inline xs:schema from the types section, adds any missing xmlns
 * declarations, and stores the text by target namespace. It then parses that text and finally
 * links schemas that refer to other namespaces by prefix. getInputSources and defineSDOTypes read
 * the maps that load fills, so they give empty results until load has run.
 */
package com.zallador.wsstack.client.util.wsdl;

import com.zallador.sdo.impl.XSDHelperImpl;

import commonj.sdo.helper.XSDHelper;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Types;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.SchemaException;
import org.exolab.castor.xml.schema.reader.SchemaReader;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * One node in the tree of imported WSDLs; each instance owns its child items and its own schema
 * maps.
 */
class WSDLItem {
    private static final Log LOG = LogFactory.getLog(WSDLItem.class);

    private Definition m_definition;
    private String m_url;
    /**
     * Holds an immutable empty list until loadChildren replaces it with a mutable one.
     */
    private List m_importItems = Collections.EMPTY_LIST ;
    private Map m_globalNamespaces; // key = prefix, value = namespace URI declared in this WSDL
    private Map m_inheritedNamespaces; // key = prefix, value = namespace URI passed in by the importing WSDL
    // key = namespace, value = List < schema contents as String >
    private Map m_schemaContents = new HashMap();
    
    // key = namespace, value = List < schema objects as Schema >
    private Map m_schemas = new HashMap();

    /**
     * Both maps start as copies of the caller's prefixes; the inherited copy is never changed, so
     * a later load can reset the global map to it.
     */
    WSDLItem(Definition definition, Map globalNamespaces, String url) {
        m_definition = definition;
        m_globalNamespaces = new HashMap(globalNamespaces);
        m_inheritedNamespaces = new HashMap(globalNamespaces);
        m_url = url;
    }

    /**
     * The order matters: children must inherit prefixes collected first, findSchemas needs the
     * full prefix map, and linking needs both the texts and the parsed schemas.
     */
    void load() {
        // clear for the case we call load twice
        m_schemas.clear();
        m_schemaContents.clear();
        m_globalNamespaces.clear();
        // Resets prefixes to what the importing WSDL passed in before they are collected again.
        m_globalNamespaces.putAll(m_inheritedNamespaces);
        // The guard skips clear() on the initial empty list.
        if (!m_importItems.isEmpty()) {
            m_importItems.clear();
        }

        try {
            collectNamespaces();
            loadChildren();
            findSchemas(m_definition.getTypes());
            loadXSD();
            addImportedSchemasForGlobalNS();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (TransformerException e) {
            throw new RuntimeException(e);
        }
    }

    String getNamespaceURI() {
        return m_definition.getTargetNamespace();
    }

    /**
     * Returns one InputSource per target namespace, built from the first schema found for it.
     * All InputSources will get associated with the url of this WSDLItem.
     */
    InputSource[] getInputSources() {
        // One slot per target namespace, so the array length equals the number of distinct
        // namespaces.
        InputSource[] inputSources = new InputSource[m_schemaContents.size()];
        Iterator iterator = m_schemaContents.values().iterator();
        int count = 0;
        while (iterator.hasNext()) {
            List contents = (List) iterator.next();            
            String contentItem = (String)contents.get(0);
            inputSources[count] = new InputSource(new StringReader(contentItem));
            // Uses this WSDL's URL as the system id, so relative references in the text resolve
            // against it.
            inputSources[count].setSystemId(m_url);
            count++;
        }
        return inputSources;
    }
    
    /**
     * Adds the SDO types of the imported items and of this item's schemas to the given list.
     */
    List defineSDOTypes(XSDHelper helper, List types) {
        // The same list object is passed down and filled, so types from imported WSDLs come before
        // this item's types.
        List alltypes = types;
        for (int i = 0; i < m_importItems.size(); i++) {
            WSDLItem child = (WSDLItem)m_importItems.get(i);
            alltypes = child.defineSDOTypes(helper, alltypes);
        }
        
        Iterator iterator = m_schemas.values().iterator();
        while (iterator.hasNext()) {
            List list = (List)iterator.next(); 
            for (int i=0; i<list.size(); i++) {
                Schema schema = (Schema)list.get(i);
                // The helper must be an XSDHelperImpl; any other implementation fails with a
                // ClassCastException here.
                List newtypes = ((XSDHelperImpl)helper).getTypes(schema);
                alltypes.addAll(newtypes);
            }
        }
        return alltypes;
    }

    // private methods
    private void loadXSD() {
        Iterator iterator = m_schemaContents.keySet().iterator();
        while (iterator.hasNext()) {
            String namespace = (String) iterator.next();
            List contents = (List)m_schemaContents.get(namespace);
            // Parsed schemas keep the order of their texts, so index i in both lists refers to the
            // same schema; addImportedSchemasForGlobalNS relies on this.
            List schemas = new ArrayList();
            m_schemas.put(namespace, schemas);
            for (int i = 0; i < contents.size(); i++) {
                String contentItem = (String) contents.get(i);
                InputSource inputSource = new InputSource(new StringReader(contentItem));
                inputSource.setSystemId(m_url);
                Schema schema = loadSchema(inputSource);
                schemas.add(schema);
            }            
        }        
    }

    private void loadChildren() {
        m_importItems = new ArrayList();
        Map importedWsdls = m_definition.getImports();
        if (importedWsdls != null) {
            Iterator wsdlIterator = importedWsdls.values().iterator();
            while (wsdlIterator.hasNext()) {
                List wsdlImport = (List) wsdlIterator.next();
                for (int i = 0; i < wsdlImport.size(); i++) {
                    Import importItem = (Import) wsdlImport.get(i);
                    Definition definition = importItem.getDefinition();
                    String locationUri = importItem.getLocationURI();
                    // A location that is empty or has no scheme before a colon falls back to this
                    // item's URL. For example, "types.wsdl" gives indexOf(':') = -1 and so takes
                    // the parent URL, while "file:/a.wsdl" has its colon at index 4 and keeps its
                    // own location.
                    if (locationUri == null || locationUri.length() == 0 || locationUri.indexOf(':') <= 0) {
                        locationUri = m_url;
                    }
                    // The child gets this item's prefixes, including those just collected, as its
                    // inherited set, and loads right away, so the whole import tree is loaded
                    // depth-first.
                    WSDLItem child = new WSDLItem(definition, m_globalNamespaces, locationUri);
                    child.load();
                    m_importItems.add(child);
                }
            }
        }
    }

    private void collectNamespaces() throws IOException {
        Iterator iterator = m_definition.getNamespaces().keySet().iterator();
        while (iterator.hasNext()) {
            String prefix = (String) iterator.next();
            String uri = m_definition.getNamespace(prefix);
            // Null prefixes are skipped; an empty prefix is later written as a default xmlns
            // declaration.
            if (prefix != null) {
                m_globalNamespaces.put(prefix, uri);
            }
        }
    }

    private void findSchemas(Types types) throws IOException, TransformerException {
        // This empty schema document is the stored content if a DOMException occurs before any
        // schema element has been serialized.
        String schema = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>";

        if (types != null && types.getExtensibilityElements() != null) {
            Iterator it = types.getExtensibilityElements().iterator();
            while( it.hasNext() ) {
                ExtensibilityElement ext = (ExtensibilityElement)it.next();
                QName qn = ext.getElementType();

                // Only XML Schema elements in the types section are collected; other extensibility
                // elements are ignored.
                if ( qn.getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema") && qn.getLocalPart().equals("schema")) {
                	// the empty namespace is used unless the schema element declares a targetNamespace
                    String targetnamespace = "";
                	try {
                        Element schemaElement = ((javax.wsdl.extensions.schema.Schema)ext).getElement();

                        // add namespaces not seen in xsd:schema
                        NamedNodeMap map = schemaElement.getAttributes();                        
                        List newNodes = new ArrayList();
                        Iterator iterator = m_globalNamespaces.keySet().iterator();
                        while (iterator.hasNext()) {
                            String prefix = (String) iterator.next();
                            String itemName = "xmlns";
                            // An empty prefix maps to "xmlns"; a prefix such as "tns" maps to
                            // "xmlns:tns".
                            if (prefix.length() > 0) {
                                itemName = "xmlns:" + prefix;
                            }
                            // A declaration already on the schema element takes precedence over
                            // the WSDL-level one for the same prefix.
                            if (map.getNamedItem(itemName) != null) {
                                continue;
                            }

                            // The attributes are added to the WSDL's own DOM. A later load finds
                            // them already present and skips them.
                            Attr attr = schemaElement.getOwnerDocument().createAttribute(itemName);
                            attr.setNodeValue((String) m_globalNamespaces.get(prefix));
                            newNodes.add(attr);
                        }
                        for (int i=0; i<newNodes.size(); i++) {
                            map.setNamedItem((Node)newNodes.get(i));
                        }

                        // Serializing after the declarations are added gives a standalone schema
                        // text in which every WSDL prefix resolves.
                        schema = serialize(schemaElement);
                        // Without a targetNamespace attribute, the schema is filed under the empty
                        // namespace.
                        Node node = map.getNamedItem("targetNamespace");
                        if (node != null) {
                            targetnamespace = node.getNodeValue();
                        }
                	} catch(DOMException exc) {
                        LOG.debug("An exception occurred while processing WSDL.", exc);
                    }
                	// Several schemas with the same target namespace build up in one list, in
                	// document order.
                	if (!m_schemaContents.containsKey(targetnamespace)) {
                	    m_schemaContents.put(targetnamespace, new ArrayList());
                	}
                    List schemas = (List)m_schemaContents.get(targetnamespace);
                	schemas.add(schema);
                }
            }
        }
    }

    private String serialize(Element schemaElement) throws IOException, TransformerException {
        StringWriter stringWriter = new StringWriter();
        //Use the TransformerFactory to create a DOM serializer transformer
        TransformerFactory tFact = TransformerFactory.newInstance();
        Transformer transformer = tFact.newTransformer();
        Source src = new DOMSource(schemaElement);
        StreamResult result = new StreamResult(stringWriter);
        transformer.transform(src, result);
        return stringWriter.toString();
    }

    /**
     * Links each parsed schema to the schemas of any namespace whose prefix it appears to use. If
     * a text contains "tns:" right after a quote, as in type="tns:Order", the schemas stored for
     * the namespace bound to tns become imports of that parsed schema.
     */
    private void addImportedSchemasForGlobalNS() {
        Iterator scIterator = m_schemaContents.keySet().iterator();
        while (scIterator.hasNext()) {
            String sourceNamespace = (String)scIterator.next();
            List sourceContent = (List)m_schemaContents.get(sourceNamespace); // content of the current source schema
            Iterator gnIterator = m_globalNamespaces.keySet().iterator();
            while (gnIterator.hasNext()) {
                String prefix = (String) gnIterator.next();
                for (int i=0; i<sourceContent.size(); i++) {
                    String content = (String)sourceContent.get(i);
                    // This is a plain text search, so any quoted value starting with the prefix
                    // and a colon counts as a use of it.
                    if (content.indexOf("\"" + prefix + ":") > 0) {
                        String globalNamespace = (String) m_globalNamespaces.get(prefix);
                        List sourceSchemas = (List)m_schemas.get(sourceNamespace); // parsed schemas of the current source namespace
                        // Index i picks the parsed schema built from this same text in loadXSD.
                        Schema sourceSchema = (Schema)sourceSchemas.get(i);
                        // now get the schemas of the referenced namespace we will add as imports
                        List globalSchemas = (List)m_schemas.get(globalNamespace);
                        
                        // Null when the prefix's namespace has no inline schema in this item, for
                        // example the XML Schema namespace itself.
                        if (globalSchemas != null) {
                            for (int j=0; j<globalSchemas.size(); j++) {
                                Schema globalSchema = (Schema)globalSchemas.get(j);
                                try {
                                    // No import is added when the schema already imports something
                                    // for that namespace.
                                    Schema importedSchema = sourceSchema.getImportedSchema(globalNamespace);
                                    if (importedSchema == null) {
                                        sourceSchema.addImportedSchema(globalSchema);
                                    }
                                } catch (SchemaException e) {
                                    // Castor's checked schema error is rethrown unchecked, which
                                    // aborts load.
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private Schema loadSchema(InputSource inputSource) {
        try {
            SchemaReader schemaReader = new SchemaReader(inputSource);
            // The resolver is handed this item's map of schema texts by namespace.
            schemaReader.setURIResolver(new WSDLURIResolver(m_schemaContents));
            // Validation is turned off, so the reader does not validate the schema text while
            // parsing.
            schemaReader.setValidation(false);
            return schemaReader.read();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
