/*
 * Integer codes naming the kinds of security binding, from transport through symmetric or
 * asymmetric message security to none.
 */
package com.zallador.wsstack.wspolicy.datamodel;

public class SecurityType {
	public final static int TransportSecurity = 1;
	public final static int MessageSymmetricSecurity = 2;
	public final static int MessageAsymmetricSecurity = 3;
	public final static int NoBindingSecurity = 4;
	public final static int None = 5;

}
