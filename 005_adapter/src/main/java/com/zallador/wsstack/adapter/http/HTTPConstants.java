/*
 * Inherits the Axis2 HTTP constants and adds RETRY_NUMBER, whose string value equals its own name.
 */
package com.zallador.wsstack.adapter.http;

public class HTTPConstants extends org.apache.axis2.transport.http.HTTPConstants{
    
    public static final String RETRY_NUMBER = "RETRY_NUMBER";

}
