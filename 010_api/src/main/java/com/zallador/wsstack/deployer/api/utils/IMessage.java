package com.zallador.wsstack.deployer.api.utils;

import com.zallador.wsstack.deployer.api.IDynamicDescription;

import javax.xml.namespace.QName;

/**
 * Represents the functionality that a message should provide.
 * Also describes how a message should be annotated for creating
 * an operation sibling (except from
 * {@link com.zallador.wsstack.deployer.api.IDynamicOperationSibling#addOutput(IMessage)}
 * , which is processed differently).
 *
 */
public interface IMessage extends IDynamicDescription {

    /**
     * Returns the name of the message
     *
     * @return the name of the message
     */
    String getName();

    /**
     * Sets the name of the message
     *
     * @param name the new name for this message
     */
    void setName(String name);

    /**
     * Returns the naming of the message part.
     *
     * @return the naming of the message part.
     */
    String getPartName();

    /**
     * Sets the naming of the message part.
     *
     * @param name the naming of the message part
     */
    void setPartName(String name);

    /**
     * Returns the wrapping value for the message.
     *
     * @return true if the message is wrapped, false otherwise
     */
    boolean isWrapped();

    /**
     * Sets the wrapping value for the message.
     *
     * @param wrapped the wrapping value for the message
     */
    void setWrapped(boolean wrapped);

    /**
     * Returns the element {@link QName} of the message.
     *
     * @return the element {@link QName} of the message
     */
    QName getElementQName();

    /**
     * Sets the element {@link QName} for the message
     *
     * @param elementQName the element {@link QName} for the message
     */
    void setElementQName(QName elementQName);
}
