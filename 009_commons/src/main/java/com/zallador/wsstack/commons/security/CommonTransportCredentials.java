/*
 * Holds transport-level client credentials: a header map and an optional X.509 certificate chain.
 * The chain array is copied on every set and get, while the header map given to the constructor is
 * kept by reference, not copied.
 */
package com.zallador.wsstack.commons.security;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class wraps client credentials for Transport Level Security. 
 */
public class CommonTransportCredentials {

	private Map<String, String> headers;
	private X509Certificate[] certificateChain;
	
	public CommonTransportCredentials() {
		headers = new HashMap<String, String>();
	}
	
	public CommonTransportCredentials(Map<String, String> headers, X509Certificate[] certChain) {
		this.headers = headers;
		if (certChain == null) {
			certificateChain = null;
		} else {
			this.certificateChain = certChain.clone();
		}
	}
	
	public void addHeader(String key, String value) {
		headers.put(key, value);
	}
	
	public void removeHeader(String key) {
		headers.remove(key);
	}
	
	/**
	 * Linear scan ignoring case, so "content-type" finds "Content-Type"; among keys differing only
	 * by case, HashMap iteration order picks the winner. Returns null when nothing matches or the
	 * stored value is null.
	 */
	public String getHeader(String key) {
		Object header = null;
		Iterator<String> i = headers.keySet().iterator();
		while (i.hasNext()) {
			String nextKey = i.next();
			if (nextKey.equalsIgnoreCase(key)) {
				header = headers.get(nextKey);
				break;
			}
		}

        if(header == null){
	        return null;
		}

		if(header instanceof String){
			return (String)header;
		}else{
			return header.toString();
		}
	}
	
	/**
	 * Iterates the live entry set, so removing through it deletes headers here.
	 */
	public Iterator<Map.Entry<String, String>> getHeadersIterator() {
		return headers.entrySet().iterator();
	}
	
	public boolean headersEmpty() {
		return headers.isEmpty();
	}

	public X509Certificate[] getCertificateChain() {
		if (certificateChain == null) {
			return null;
		}
		// Copies only the array; the certificate objects themselves stay shared.
		return certificateChain.clone();
	}

	/**
	 * Stores a copy of the transport certificate chain.
	 * 
	 * @param certificateChain The transport client certificate chain.
	 */
	public void setCertificateChain(X509Certificate[] certificateChain) {
		if (certificateChain == null) {
			this.certificateChain = null;
		} else {
			this.certificateChain = certificateChain.clone();
		}
	}
}
