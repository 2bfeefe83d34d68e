package com.zallador.wsstack.deployer.api.utils;

import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;

import java.lang.reflect.Constructor;
import java.util.Collection;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMElement;

/**
  * A representation of a {@link org.apache.axis2.description.ModuleConfiguration}
  * instance.
  *
  */
public abstract class ModuleConfiguration {
    /**
      * Default implementation class name for this interface.
      */
    protected static final String DEFAULT_MODULE_CONFIGURATION_IMPL_CLASS = "com.zallador.wsstack.deployer.impl.utils.ModuleConfigurationImpl";

    /**
     * Creates a new {@link ModuleConfiguration} instance with the specified module name.
     *
     * @param moduleName the name of the specified Module
     * @return an instance of a {@link ModuleConfiguration} object
     * @throws DynamicDeployerException an exception that may occur
     */
    public static ModuleConfiguration newInstance(String moduleName)
        throws DynamicDeployerException {
        if (moduleName == null) {
            throw new IllegalArgumentException(Resources
                    .getUnlocalizedMessage("WSSTRE0009",
                            new Object[] { Resources.getUnlocalizedMessage(
                                        "WSSDAW0002", new Object[0]) }));
        }

        try {
            Class clazz = Class.forName(DEFAULT_MODULE_CONFIGURATION_IMPL_CLASS);
            Constructor[] constructors = clazz.getConstructors();

            if (constructors.length == 0) {
                throw new DynamicDeployerException(Resources
                        .getUnlocalizedMessage("WSSDAE0007",
                                new Object[] {
                                    Resources.getUnlocalizedMessage("WSSDAW0004", new Object[0]),
                                    Resources.getUnlocalizedMessage("WSSDAE0008",
                                        new Object[] { clazz.getName() }),
                                }));
            }

            for (int i = 0; i < constructors.length; i++) {
                Class[] parameterTypes = constructors[i].getParameterTypes();

                if ((parameterTypes.length == 1) &&
                        parameterTypes[0].getName().equals(String.class.getName())) {
                    try {
                        ModuleConfiguration moduleConfig = (ModuleConfiguration) constructors[i]
                                .newInstance(new Object[] { moduleName });

                        return moduleConfig;
                    } catch (Exception e) {
                        throw new DynamicDeployerException(e);
                    }
                }
            }

            throw new DynamicDeployerException(Resources.getUnlocalizedMessage(
                        "WSSDAE0009", new Object[0]));
        } catch (ClassNotFoundException e) {
            throw new DynamicDeployerException(Resources.getUnlocalizedMessage(
                        "WSSDAE0006",
                        new Object[] { Resources.getUnlocalizedMessage("WSSDAW0004", new Object[0]) }),
                e);
        }
    }

    /**
     * Returns the {@link org.apache.axis2.description.ModuleConfiguration} name.
     *
     * @return the {@link org.apache.axis2.description.ModuleConfiguration} name.
     */
    public abstract String getModuleName();

    /**
     * Returns the {@link Parameter} with the specified name. Returns null if it does not exist.
     *
     * @param name the name of the parameter
     * @return Parameter with the specified name
     */
    public abstract Parameter getParameter(String name);

    /**
     * Returns a collection containing all the {@link Parameter} objects for this dynamic object.
     *
     * @return a collection containing all the Parameter objects for this dynamic object
     */
    public abstract Collection getParameters();

    /**
     * Returns the lock status of the {@link Parameter} with the specified name.
     *
     * @param name the name of the parameter
     * @return the lock status of the parameter with the specified name.
     */
    public abstract boolean isParameterLocked(String name);

    /**
     * Adds a new {@link Parameter} for this dynamic object. Within this module
     * configuration, only one parameter can exist with the same name. Adding a new
     * parameter with an existing name will override the old parameter.
     *
     * @param parameter a new {@link Parameter} for this dynamic object
     * @throws DynamicDeployerException if a parameter cannot be added to this dynamic object
     */
    public abstract void addParameter(Parameter parameter)
        throws DynamicDeployerException;

    /**
     * Removes a {@link Parameter} associated with this dynamic object.
     *
     * @param parameter a {@link Parameter} associated with this dynamic object
     * @throws DynamicDeployerException if a parameter cannot be removed from this dynamic object
     */
    public abstract void removeParameter(Parameter parameter)
        throws DynamicDeployerException;

    /**
     * Reads the current parameter OMElements as a list and adds service parameters.
     *
     * @param parameters the current parameter OMElements
     * @throws DynamicDeployerException if the service parameter list cannot be retrieved
     */
    public abstract void deserializeParameters(OMElement parameters)
        throws DynamicDeployerException;

    /**
     * Writes the description of this module configuration to an {@link XMLStreamWriter}.
     *
     * @param xmlWriter the {@link XMLStreamWriter} used to write the resulting document
     * @throws XMLStreamException if the module configuration description cannot be rendered to an {@link XMLStreamWriter}
     */
    public abstract void writeModuleConfigDescription(XMLStreamWriter xmlWriter)
        throws XMLStreamException;
}
