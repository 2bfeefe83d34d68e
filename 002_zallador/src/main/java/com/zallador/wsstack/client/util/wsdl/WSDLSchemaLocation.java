/*
 * Presents an already-open Reader to Castor as a URILocation, so schema text can be parsed without
 * any URI; all three URI accessors return null.
 */
package com.zallador.wsstack.client.util.wsdl;

import java.io.IOException;
import java.io.Reader;

import org.exolab.castor.net.URILocation;

/**
 *  OM for Schema Location
 *
 */
public class WSDLSchemaLocation extends URILocation
{

    private Reader m_reader;

    public WSDLSchemaLocation(Reader reader)
    {
        m_reader = reader;
    }

    public String getAbsoluteURI()
    {
        return null;
    }

    public String getBaseURI()
    {
        return null;
    }

    public Reader getReader() throws IOException
    {
        // Hands back the same Reader instance on every call; it is never reopened or reset here.
        return m_reader;
    }

    public String getRelativeURI()
    {
        return null;
    }
}
