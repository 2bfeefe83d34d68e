package com.zallador.wsstack.wspolicy;

import com.ctc.wstx.stax.WstxInputFactory;
import com.ctc.wstx.stax.WstxOutputFactory;
import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.wspolicy.datamodel.AddressingModel;
import com.zallador.wsstack.wspolicy.datamodel.PolicyModel;
import com.zallador.wsstack.wspolicy.datamodel.ReliableMessagingModel;
import com.zallador.wsstack.wspolicy.datamodel.SecurityModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.apache.axiom.om.OMXMLParserWrapper;
import org.apache.neethi.All;
import org.apache.neethi.ExactlyOne;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;
import org.apache.neethi.PolicyEngine;
import org.apache.neethi.builders.xml.XmlPrimitiveAssertion;

/**
 * Policy Factory class that provides access to common security policies.
 */
public class PolicyFactory
{
    private static boolean isInitialized = false;
    private static HashMap<String, ByteArrayInputStream> policyMap = null;

    /**
     * Provides access to a clean, existing transport security policy file
     *
     * @return TransportSecurity object
     */
    public static TransportSecurity getTransportSecurityPolicy()
    {
        return new TransportSecurity(getPolicyFromFile("TransportSecurity"));
    }

    /**
     * Provides access to a clean, existing transport base security policy file
     * using secure conversations.
     *
     * @return TransportSecurity object
     */
    public static TransportSecurity getTransportSecurityWithSecConv()
    {
        return new TransportSecurity(getPolicyFromFile("TransportSecConv"));
    }

    /**
     * Provides access to a clean, existing sign and encrypt security policy
     * file
     *
     * @return SignEncryptSecurity object
     */
    public static SignEncryptSecurity getSignEncryptPolicy()
    {
        return new SignEncryptSecurity(getPolicyFromFile("SignEncryptSec"));
    }

    /**
     * Provides access to a clean, existing custom policy that contains the
     * Rampart config model.
     *
     * @return CustomPolicy object containing the mentioned configuration.
     */
    public static CustomPolicy getRampartKeyStorePolicy()
    {
        // Custom policies receive the raw template bytes as a stream, unlike the security
        // policies, which are first parsed into a Policy.
        return new CustomPolicy(loadPolicyFromFile("RampartConfig"));
    }

    /**
     * Provides access to a clean, existing, message symmetric security policy
     * file
     *
     * @return MessageSymetricSecurity object
     */
    public static MessageSymetricSecurity getMessageSymmetricSecurityPolicy()
    {
        return new MessageSymetricSecurity(getPolicyFromFile("SymmetricSecurity"));
    }

    /**
     * Provides access to a clean, existing, symmetric security policy file
     * using secure conversations.
     *
     * @return MessageSymetricSecurity object
     */
    public static MessageSymetricSecurity getMessageSymmetricWithSecConvPolicy()
    {
        return new MessageSymetricSecurity(getPolicyFromFile("SymetricSecConv"));
    }

    /**
     * Provides access to a clean, existing, message asymmetric security policy
     * file
     *
     * @return MessageAsymmetricSecurity object
     */
    public static MessageAsymmetricSecurity getMessageAsymmetricSecurityPolicy()
    {
        return new MessageAsymmetricSecurity(getPolicyFromFile("AsymmetricSecurity"));
    }

    /**
     * Provides access to a clean, existing, asymmetric security policy file
     * using secure conversations.
     *
     * @return MessageAsymmetricSecurity object
     */
    public static MessageAsymmetricSecurity getMessageAsymmetricSecurityWithSecConv()
    {
        return new MessageAsymmetricSecurity(getPolicyFromFile("AsymmetricSecConv"));
    }

    /**
     * Provides access to a clean, existing custom policy that contains the
     * Rampart SSL model.
     *
     * @return CustomPolicy object containing the mentioned configuration.
     */
    public static CustomPolicy getRampartSSLPolicy()
    {
        return new CustomPolicy(loadPolicyFromFile("RampSSLConfig"));
    }

    /**
     * Provides access to a clean, existing custom policy object that contains
     * the RM model
     *
     * @return CustomPolicy object containing RM model
     */
    public static CustomPolicy getReliableMessagingPolicy()
    {
        return new CustomPolicy(loadPolicyFromFile("ReliableMessaging"));
    }

    /**
     * Provides access to a clean, existing custom policy object that contains
     * the addressing model.
     *
     * @return CustomPolicy object containing Addressing model
     */
    public static CustomPolicy getAddressingPolicy()
    {
        return new CustomPolicy(loadPolicyFromFile("Addressing"));
    }

    /**
     * Provides access to a clean, existing NoBinding security policy file
     *
     * @return NoBindingSecurity object
     */
    public static NoBindingSecurity getNoBindingPolicy()
    {
        return new NoBindingSecurity(getPolicyFromFile("NoBinding"));
    }

