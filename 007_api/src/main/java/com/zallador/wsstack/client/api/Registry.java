/*
 * Turns a Java interface into a web service client: bind wraps the interface in a dynamic proxy
 * whose handler owns an RPC client built from a WSDL URL, and each interface call becomes a
 * blocking remote call named after the method. getOptions reaches back through such a proxy to
 * that client's options.
 */
package com.zallador.wsstack.client.api;

import com.zallador.wsstack.commons.Resources;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.xml.namespace.QName;

public class Registry
{
    public static Object bind(String wsdlURL, Class<? extends Object> registryClass)
        throws WSClientException
    {
        return bind(wsdlURL, registryClass, null);
    }

    public static Object bind(String wsdlURL, Class<? extends Object> registryClass, String repoLocation)
        throws WSClientException
    {
        InvocationHandler handler = null;
        try
        {
            // The handler is built before the proxy, so client creation and type loading happen at
            // bind time; registryClass must be an interface, as Proxy requires.
            handler = new WSSInvocationHandler(wsdlURL, registryClass, repoLocation);
            return Proxy.newProxyInstance(registryClass.getClassLoader(), new Class[]
            {
                registryClass
            }, handler);
        }
        catch (WSClientException exp)
        {
            // Already the declared type, so it is rethrown as is instead of being wrapped again.
            throw exp;
        }
        catch (Exception exp)
        {
            throw new WSClientException(exp);
        }
    }

    public static IWSOptions getOptions(Object proxyRegistry)
    {
        if ((proxyRegistry == null) || (!Proxy.isProxyClass(proxyRegistry.getClass())))
        {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
                    "WSSCLE0059", new Object[]
                    {
                        proxyRegistry == null ? null : proxyRegistry.getClass()
                    }));
        }

        InvocationHandler handler = Proxy.getInvocationHandler(proxyRegistry);
        if ((handler instanceof WSSInvocationHandler))
        {
            WSSInvocationHandler wsHandler = (WSSInvocationHandler) handler;
            return wsHandler.getClient().getWSOptions();
        }
        // A proxy not made by bind has some other handler and therefore no client options.
        return null;
    }

    private static class WSSInvocationHandler implements InvocationHandler
    {
        private final IWSRpcClient client;

        private WSSInvocationHandler(String wsdlURL, Class<? extends Object> registryClass, String repoLocation)
            throws Exception
        {
            this.client = ((IWSRpcClient) WSClientFactory.newClient("com.zallador.wsstack.client.impl.WSRpcClientImpl", wsdlURL, repoLocation));

            // Every client made here gets Boolean.FALSE under the __CHUNKED__ option before any
            // call is sent.
            this.client.getWSOptions().setProperty("__CHUNKED__", Boolean.FALSE);
            this.client.loadTypeTableFromClass(registryClass);
        }

        public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable
        {
            // Of Object's methods only equals, hashCode and toString reach a proxy handler, so
            // they are answered locally by identity and the last branch serves toString.
            if (method.getDeclaringClass() == Object.class)
            {
                if ("equals".equals(method.getName()))
                {
                    return Boolean.valueOf(proxy == args[0]);
                }
                if ("hashCode".equals(method.getName()))
                {
                    return Integer.valueOf(System.identityHashCode(proxy));
                }
                return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
            }
            // For a method int add(int, int), the operation is QName("add") with no namespace, the
            // arguments go as given, and int.class tells the client the expected type; only the
            // first response value is returned.
            Object[] response = this.client.invokeBlocking(new QName(method.getName()), args, new Class[]
            {
                method.getReturnType()
            });

            return response[0];
        }

        public IWSRpcClient getClient()
        {
            return this.client;
        }
    }
}
