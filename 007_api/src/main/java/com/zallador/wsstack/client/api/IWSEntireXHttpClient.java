/*
 * Adds raw HTTP exchange to the basic client: header parameters, a username and password, and
 * byte-array documents that are sent, exchanged or requested.
 */
package com.zallador.wsstack.client.api;

public interface IWSEntireXHttpClient extends IWSBasicClient
{
    public abstract void addHeaderParam(String name, String value);
    public abstract String getHeaderParam(String name);
    public abstract void setCredentials(String username, String password);
    public abstract String getUsername();
    public abstract String getPassword();
    /**
     * Documents travel as whole byte arrays; the boolean passed to sendDocument and sendReceive is
     * not named here.
     */
    public abstract void sendDocument(byte[] document, boolean flag) throws WSClientException;
    public abstract byte[] sendReceive(byte[] document, boolean flag)
        throws WSClientException;
    public abstract byte[] requestDocument() throws WSClientException;
}