    /**
     * Loads the policy templates into the static cache once.
     */
    private static void init()
    {
        String key;
        // The flag is set only after every template has loaded, so a failed load is attempted
        // again, with a fresh map, on the next call.
        if (!isInitialized)
        {
            InputStream is = null;
            ByteArrayInputStream bais = null;
            policyMap = new HashMap<String, ByteArrayInputStream>();
            policyMap.put("AsymmetricSecurity", null);
            policyMap.put("AsymmetricSecConv", null);
            policyMap.put("SymmetricSecurity", null);
            policyMap.put("SymetricSecConv", null);
            policyMap.put("RampartConfig", null);
            policyMap.put("RampSSLConfig", null);
            policyMap.put("ReliableMessaging", null);
            policyMap.put("SignEncryptSec", null);
            policyMap.put("TransportSecurity", null);
            policyMap.put("TransportSecConv", null);
            policyMap.put("Addressing", null);
            policyMap.put("NoBinding", null);
            // Load into static map
            for (Iterator<String> keys = policyMap.keySet().iterator(); keys.hasNext();)
            {
                key = keys.next();
                try
                {
                    is = PolicyFactory.class.getClassLoader().getResourceAsStream("templates/" + key + ".xml");
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    writeInputStream(buffer, is);
                    bais = new ByteArrayInputStream(buffer.toByteArray());
                    is.close();
                    // Closing a ByteArrayInputStream has no effect, so the cached stream stays
                    // readable for later calls.
                    bais.close();
                }
                catch (Exception e)
                {
                    throw new WSPolicyException(e);
                }
                // Replacing the value of a key that is already present is not a structural change
                // to a HashMap, so this put does not break the key iterator. That is why every key
                // was entered with null beforehand.
                policyMap.put(key, bais);
            }
            isInitialized = true;
        }
    }

    /**
     * Generates a policy object from an InputStream
     *
     * @param is
     *            InputStream
     * @return Policy object
     */
    public static Policy getPolicyFromInputStream(InputStream is)
    {
        try
        {
            XMLInputFactory factory = new WstxInputFactory();
            // DTDs and external entities are turned off so a policy document cannot declare a DTD
            // or pull in external content while it is parsed. Only XMLStreamException is wrapped,
            // and the stream is not closed here, so the caller keeps ownership of it.
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            XMLStreamReader reader = factory.createXMLStreamReader(is);
            OMXMLParserWrapper wrapper = OMXMLBuilderFactory.createStAXOMBuilder(reader);
            return PolicyEngine.getPolicy(wrapper.getDocumentElement());
        }
        catch (XMLStreamException e)
        {
            throw new WSPolicyException(e);
        }
    }

    /**
     * loads a policy from masked storage.
     *
     * @param policyName the name of the predefined policy file to load.
     * @return an InputStream containing the loaded policy.
     * @throws WSPolicyException
     */
    private static InputStream loadPolicyFromFile(String policyName)
    {
        init();
        if (policyMap.containsKey(policyName))
        {
            try
            {
                InputStream policyStream = policyMap.get(policyName);
                // The cached stream is shared by every caller, and reset, available and read all
                // move its position, so these three steps must run under one lock on that stream.
                synchronized (policyStream)
                {
                    // The mark of a ByteArrayInputStream is never moved here, so reset returns to
                    // the start. Available then equals the full template length, and one read
                    // copies all of it, giving each caller its own independent stream.
                    policyStream.reset();
                    byte[] bytes = new byte[policyStream.available()];
                    policyStream.read(bytes);
                    return new ByteArrayInputStream(bytes);
                }
            }
            catch (IOException e)
            {
                throw new WSPolicyException(e);
            }
        }
        else
        {
            // Only the names entered in init are accepted.
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSPKE0013"));
        }
    }

    /**
     * loads a policy from masked storage into a Policy object.
     *
     * @param policyName
     * @return
     * @throws WSPolicyException
     */
    private static Policy getPolicyFromFile(String policyName)
    {
        return PolicyFactory.getPolicyFromInputStream(loadPolicyFromFile(policyName));
    }

    /**
     * Write input stream to output stream
     *
     * @param out
     *            OutputStream
     * @param is
     *            InputStream
     * @throws IOException
     */
    public static void writeInputStream(OutputStream out, InputStream is) throws IOException
    {
        byte[] bytes = new byte[4096];
        int n;
        // This copies in 4096-byte chunks until the end of the stream. Neither stream is closed.
        while ((n = is.read(bytes)) != -1)
        {
            out.write(bytes, 0, n);
        }
    }

