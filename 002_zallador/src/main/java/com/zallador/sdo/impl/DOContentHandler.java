package com.zallador.sdo.impl;

import com.zallador.sdo.impl.registry.TypeRegistry;
import com.zallador.sdo.impl.util.DataConverter;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.TypeHelper;
import commonj.sdo.impl.HelperProviderImpl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DOContentHandler extends DefaultHandler
		implements ContentHandler {
	/** This is the list of XSD type names for which the string value i.e. "" is allowed. */
	private static List xsdTypeNames_EmptyStringValAllowed = listOfXSDTypeNamesEmptyStringValueAllowed();
	
	/** This is the list of XSD type names for which the string value i.e. "" is not allowed. */
	private static List xsdTypeNames_EmptyStringValNotAllowed = listOfXSDTypeNamesEmptyStringValueNotAllowed();
	
	/** This is the list of SDO type names for which the string value i.e. "" is allowed. */
	private static List sdoTypeNames_EmptyStringValAllowed = listOfSDOTypeNamesEmptyStringValueAllowed();
	
	/** This is the list of SDO type names for which the string value i.e. "" is not allowed. */
	private static List sdoTypeNames_EmptyStringValNotAllowed = listOfSDOTypeNamesEmptyStringValueNotAllowed();
	
	private TypeRegistry typeRegistry;

	protected DataObject dataObject = null;
	private String currentStringValue = null;
	protected String parentURI = null;
	protected String parentNodeName = null;
	protected String parentQName = null;
	private XMLOption options = XMLOption.getDefaultLoadOptions();
	private boolean isPropertyUnknown = false;
	private String unkownPropName = null;
	private String unknownPropURI = null;

	/**
	 * xmloptions must be null or an XMLOption; null keeps the default load options.
	 */
	protected DOContentHandler(TypeRegistry typeRegistry,Object xmloptions) {
		this.typeRegistry = typeRegistry;
		if (xmloptions != null) {

			this.options = (XMLOption) xmloptions;

		}

	}

	public void startElement(String uri, String name, String qName,
			Attributes atts) throws SAXException {
		// The first start tag creates the root and records its URI, local name and qName, which
		// the loader uses for the resulting document.
		if (dataObject == null) {
			createRootDataObject(uri, name, qName);
			this.addAttributeProperties(dataObject, atts);

			this.parentNodeName = name;
			this.parentQName = qName;
			this.parentURI = uri;

			return;
		}
		// While an unknown element is open its descendants are ignored. Skipping ends at the first
		// end tag whose local name and URI match the recorded ones.
		if (!isPropertyUnknown) {
			createDataObject(uri, name, qName, atts);

		}

	}

	public void endElement(String uri, String name, String qName)
			throws SAXException {
		// Only the end tag matching the skipped element clears the skip state; any other end tag
		// inside it is ignored and the pending text is left as it is.
		if (isPropertyUnknown) {
			if (unkownPropName.equals(name)
					&& (unknownPropURI == null ? uri == null : unknownPropURI.equals(uri))) {
				isPropertyUnknown = false;
				unknownPropURI = null;
				unkownPropName = null;
			} else {
				return;
			}

		} else {
			Property property = null;
			if (uri == null) {
				property = ((DataObjectImpl) dataObject)
						.getInstanceProperty(name);
			} else if ("".equals(uri)) {
				property = ((DataObjectImpl) dataObject)
						.getInstanceProperty(name);
			}
			if (property == null && uri != null && !"".equals(uri)) {
				property = ((DataObjectImpl) dataObject)
						.getInstanceProperty(name, uri);
			}
			// With no matching property, the text is taken as simple content of the current object
			// and goes to its "value" property from commonj.sdo.
			if (property == null) {
				property = ((DataObjectImpl) dataObject).getProperty("value",
						"commonj.sdo");

			}
			if (property != null) {
				//set the target prefix installed in namespace
				if(property instanceof PropertyImpl && this.options.getNamespacePrefix(((PropertyImpl) property).getPropertyTargetNamespace())!=null){
				    String prefix =	this.options.getNamespacePrefix(((PropertyImpl) property).getPropertyTargetNamespace());
				    ((PropertyImpl) property).setPropertyTargetNamespacePrefix(prefix);
				}else{
				    ((PropertyImpl) property).setPropertyTargetNamespacePrefix(getPrefix(qName));
				}
				// Ending a complex element moves back up to its container. An object with no
				// container stays as dataObject, which is how the root survives its own end tag
				// and becomes the load result.
				if (!property.getType().isDataType()) {
					if (dataObject.getContainer() == null) {
						return;
					}
					dataObject = dataObject.getContainer();
				} else {
				    // An empty element adds "" to the list when the type allows it and null
				    // otherwise. Each occurrence adds one entry.
				    if(property.isMany()){
				        if(isEmptyStringAllowedForType(property) && currentStringValue == null) {
				        List list = (List) dataObject.get(property);
                  list.add("");
                } else {
                  List list = (List) dataObject.get(property);
                  list.add(currentStringValue == null ? null : DataConverter
                      .convertStringDataToType(property, property.getType(),
                          property.getType().getInstanceClass(), currentStringValue));
                }
				    }
				    else{
				    	if(isEmptyStringAllowedForType(property) && currentStringValue == null) {
				    	  if(property.isMany()){
				    	      dataObject.getList(property).add("");
				      	  }
				    	  else {
				      	  dataObject.set(property, "");
				    	  }
					}
					else if (currentStringValue != null) {
						Object data = DataConverter
								.convertStringDataToType(property,
										property.getType(), property.getType()
												.getInstanceClass(),
										currentStringValue);
						dataObject.set(property, data);
					} else {
						// Reached only for an empty element whose type does not allow "", which
						// stores null.
						dataObject.set(property, currentStringValue);
					}
				}
				}
			} else if (property == null && dataObject.getContainer() != null) {

				dataObject = dataObject.getContainer();

			}
			// Text is cleared after every handled end tag so it is not carried into the next
			// element.
			currentStringValue = null;

		}
	}

	/**
	 * Whitespace-only chunks are dropped and the other chunks are joined, so text delivered as
	 * "a", " ", "b" is kept as "ab". An element holding only whitespace leaves the value null,
	 * which endElement treats as empty.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (!isPropertyUnknown) {
			String text = new String(ch, start, length);
			if (currentStringValue != null && text.trim().length() != 0) {
				currentStringValue += text;
			} else if (text.trim().length() != 0) {
				currentStringValue = text;
			}
		}

	}

	/**
	 * The root comes from the global element property on the DocumentRoot type for the element's
	 * URI when one exists. Otherwise it comes from the type named after the element, or from the
	 * root type set in the options, which replaces the URI as well. If no type is found,
	 * dataObject stays null.
	 */
	private void createRootDataObject(String uri, String name, String qName) {
		Type documentRootType = this.typeRegistry.getType(uri,
				"DocumentRoot");
		Property rootElementProperty = null;
		if (documentRootType != null) {
			rootElementProperty = ((AbstractTypeImpl) documentRootType)
					.getProperty(name, uri);

		}
		/*
		 * If no such property is found, then create the root from the type
		 * named after the element, or from the configured root type.
		 */
		if (rootElementProperty == null) {
			String typeName = name;
			if (options != null && options.getLOAD_ROOTTYPE_NAME() != null) {
				uri = options.getLOAD_ROOTTYPE_URI();
				typeName = options.getLOAD_ROOTTYPE_NAME();
			}
			Type rootType = this.typeRegistry.getType(uri, typeName);
			if(rootType != null){
				dataObject = HelperProviderImpl.getContext(this.typeRegistry)
				.getDataFactory().create(uri, typeName);
			}

		} else if (rootElementProperty.getType().isDataType()) {
			// A simple-typed root element gets the DocumentRoot object itself, so its text is
			// later stored through the element's property on that object.
			dataObject = HelperProviderImpl.getContext(this.typeRegistry)
					.getDataFactory().create(documentRootType);
		} else {
			// A complex root records the element's property as its containment property, which
			// keeps the element name for saving.
			dataObject = HelperProviderImpl.getContext(this.typeRegistry)
					.getDataFactory()
					.create(rootElementProperty.getType());
			((DataObjectImpl) dataObject)
					.setContainmentProperty(rootElementProperty);
		}
		/* set prefix for the root DataObject */
		if (dataObject instanceof DataObjectImpl) {
			((DataObjectImpl) dataObject).setPrefix(getPrefix(qName));
		}

	}

	private void createDataObject(String uri, String name, String qName,
			Attributes atts) {
		// A null URI matches by name alone, a non-empty URI by name and URI, and an empty URI by
		// name; open types then try a global element definition.
		Property property = null;
		if (uri == null) {
			property = ((DataObjectImpl) dataObject)
					.getInstanceProperty(name);
		} else if (!"".equals(uri)) {

			property = ((DataObjectImpl) dataObject)
					.getInstanceProperty(name, uri);
		}
		if (property == null
				&& "".equals(uri)) {
			property = ((DataObjectImpl) dataObject)
					.getInstanceProperty(name);
		}
		if (property == null && dataObject.getType().isOpen()) {
			property = createOpenContentProperty(uri, name, qName, false);
		}

		// Only complex properties step down into a new child object. A simple-typed child leaves
		// dataObject unchanged, and its text is stored at the end tag.
		if (property != null && !property.getType().isDataType()) {
			dataObject = (DataObjectImpl) ((DataObjectImpl) dataObject)
					.createDataObject(property);
			addAttributeProperties(dataObject, atts);
		}
		// An element with no property, even on an open type, starts skipping its whole subtree.
		if (property == null) {
			isPropertyUnknown = true;
			unkownPropName = name;
			unknownPropURI = uri;

		}
	}

	/**
	 * This method is used to set the attribute values on the data object.
	 * 
	 * @param dataObject
	 * @param attrs
	 */
	protected void addAttributeProperties(DataObject dataObject,
			Attributes attrs) {

		if (attrs == null) {
			return;
		}

		// Attributes are matched by local name only, ignoring their namespace, and their raw
		// string values are set.
		for (int i = 0; i < attrs.getLength(); i++) {
			String attrName = attrs.getLocalName(i);
			PropertyImpl property = (PropertyImpl) dataObject
					.getInstanceProperty(attrName);
			if (property == null && dataObject.getType().isOpen()) {
				property = (PropertyImpl) createOpenContentProperty(attrs
						.getURI(i), attrs.getLocalName(i), attrs.getQName(i),
						true);
			}
			if (property != null) {
				dataObject.set(property, attrs.getValue(i));
			}
		}

	}

	/**
	 * "ns:item" gives "ns"; a name without a colon gives null. The split is at the last colon.
	 */
	private String getPrefix(String qName) {
		String prefix = null;
		if (qName.indexOf(':') != -1) {
			prefix = qName.substring(0, qName.lastIndexOf(':'));
		}
		return prefix;

	}

	/**
	 * A property is defined only when the DocumentRoot type for the URI has a global property of
	 * that name, copying its type, many, default, readOnly and nullable settings. Otherwise null
	 * is returned and the caller skips the node.
	 */
	protected Property createOpenContentProperty(String uri, String name,
			String qName, boolean isAttribute) {
		TypeHelper typeHelper = HelperProviderImpl.getContext(typeRegistry)
				.getTypeHelper();
		Property openContentProperty = null;
		DataObject openContentPropertyDataObject = new DataObjectImpl(
				typeRegistry.getType(
						"commonj.sdo", "Property"));
		Type documentRootType = this.typeRegistry.getType(uri,
				"DocumentRoot");
		Property tmpGlobalProperty = null;
		if (documentRootType != null) {
			tmpGlobalProperty = documentRootType.getProperty(name);
		}
		if (tmpGlobalProperty != null) {

			openContentPropertyDataObject.set("type", tmpGlobalProperty.getType());
			openContentPropertyDataObject.set("name", name);
			boolean isMany = tmpGlobalProperty.isMany();
			Object defaultValue = tmpGlobalProperty.getDefault();
			boolean isReadOnly = tmpGlobalProperty.isReadOnly();
			boolean nullable = tmpGlobalProperty.isNullable();
			openContentPropertyDataObject.set("many", Boolean.valueOf(isMany));
			openContentPropertyDataObject.set("default", defaultValue);
			openContentPropertyDataObject.set("readOnly", Boolean
					.valueOf(isReadOnly));
			openContentPropertyDataObject.set("nullable", Boolean
					.valueOf(nullable));
			openContentProperty = typeHelper.defineOpenContentProperty(uri,
					openContentPropertyDataObject);
			if (isAttribute) {
				((PropertyImpl) openContentProperty).setIsAttribute(true);
			}
		}

		return openContentProperty;
	}

	/**
	 * This method is used to identify whether the empty string value for 
	 * a particular property is allowed or not.
	 * 
	 * @param property
	 *            The property
	 * @return boolean - whether the empty string value is allowed or not.
	 */
	private boolean isEmptyStringAllowedForType(Property property) {
		// Only commonj.sdo data types whose original type name is in a "not allowed" list return
		// false. Every other case, including unlisted names and a missing original type, returns
		// true. For example, an empty element from xsd int is stored as null, while one from xsd
		// string becomes "".
		if (property == null) {
			return false;
		} else {
			PropertyImpl propertyImpl = (PropertyImpl) property;
			Type sdoTypeOfProperty = propertyImpl.getType();
			Type originalTypeOfProperty = propertyImpl.getOriginalType();
			if(sdoTypeOfProperty != null &&  sdoTypeOfProperty.isDataType() && sdoTypeOfProperty.getURI() != null 
					&& sdoTypeOfProperty.getURI().equals("commonj.sdo")) {
				if(originalTypeOfProperty != null && originalTypeOfProperty.getURI() != null && 
						originalTypeOfProperty.getURI().equals("http://www.w3.org/2001/XMLSchema")) { // original type name is xsd type name.
					if ( xsdTypeNames_EmptyStringValAllowed.contains(originalTypeOfProperty.getName())) {
						// XSD type names for which the empty string value is allowed.
						return true;
					} else if((xsdTypeNames_EmptyStringValNotAllowed.contains(originalTypeOfProperty.getName()))){
						// XSD type names for which the empty string value is not allowed.
						return false;
					} else {
						// For all other unknown xsd type names, return true.
						return true;
					}
				} else if(originalTypeOfProperty != null && originalTypeOfProperty.getURI() != null && 
						originalTypeOfProperty.getURI().equals("commonj.sdo")) { // original type name is sdo type name.
				if ( sdoTypeNames_EmptyStringValAllowed.contains(originalTypeOfProperty.getName())) {
						// SDO type names for which the empty string value is allowed.
						return true;
					} else if((sdoTypeNames_EmptyStringValNotAllowed.contains(originalTypeOfProperty.getName()))){
						// SDO type names for which the empty string value is not allowed.
						return false;
					} else {
						// For all other unknown sdo type names, return true.
						return true;
					}
				} else {
					// The original type is missing or is neither an XSD nor an SDO type.
					return true;
				}
			} else {
				// For other than normal simple types,  always return true.
				return true;
			}
		}
	}
	
	public String getParentURI() {

		return parentURI;

	}
 
 	/**
	 * This list contains the list of XSD Type names for which the empty string value i.e. "" is allowed.
	 *
	 */
 	private static List listOfXSDTypeNamesEmptyStringValueAllowed() {
		List xsdTypeNames_EmptyStringValAllowed = new ArrayList();
 
		xsdTypeNames_EmptyStringValAllowed.add("anyURI");
 		xsdTypeNames_EmptyStringValAllowed.add("language");
 		xsdTypeNames_EmptyStringValAllowed.add("normalizedString");
 		xsdTypeNames_EmptyStringValAllowed.add("NOTATION");
 		xsdTypeNames_EmptyStringValAllowed.add("string");
 		xsdTypeNames_EmptyStringValAllowed.add("token");
 
		// for generic xsd simple types
 		xsdTypeNames_EmptyStringValAllowed.add("anySimpleType");
 		xsdTypeNames_EmptyStringValAllowed.add("anyType");
 		return xsdTypeNames_EmptyStringValAllowed;
	}
 
	/**
	 * This list contains the list of XSD Type names for which the empty string value i.e. "" is not allowed.
	 *
	 */
 	private static List listOfXSDTypeNamesEmptyStringValueNotAllowed() {
		List xsdTypeNames_EmptyStringValNotAllowed = new ArrayList();
 		xsdTypeNames_EmptyStringValNotAllowed.add("base64Binary");
 		xsdTypeNames_EmptyStringValNotAllowed.add("boolean");
 		xsdTypeNames_EmptyStringValNotAllowed.add("byte");
 		xsdTypeNames_EmptyStringValNotAllowed.add("date");
 		xsdTypeNames_EmptyStringValNotAllowed.add("dateTime");
 		xsdTypeNames_EmptyStringValNotAllowed.add("decimal");
 		xsdTypeNames_EmptyStringValNotAllowed.add("double");
 		xsdTypeNames_EmptyStringValNotAllowed.add("duration");
 		xsdTypeNames_EmptyStringValNotAllowed.add("ENTITIES");
 		xsdTypeNames_EmptyStringValNotAllowed.add("ENTITY");
 		xsdTypeNames_EmptyStringValNotAllowed.add("float");
 		xsdTypeNames_EmptyStringValNotAllowed.add("gDay");
 		xsdTypeNames_EmptyStringValNotAllowed.add("gMonth");
 		xsdTypeNames_EmptyStringValNotAllowed.add("gMonthDay");
 		xsdTypeNames_EmptyStringValNotAllowed.add("gYear");
 		xsdTypeNames_EmptyStringValNotAllowed.add("gYearMonth");
 		xsdTypeNames_EmptyStringValNotAllowed.add("hexBinary");
 		xsdTypeNames_EmptyStringValNotAllowed.add("ID");
 		xsdTypeNames_EmptyStringValNotAllowed.add("IDREF");
 		xsdTypeNames_EmptyStringValNotAllowed.add("IDREFS");
 		xsdTypeNames_EmptyStringValNotAllowed.add("int");
 		xsdTypeNames_EmptyStringValNotAllowed.add("integer");
 		xsdTypeNames_EmptyStringValNotAllowed.add("long");
 		xsdTypeNames_EmptyStringValNotAllowed.add("Name");
 		xsdTypeNames_EmptyStringValNotAllowed.add("NCName");
 		xsdTypeNames_EmptyStringValNotAllowed.add("negativeInteger");
 		xsdTypeNames_EmptyStringValNotAllowed.add("NMTOKEN");
 		xsdTypeNames_EmptyStringValNotAllowed.add("NMTOKENS");
 		xsdTypeNames_EmptyStringValNotAllowed.add("nonNegativeInteger");
 		xsdTypeNames_EmptyStringValNotAllowed.add("nonPositiveInteger");
 		xsdTypeNames_EmptyStringValNotAllowed.add("positiveInteger");
 		xsdTypeNames_EmptyStringValNotAllowed.add("QName");
       	xsdTypeNames_EmptyStringValNotAllowed.add("short");
 		xsdTypeNames_EmptyStringValNotAllowed.add("time");
 		xsdTypeNames_EmptyStringValNotAllowed.add("unsignedByte");
 		xsdTypeNames_EmptyStringValNotAllowed.add("unsignedInt");
 		xsdTypeNames_EmptyStringValNotAllowed.add("unsignedLong");
 		xsdTypeNames_EmptyStringValNotAllowed.add("unsignedShort");
 
        return xsdTypeNames_EmptyStringValNotAllowed;
 	}
 	
 	/**
	 * This list contains the list of SDO Type names for which the empty string value i.e. "" is allowed.
	 *
	 */
 	private static List listOfSDOTypeNamesEmptyStringValueAllowed() {
     List sdoTypeNames_EmptyStringValAllowed = new ArrayList();

        sdoTypeNames_EmptyStringValAllowed.add("String");
        sdoTypeNames_EmptyStringValAllowed.add("URI");
        sdoTypeNames_EmptyStringValAllowed.add("Character");
        sdoTypeNames_EmptyStringValAllowed.add("Object");
 
        return sdoTypeNames_EmptyStringValAllowed;
    }
    
        
 	/**
	 * This list contains the list of SDO Type names for which the empty string value i.e. "" is not allowed.
	 *
	 */
 	private static List listOfSDOTypeNamesEmptyStringValueNotAllowed() {
     List sdoTypeNames_EmptyStringValNotAllowed = new ArrayList();

        sdoTypeNames_EmptyStringValNotAllowed.add("Boolean");
        sdoTypeNames_EmptyStringValNotAllowed.add("Byte");
        sdoTypeNames_EmptyStringValNotAllowed.add("Bytes");
        sdoTypeNames_EmptyStringValNotAllowed.add("Date");
        sdoTypeNames_EmptyStringValNotAllowed.add("DateTime");
        sdoTypeNames_EmptyStringValNotAllowed.add("Day");
        sdoTypeNames_EmptyStringValNotAllowed.add("Decimal");
        sdoTypeNames_EmptyStringValNotAllowed.add("Double");
   	sdoTypeNames_EmptyStringValNotAllowed.add("Duration");
        sdoTypeNames_EmptyStringValNotAllowed.add("Float");
        sdoTypeNames_EmptyStringValNotAllowed.add("Int");
        sdoTypeNames_EmptyStringValNotAllowed.add("Integer");
        sdoTypeNames_EmptyStringValNotAllowed.add("Long");
        sdoTypeNames_EmptyStringValNotAllowed.add("Month");
        sdoTypeNames_EmptyStringValNotAllowed.add("MonthDay");
   	sdoTypeNames_EmptyStringValNotAllowed.add("Short");
        sdoTypeNames_EmptyStringValNotAllowed.add("Strings");
        sdoTypeNames_EmptyStringValNotAllowed.add("Time");
        sdoTypeNames_EmptyStringValNotAllowed.add("Year");
        sdoTypeNames_EmptyStringValNotAllowed.add("YearMonth");
        sdoTypeNames_EmptyStringValNotAllowed.add("YearMonthDay");
    
 
        return sdoTypeNames_EmptyStringValNotAllowed;
    }    
}
