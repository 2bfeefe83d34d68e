/*
 * Applies a policy to a client, taken from a policy string, from a WSDL definition, or from
 * whatever the client already holds, depending on the overload.
 */
package com.zallador.wsstack.client.api;

import javax.wsdl.Definition;

public interface IWSPolicyHandler
{
    public abstract void enforce(String policy, IWSBasicClient client)
        throws WSClientException;
    public abstract void enforce(Definition wsdlDef, IWSBasicClient client) throws WSClientException;
    public abstract void enforce(IWSBasicClient client) throws WSClientException;
}