    /**
     * Strips the file postfix from the file name (Aqua.dm becomes Aqua)
     *
     * @param name
     *            String name of file
     * @return String name of file without post fix extension
     */
    public static String stripFileName(String name)
    {
        String stripped;
        if (name.indexOf(".") != -1)
        {
            // This cuts at the first dot, so "a.b.xml" gives "a" and ".xml" gives an empty string.
            stripped = name.substring(0, name.indexOf("."));
            return stripped;
        }
        else
        {
            return name;
        }
    }

    public static byte[] policyToBytes(Policy policy) throws WSPolicyException
    {
        if (policy == null)
        {
            // A null policy is rejected before any serializing starts.
            throw new WSPolicyException( Resources.getUnlocalizedMessage( "WSSPKE0030" ) );
        }
        // serialize policy to XML string
        XMLOutputFactory factory = new WstxOutputFactory();
        XMLStreamWriter writer = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            writer = factory.createXMLStreamWriter(out, "UTF8");
            policy.serialize(writer);
            writer.flush();
        }
        catch (Exception e)
        {
            throw new WSPolicyException(e);
        }
        finally
        {
            // The writer is closed whether serialization succeeded or failed.
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (XMLStreamException e)
                {
                    throw new WSPolicyException(e);
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * Exports a policy object in XML format into a String.
     *
     * @param policy policy object
     * @return string
     * @throws WSPolicyException
     */
    public static String policyToString(Policy policy)
    {
        XMLStreamWriter writer = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            // serialize policy
            XMLOutputFactory factory = new WstxOutputFactory();
            writer = factory.createXMLStreamWriter(out, "UTF8");
            policy.serialize(writer);
            writer.flush();
        }
        catch (Exception e)
        {
            // There is no null check in this method. A null policy fails inside the try and is
            // reported as a WSPolicyException.
            throw new WSPolicyException(e);
        }
        return out.toString();
    }

    /**
     * Creates a policy object from a string of WS-Policy based XML
     *
     * @param content
     * @return
     */
    public static Policy stringToPolicy(String content)
    {
        // A null content throws NullPointerException here, outside any wrapping.
        byte[] bytes = content.getBytes();
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        Policy policy = getPolicyFromInputStream(bais);
        return policy;
    }

    /**
     * Creates a PolicyModel object from a policy file. Delegates to
     * loadModel(policy object)
     *
     * @param file
     *            File object
     * @return PolicyModel
     *
     */
    public static PolicyModel loadModel(File file)
    {
        Policy policy = null;
        try
        {
            InputStream fis = new FileInputStream(file);
            policy = getPolicyFromInputStream(fis);
            fis.close();
        }
        catch (Exception e)
        {
            throw new WSPolicyException(e);
        }
        // Every failure while opening or parsing the file, including a missing file, is wrapped in
        // WSPolicyException.
        return loadModel(policy);
    }

    /**
     * Creates a PolicyModel object using a WS-Policy policy object.
     *
     * @param policy
     *            Policy object
     * @return PolicyModel
     * @throws WSPolicyException
     */
    public static PolicyModel loadModel(Policy policy)
    {
        PolicyModel polModel = new PolicyModel(policy);
        polModel.setPolicyName(policy.getId());
        return polModel;
    }

    /**
     * Private method to get the Reliable Messaging model from the WS-Policy
     * object. Assumes only 1 instance of a WS-RM model is in a policy object.
     *
     * @param policy
     *            Policy object
     * @return ReliableMessagingModel
     * @throws WSPolicyException
     */
    private static ReliableMessagingModel getReliableMessaging(Policy policy)
    {
        if (policy == null)
        {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSPKE0030"));
        }
        ReliableMessagingModel rm = null;
        XmlPrimitiveAssertion reliableMessaging = null;
        // This expects the normalized shape Policy, then ExactlyOne, then All, and reads only the
        // first alternative. Any other shape fails with ClassCastException or
        // IndexOutOfBoundsException.
        ExactlyOne exOne = (ExactlyOne) policy.getAssertions().get(0);
        All all = (All) exOne.getPolicyComponents().get(0);
        List<PolicyComponent> assertionList = all.getAssertions();
        Iterator<PolicyComponent> listIter = assertionList.iterator();

        while (listIter.hasNext())
        {
            Object assertion = listIter.next();
            if (assertion instanceof XmlPrimitiveAssertion)
            {
                if ((((XmlPrimitiveAssertion) assertion).getName().getLocalPart().equals("RMAssertion")))
                {
                    reliableMessaging = (XmlPrimitiveAssertion) assertion;
                    HashMap<String, String> rmConfigMap = new HashMap<String, String>();
                    OMElement om = (OMElement) reliableMessaging.getValue();
                    // The validator map is null here, so a validator leaf inside the RM assertion
                    // would throw NullPointerException.
                    getCustomPolicy(om, rmConfigMap, null);
                    rm = new ReliableMessagingModel();
                    // The collected settings must hold a "Milliseconds" entry. Without it,
                    // parseInt receives null and throws NumberFormatException.
                    rm.setInactivityTimeoutMilliseconds(Integer.parseInt(rmConfigMap.get("Milliseconds")));
                    // The assertion is taken out of the list that getAssertions returned, so a
                    // later scan of that list does not meet it again. The break right after keeps
                    // the iterator from advancing over the changed list.
                    assertionList.remove(reliableMessaging);
                    break;
                }
            }
        }
        return rm;
    }

    /**
     * Private method to get an existing Addressing Model from the WS-Policy
     * object. Assumes only 1 instance of an Addressing model is in a policy
     * object.
     *
     * @param policy
     *            Policy object
     * @return Addressing model
     * @throws WSPolicyException
     */
    private static AddressingModel getAddressing(Policy policy)
    {
        AddressingModel addressing = null;
        if (policy == null)
        {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSPKE0030"));
        }
        ExactlyOne exOne = (ExactlyOne) policy.getAssertions().get(0);
        All all = (All) exOne.getPolicyComponents().get(0);
        List<PolicyComponent> assertionList = all.getAssertions();
        Iterator<PolicyComponent> listIter = assertionList.iterator();

        while (listIter.hasNext())
        {
            PolicyComponent assertion = listIter.next();
            if (assertion instanceof XmlPrimitiveAssertion)
            {
                if ((((XmlPrimitiveAssertion) assertion).getName().getLocalPart().equals("UsingAddressing")))
                {
                    addressing = new AddressingModel();
                    // As with RM, only the presence of the assertion is recorded. The break
                    // follows the removal so the iterator is not advanced over a modified list.
                    assertionList.remove(assertion);
                    break;
                }
            }
        }
        return addressing;
    }

    /**
     * Returns the SecurityModel from a Policy object.
     *
     * @param policy
     *            WS-Policy object
     * @return SecurityModel.
     */
    public static SecurityModel getSecurityModel(Policy policy)
    {
        PolicyModel model = new PolicyModel(policy);
        return model.getSecurity();
    }

    /**
     * Returns the custom policy set from the Policy object
     *
     * @param om
     *            OMElement of the Policy object
     * @param paramMap
     * @param rampartValidators
     */
    public static void getCustomPolicy(OMElement om, HashMap<String, String> paramMap,
            HashMap<String, String> rampartValidators)
    {
        Iterator<OMElement> childElems = om.getChildElements();
        while (childElems.hasNext())
        {
            OMElement child = childElems.next();
            // An element with element children is descended into, and only leaf elements add
            // entries. Everything lands in one flat map keyed by local name with namespaces
            // ignored, so a later leaf with the same key overwrites an earlier one.
            if (child.getFirstElement() != null)
            {
                getCustomPolicy(child, paramMap, rampartValidators);
            }
            else
            {
                Iterator<OMAttribute> attribs = child.getAllAttributes();
                if (attribs.hasNext())
                {
                    if (child.getLocalName().equals("validator"))
                    {
                        String validator = child.getAttributeValue(new QName("name"));
                        String className = child.getAttributeValue(new QName("class"));
                        // rampartValidators must be non-null whenever a validator leaf can occur.
                        rampartValidators.put(validator, className);
                    }
                    else
                    {
                        OMAttribute attrib;
                        while (attribs.hasNext())
                        {
                            attrib = attribs.next();
                            if (attrib.getQName().getLocalPart().equals("name"))
                            {
                                String attribValue = attrib.getAttributeValue();
                                // The key is the part after the last dot, so "a.b.Timeout" gives
                                // "Timeout". Without a dot, lastIndexOf gives -1 and the whole
                                // value is kept.
                                String localName = attribValue.substring(attribValue.lastIndexOf(".") + 1);
                                paramMap.put(localName, child.getText());
                            }
                            else
                            {
                                String attribName = attrib.getQName().getLocalPart();
                                String attribValue = attrib.getAttributeValue();
                                // Any other attribute maps its own local name to its value.
                                paramMap.put(attribName, attribValue);
                            }
                        }
                    }
                }
                else
                {
                    // A leaf without attributes maps its local name to its text.
                    paramMap.put(child.getLocalName(), child.getText());
                }
            }
        }
    }

    /**
     * Checks if a policy is supported.
     *
     * Currently the implementation serializes the policy into XML to find out
     * whether the policy is supported or not.
     *
     * If the policy contains contraints which are not supported, then an
     * exception is thrown.
     *
     * @param policy
     *            policy which will be checked.
     * @return boolean true.
     * @throws WSPolicyException
     */
    public static boolean isPolicyValid(Policy policy) throws WSPolicyException
    {
        try
        {
            // Serialization either succeeds or throws, so this method never returns false.
            policyToBytes(policy);
            return true;
        }
        catch (WSPolicyException wsex)
        {
            throw new WSPolicyException("Policy is not supported", wsex);
        }
    }



}
