package com.zallador.wsstack.deployer.api;

import com.zallador.wsstack.deployer.api.utils.IMessage;

/**
 * The Dynamic Deployer message of an operation.
 */
public interface IDynamicMessage extends IMessage {

}
