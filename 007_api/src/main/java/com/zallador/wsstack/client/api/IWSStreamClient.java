/*
 * Works like the StAX client but with raw byte streams. Request XML is read from an InputStream,
 * and a blocking reply is copied into the caller's OutputStream. Non-blocking replies go to a
 * callback instead. Every message pattern has forms with and without an operation QName, and
 * addHeader reads header content from a stream.
 */
package com.zallador.wsstack.client.api;

import com.zallador.wsstack.client.api.async.IWSCallback;
import com.zallador.wsstack.client.api.async.IWSClientCallback;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.namespace.QName;

public abstract interface IWSStreamClient extends IWSBasicClient
{
    public abstract void addHeader(InputStream input)
        throws WSClientException;
    public abstract void fireAndForget(InputStream input)
        throws WSClientException;
    public abstract void fireAndForget(QName operation, InputStream input) throws WSClientException;
    /**
     * The reply is written into the supplied output stream rather than returned.
     */
    public abstract void sendReceive(InputStream input, OutputStream output)
        throws WSClientException;
    public abstract void sendReceive(QName operation, InputStream input, OutputStream output) throws WSClientException;
    /**
     * These four overloads cover both callback types, each with and without an operation name.
     */
    public abstract void sendReceiveNonBlocking(InputStream input, IWSCallback callback) throws WSClientException;
    public abstract void sendReceiveNonBlocking(InputStream input, IWSClientCallback callback) throws WSClientException;
    public abstract void sendReceiveNonBlocking(QName operation, InputStream input, IWSCallback callback) throws WSClientException;
    public abstract void sendReceiveNonBlocking(QName operation, InputStream input, IWSClientCallback callback) throws WSClientException;
    public abstract void sendRobust(InputStream input)
        throws WSClientException;
    public abstract void sendRobust(QName operation, InputStream input) throws WSClientException;
}
