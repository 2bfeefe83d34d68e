/*
 * Wraps an incoming servlet request as Axis2 transport headers; the parent class does all the work
 * and nothing is added.
 */
package com.zallador.wsstack.adapter.http;

import javax.servlet.http.HttpServletRequest;

/**
 * Custom implementation of TransportHeaders.
 */
public class TransportHeaders extends org.apache.axis2.transport.http.TransportHeaders {

    public TransportHeaders(HttpServletRequest req) {
        super(req);
    }

}
