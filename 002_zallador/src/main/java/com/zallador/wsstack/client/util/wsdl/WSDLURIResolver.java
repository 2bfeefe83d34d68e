package com.zallador.wsstack.client.util.wsdl;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.exolab.castor.net.URIException;
import org.exolab.castor.net.URILocation;
import org.exolab.castor.net.URIResolver;
import org.exolab.castor.net.util.URIResolverImpl;

/**
 *  OM about WSDLURIResolver
 *
 */
public class WSDLURIResolver implements URIResolver
{

    private URIResolverImpl m_resolver = new URIResolverImpl();

    // a map that contains source contents
    // because the source content cannot be located to physical file even with custom URILocation
    // we have to use this to solve the issue
    // <url -> source content in string format> (url -> List<String>)
    private Map m_sourceMap;

    public WSDLURIResolver(Map sourceMap )
    {
        m_sourceMap = sourceMap;
    }

    public URILocation resolve(String href, String documentBase) throws URIException
    {
        return m_resolver.resolve( href, documentBase );
    }

    public URILocation resolveURN(String urn) throws URIException
    {
        URILocation location = m_resolver.resolveURN( urn );
        if ( ( location == null ) && ( m_sourceMap.containsKey( urn ) ) )
        {
            Object contentsObject = m_sourceMap.get( urn );
            if ( contentsObject instanceof String )
            {
                String contents = (String) m_sourceMap.get( urn );
                return new WSDLSchemaLocation( new StringReader( contents ) );
            }
            else if ( contentsObject instanceof List )
            {
                if ( ((List)contentsObject).size() > 0 )
                {
                    // pick the first one
                    String contents = (String) ((List) contentsObject).get( 0 );
                    return new WSDLSchemaLocation( new StringReader( contents ) );
                }
            }
        }

        return location;
    }
}
