/*
 * Collects the WS-Policy elements of a WSDL document, which is either read from a local file path
 * or serialized from an in-memory WSDL4J definition. Each constructor sets one of the two sources.
 * extractPolicies picks its branch by whether the file path is null, parses the XML into an Axiom
 * element tree through StAX, and hands the root to handleNode to gather matches. Parse and I/O
 * failures are wrapped in WSClientException.
 */
package com.zallador.wsstack.client.impl;

import com.zallador.wsstack.client.api.WSClientException;
import com.zallador.wsstack.commons.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extracts the WS-Policy elements from a WSDL document, given either as a
 * file location or as a WSDL4J definition.
 * 
 */
public class WSDLPolicyExtractor {

	private static final Log log = LogFactory.getLog(WSDLPolicyExtractor.class);
	
	// Default is null
	private String        wsdlFile = null;
	private Definition  wsdlDef  = null;

	/**
	 * The location is opened with FileInputStream, so it must be a local file path rather than a
	 * remote URL.
	 */
	protected WSDLPolicyExtractor(String url){
		this.wsdlFile = url;
	}
	protected WSDLPolicyExtractor(Definition def){
		this.wsdlDef = def;
	}

	/** Extract the Policies present in the WSDL document.
	 * 
	 * @return list of policies
	 * @throws WSClientException
	 */
	protected List extractPolicies() throws WSClientException {
		List ret = new ArrayList();
		
		if(wsdlFile == null){ // Indicates that wsdl4j is being used		
			if(wsdlDef == null){
				throw new WSClientException("WSSCLE0039", new Object[0]); // should not get here
			}
			// The definition is written out to bytes and parsed again so that it can be searched
			// as an Axiom tree, the same way as the file branch.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			OutputStreamWriter osw = new OutputStreamWriter(baos);
			
			try {
				
				WSDLWriter writer = WSDLFactory.newInstance() .newWSDLWriter();
				writer.writeWSDL(wsdlDef, osw);	
				// Flushing pushes the writer's buffered characters into baos before toByteArray;
				// without it the parser could see a truncated document.
				osw.flush();
				
				XMLStreamReader parser =  XMLInputFactory.newInstance()
											 .createXMLStreamReader(new ByteArrayInputStream(baos.toByteArray()));
				StAXOMBuilder builder = new StAXOMBuilder(parser);
				OMElement documentElement = builder.getDocumentElement();
				handleNode(documentElement, ret);	
			}catch(Exception e){
				throw new WSClientException(e);
			}	
			return ret;
			
		}else{ // Indicates that wsdl url is being used
			
			InputStream in = null;
		
			try {
				in = new FileInputStream(this.wsdlFile);
				XMLInputFactory inputFactory = XMLInputFactory.newInstance();
				// Do not resolve external entities from the WSDL file
				inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
				XMLStreamReader parser = inputFactory.createXMLStreamReader(in);
				StAXOMBuilder builder = new StAXOMBuilder(parser);
				OMElement documentElement = builder.getDocumentElement();
				handleNode(documentElement, ret);	
			} catch (FileNotFoundException e) {
				throw new WSClientException(e);
			} catch (XMLStreamException e) {
				throw new WSClientException(e);
			} catch (FactoryConfigurationError e) {
				// FactoryConfigurationError is an Error, so its nested exception is unwrapped for
				// the checked wrapper.
				throw new WSClientException(e.getException());
			}finally{
				// A failed close is only logged, so it neither replaces an exception already
				// thrown nor discards a successful result.
				if(in != null){
					try {
						in.close();
					} catch (IOException e) {
						LogUtils.logError(log, e, "WSSCLE0045", new Object[0]);
					}
				}
			}	
			return ret;
		}
	}

	private void handleNode(OMElement node, List ret) {
		// A matching element is added whole and its children are not searched, so nested policy
		// content stays inside its outer element. For example, definitions > binding > wsp:Policy
		// > wsp:All yields one entry. Elements with no namespace are simply recursed into.
		if (node.getNamespace() != null
				&& WSClientImplConstants.POLICY_NAMESPACE.equals(node.getNamespace().getNamespaceURI())) {
			ret.add(node); // <wsp:Policy> element	
		} else {
			Iterator i = node.getChildElements();
			while (i.hasNext()) {
				handleNode((OMElement)i.next(), ret);
			}
		}
	}
}
