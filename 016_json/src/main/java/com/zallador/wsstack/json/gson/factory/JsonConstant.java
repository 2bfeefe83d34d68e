/*
 * Groups string constants, seven short identifiers and one message prefix that ends in a space, in
 * one place so code can refer to each by a single shared spelling.
 */
package com.zallador.wsstack.json.gson.factory;

public class JsonConstant {
	public static final String JSON_WRAPPED = "jsonWrapped";
	public static final String RESPONSE = "response";
	public static final String RETURN_OBJECT = "returnObject"; 
	public static final String RETURN_TYPE = "returnType";
	public static final String IS_JSON_STREAM = "isJsonStream";
	public static final String GSON_XML_STREAM_READER = "GsonXMLStreamReader";
	public static final String XMLNODES = "xmlnodes";
	public static final String IN_JSON_MESSAGE_NOT_VALID = "Input JSON message is not valid ";

}
