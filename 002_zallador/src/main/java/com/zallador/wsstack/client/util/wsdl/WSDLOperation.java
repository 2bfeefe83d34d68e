/*
 * Resolves one operation of a WSDL definition held by a WSDLLoader and derives the SDO types used
 * to build its request and, for RPC style, its response. The constructor runs a fixed sequence: it
 * loads the WSDL and its SDO types, picks the service, port and operation, decides RPC versus
 * document style from the SOAP extensibility elements, counts the input and output message parts,
 * names the request, and finally defines the types. The getters only read state fixed by that
 * sequence. All type lookups and definitions go through getTypeHelper, which is bound to the
 * loader's type registry.
 */
package com.zallador.wsstack.client.util.wsdl;

import com.zallador.sdo.impl.util.XSDSDOTypeMapper;
import com.zallador.wsstack.commons.Resources;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.DataFactory;
import commonj.sdo.helper.TypeHelper;
import commonj.sdo.impl.HelperProvider;
import commonj.sdo.impl.HelperProviderImpl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;

/**
 *  OM about WSDL structures
 */
public class WSDLOperation
{
    private WSDLLoader m_loader;
    private Type m_requestType = null;
    private Type m_responseType = null;

    private boolean m_rpc = false;
    private QName m_requestName;

    /**
     * These defaults are overwritten in the constructor by initRPCSingleInputPart and
     * initRPCSingleOutputPart, and the public getters also require m_rpc.
     */
    private boolean m_rpcSingleOutputPart = true;
    private boolean m_rpcSingleInputPart = true;

    private static String DOCUMENT_STYLE = "document";
    private static String RPC_STYLE = "rpc";

    private Service m_service = null;
    private Port m_port = null;
    private Operation m_operation = null;

    /**
     * Set by defineTypes after its first run, so that later calls return without redefining types.
     */
    private boolean m_typesDefined = false;

    public WSDLOperation(WSDLLoader loader, String service, String port, String operation) throws WSDLException
    {
        m_loader = loader;

        // Load WSDL    
        loader.loadWSDL();
        // The WSDL must be loaded before getDefinition is used below, and the loader's SDO types
        // must exist before defineTypes looks up element and part types in its registry.
        loader.defineSDOTypes();

        m_service = loadService(service);

        m_port = loadPort(m_service, port);

        m_operation = loadOperation(m_port, operation);

        // This must run before initRequestName and defineTypes, because both branch on m_rpc.
        initRPC(m_port.getBinding(), m_operation);

        initRPCSingleInputPart(m_operation);
        initRPCSingleOutputPart(m_operation);

        // The request name must be set before defineTypes, since the document-literal lookup is
        // keyed on its namespace and local part.
        initRequestName(m_operation);

        defineTypes();
    }

    public Type getRequestType()
    {
        return m_requestType;
    }

    public DataObject createRequestObject()
    {
        DataFactory factory = HelperProvider.getDataFactory();
        // Creates an empty instance of m_requestType; for RPC this is the synthesized type with
        // one property per input part.
        return factory.create(m_requestType);
    }

    public QName getRequestName()
    {
        return m_requestName;
    }

    public QName getServiceName()
    {
        return m_service.getQName();
    }

    public String getPortName()
    {
        return m_port.getName();
    }

    public String getOperationName()
    {
        return m_operation.getName();
    }

    public String getTargetNamespace()
    {
        return getDefinition().getTargetNamespace();
    }

    public WSDLLoader getLoader()
    {
        return m_loader;
    }

    public boolean isRPCAndSingleOutputPart()
    {
        // Returns false for one-way operations, since initRPCSingleOutputPart clears the flag when
        // there is no output.
        return m_rpc && m_rpcSingleOutputPart;
    }

    public boolean isRPCAndSingleInputPart()
    {
        return m_rpc && m_rpcSingleInputPart;
    }

    private void defineTypes()
    {
        if(m_typesDefined)
        {
            return;
        }

        if(m_rpc)
        {
            // build request
            defineRPCRequestType( m_operation );
            // The response type is only synthesized for RPC; document style leaves m_responseType
            // null.
            defineRPCResponseType( m_operation );
        }
        else // doc lit
        {
            defineDocLitRequestType(m_operation);
        }

        m_typesDefined = true;
    }


