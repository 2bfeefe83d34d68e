package com.zallador.wsstack.json.multiroot;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.json.JsonUtils;
import com.zallador.wsstack.json.TypeConverterConfigurationException;

import java.io.Writer;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMDataSource;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.json.JSONDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jettison.mapped.Configuration;
import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.codehaus.jettison.mapped.MappedXMLStreamWriter;
import org.codehaus.jettison.mapped.TypeConverter;

public class JsonMultiRootFormatter extends
		AbstractJsonMultiRootFormatter<TypeConverter> {
    
	private static final Log LOG = LogFactory.getLog(JsonMultiRootFormatter.class);

	
	@Override
	protected XMLStreamWriter getJSONWriter(Writer writer, MessageContext msgContext) {

		Configuration configuration = new Configuration();
				
		Parameter typeAwareAttributesParam = msgContext.getParameter( "json.mapped.attributes.type.aware");
		
		if( typeAwareAttributesParam != null ) {
			
			Object typeAwareAttributesParamValue = typeAwareAttributesParam.getValue(); 
			if( typeAwareAttributesParamValue instanceof String ) {
				boolean typeAwareAttributes = Boolean.parseBoolean((String)typeAwareAttributesParamValue);
				// published Jettison has no Configuration.setAttributeTypeAware: attribute values are typed as texts are
				LOG.debug("json.mapped.attributes.type.aware=" + typeAwareAttributes + " has no effect with this Jettison");
			}
		}
		
		try {
			TypeConverter jsonTypeConverter = loadTypeConverter(msgContext);
			if( jsonTypeConverter != null ) configuration.setTypeConverter( jsonTypeConverter );
		}
		catch ( TypeConverterConfigurationException e) {
			LogUtils.logError( LOG, e, "WSSJNE0014", e.getMessage() );
		}

		MappedNamespaceConvention mnc = new MappedNamespaceConvention(configuration);

		//this attributes tells that chars that are spread in 
		//different lines between start and end tags will be discarded.
		//This is important when sending a message with mixed content elements
		String discardCharsFromMixedContentElements = JsonUtils.getParameterStringValue(msgContext, "discardCharsInMixedContentElements");

		if("true".equals(discardCharsFromMixedContentElements)){
			return new NoMixedNodesMappedXmlStreamWriter(mnc, writer);
		}

		return new MappedXMLStreamWriter(mnc, writer);
	}

    @Override
    protected String getStringToWrite( OMDataSource dataSource ) {
    
        if (dataSource instanceof JSONDataSource) {
            return ((JSONDataSource) dataSource).getCompleteJOSNString();
        }
        else
        {
            if (LOG.isDebugEnabled()) {
                LOG.debug("OMDataSource type ("+(dataSource==null?"null":dataSource.getClass().getName())+") is not supported. This formatter only supports instances of "+JSONDataSource.class.getName());
            }
            
            return null;
        }
    }

	@Override
	Class<TypeConverter> getTypeConverterInterfaceClass() {
		return TypeConverter.class;
	}
	
	
	/*
	 * This private static class is basically a decorator
	 * for the MappedXMLStreamWriter adding a functionality, 
	 * which is to suppress text chars event if text appears into
	 * mixed content elements. This kind of contents are present
	 * when a message has several text nodes separated by non
	 * text elements. In these cases the writer produces several
	 * consecutive writeCharacters() method calls, thus in a standard
	 * MappedXMLStreamWriter they would be put in an array.
	 * 
	 * This decorator, instead, prevents this situation and 
	 * discards those text elements. It is only used when the
	 * corresponding parameter is set; otherwise the plain
	 * MappedXMLStreamWriter is used.
	 */
	private static class NoMixedNodesMappedXmlStreamWriter extends
			MappedXMLStreamWriter {

		/*
		 * key is the node at which we have saved a text
		 */
		Map<Object, String> deferredCharacters = new HashMap<Object, String>();

		public NoMixedNodesMappedXmlStreamWriter(
				MappedNamespaceConvention convention, Writer writer) {
			super(convention, writer);
					
			//assure that current property is made accessible
			Class<?> superclass = getClass().getSuperclass();
			try {
				Field currentField = superclass.getDeclaredField("current");
				if( currentField != null ) currentField.setAccessible(true);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}		
		}

		@Override
		public void writeCharacters(String text) throws XMLStreamException {
			//text arriving while the current node is a property object is dropped;
			//any other text is deferred until the element ends
			if (!"org.codehaus.jettison.mapped.MappedXMLStreamWriter$JSONPropertyObject"
					.equals(getCurrentClassName())) {

				//just save into  a dedicated map, by node
				deferredCharacters.put(getCurrentNode(), text);
			}
		}

		@Override
		public void writeStartElement(String prefix, String local, String ns)
				throws XMLStreamException {

			//it means that we have found another start element.
			//Current is not supposed to be a text node
			//so, let's remove it directly from the map.
			Object currentNode = getCurrentNode();
			if (deferredCharacters.containsKey(currentNode)) {
				deferredCharacters.remove(currentNode);
			}

			super.writeStartElement(prefix, local, ns);
		}

		@Override
		public void writeEndElement() throws XMLStreamException {

			// enable delegation hierarchy call to text
			Object currentNode = getCurrentNode();
			String text = deferredCharacters.get(currentNode);
			if (text != null) {
				super.writeCharacters(text);
				// then remove it
				deferredCharacters.remove(currentNode);
			}

			super.writeEndElement();
		}

		private Object getCurrentNode() {
			// reflection is used here, since the current node is private in the superclass
			Class<?> superclass = getClass().getSuperclass();
			try {
				Field currentField = superclass.getDeclaredField("current");
				currentField.setAccessible(true);
				return currentField.get(this);
			} catch (Exception e) {
                LogUtils.logWarn( LOG, e, "WSSJNW0012", e.getMessage());				
			}

			return null;
		}

		private String getCurrentClassName() {
			Object currentNode = getCurrentNode();
			if (currentNode != null)
				return currentNode.getClass().getName();
			return null;
		}
	}

}
