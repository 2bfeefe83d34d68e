package com.zallador.wsstack.deployer.api;

import com.zallador.wsstack.deployer.api.utils.MessageType;
import com.zallador.wsstack.deployer.api.utils.ModuleConfiguration;

import java.util.ArrayList;

import javax.xml.namespace.QName;

import org.apache.axis2.engine.MessageReceiver;

/**
 * Interface for Operation
 */
public interface IDynamicOperation extends IDynamicDescription {
    /**
     * set name of operation
     *
     * @param name QName of operation
     */
    public void setName(QName name);

    /**
     *
     * @return QName of operation
     */
    public QName getName();
    /**
     * @return documentation String representing documentation
     */
    public String getDocumentation();

    /**
     * @param documentation set documentation string
     */
    public void setDocumentation(String documentation);

    /**
     * @return get soapAction
     */
    public String getSoapAction();

    /**
     * @param soapAction soapAction
     */
    public void setSoapAction(String soapAction);     

    /**
     * gets the mep uri
     *
     * @return String representing mep uri
     */
    public String getMepURI();

    /**
     * get style
     *
     * @return the style
     */
    public String getStyle();

    /**
     * set style
     *
     * @param style
     */
    public void setStyle(String style);

    /**
     * Check if the given MEP is one-way
     *
     * @param MEP Message Exchange pattern
     * @return true if one-way
     */
    public boolean isOneWay(String MEP);
    /**
     * Sets the MessageReceiver.
     *
     * @param messageReceiver msgreceiver
     */
    public void setMessageReceiver(MessageReceiver messageReceiver);

    /**
     * @return MessageReceiver
     */
    public MessageReceiver getMessageReceiver();

    /**
     * add module (only axis2 modules)
     *
     * @param moduleName moduleName
     */
    public void addModule(String moduleName);

    /**
     * get modules
     *
     * @return List Module Name list
     */
    public ArrayList getModules();

    /**
     *
     * @param moduleConfiguration moduleConfiguration
     */
    public void addModuleConfig(ModuleConfiguration moduleConfiguration);

    /**
     * getter for module config
     *
     * @param moduleName name of module
     * @return Module Configuration
     */
    public ModuleConfiguration getModuleConfig(String moduleName);

    /**
     * retrieves input/output message of an operation
     *
     * @param messageType MessageType
     * @return message
     */
    public IDynamicMessage getMessage(MessageType messageType);


}
