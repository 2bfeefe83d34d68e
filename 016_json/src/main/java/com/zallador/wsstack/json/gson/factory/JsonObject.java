/*
 * Holds four values: a name, a JsonType, a value type string and a namespace URI. The constructor
 * sets them once, and they are read through getters only, since there are no setters.
 */
package com.zallador.wsstack.json.gson.factory;

public class JsonObject {
	   private String name;
       private JsonType type;  
       private String valueType;
	   private String namespaceUri;
	   

	   /**
	    * Stores each argument as given without checks, so any of them may be null.
	    */
	   public JsonObject(String name,JsonType type,String valueType,String namespaceUri) {
           this.name = name;
           this.type = type;
           this.valueType = valueType;
           this.namespaceUri = namespaceUri;
	   }

	   public String getName() {
           return name;
	   }

	   public JsonType getType() {
           return type;
	   }

	   public String getValueType() {
			return valueType;
	   }

	   public String getNamespaceUri() {
			return namespaceUri;
	   }
}
