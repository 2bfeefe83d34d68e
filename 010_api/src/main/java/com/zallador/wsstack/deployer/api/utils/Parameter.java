package com.zallador.wsstack.deployer.api.utils;

import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;

import java.lang.reflect.Constructor;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMElement;

/**
 * A representation of a {@link org.apache.axis2.description.Parameter}
 * instance.
 *
 */
public abstract class Parameter {
    /**
     * Default implementation class name for this interface.
     */
    protected static final String DEFAULT_PARAMETER_IMPL_CLASS = "com.zallador.wsstack.deployer.impl.utils.ParameterImpl";

    /**
     * Parameter type value for parameters with any type.
     */
    public static final int ANY_PARAMETER = 0;

    /**
    * Parameter type value for parameters of type text.
    */
    public static final int TEXT_PARAMETER = 1;

    /**
    * Parameter type value for parameters of type {@link OMElement}.
    */
    public static final int OM_PARAMETER = 2;

    /**
     * Creates a new {@link Parameter} instance with the specified name and value.
     *
     * @param name the name of the specified Parameter
     * @param value the value of the specified Parameter
     * @return an instance of a {@link Parameter} object
     * @throws DynamicDeployerException an exception that may occur
     */
    public static Parameter newInstance(String name, Object value)
        throws DynamicDeployerException {
        if (name == null) {
            throw new IllegalArgumentException(Resources
                    .getUnlocalizedMessage("WSSTRE0009",
                            new Object[] { Resources.getUnlocalizedMessage(
                                        "WSSDAW0001", new Object[0]) }));
        }

        try {
            Class clazz = Class.forName(DEFAULT_PARAMETER_IMPL_CLASS);
            Constructor[] constructors = clazz.getConstructors();

            if (constructors.length == 0) {
                throw new DynamicDeployerException(Resources
                        .getUnlocalizedMessage("WSSDAE0007",
                                new Object[] {
                                    Resources.getUnlocalizedMessage("WSSDAW0003", new Object[0]),
                                    Resources.getUnlocalizedMessage("WSSDAE0008",
                                        new Object[] { clazz.getName() }),
                                }));
            }

            for (int i = 0; i < constructors.length; i++) {
                Class[] parameterTypes = constructors[i].getParameterTypes();

                if ((parameterTypes.length == 2) &&
                        parameterTypes[0].getName().equals(String.class.getName()) &&
                        parameterTypes[1].getName().equals(Object.class.getName())) {
                    try {
                        Parameter param = (Parameter) constructors[i].newInstance(new Object[] {
                                    name, value
                                });

                        return param;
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
                        new Object[] { Resources.getUnlocalizedMessage("WSSDAW0003", new Object[0]) }),
                e);
        }
    }

    /**
     * Returns the {@link Parameter} name.
     *
     * @return the {@link Parameter} name
     */
    public abstract String getName();

    /**
     * Sets the {@link Parameter} name.
     *
     * @param name the parameter's name
     */
    public abstract void setName(String name);

    /**
     * Returns the {@link Parameter} value.
     *
     * @return the {@link Parameter} value
     */
    public abstract Object getValue();

    /**
     * Sets the specified value on this {@link Parameter}.
     *
     * @param value a specified value
     */
    public abstract void setValue(Object value);

    /**
     * Returns the {@link OMElement} implementation of this {@link Parameter} object.
     *
     * @return the {@link OMElement} implementation of this {@link Parameter} object
     */
    public abstract OMElement getParameterElement();

    /**
     * Sets the {@link OMElement} implementation of this {@link Parameter} object.
     *
     * @param element {@link OMElement} implementation of a specified {@link Parameter} object
     */
    public abstract void setParameterElement(OMElement element);

    /**
     * Returns the type of this {@link Parameter} object.
     * The values that may be returned are {@link Parameter#ANY_PARAMETER},
     * {@link Parameter#TEXT_PARAMETER} and {@link Parameter#OM_PARAMETER}.
     * Parameters with a value different than {@link #ANY_PARAMETER} will return
     * the corresponding type.
     *
     * @return the type of this {@link Parameter} object
     */
    public abstract int getParameterType();

    /**
     * Sets the type of a specified {@link Parameter} object.
     * The values that may be passed as a parameter are {@link Parameter#ANY_PARAMETER},
     * {@link Parameter#TEXT_PARAMETER} and {@link Parameter#OM_PARAMETER}.
     *
     * @param parameterType the type of a specified {@link Parameter} object
     */
    public abstract void setParameterType(int parameterType);

    /**
     * Returns the lock status of this {@link Parameter} object.
     *
     * @return the lock status of this {@link Parameter} object
     */
    public abstract boolean isLocked();

    /**
     * Sets the lock status of this {@link Parameter} object.
     *
     * @param locked the lock status of a specified {@link Parameter} object
     */
    public abstract void setLocked(boolean locked);

    /**
     * Writes the description of this {@link Parameter} instance to an {@link XMLStreamWriter}.
     *
     * @param xmlWriter the {@link XMLStreamWriter} to which the description of the {@link Parameter} instance will be written
     * @throws XMLStreamException if the {@link Parameter} description cannot be rendered to an {@link XMLStreamWriter}
     */
    public abstract void writeParameterDescription(XMLStreamWriter xmlWriter)
        throws XMLStreamException;
}
