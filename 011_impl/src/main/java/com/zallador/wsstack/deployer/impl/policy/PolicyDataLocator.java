package com.zallador.wsstack.deployer.impl.policy;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.deployer.api.policy.AbstractPolicyRepositoryFactory;
import com.zallador.wsstack.deployer.api.policy.IWSPolicyRepository;
import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyException;
import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyNotFoundException;

import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.dataretrieval.AxisDataLocator;
import org.apache.axis2.dataretrieval.Data;
import org.apache.axis2.dataretrieval.DataRetrievalException;
import org.apache.axis2.dataretrieval.DataRetrievalRequest;
import org.apache.axis2.util.PolicyUtil;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.neethi.Policy;

/**
 * If a policy is deployed in Axis2, this data locator can give access to the policy
 * using a simple unique id as identifier.
 */
public class PolicyDataLocator implements AxisDataLocator {

	private static final Log log = LogFactory.getLog(PolicyDataLocator.class);	

	AbstractPolicyRepositoryFactory policyRepositoryFactory;

	public PolicyDataLocator() throws WSSPolicyException {
	    policyRepositoryFactory = AbstractPolicyRepositoryFactory.newInstance();
	}	
	
	/**
	 * Retrieve a policy by its unique id.
	 * 
	 * @param request 
	 *         Object that contains the id or name or the policy like Policy-24 
	 *         or My-Fast-Policy
	 *         
	 * @param msgContext 
	 *         the current message context (not used)
	 * 
	 * @return a {@link Data} object containing the policy element, or null if
	 *         the dialect is not supported, the id is empty or no policy is found
	 * 
	 * @throws DataRetrievalException
	 *         if the policy cannot be looked up or serialized
	 */
	public Data[] getData(DataRetrievalRequest request,
						  MessageContext msgContext)
	  throws DataRetrievalException
	{
		/*
		 * Only the WS policy dialect has to be supported.
		 */
		if (!"http://schemas.xmlsoap.org/ws/2004/09/policy".equals(request.getDialect())) {
            LogUtils.logWarn(log, "WSSDIW0190", "http://schemas.xmlsoap.org/ws/2004/09/policy", request.getDialect());
			return null;
		}
	
        String policyId = request.getIdentifier();
        
		if( policyId == null || policyId.trim().length() == 0 ) {
			LogUtils.logWarn(log, "WSSDIW0191");					
			return null;
		}
		
		OMElement policyElement;
		Policy policy;
		try {
            IWSPolicyRepository policyRepository = policyRepositoryFactory.getPolicyRepository();
            policy = policyRepository.getPolicy(policyId);
			
			policyElement = PolicyUtil.getPolicyComponentAsOMElement(policy);
			
		} catch (XMLStreamException e) {
			throw new DataRetrievalException(
			        "Failed to serialize policy with id '" + policyId +
			        "'. Reason: " + e.getMessage(), e);
		} catch (WSSPolicyNotFoundException e) {
		    if (log.isDebugEnabled()) {
		        log.debug("Cannot find any policy with id: " + policyId + ".");
		    }
		    return null;
        } catch (WSSPolicyException e) {
            throw new DataRetrievalException(
                    "Failed to lookup policy with id '" + policyId +
                    "'. Reason: " + e.getMessage(), e);
        }
			
		return new Data[] { new Data(policyElement, policyId) };
	}

}
