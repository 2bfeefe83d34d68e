package com.zallador.wsstack.deployer.api.utils;

import com.zallador.wsstack.deployer.api.IDynamicService;
import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;

import javax.wsdl.Definition;

/**
 * A supplier of {@link Definition} objects representing WSDL descriptions
 * of a specified {@link IDynamicService}. The {@link #getWSDL(IDynamicService)} method should
 * be invoked to provide the {@link Definition} object that will be made available
 * for a dynamic service.
 *
 * @see IDynamicService#setWSDLSupplier(IWSDLSupplier)
 */
public interface IWSDLSupplier {

    /**
     * Returns the WSDL description (as a {@link Definition} object) of a specified {@link IDynamicService}.
     *
     * @param service the service currently handled
     * @return a {@link Definition} object representing the WSDL document
     * @throws DynamicDeployerException any {@link DynamicDeployerException} that may occur
     */
    Definition getWSDL(IDynamicService service) throws DynamicDeployerException;
}
