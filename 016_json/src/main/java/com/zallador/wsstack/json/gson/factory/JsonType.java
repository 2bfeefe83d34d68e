/*
 * Lists four kinds of JSON structure: arrays and objects, each plain or nested.
 */
package com.zallador.wsstack.json.gson.factory;

public enum JsonType {
	ARRAY, NESTED_ARRAY, NESTED_OBJECT, OBJECT; 
}
