package com.zallador.wsstack.client.util.wsdl;

import com.zallador.sdo.impl.TypeRegistryHelper;
import com.zallador.sdo.impl.registry.TypeRegistry;

import commonj.sdo.impl.HelperProviderImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

/**
 * Utility that loads a wsdl and registers it's types in the sdo type registry.
 *
 */
public class WSDLLoader {

    private TypeRegistry m_typeRegistry;
    private String m_wsdlLocation;
    private Definition m_definition;
    private WSDLItem m_wsdlRoot;
    private List m_sdoTypes = null; //DataObjectType- Datatype definitions that have been defined out of wsdl

    /**
     * Creates a new WSDLLoader.
     */
    public WSDLLoader(TypeRegistry registry, String location) {
        m_wsdlLocation = location;
        m_typeRegistry = registry;
    }    

    public WSDLLoader(String location) {
        this(TypeRegistryHelper.getDefaultTypeRegistry(), location);
    }
    
    /**
     * Sets the definition
     * @param definition
     */
    protected void setDefinition(Definition definition) {
        m_definition = definition;
    }
    
    /**
     * Loads the wsdl document and reads it into the definition, unless a definition is already set.
     *
     * @throws WSDLException 
     */
    public void loadWSDL() throws WSDLException {
        if (m_definition != null)
            return;

        WSDLFactory factory = WSDLFactory.newInstance();
        WSDLReader reader = factory.newWSDLReader();
        reader.setFeature("javax.wsdl.verbose", false);
        reader.setFeature("javax.wsdl.importDocuments", true);
        m_definition = reader.readWSDL(m_wsdlLocation);
    }
    
    /**
     * Define all the sdo type definitions based on this wsdl
     * @throws WSDLException 
     */
    public List defineSDOTypes() throws WSDLException {
        if (m_sdoTypes != null)
            return m_sdoTypes;

        loadWSDL();
        loadXSD();
        m_sdoTypes = new ArrayList(); 

        return m_wsdlRoot.defineSDOTypes(HelperProviderImpl.xsdHelper(m_typeRegistry), m_sdoTypes);
    }
    
    
    /**
     * @return Returns the definition.
     */
    public Definition getDefinition() {
        return m_definition;
    }

    /**
     * @return Returns the TypeRegistry.
     */
    public TypeRegistry getTypeRegistry() {
        return m_typeRegistry;
    }
    
    
    /**
     * @return Returns the wsdlLocation.
     */
    public String getWsdlLocation() {
        return m_wsdlLocation;
    }
    
    
    // private 
    private void loadXSD() {
        if (m_wsdlRoot != null) 
            return;
        
        m_wsdlRoot = new WSDLItem(m_definition, new HashMap(), m_wsdlLocation);
        m_wsdlRoot.load();        
    }    
}