    private Service loadService(String serviceName)
    {
        Service service = null;

        Map serviceMap = getDefinition().getServices();

        // A definition with no services yields null.
        if ( serviceMap.isEmpty() )
        {
            return service;
        }

        Iterator iterator = serviceMap.keySet().iterator();

        // With no name given, the first key in the map's iteration order is used, so the choice
        // depends on the map implementation.
        if ( serviceName == null )
        {
            // use first service
            service = (Service) serviceMap.get( iterator.next() );
            return service;
        }

        // find matched service name
        while ( iterator.hasNext() )
        {
            QName serviceQName = (QName) iterator.next();
            // Only the local part is compared and the namespace is ignored, so "Quote" matches
            // {urn:a}Quote; the first match in iteration order wins.
            if ( serviceQName.getLocalPart().equals( serviceName ) )
            {
                service = getDefinition().getService( serviceQName );
                return service;
            }
        }

        // not found, return null
        return service;
    }

    @SuppressWarnings("unchecked")
    private Port loadPort(Service service, String portName)
    {
        Port port = null;
        // A service with no ports yields null.
        if ( service.getPorts().isEmpty() )
        {
            return port;
        }

        if ( portName != null )
        {
            // This is an exact lookup by port name and returns whatever getPort gives when no such
            // port exists.
            port = service.getPort( portName );
        }
        else
        {
            // Use the first port in the collection
            Iterator iterator = service.getPorts().values().iterator();
            port = (Port) iterator.next();
        }
        return port;
    }

    @SuppressWarnings("unchecked")
    private Operation loadOperation(Port port, String operationName)
    {
        // The operation is found on the binding's port type by name alone; null input and output
        // names do not narrow overloaded operations.
        return port.getBinding().getPortType().getOperation( operationName, null, null );
    }
    
    @SuppressWarnings("unchecked")
    private void initRPC(Binding binding, Operation operation)
    { 
        //Default is document style.  
        List bxtensibilities = binding.getExtensibilityElements();
        // The style resolves in layers: document by default, overridden by the first soap:binding
        // style, then by the style of a soap:operation for this operation. For example, binding
        // "rpc" with operation "document" yields document.
        String soapStyle = DOCUMENT_STYLE;  

        // check bindings
        for (int i = 0; i < bxtensibilities.size(); i++)
        {
            ExtensibilityElement xelement = (ExtensibilityElement) bxtensibilities.get(i);
            if (xelement instanceof javax.wsdl.extensions.soap.SOAPBinding)
            {
                String theStyle = ((SOAPBinding) xelement).getStyle();
                if (theStyle != null)
                    soapStyle = theStyle;
                // Only the first SOAPBinding element is consulted, even when its style is null.
                break;
            }
        }

        // check operations
        List boperations = binding.getBindingOperations();
        for (int j = 0; j < boperations.size(); j++)
        {
            BindingOperation boperation = (BindingOperation) boperations.get(j);
            // The outer loop does not stop at a match, so when several binding operations share
            // this name, the last one carrying a style decides.
            if (boperation.getOperation().getName().equals(operation.getName()))
            {
                List oxtensibilities = boperation.getExtensibilityElements();

                for (int k = 0; k < oxtensibilities.size(); k++)
                {
                    ExtensibilityElement xelement = (ExtensibilityElement) oxtensibilities.get(k);
                    if (xelement instanceof javax.wsdl.extensions.soap.SOAPOperation)
                    {
                        String theStyle = ((SOAPOperation) xelement).getStyle();
                        if (theStyle != null)
                            soapStyle = theStyle;

                        break;
                    }
                }
            }
        }

        // The match ignores case, so "RPC" also counts; any other style, or a missing style,
        // leaves m_rpc false.
        m_rpc = soapStyle.equalsIgnoreCase(RPC_STYLE);
    }

    @SuppressWarnings("unchecked")
    private void initRPCSingleOutputPart(Operation operation)
    {
        if (operation.getOutput() == null)
        {
            m_rpcSingleOutputPart = false;
            return;
        }
        Message message = operation.getOutput().getMessage();
        Map parts = message.getParts();
        // A message with zero or several parts gives false; exactly one gives true.
        m_rpcSingleOutputPart = (parts.keySet().size() == 1);
    }

    @SuppressWarnings("unchecked")
    private void initRPCSingleInputPart(Operation operation)
    {
        Message message = operation.getInput().getMessage();
        Map parts = message.getParts();
        m_rpcSingleInputPart = (parts.keySet().size() == 1);
    }

    @SuppressWarnings("unchecked")
    private void initRequestName(Operation operation)
    {
        if (m_rpc)
        {
            // request is named after the operation
            m_requestName = new QName( getDefinition().getTargetNamespace(), operation.getName() );
        }
        else
        {
            // take first part of input message
            Map parts = operation.getInput().getMessage().getParts();
            // For document style the first part in the parts map's iteration order names the
            // request, preferring its element name over its type name. With no parts,
            // m_requestName stays null.
            if (!parts.isEmpty())
            {
                Iterator iterator = parts.values().iterator();
                Part part = (Part) iterator.next();

                m_requestName = part.getElementName();
                if(m_requestName == null)
                {
                    m_requestName = part.getTypeName();
                }
            }
        }
    }

