package com.zallador.wsstack.wspolicy;

import org.apache.neethi.All;
import org.apache.neethi.ExactlyOne;
import org.apache.neethi.Policy;
import org.apache.ws.secpolicy.model.HttpsToken;
import org.apache.ws.secpolicy.model.SupportingToken;
import org.apache.ws.secpolicy.model.TransportBinding;
import org.apache.ws.secpolicy.model.Wss10;

/**
 * Creates a Transport Security Object that represents the policy to be used for
 * this entity.
 */
public class TransportSecurity extends BaseBinding
{
    private Wss10 wss10 = null;
    private TransportBinding transportBinding = null;
    private HttpsToken httpsToken = null;

    /**
     * Creates a TransportSecurity object. Requires a Policy object
     *
     * @param policy
     */
    protected TransportSecurity(Policy policy)
    {
        super(policy);
        transportBinding = (TransportBinding) model.getBinding();
        httpsToken = (HttpsToken) transportBinding.getTransportToken().getTransportToken();
        for (Object assertion : ((All) ((ExactlyOne) policy.getAssertions().get(0)).getPolicyComponents().get(0)).getAssertions())
        {
            if (assertion instanceof Wss10)
            {
                wss10 = (Wss10) assertion;
            }
        }
    }

    /**
     * Determines whether the user must send a client certificate
     *
     * @param requireClientCertificate
     *            boolean true if a certificate is required
     */
    public void setRequireClientCertificate(boolean requireClientCertificate)
    {
        httpsToken.setRequireClientCertificate(requireClientCertificate);
    }

    /**
     * Sets whether the Web Service Provider must support the issuer serial
     * security token reference.
     *
     * @param supportRefIssuerSerial
     */
    public void setSupportRefIssuerSerial(boolean supportRefIssuerSerial)
    {
        wss10.setMustSupportRefIssuerSerial(supportRefIssuerSerial);
    }

    /**
     * Sets whether the Web Service Provider must support the key identification
     * token reference.
     *
     * @param supportKeyRefIdentifier
     *            boolean key identifier exists
     */
    public void setSupportKeyRefIdentifier(boolean supportKeyRefIdentifier)
    {
        wss10.setMustSupportRefKeyIdentifier(supportKeyRefIdentifier);
    }

    /**
     * Sets whether a timestamp is included in the message.
     *
     * @param includeTimeStamp
     *            boolean true if a timestamp is included
     */
    public void setIncludeTimeStamp(boolean includeTimeStamp)
    {
        transportBinding.setIncludeTimestamp(includeTimeStamp);
    }

    /**
     * Sets the signed supporting tokens.
     *
     * @param token token to be signed
     */
    public void setSignedSupportingTokens(SupportingToken token)
    {
        transportBinding.setSignedSupportingToken(token);
    }


}
