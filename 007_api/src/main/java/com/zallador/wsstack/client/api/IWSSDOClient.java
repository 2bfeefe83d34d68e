/*
 * Sends SDO DataObjects to a WSDL operation named per call. Each method picks a message pattern:
 * fireAndForget sends with no reply, sendRobust sends and may get only a fault, and sendReceive
 * waits for a reply. sendReceiveNonBlocking hands the reply to a callback instead. addHeader
 * attaches a DataObject as a SOAP header.
 */
package com.zallador.wsstack.client.api;

import com.zallador.wsstack.client.api.async.IWSCallback;
import com.zallador.wsstack.client.api.async.IWSClientCallback;
import com.zallador.wsstack.client.util.wsdl.WSDLOperation;

import commonj.sdo.DataObject;

import javax.xml.namespace.QName;

public abstract interface IWSSDOClient extends IWSBasicClient
{
    public abstract void addHeader(QName headerName, DataObject header)
        throws WSClientException;
    public abstract void fireAndForget(WSDLOperation wsdlOperation, DataObject data)
        throws WSClientException;
    public abstract DataObject sendReceive(WSDLOperation wsdlOperation, DataObject data)
        throws WSClientException;
    /**
     * Two non-blocking overloads exist, one per callback type; neither returns the response
     * directly.
     */
    public abstract void sendReceiveNonBlocking(WSDLOperation wsdlOperation, DataObject data, IWSCallback callback)
        throws WSClientException;
    public abstract void sendReceiveNonBlocking(WSDLOperation wsdlOperation, DataObject data, IWSClientCallback callback)
        throws WSClientException;
    public abstract void sendRobust(WSDLOperation wsdlOperation, DataObject data)
        throws WSClientException;
}
