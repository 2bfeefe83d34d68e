package com.zallador.wsstack.deployment.util;

import com.zallador.wsstack.commons.Resources;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Utility class for deployment result xml deserialization and serialization
 */
public class XMLUtils {
	/**
	 * Location of default mapping file
	 */
	public static final String DEFAULT_MAPPING_FILE = "/com/zallador/wsstack/deployment/util/mapping.xml";

    /**
     * Parse deploy results
     * @param map Castor mapping, may be null
     * @param src The source to parse, may not be null
     * @return the parsed result
     * @throws java.io.IOException see {@link org.exolab.castor.xml.Unmarshaller#unmarshal(InputSource)}
     * @throws org.exolab.castor.mapping.MappingException see {@link org.exolab.castor.xml.Unmarshaller#unmarshal(InputSource)}
     * @throws org.exolab.castor.xml.MarshalException see {@link org.exolab.castor.xml.Unmarshaller#unmarshal(InputSource)}
     * @throws org.exolab.castor.xml.ValidationException see {@link org.exolab.castor.xml.Unmarshaller#unmarshal(InputSource)}
     */
    public static DeployResults parseDeployResults(Mapping map, InputSource src)
            throws IOException, MappingException, MarshalException, ValidationException {
        if (src == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDUE0007"));

        // Use default mapping if no mapping is provided
        if (map == null)
            map = loadDefaultMapping();

        Unmarshaller unmar = new Unmarshaller(DeployResults.class);
        unmar.setMapping(map);
        return (DeployResults) unmar.unmarshal(src);
    }

    /**
     * Parse undeploy results
     * @param map Castor mapping, may be null
     * @param src The source to parse, may not be null
     * @return the parsed result
     * @throws java.io.IOException see {@link org.exolab.castor.xml.Unmarshaller#unmarshal(InputSource)}
     * @throws org.exolab.castor.mapping.MappingException see {@link org.exolab.castor.xml.Unmarshaller#unmarshal(InputSource)}
     * @throws org.exolab.castor.xml.MarshalException see {@link org.exolab.castor.xml.Unmarshaller#unmarshal(InputSource)}
     * @throws org.exolab.castor.xml.ValidationException see {@link org.exolab.castor.xml.Unmarshaller#unmarshal(InputSource)}
     */
    public static UndeployResults parseUnDeployResults(Mapping map, InputSource src)
            throws IOException, MappingException, MarshalException, ValidationException {
        if (src == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDUE0011"));

        // Use default mapping if no mapping is provided
        if (map == null)
            map = loadDefaultMapping();

        Unmarshaller unmar = new Unmarshaller(UndeployResults.class);
        unmar.setMapping(map);
        return (UndeployResults) unmar.unmarshal(src);
    }

    /**
     * Parse list results
     * @param map Castor mapping, may be null
     * @param src The source to parse, may not be null
     * @return the parsed result
     * @throws java.io.IOException see {@link org.exolab.castor.xml.Unmarshaller#unmarshal(InputSource)}
     * @throws org.exolab.castor.mapping.MappingException see {@link org.exolab.castor.xml.Unmarshaller#unmarshal(InputSource)}
     * @throws org.exolab.castor.xml.MarshalException see {@link org.exolab.castor.xml.Unmarshaller#unmarshal(InputSource)}
     * @throws org.exolab.castor.xml.ValidationException see {@link org.exolab.castor.xml.Unmarshaller#unmarshal(InputSource)}
     */
    public static ListResults parseListResults(Mapping map, InputSource src)
            throws IOException, MappingException, MarshalException, ValidationException {
        if (src == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDUE0012"));

        // Use default mapping if no mapping is provided
        if (map == null)
            map = loadDefaultMapping();

        Unmarshaller unmar = new Unmarshaller(ListResults.class);
        unmar.setMapping(map);
        return (ListResults) unmar.unmarshal(src);
    }

    /**
     * Serialize deployment results into xml.
     * @param dr the deployment results
     * @param writer the writer to write the xml to
     * @param map the xml mapping. May be null, in which case the default mapping will be used
     * @throws org.exolab.castor.mapping.MappingException see {@link org.exolab.castor.xml.Marshaller#marshal(Object)}
     * @throws org.exolab.castor.xml.MarshalException see {@link org.exolab.castor.xml.Marshaller#marshal(Object)}
     * @throws org.exolab.castor.xml.ValidationException see {@link org.exolab.castor.xml.Marshaller#marshal(Object)}
     * @throws java.io.IOException see {@link org.exolab.castor.xml.Marshaller#marshal(Object)}
     */
    public static void serializeDeployResults(DeployResults dr, PrintWriter writer, Mapping map)
            throws MappingException, MarshalException, ValidationException, IOException {
        if (dr == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDUE0013"));
        if (writer == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDUE0014"));

        // Use default mapping if no mapping is provided
        if (map == null)
            map = loadDefaultMapping();

        Marshaller mar = new Marshaller();
        mar.setMapping(map);
        mar.setWriter(writer);
        mar.marshal(dr);
    }

    public static void serializeDeployResults(DeployResults dr, OutputStream os, Mapping map)
            throws MappingException, MarshalException, ValidationException, IOException {
        serializeDeployResults(dr, new PrintWriter(os, true), map);
    }

    /**
     * Serialize undeployment results into xml.
     * @param umres the undeployment results
     * @param writer the writer to write the xml to
     * @param map the xml mapping. May be null, in which case the default mapping will be used
     * @throws org.exolab.castor.mapping.MappingException see {@link org.exolab.castor.xml.Marshaller#marshal(Object)}
     * @throws org.exolab.castor.xml.MarshalException see {@link org.exolab.castor.xml.Marshaller#marshal(Object)}
     * @throws org.exolab.castor.xml.ValidationException see {@link org.exolab.castor.xml.Marshaller#marshal(Object)}
     * @throws java.io.IOException see {@link org.exolab.castor.xml.Marshaller#marshal(Object)}
     */
    public static void serializeUnDeployResults(UndeployResults umres, PrintWriter writer, Mapping map)
            throws MappingException, MarshalException, ValidationException, IOException {
        if (umres == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDUE0015"));
        if (writer == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDUE0016"));

        // Use default mapping if no mapping is provided
        if (map == null)
            map = loadDefaultMapping();

        Marshaller mar = new Marshaller();
        mar.setMapping(map);
        mar.setWriter(writer);
        mar.marshal(umres);
    }

    public static void serializeUnDeployResults(UndeployResults umres, OutputStream os, Mapping map)
            throws MappingException, MarshalException, ValidationException, IOException {
        serializeUnDeployResults(umres, new PrintWriter(os, true), map);
    }

    /**
     * Serialize list results into xml.
     * @param lr the list results
     * @param writer the writer to write the xml to
     * @param map the xml mapping. May be null, in which case the default mapping will be used
     * @throws org.exolab.castor.mapping.MappingException see {@link org.exolab.castor.xml.Marshaller#marshal(Object)}
     * @throws org.exolab.castor.xml.MarshalException see {@link org.exolab.castor.xml.Marshaller#marshal(Object)}
     * @throws org.exolab.castor.xml.ValidationException see {@link org.exolab.castor.xml.Marshaller#marshal(Object)}
     * @throws java.io.IOException see {@link org.exolab.castor.xml.Marshaller#marshal(Object)}
     */
    public static void serializeListResults(ListResults lr, PrintWriter writer, Mapping map)
            throws MappingException, MarshalException, ValidationException, IOException {
        if (lr == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDUE0017"));
        if (writer == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDUE0018"));

        // Use default mapping if no mapping is provided
        if (map == null)
            map = loadDefaultMapping();

        Marshaller mar = new Marshaller();
        mar.setMapping(map);
        mar.setWriter(writer);
        mar.marshal(lr);
    }

    public static void serializeListResults(ListResults lr, OutputStream os, Mapping map)
            throws MappingException, MarshalException, ValidationException, IOException {
        serializeListResults(lr, new PrintWriter(os, true), map);
    }

    /**
     * Parse servlet info result.
     * @param map xml mapping, may be null in which case the default mapping will be used
     * @param src the source to parse, may not be null
     * @return the parsed results
     * @throws java.io.IOException see {@link org.exolab.castor.xml.Unmarshaller#unmarshal(InputSource)}
     * @throws org.exolab.castor.mapping.MappingException see {@link org.exolab.castor.xml.Unmarshaller#unmarshal(InputSource)}
     * @throws org.exolab.castor.xml.MarshalException see {@link org.exolab.castor.xml.Unmarshaller#unmarshal(InputSource)}
     * @throws org.exolab.castor.xml.ValidationException see {@link org.exolab.castor.xml.Unmarshaller#unmarshal(InputSource)}
     */
    public static ServletInfoResults parseServletInfoResults(Mapping map, InputSource src)
            throws IOException, MappingException, MarshalException, ValidationException {
        if (src == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDUE0008"));

        // Use default mapping if no mapping is provided
        if (map == null)
            map = loadDefaultMapping();

        Unmarshaller unmar = new Unmarshaller(ServletInfoResults.class);
        unmar.setMapping(map);
        return (ServletInfoResults) unmar.unmarshal(src);
    }

    /**
     * Serialize servlet info results into xml.
     * @param sir servlet info results
     * @param writer the writer to write the xml to
     * @param map the xml mapping. May be null, in which case the default mapping will be used
     * @throws org.exolab.castor.mapping.MappingException see {@link org.exolab.castor.xml.Marshaller#marshal(Object)}
     * @throws org.exolab.castor.xml.MarshalException see {@link org.exolab.castor.xml.Marshaller#marshal(Object)}
     * @throws org.exolab.castor.xml.ValidationException see {@link org.exolab.castor.xml.Marshaller#marshal(Object)}
     * @throws java.io.IOException see {@link org.exolab.castor.xml.Marshaller#marshal(Object)}
     */
    public static void serializeServletInfoResults(ServletInfoResults sir, PrintWriter writer, Mapping map)
            throws MappingException, MarshalException, ValidationException, IOException {
        if (sir == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDUE0009"));
        if (writer == null)
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDUE0010"));

        // Use default mapping if no mapping is provided
        if (map == null)
            map = loadDefaultMapping();

        Marshaller mar = new Marshaller();
        mar.setMapping(map);
        mar.setWriter(writer);
        mar.marshal(sir);
    }

    public static void serializeServletInfoResults(ServletInfoResults sir, OutputStream os, Mapping map)
            throws MappingException, MarshalException, ValidationException, IOException {
        serializeServletInfoResults(sir, new PrintWriter(os, true), map);
    }

    /**
     * Loads the default mapping file
     * @return XML mapping file loaded
     * @throws java.io.IOException See {@link org.exolab.castor.mapping.Mapping#loadMapping(java.net.URL)}.
     * @throws org.exolab.castor.mapping.MappingException See {@link org.exolab.castor.mapping.Mapping#loadMapping(java.net.URL)}.
     */
    public static Mapping loadDefaultMapping() throws IOException, MappingException {
        URL castorMapURL = XMLUtils.class.getResource(DEFAULT_MAPPING_FILE);
        Mapping map = new Mapping();
        map.loadMapping(castorMapURL);
        return map;
    }
}
