/*
 * Extends the basic client with reflective RPC calls: an operation name and argument array go in,
 * and values typed by the given classes come back.
 */
package com.zallador.wsstack.client.api;

import javax.xml.namespace.QName;

public abstract interface IWSRpcClient extends IWSBasicClient
{
    /**
     * returnTypes gives the expected class of each returned value, in order, and the result array
     * matches it.
     */
    public abstract Object[] invokeBlocking(QName operationName, Object[] parameters, Class[] returnTypes)
            throws WSClientException;

    public abstract void loadTypeTableFromClass(Class clazz);

    public abstract Object getProperty(String key);
}
