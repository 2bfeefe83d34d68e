/*
 * Sends messages that are read from StAX readers, following the same patterns as the other typed
 * clients: fire-and-forget, robust send, blocking send-receive and non-blocking send-receive. Each
 * pattern has a form that takes an operation QName and a form without one. The latter presumably
 * relies on the client's default operation, which is not defined here. A blocking reply is written
 * into the caller's XMLStreamWriter instead of being returned.
 */
package com.zallador.wsstack.client.api;

import com.zallador.wsstack.client.api.async.IWSCallback;
import com.zallador.wsstack.client.api.async.IWSClientCallback;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public abstract interface IWSStaxClient extends IWSBasicClient
{
    /**
     * The reader supplies header content that accompanies the messages sent afterward.
     */
    public abstract void addHeader(XMLStreamReader reader)
        throws WSClientException;
    public abstract void fireAndForget(XMLStreamReader reader)
        throws WSClientException;
    public abstract void fireAndForget(QName operation, XMLStreamReader reader) throws WSClientException;
    /**
     * The response is pushed into the supplied writer, so the caller owns the writer and reads its
     * output after the call returns.
     */
    public abstract void sendReceive(XMLStreamReader reader, XMLStreamWriter writer)
        throws WSClientException;
    public abstract void sendReceive(QName operation, XMLStreamReader reader, XMLStreamWriter writer)
        throws WSClientException;
    public abstract void sendReceiveNonBlocking(XMLStreamReader reader, IWSCallback callback)
        throws WSClientException;
    public abstract void sendReceiveNonBlocking(QName operation, XMLStreamReader reader, IWSCallback callback) throws WSClientException;
    /**
     * Each non-blocking form comes in two variants, IWSCallback and IWSClientCallback, with and
     * without an operation name.
     */
    public abstract void sendReceiveNonBlocking(XMLStreamReader reader, IWSClientCallback callback)
        throws WSClientException;
    public abstract void sendReceiveNonBlocking(QName operation, XMLStreamReader reader, IWSClientCallback callback) throws WSClientException;
    public abstract void sendRobust(XMLStreamReader reader)
        throws WSClientException;
    public abstract void sendRobust(QName operation, XMLStreamReader reader) throws WSClientException;
}
