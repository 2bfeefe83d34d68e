/*
 * Serializes the SOAP body of an Axis2 message as JSON onto an output stream, with subclasses
 * supplying the JSON stream writer, the string extraction for data-source-backed elements and the
 * type converter interface. writeTo uses the first output that applies: a cached JSON string from
 * the flow properties, nothing when an empty-body marker is set, "{}" for an empty body, the
 * complete string behind a JSON-backed first element, or element-by-element streaming through the
 * subclass writer. getBytes buffers that same output in memory. loadTypeConverter resolves the
 * class named by the "json.type.converter" parameter, preferring the service class loader, and
 * instantiates it for subclasses.
 */
package com.zallador.wsstack.json.multiroot;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.json.JsonUtils;
import com.zallador.wsstack.json.TypeConverterConfigurationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMOutputFormat;
import org.apache.axiom.om.OMSourcedElement;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPFault;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.OperationContext;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.json.AbstractJSONMessageFormatter;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractJsonMultiRootFormatter<T> extends
		AbstractJSONMessageFormatter {

	
	private static final Log LOG = LogFactory.getLog(AbstractJsonMultiRootFormatter.class);

	/** The JSON writer of this formatter, configured by the parameters of the message context. */
	protected abstract XMLStreamWriter getJSONWriter(java.io.Writer writer, MessageContext msgContext);

	@Override
	protected XMLStreamWriter getJSONWriter(java.io.Writer writer) {
		// Uses the message context bound to the current thread so that its parameters still reach
		// the context-aware writer factory.
		return getJSONWriter(writer, MessageContext.getCurrentMessageContext());
	}
    
    @Override
    public byte[] getBytes(MessageContext msgContext, OMOutputFormat format)
            throws AxisFault {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        // Collects the complete JSON document in memory by running the streaming path against a
        // byte buffer.
        writeTo(msgContext, format, bytesOut, false);
        return bytesOut.toByteArray();
    }
    

    
    @Override
    public void writeTo(MessageContext messageContext, OMOutputFormat format, OutputStream out, boolean preserve) throws AxisFault {

		try {

			// With caching on, a cached string is written verbatim and the SOAP body is never
			// read; with caching off, the empty-body marker can suppress output instead.
			boolean isJsonCachePayload = JsonUtils.isCacheJsonPayload(LOG, messageContext);

			if (isJsonCachePayload) {

				if (LOG.isDebugEnabled()) {
					LOG.debug("JSON caching is enabled, checking for cached json payload");
				}

				Object cachedJSON = JsonUtils.getFlowProperty(messageContext, "jsonString");

				if (cachedJSON instanceof String) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("Found valid 'jsonString' property, writing cached json document");
					}

					String json = (String) cachedJSON;

					// Encoded with the format's charset, the same one the writer below uses, so
					// cached and streamed output share an encoding.
					out.write(json.getBytes(format.getCharSetEncoding()));
                    
					return;
				}
				else {
					// No usable cached string, so control falls through to normal serialization of
					// the body.
					LogUtils.logInfo(LOG, "WSSJNI0003");
				}
			} 
			else {
				// Any non-null value suppresses output entirely, so not even "{}" is written; this
				// check is only made when caching is off.
				if (JsonUtils.getFlowProperty(messageContext, "jsonEmptyBody") != null) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("Found non-null 'jsonEmptyBody' property, skipping write.");
					}
					return;
				}
			}

			SOAPBody body = messageContext.getEnvelope().getBody();
			// The brackets for a root array are written straight to out, not through this writer.
			OutputStreamWriter writer = new OutputStreamWriter(out, format.getCharSetEncoding());          		

			Iterator<OMElement> rootNodes = body.getChildElements();
			if (!rootNodes.hasNext()) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Found empty soap body, writing empty json document");
				}

				// An empty body produces "{}" rather than zero bytes.
				writer.write("{}");
				writer.flush();
				return;
			}

			OMElement firstElement = body.getFirstElement();

			// Only the first body child is inspected; when it yields a string, any further body
			// children are not written.
			String json = (firstElement instanceof OMSourcedElement)
					? getStringToWrite(((OMSourcedElement) firstElement)
							.getDataSource()) : null;
			
			if (json != null) {

				if (LOG.isDebugEnabled()) {
					LOG.debug("Found an OMSourcedElement backed by a JSON datasource, writing complete json string");
				}
				writer.write(json);
				writer.flush();
				return;
			}
			
			XMLStreamWriter jsonWriter = getJSONWriter(writer,messageContext);
			jsonWriter.writeStartDocument();

			// The fault is replaced in the body by a plain "Fault" element whose text is the
			// fault's string form, so the JSON carries one Fault property holding that text rather
			// than the fault's structure; this changes the message body.
			if (body.hasFault()) {
				SOAPFault fault = body.getFault();

				OMElement element = body.getOMFactory().createOMElement("Fault", null);
				element.setText(fault.toString());
				fault.detach();
				body.addChild(element);
				element.serializeAndConsume(jsonWriter);

				jsonWriter.writeEndDocument();
			} else {

				// Only an Integer above zero turns on the surrounding brackets: 3 gives "[...]",
				// while 0 or the String "3" gives no brackets.
				boolean rootarray = false;
				Object rootArraySize = null;
				OperationContext opCtx = messageContext.getOperationContext();

				// With an operation context the size is read from the flow properties, otherwise
				// directly from the message context.
				if (opCtx != null) {                    
					rootArraySize = JsonUtils.getFlowProperty(messageContext, "rootArraySize");
				}
				else {
					rootArraySize = messageContext.getProperty("rootArraySize");
				}

				if (rootArraySize instanceof Integer) {                                   

					if ((Integer)rootArraySize > 0) {
						rootarray = true;
					}
				}

				if (rootarray) {
					out.write("[".getBytes(format.getCharSetEncoding()));
				}

				// Only the exact string "true" enables unwrapping; any other value, or no
				// parameter, serializes body children as they are.
				boolean wrapped = "true".equals(JsonUtils.getParameterStringValue(messageContext, "wrapJsonPayload"));

				if (wrapped) {

					// The wrapper must be the first body child, named "fakeroot", holding
					// "fakenode" children without a namespace; only their children are serialized,
					// in order, so the wrapper names never appear in the JSON and later body
					// children are not written.
					OMElement root = rootNodes.next();

					if (!"fakeroot".equals(root.getLocalName())) {
						throw new AxisFault("Runtime is configured to wrap json payloads but no wrapping root node was discovered.");
					}

					Iterator<OMElement> fakeNodes = root.getChildrenWithName(new QName("fakenode"));

					if (!fakeNodes.hasNext()) {
						throw new AxisFault("Runtime is configured to wrap json payloads but no wrapping node was discovered.");
					}

					while (fakeNodes.hasNext()) {
						OMElement fakeNode = fakeNodes.next();
						Iterator<OMElement> elements = fakeNode.getChildElements();

						while (elements.hasNext()) {
							OMElement element = elements.next();
							element.serializeAndConsume(jsonWriter);
						}
					}
                    
				} else {
					// Every body child is streamed into the same JSON writer, producing one
					// document.
					while (rootNodes.hasNext()) {
						OMElement element = rootNodes.next();
						element.serializeAndConsume(jsonWriter);
					}
				}

				jsonWriter.writeEndDocument();
				if (rootarray) {
					out.write("]".getBytes(format.getCharSetEncoding()));
				}

			}
		}
		catch (IOException e) {
			throw AxisFault.makeFault(e);
		} catch (XMLStreamException e) {
			throw AxisFault.makeFault(e);
		}
		catch (IllegalStateException e) {
			// Turns the writer's IllegalStateException into a message about namespaces in the
			// mapped convention.
			throw new AxisFault("Mapped formatted JSON with namespaces are not supported in Axis2. Make sure that your request doesn't include namespaces or use the Badgerfish convention");
		}
	}
	
	/**
	 * Returns null when no converter is configured; otherwise loads with the service class loader
	 * when the service has one, else with this object's class loader, and checks the class against
	 * the subclass's interface.
	 */
	Class<? extends T> loadTypeConverterClass(MessageContext msgContext) throws TypeConverterConfigurationException {
		
		if( msgContext == null ) throw new IllegalArgumentException("MessageContext must not be null");
		
		String typeConverterClassName = getTypeConverterParameterValue(msgContext);
		
		if( typeConverterClassName == null) return null;
		
		AxisService service = msgContext.getAxisService();
		
		ClassLoader classLoader;
		boolean isUsingServiceClassLoader = false;
		
		if( service == null ) {
			if( LOG.isDebugEnabled() ) {
				LOG.debug( msgContext.getLogIDString() + " - No AxisService instance available, loading json type converter '"+typeConverterClassName+"' using current class loader");
			}
			classLoader = getClass().getClassLoader();
		}
		else if( service.getClassLoader() != null ) {
			classLoader = service.getClassLoader();
			isUsingServiceClassLoader = true; 
		}
		else {
			if( LOG.isDebugEnabled() ) {
				LOG.debug( msgContext.getLogIDString() + " - Service '"+service.getName()+"' configures null class loader, loading json type converter '"+typeConverterClassName+"' using current class loader.");
			}
			classLoader = getClass().getClassLoader();
		}
		
		Class<T> typeConverterInterfaceClass = getTypeConverterInterfaceClass();
		
		try {
			try {
				// Loading with initialize set to true runs the converter's static initializers
				// here.
				return Class.forName(typeConverterClassName, true, classLoader).asSubclass(getTypeConverterInterfaceClass());
			}
			catch (ClassNotFoundException e) {
				
				if( isUsingServiceClassLoader && (classLoader != getClass().getClassLoader()) ) {
									
					LOG.warn( Resources.getMessage("WSSJNW0010", typeConverterClassName, service.getName()), e ); 
					
					try {
						// The one-argument form loads through the loader that defined this
						// abstract class; a ClassCastException from either attempt reaches the
						// outer catch.
						return Class.forName(typeConverterClassName).asSubclass(getTypeConverterInterfaceClass());
					}
					catch (ClassNotFoundException e1) {
						throw new TypeConverterConfigurationException(Resources.getMessage("WSSJNE0007", typeConverterClassName), e1);
					}
				}
				else {
					throw new TypeConverterConfigurationException( Resources.getMessage("WSSJNE0004", typeConverterClassName), e );
				}
				
			}
		}
		catch( ClassCastException e ) {
			throw new TypeConverterConfigurationException(
					Resources.getMessage("WSSJNE0008", typeConverterClassName, typeConverterInterfaceClass.getName()), e);
		}		
	}
	
	/**
	 * Returns null for a missing parameter, a null value or a non-String value, logging a warning
	 * in the last two cases.
	 */
	String getTypeConverterParameterValue(MessageContext msgContext) {
		
		Parameter typeConverterParam = msgContext.getParameter("json.type.converter");
		
		if( typeConverterParam == null ) {
			if( LOG.isDebugEnabled() ) {
				LOG.debug(msgContext.getLogIDString() + " - No '"+ "json.type.converter"+"' parameter configured.");
			}
			return null;
		}
		
		Object typeConverterParamValue = typeConverterParam.getValue();
		if( typeConverterParamValue == null ) {
			LOG.warn( Resources.getMessage("WSSJNW0011",msgContext.getLogIDString(),"json.type.converter")); 						
			return null;
		}
		
		if( !(typeConverterParamValue instanceof String) ) {
			LOG.warn( Resources.getMessage("WSSJNW0013", msgContext.getLogIDString(),"json.type.converter", typeConverterParamValue.getClass().getName())); 						
			return null;
		}
		
		return (String) typeConverterParamValue;
	}
	
	/**
	 * Supplies the interface that loaded converter classes are checked against and that error
	 * messages name.
	 */
	abstract Class<T> getTypeConverterInterfaceClass();
	
	/**
	 * Needs an accessible no-argument constructor; the unchecked cast follows the asSubclass check
	 * done during loading.
	 */
	T loadTypeConverter(MessageContext msgContext) throws TypeConverterConfigurationException {
		
		Class<?> typeConverterClass = loadTypeConverterClass(msgContext);
		
		if( typeConverterClass == null ) return null; 
		
		try {
			return (T) typeConverterClass.newInstance();
		} catch (InstantiationException e) {
			throw new TypeConverterConfigurationException( Resources.getMessage("WSSJNE0005", typeConverterClass.getName()), e);
		} catch (IllegalAccessException e) {
			throw new TypeConverterConfigurationException( Resources.getMessage("WSSJNE0006", typeConverterClass.getName()), e);
		}
	}
}
