package com.zallador.wsstack.deployer.impl.utils;

import com.zallador.wsstack.deployer.api.utils.Parameter;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMElement;

/**
 * Just a deployer implementation of the Axis2 parameter that encapsulates the
 * later.
 * 
 * 
 */
public class ParameterImpl extends Parameter {

	protected org.apache.axis2.description.Parameter axisParameter;

	/**
	 * Creates a new Parameter with given Name and Value
	 * @param name name of the parameter
	 * @param value object that holds the parameter value 
	 */
	public ParameterImpl(String name, Object value) {
		this.axisParameter = new org.apache.axis2.description.Parameter(name,
				value);
	}

	/**
	 * Creates a ParameterImpl from a given org.apache.axis2.* parameter 
	 * @param axisParameter
	 */
	public ParameterImpl(
			org.apache.axis2.description.Parameter axisParameter) {
		this.axisParameter = axisParameter;
	}

	/**
	 * @return (String) Name of the Parameter
      */
	public String getName() {
		return axisParameter.getName();
	}

	/**
	 * Method getParameterElement
	 * 
	 * @return (OMElement) 
	 */
	public OMElement getParameterElement() {
		return axisParameter.getParameterElement();
	}

	/**
     * This value may be of one of the following types:
     * TEXT_PARAMETER, OM_PARAMETER
     * @return int value indicating the type of the parameter 
     */
	public int getParameterType() {
		return axisParameter.getParameterType();
	}

	/**
	 * Method getValue
	 * 
	 * @return (Object) 
	 */
	public Object getValue() {
		return axisParameter.getValue();
	}

	/**
	 * Method isLocked
	 * 
	 * @return (boolean) 
	 */
	public boolean isLocked() {
		return axisParameter.isLocked();
	}

	/**
     * To make locked parameters that cannot be changed
     * @param value true if the parameter should be locked from overriding
     */
	public void setLocked(boolean value) {
		axisParameter.setLocked(value);
	}

	/**
	 * Method setName
     * @param name name of the parameter
     */
	public void setName(String name) {
		axisParameter.setName(name);
	}

	/**
     * Method setParameterElement sets the OMElement of the parameter
     * These elements must be set by DeploymentEngine
     * element type is set to be OM_PARAMETER
     * @param element (OMElement)  
     */
	public void setParameterElement(OMElement element) {
		axisParameter.setParameterElement(element);
	}

	/**
     * the parameter type is either OM_PARAMETER or TEXT_PARAMETER
     * @param type
     */
	public void setParameterType(int type) {
		axisParameter.setParameterType(type);
	}

	/**
     * to set values by adapters or extension writers.
     * value should be type of Object(or a class)
     * set Parameter type to other than OM_PARAMETER or TEXT_PARAMETER
     * as this value must be already interpreted by the extension writer!
     * @param value (Object)  
     */
	public void setValue(Object value) {
		axisParameter.setValue(value);
	}

	public org.apache.axis2.description.Parameter getAxisParameter() {
		return axisParameter;
	}
	
	public String toString() {
		return axisParameter.toString();
	}
	
	public boolean equals(Object obj) {
		if (! (obj instanceof ParameterImpl)) {
			return false;
		} 
		ParameterImpl otherParam = (ParameterImpl)obj;
		return axisParameter.equals(otherParam.getAxisParameter());
	}

	public int hashCode() {
		return axisParameter.hashCode();
	}

	public void writeParameterDescription(XMLStreamWriter writer)
			throws XMLStreamException {
		
		if (0 != getParameterType() && getValue() != null) {
			writer.writeStartElement("parameter");
			writer.writeAttribute("name", getName());
			writer.writeAttribute("locked", isLocked()?"true":"false");
			switch(getParameterType()) {
			case org.apache.axis2.description.Parameter.TEXT_PARAMETER:
				writer.writeCharacters((String)getValue());
				break;
			case org.apache.axis2.description.Parameter.OM_PARAMETER:
				if (getValue() instanceof OMElement) {
					((OMElement)getValue()).serialize(writer);
				}
				break;
			default:
				break;
			}
			writer.writeEndElement();	
		}	
	}

}