    private void defineDocLitRequestType(Operation operation)
    {
        // The request element is looked up as a property of the namespace's DocumentRoot type, and
        // that property's type becomes the request type.
        Type docRoot = getTypeHelper().getType( m_requestName.getNamespaceURI(), "DocumentRoot" );
        if ( docRoot != null )
        {
            Property property = docRoot.getProperty( m_requestName.getLocalPart() );
            if ( property != null )
            {
                m_requestType = property.getType();
                // When the element's type is a simple data type, the DocumentRoot type itself is
                // used as the request type.
                if ( m_requestType.isDataType() )
                {
                    m_requestType = docRoot;
                }
            }
        }
        else // Type not found with DocumentRoot. Search for Type with same name
        {
            // Without a DocumentRoot, a type named after the request is tried, then the same name
            // with a "Type" suffix, e.g. "getQuote" and then "getQuoteType".
            m_requestType = getTypeHelper().getType( m_requestName.getNamespaceURI(), m_requestName.getLocalPart() );
            if(m_requestType == null) // Type not found with same name. Try the name with a "Type" suffix
            {
                m_requestType = getTypeHelper().getType( m_requestName.getNamespaceURI(), m_requestName.getLocalPart()+"Type" );
            }
        }

        // This is also reached when DocumentRoot exists but has no property for the element; the
        // error message carries the request QName.
        if ( m_requestType == null )
        {
            // not found
            String errMessage = Resources.getUnlocalizedMessage(
                    "WSSCLE0047",
                    new Object[]{ m_requestName.toString() } );
            throw new RuntimeException( errMessage );
        }
    }

    @SuppressWarnings("unchecked")
    private void defineRPCResponseType(Operation operation)
    {
        // This is skipped for one-way operations. The type is named after the operation plus
        // "Response" in the target namespace, e.g. "getQuote" becomes "getQuoteResponse".
        if (m_responseType == null && operation.getOutput() != null)
        {            
            List parts = operation.getOutput().getMessage().getOrderedParts(null);
            String operationName = operation.getName() + "Response";
            String uri = getDefinition().getTargetNamespace();
            m_responseType = defineRPCType( uri, operationName, parts );
        }
    }

    @SuppressWarnings("unchecked")
    private void defineRPCRequestType(Operation operation)
    {
        if (m_requestType == null)
        {
            // getOrderedParts(null) returns every part in message order, so the request type's
            // properties follow the message's part order.
            List parts = operation.getInput().getMessage().getOrderedParts(null);
            String operationName = operation.getName();
            String uri = getDefinition().getTargetNamespace();
            m_requestType = defineRPCType(uri, operationName, parts);
        }
    }

    @SuppressWarnings("rawtypes")
    private Type defineRPCType(String uri, String operation, List parts)
    {
        // A commonj.sdo Type data object serves as a type description: its uri and name are set
        // here, one property per part is added below, and TypeHelper.define turns it into a
        // registered Type.
        DataObject operationType = DataFactory.INSTANCE.create("commonj.sdo", "Type");
        operationType.set("uri", uri);
        operationType.set("name", operation);

        // add parts to the type
        for (int i = 0; i < parts.size(); i++)
        {
            Part part = (Part) parts.get(i);
            DataObject partProperty = operationType.createDataObject("property");
            partProperty.set("name", part.getName());

            // The part's type name is resolved in the loader's registry to become the property
            // type.
            QName typeName = part.getTypeName();
            Type theType = getTypeHelper().getType(typeName.getNamespaceURI(), typeName.getLocalPart());
            // XML Schema built-in types are replaced by their SDO counterparts via
            // XSDSDOTypeMapper, using the same registry.
            if(
                    ( typeName.getNamespaceURI() != null )
                            &&
                            ( typeName.getNamespaceURI().equals( "http://www.w3.org/2001/XMLSchema" ) )
                    )
            {
                theType = XSDSDOTypeMapper.getMappedSDOType(m_loader.getTypeRegistry(), theType);
            }
            partProperty.set("type", theType);
        }

        return getTypeHelper().define(operationType);
    }

    private Definition getDefinition()
    {
        return m_loader.getDefinition();
    }

    private TypeHelper getTypeHelper()
    {
        // A TypeHelper bound to the loader's registry is obtained on each call, so lookups and
        // definitions here share that registry.
        return HelperProviderImpl.typeHelper(m_loader.getTypeRegistry());
    }

}
