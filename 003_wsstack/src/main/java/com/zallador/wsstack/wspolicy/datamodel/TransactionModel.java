/*
 * Holds a transaction setting: a resource string plus an integer protocol code, with a static list
 * of WS-AtomicTransaction protocol URIs that the code selects from.
 */
package com.zallador.wsstack.wspolicy.datamodel;

public class TransactionModel {

    private String kandulaResource = null;
    /**
     * Starts at 0, the Durable2PC code, when the no-argument constructor is used.
     */
    private int protocol = 0;

    /**
     * Builds a fresh array on each call; index 0 is the durable URI and index 1 the volatile one,
     * matching the TransactionProtocol codes.
     */
    public static String[] getProtocols() {
        String[] list = new String[2];
        list[0] = "http://docs.oasis-open.org/ws-tx/wsat/2006/03/Durable2PC";
        list[1] = "http://docs.oasis-open.org/ws-tx/wsat/2006/03/Volatile2PC";
        return list;
    }

    public String getKandulaResource() {
        return kandulaResource;
    }

    public void setKandulaResource(String kandulaResource) {
        this.kandulaResource = kandulaResource;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public TransactionModel(String resource, int protocol) {
        this.kandulaResource = resource;
        this.protocol = protocol;
    }

    public TransactionModel() {

    }

}
