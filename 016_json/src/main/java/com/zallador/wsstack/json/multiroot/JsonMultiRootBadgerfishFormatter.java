package com.zallador.wsstack.json.multiroot;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.json.TypeConverterConfigurationException;

import java.io.Writer;

import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMDataSource;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.json.JSONBadgerfishDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jettison.badgerfish.BadgerFishXMLStreamWriter;
import org.codehaus.jettison.mapped.TypeConverter;

public class JsonMultiRootBadgerfishFormatter extends
		AbstractJsonMultiRootFormatter<TypeConverter> {

	private static final Log LOG = LogFactory.getLog(JsonMultiRootBadgerfishFormatter.class);
    
    @Override
	protected XMLStreamWriter getJSONWriter(Writer writer, MessageContext msgContext) {

		try {
			// the Badgerfish writer of published Jettison takes no type converter: a configured one is only checked
			loadTypeConverter(msgContext);
		}
		catch ( TypeConverterConfigurationException e) {
			// The error is logged under code WSSJNE0014, and execution falls through to create the
			// writer anyway.
			LogUtils.logError( LOG, e, "WSSJNE0014", e.getMessage() );
		}
		return new BadgerFishXMLStreamWriter(writer);
	}

    @Override
    protected String getStringToWrite( OMDataSource dataSource ) {
    
        if (dataSource instanceof JSONBadgerfishDataSource) {
            return ((JSONBadgerfishDataSource) dataSource).getCompleteJOSNString();
        }
        else
        {
            if (LOG.isDebugEnabled()) {
                LOG.debug("OMDataSource type ("+(dataSource==null?"null":dataSource.getClass().getName())+") is not supported. This formatter only supports instances of "+JSONBadgerfishDataSource.class.getName());
            }
            
            // Null tells the caller that the data source is unsupported; a null data source also
            // ends up here, because instanceof is false for null.
            return null;
        }
    }

	@Override
	Class<TypeConverter> getTypeConverterInterfaceClass() {
		return TypeConverter.class;
	}

}
