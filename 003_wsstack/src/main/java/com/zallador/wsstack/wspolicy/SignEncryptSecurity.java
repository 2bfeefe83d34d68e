package com.zallador.wsstack.wspolicy;

import com.zallador.wsstack.commons.Resources;

import java.util.Iterator;
import java.util.List;

import org.apache.neethi.All;
import org.apache.neethi.ExactlyOne;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;
import org.apache.ws.secpolicy.model.Header;
import org.apache.ws.secpolicy.model.SignedEncryptedElements;
import org.apache.ws.secpolicy.model.SignedEncryptedParts;

/**
 * Creates a SignEncryptSecurity object used to configure the security policy
 * for this entity.
 */
public class SignEncryptSecurity
{
    private Policy policy;
    private All all;
    private SignedEncryptedParts encryptedParts = null;
    private SignedEncryptedParts signedParts = null;
    private SignedEncryptedElements signedElements = null;
    private SignedEncryptedElements encryptedElements = null;

    /**
     * Creates an sign encrypt security object. Requires a Policy object
     *
     * @param policy
     * @throws IllegalArgumentException
     * @throws WSPolicyException
     */
    protected SignEncryptSecurity(Policy policy)
    {
        if (policy == null)
        {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSPKE0030"));
        }

        this.policy = policy;
        ExactlyOne exOne = (ExactlyOne) policy.getAssertions().get(0);
        all = (All) exOne.getPolicyComponents().get(0);
        List<PolicyComponent> assertionList = all.getAssertions();
        Iterator<PolicyComponent> listIter = assertionList.iterator();

        while (listIter.hasNext())
        {
            PolicyComponent assertion = listIter.next();
            if (assertion instanceof SignedEncryptedParts)
            {
                if ((((SignedEncryptedParts) assertion).isSignedParts()))
                {
                    signedParts = (SignedEncryptedParts) assertion;
                }
                else
                {
                    encryptedParts = (SignedEncryptedParts) assertion;
                }
            }
            else if (assertion instanceof SignedEncryptedElements)
            {
                if ((((SignedEncryptedElements) assertion).isSignedElemets()))
                {
                    signedElements = (SignedEncryptedElements) assertion;
                    signedElements.getXPathExpressions().clear();
                }
                else
                {
                    encryptedElements = (SignedEncryptedElements) assertion;
                    encryptedElements.getXPathExpressions().clear();
                }
            }
        }
    }

    public void clearXpathExpressions()
    {
        signedElements.getXPathExpressions().clear();
        encryptedElements.getXPathExpressions().clear();
    }

    /**
     * Adds an xpath expression used as a sign part for the message
     *
     * @param expr another xpath expression added to the xpath list
     */
    public void addSignXpath(String expr)
    {
        signedElements.addXPathExpression(expr);
    }

    /**
     * Adds the xpath expression to be used as an encryption part for the
     * message.
     *
     * @param expr an xpath expression to parse the xml.
     */
    public void addEncryptXpath(String expr)
    {
        encryptedElements.addXPathExpression(expr);
    }

    /**
     * Sets the encrypt body flag.
     *
     * @param encryptBody
     *            boolean
     */
    public void setEncryptBody(boolean encryptBody)
    {
        encryptedParts.setBody(encryptBody);
    }

    /**
     * Sets the flag for the signed body.
     *
     * @param signBody
     *            boolean
     */
    public void setSignBody(boolean signBody)
    {
        signedParts.setBody(signBody);
    }

    /**
     * Sets the flag for the signed header.
     *
     * @param signHeaderAll
     *            boolean
     */
    public void setSignHeaderAll(boolean signHeaderAll)
    {
        if (signHeaderAll)
        {
            Header header = new Header();
            header.setName("To");
            header.setNamespace("http://www.w3.org/2005/08/addressing");
            signedParts.addHeader(header);

            header = new Header();
            header.setName("From");
            header.setNamespace("http://www.w3.org/2005/08/addressing");
            signedParts.addHeader(header);

            header = new Header();
            header.setName("FaultTo");
            header.setNamespace("http://www.w3.org/2005/08/addressing");
            signedParts.addHeader(header);

            header = new Header();
            header.setName("ReplyTo");
            header.setNamespace("http://www.w3.org/2005/08/addressing");
            signedParts.addHeader(header);

            header = new Header();
            header.setName("MessageID");
            header.setNamespace("http://www.w3.org/2005/08/addressing");
            signedParts.addHeader(header);

            header = new Header();
            header.setName("RelatesTo");
            header.setNamespace("http://www.w3.org/2005/08/addressing");
            signedParts.addHeader(header);

            header = new Header();
            header.setName("Action");
            header.setNamespace("http://www.w3.org/2005/08/addressing");
            signedParts.addHeader(header);

        }
        else
        {
            signedParts.getHeaders().clear();
        }
    }

    /**
     * Returns the SignEncryptSecurity object as a Policy object.
     *
     * @return Policy object representing security policy.
     */
    public Policy getPolicy()
    {
        List<PolicyComponent> components = all.getPolicyComponents();
        if ((!signedParts.isBody() && signedParts.getHeaders().isEmpty()))
        {
            components.remove(signedParts);
        }
        else if (!components.contains(signedParts))
        {
            components.add(signedParts);
        }
        if (!encryptedParts.isBody() && encryptedParts.getHeaders().isEmpty())
        {
            components.remove(encryptedParts);
        }
        else if (!components.contains(encryptedParts))
        {
            components.add(encryptedParts);
        }
        if (signedElements.getXPathExpressions().isEmpty())
        {
            components.remove(signedElements);
        }
        else if (!components.contains(signedElements))
        {
            components.add(signedElements);
        }
        if (encryptedElements.getXPathExpressions().isEmpty())
        {
            components.remove(encryptedElements);
        }
        else if (!components.contains(encryptedElements))
        {
            components.add(encryptedElements);
        }
        return policy;
    }


    /**
     * Add a header for signature verification.
     * @param header
     *            Header to be added.
     */
    public void addHeaderForSignature(Header header)
    {
        signedParts.addHeader(header);
    }

    /**
     * Adds a header for encryption.
     *
     * @param header to be added
     */
    public void addHeaderForEncryption (Header header)
    {
        encryptedParts.addHeader(header);
    }
}
