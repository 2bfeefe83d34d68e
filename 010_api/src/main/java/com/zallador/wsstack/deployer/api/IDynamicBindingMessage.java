package com.zallador.wsstack.deployer.api;

import com.zallador.wsstack.deployer.api.utils.MessageType;

/**
 * Interface for BindingFault / BindingInput / BindingOutput
 */
public interface IDynamicBindingMessage extends IDynamicDescription {
    /**
     * @return name of message
     */
    public String getName();

    /**
     * @param name name of message
     */
    public void setName(String name);

    /**
     * @return Message of that BindingOutput/Input
     */
    public IDynamicMessage getMessage();

    /**
     * @param message Message of Output/Input
     */
    public void setMessage(IDynamicMessage message);


    /**
     * @return MEP Type of message
     */
    public MessageType getDirection();

    /**
     * @param direction Direction of message
     */
    public void setDirection(MessageType direction);

    /**
     * check whether message is fault message
     *
     * @return returns if message is a fault message
     */
    public boolean isFault();

    /**
     * @param fault FaultMessage set true
     */
    public void setFault(boolean fault);
}
