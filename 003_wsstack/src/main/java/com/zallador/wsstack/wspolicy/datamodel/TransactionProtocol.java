/*
 * Integer protocol codes whose values are indexes into TransactionModel.getProtocols().
 */
package com.zallador.wsstack.wspolicy.datamodel;

public class TransactionProtocol {
	public final static int Durable2PC = 0;
	public final static int Volatile2PC = 1;
}
