/*
 * Holds string names and values for JSON handling: message-context property keys, parameter names,
 * the operationMode values and the two JSON content types.
 */
package com.zallador.wsstack.json;

public class JsonConstants {

  public static final String JSON_STREAM_KEY = "jsonStream";
  public static final String JSON_STRING_KEY = "jsonString";
  public static final String JSON_EMPTY_BODY_KEY = "jsonEmptyBody";
  public static final String JSON_ROOT_ARRAY_SIZE = "rootArraySize";

  /**
   * Name of the parameter that JsonOperationMode.parse maps to a mode. Only the multiroot, caching
   * and gson values below are recognised there; any other text, including standard and
   * gsonUnwrapped, yields STANDARD.
   */
  public static final String OPERATION_MODE = "operationMode";
  public static final String JSON_WRAP_PAYLOAD = "wrapJsonPayload";
  public static final String JSON_CACHE_PAYLOAD = "cacheJsonPayload";
  public static final String DISCARD_CHARS_IN_MIXED_CONTENT_ELEMENTS = "discardCharsInMixedContentElements";
  public static final String JSON_FAKE_ROOT = "fakeroot";
  public static final String JSON_FAKE_NODE = "fakenode";

  public static final String OPERATION_MODE_STANDARD = "standard";
  public static final String OPERATION_MODE_MULTIROOT = "multiroot";
  public static final String OPERATION_MODE_CACHING = "caching";
  public static final String OPERATION_MODE_GSON = "gson";		// whole json message processed by gson
  public static final String OPERATION_MODE_GSON_UNWRAPPED = "gsonUnwrapped";	// json tree without envelope processed by gson
  
  public static final String CONTENT_TYPE_JSON_MAPPED = "application/json";
  public static final String CONTENT_TYPE_JSON_BADGERFISH = "application/json/badgerfish";

}
