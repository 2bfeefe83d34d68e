/*
 * Bridges Axis2's WSDL retrieval hook to the deployer's own supplier: each Axis2 request for a
 * service's WSDL wraps the service as a dynamic service and delegates it, and deployer failures
 * are rethrown as Axis faults.
 */
package com.zallador.wsstack.deployer.impl.utils;

import com.zallador.wsstack.deployer.api.IDynamicService;
import com.zallador.wsstack.deployer.api.exceptions.DynamicDeployerException;
import com.zallador.wsstack.deployer.api.utils.IWSDLSupplier;
import com.zallador.wsstack.deployer.impl.DynamicService;

import javax.wsdl.Definition;

import org.apache.axis2.AxisFault;
import org.apache.axis2.dataretrieval.WSDLSupplier;
import org.apache.axis2.description.AxisService;

public class WSDLSupplierAdapter implements WSDLSupplier {

	protected IWSDLSupplier wsdlSupplier;
    
	
    public WSDLSupplierAdapter(IWSDLSupplier wsdlSupplier) {
		super();
		this.wsdlSupplier = wsdlSupplier;
	}


	public Definition getWSDL(AxisService service) throws AxisFault {
		try{
			// A new wrapper is built on every call, and none is kept between requests.
			IDynamicService dynService = new DynamicService(service);
			return wsdlSupplier.getWSDL(dynService);
		} catch (DynamicDeployerException e) {
			// The cause is kept, so Axis2 callers still see the deployer's message and stack
			// trace.
			throw new AxisFault(e.getMessage(), e);
		}
	}
	public IWSDLSupplier getWsdlSupplier() {
		return wsdlSupplier;
	}

}
