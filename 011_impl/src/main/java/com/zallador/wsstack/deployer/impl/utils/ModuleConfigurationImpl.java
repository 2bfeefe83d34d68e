package com.zallador.wsstack.deployer.impl.utils;

import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;
import com.zallador.wsstack.deployer.api.utils.ModuleConfiguration;
import com.zallador.wsstack.deployer.api.utils.Parameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;

public class ModuleConfigurationImpl extends ModuleConfiguration {

	protected org.apache.axis2.description.ModuleConfiguration axisModuleConfiguration;


	/**
	 * Constructs a new deployer ModuleConfiguration for the module specified.
	 * Internally, this is delegated to the
	 * org.apache.axis2.description.ModuleConfiguration.
	 * 
	 * @param moduleName
	 *            Name of the module for which this configuration will be
	 *            created.
	 */
	public ModuleConfigurationImpl(String moduleName) {
		this.axisModuleConfiguration = new org.apache.axis2.description.ModuleConfiguration(
				moduleName, null);
	}

	/**
	 * Constructs a new deployer ModuleConfiguration from an org.apache.axis2.*
	 * ModuleConfiguration
	 * 
	 * @param axisModuleConfiguration
	 */
	public ModuleConfigurationImpl(
			org.apache.axis2.description.ModuleConfiguration axisModuleConfiguration) {
		this.axisModuleConfiguration = axisModuleConfiguration;
	}

	/**
	 * This method checks if the parameter given is of the expected type. If
	 * YES, the function delegates to the axis2 method of the underlying
	 * instance.
	 * @param param Parameter to add
	 * @throws DynamicDeployerException 
	 */
	public void addParameter(Parameter param) throws DynamicDeployerException {
		if (param == null) {
			return;
		}
		if (!(param instanceof ParameterImpl)) {
			throw new IllegalArgumentException(Resources
					.getUnlocalizedMessage("WSSDIE0061",
							new Object[] { param.getClass().getName(), ParameterImpl.class
									.getName() }));
		}
		try {
			ParameterImpl paramImpl = (ParameterImpl) param;
			axisModuleConfiguration.addParameter(paramImpl.getAxisParameter());
		} catch (AxisFault af) {
			throw new DynamicDeployerException(af);
		}

	}

	/**
	 * This method delegates to the axis2 method of the underlying instance
	 * @param parameterElement the OMElement from whicch to deserialize parameters
	 * @throws DynamicDeployerException 
	 */
	public void deserializeParameters(OMElement parameterElement) throws DynamicDeployerException {
		try {
			axisModuleConfiguration.deserializeParameters(parameterElement);
		} catch (AxisFault af) {
			throw new DynamicDeployerException(af);
		}
	}

	/**
	 * this method delegates to the axis2 method of the underlying instance
	 * @return (String) Name of the module to which this
      configuration corresponds.
	 */
	public String getModuleName() {
		return axisModuleConfiguration.getModuleName();
	}

	/**
	 * this method delegates to the axis2 method of the underlying instance
     * @param name of the parameter
     * @return the parameter specified by name, result encapsulated over a ParameterImpl object
     */
	public Parameter getParameter(String name) {
		org.apache.axis2.description.Parameter axisParameter = axisModuleConfiguration.getParameter(name);
		if (axisParameter == null) {
			return null;
		}
		return new ParameterImpl(axisParameter);
	}

	/**
     * to get a retrieve a Collection of ParameterImpl objects
     * @return Collection of ParameterImpl objects
     */
	public Collection getParameters() {
		ArrayList axisParameters = axisModuleConfiguration.getParameters();
		ArrayList<Parameter> parameters = new ArrayList<Parameter>();
		if (axisParameters != null) {
			Iterator it = axisParameters.iterator();
			Parameter param;
			org.apache.axis2.description.Parameter axisParameter;
			while (it.hasNext()) {
				axisParameter = (org.apache.axis2.description.Parameter)it.next();
				param = new ParameterImpl(axisParameter);
				parameters.add(param);
			}
		}
		return parameters;
	}

	/**
     * check whether a given parameter is locked for overriding or not.
     * @param parameterName name of the parameter
     * @return boolean
     */
	public boolean isParameterLocked(String parameterName) {
		return axisModuleConfiguration.isParameterLocked(parameterName);
	}

	/**
	 * This method checks if the parameter given is of the expected type. If
	 * YES, the function delegates to the axis2 method of the underlying
	 * instance.
	 * @param param parameter to remove(must be an instance of ParameterImpl)
	 * @throws DynamicDeployerException 
	 */
	public void removeParameter(Parameter param) throws DynamicDeployerException {
		if (param == null) {
			return;
		}
		if (!(param instanceof ParameterImpl)) {
			throw new IllegalArgumentException(Resources
					.getUnlocalizedMessage("WSSDIE0061",
							new Object[] { param.getClass().getName(), ParameterImpl.class
									.getName() }));
		}
		try {
			ParameterImpl paramImpl = (ParameterImpl) param;
			axisModuleConfiguration.removeParameter(paramImpl.getAxisParameter());
		} catch (AxisFault af) {
			throw new DynamicDeployerException(af);
		}

	}

	public org.apache.axis2.description.ModuleConfiguration getAxisModuleConfiguration() {
		return axisModuleConfiguration;
	}


	public void writeModuleConfigDescription(XMLStreamWriter writer)
			throws XMLStreamException {
		
		writer.writeStartElement("moduleConfig");
		writer.writeAttribute("name", getModuleName());
		writeParameters(writer);
		writer.writeEndElement();

	}


	private void writeParameters(XMLStreamWriter writer) throws XMLStreamException {
		Iterator paramsIterator = getParameters().iterator();
		Object param;
		while (paramsIterator.hasNext()) {
			param = paramsIterator.next();
			if (param != null && param instanceof Parameter) {
				((Parameter)param).writeParameterDescription(writer);
			}
		}
	}

}
