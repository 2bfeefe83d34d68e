package com.zallador.wsstack.commons.handler.security;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.Resources;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.HandlerDescription;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.engine.Handler;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.neethi.AbstractPolicyOperator;
import org.apache.neethi.All;
import org.apache.neethi.Assertion;
import org.apache.neethi.Constants;
import org.apache.neethi.ExactlyOne;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;
import org.apache.rampart.policy.model.CryptoConfig;
import org.apache.rampart.policy.model.OptimizePartsConfig;
import org.apache.rampart.policy.model.RampartConfig;
import org.apache.rampart.policy.model.SSLConfig;

/**
 * Handler that merges the configured Rampart properties into a copy, for each message, of the RampartConfig assertion
 * of the effective policy.
 */
public class WSRampartConfigLoader implements Handler {

    private static Log log = LogFactory.getLog(WSRampartConfigLoader.class.getName());

    public static final String NAME = "WSStackRampartConfigurationLoader";
    public static final String SECURITY_MODULE_NAME = "rampart";

    private static HandlerDescription EMPTY_HANDLER_METADATA = new HandlerDescription("default Handler");

    private HandlerDescription handlerDesc = EMPTY_HANDLER_METADATA;

    public void cleanup() {
    }

    public void init(HandlerDescription handlerdesc) {
        this.handlerDesc = handlerdesc;
    }

    public void flowComplete(MessageContext msgContext) {
        if (MessageContext.getCurrentMessageContext() == msgContext)
            MessageContext.setCurrentMessageContext(null);
    }

    public InvocationResponse invoke(MessageContext msgContext) throws AxisFault {
        if (!msgContext.isEngaged(SECURITY_MODULE_NAME)) {
            return InvocationResponse.CONTINUE;
        }
        // the password callbacks that Rampart calls next find the message context current (flowComplete clears it)
        if (MessageContext.getCurrentMessageContext() == null)
            MessageContext.setCurrentMessageContext(msgContext);
        Policy rampartPolicy = null;
        if (msgContext.getProperty("rampartPolicy") != null) { // a policy is already set on the message context
            rampartPolicy = (Policy) msgContext.getProperty("rampartPolicy");
        } else {

            Policy effectivePolicy = msgContext.getEffectivePolicy();
            if (effectivePolicy == null) {
                LogUtils.logWarn(log, "WSSCMW0006");
                return InvocationResponse.CONTINUE;
            }

            rampartPolicy = new Policy();
            List<PolicyComponent> assertions = effectivePolicy.getAssertions();
            for (PolicyComponent component : assertions) {
                rampartPolicy.addPolicyComponent(copyOf(component));
            }
        }

        Map<String, Object> rampartConfigProps = null;
        if (msgContext.isServerSide()) {
            rampartConfigProps = getRampartConfigProperties(msgContext);
            if (rampartConfigProps == null) {
                if (log.isDebugEnabled()) {
                    LogUtils.logDebug(log, "WSSCMI0007", "rampartConfigProperties");
                }
                return InvocationResponse.CONTINUE;
            }
        } else {
            rampartConfigProps = msgContext.getOptions().getProperties();
        }

        if (log.isDebugEnabled()) {
            LogUtils.logDebug(log, "WSSCMI0008");
        }
        RampartConfig rampartAssertion = getRampartConfig(rampartPolicy);
        if (rampartAssertion != null) {
            updateRampartConfig(rampartAssertion, rampartConfigProps);
        } else {
            addRampartConfigAssertion(msgContext.getAxisService(), rampartPolicy, rampartConfigProps);
        }

        // After the modification we update the property on the message context
        msgContext.setProperty("rampartPolicy", rampartPolicy);

        return InvocationResponse.CONTINUE;
    }

    public HandlerDescription getHandlerDesc() {
        return handlerDesc;
    }

    public String getName() {
        return NAME;
    }

    public Parameter getParameter(String name) {
        return handlerDesc.getParameter(name); // just pass through
    }

    @Deprecated
    public static OMElement updateRampartConfig(OMElement rampartConfig, Map<String, Object> properties) {
        if (properties == null) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSCME0010"));
        }

        if (rampartConfig == null) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSCME0011"));
        }

        // Guard the iteration against concurrent modification of the properties map
        synchronized (properties) {
            for (Map.Entry<String, Object> entry : properties.entrySet()) {

                String key = entry.getKey();
                Object value = entry.getValue();
                String optionValue = null;
                WSClientSecurityProperty securityProp = null;

                // Only String values are applied to the OMElement configuration
                if (value instanceof String) {
                    optionValue = (String) value;
                    securityProp = WSClientSecurityProperty.valueOf(key);
                }

                if (securityProp == null) {
                    if (log.isDebugEnabled()) {
                        LogUtils.logDebug(log, "WSSCMI0000", key);
                    }
                    continue;
                }

                securityProp.updateRampartConfig(rampartConfig, optionValue);
            }
            return rampartConfig;
        }
    }

    /**
     * Analog of the method above, operating on a RampartConfig object and accepting values of any type.
     * @param rampartConfig the RampartConfig to update.
     * @param properties the configuration properties to apply.
     * @return the updated RampartConfig.
     */
    public static RampartConfig updateRampartConfig(RampartConfig rampartConfig, Map<String, Object> properties) {
        if (properties == null) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSCME0010"));
        }

        if (rampartConfig == null) {
            throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSCME0011"));
        }

        /**
         * See comments on synchronization above
         */
        synchronized (properties) {
            for (Map.Entry<String, Object> entry : properties.entrySet()) {

                String key = entry.getKey();
                Object value = entry.getValue();
                WSClientSecurityProperty securityProp = null;

                securityProp = WSClientSecurityProperty.valueOf(key);

                if (securityProp == null) {
                    if (log.isDebugEnabled()) {
                        LogUtils.logDebug(log, "WSSCMI0000", key);
                    }
                    continue;
                }
                securityProp.updateRampartConfigObject(rampartConfig, value);
            }
            return rampartConfig;
        }
    }

    /**
     * Add a RampartConfig assertion to the supplied policy.
     * @param service - the Service for which the assertion will be set.
     * @param rampartPolicy - the Policy to which the RampartConfig assertion will be added.
     * @param properties - Map containing configuration properties.
     */
    public static void addRampartConfigAssertion(AxisService service, Policy rampartPolicy,
                                                 Map<String, Object> properties) {

        // The Service param is not used currently.
        RampartConfig rampartConfig = new RampartConfig();
        updateRampartConfig(rampartConfig, properties);

        rampartPolicy.addAssertion(rampartConfig);
    }

    /**
     * Retrieve the RampartConfig assertion included in the supplied Policy (if any).
     * @param policy the Policy to check for RampartConfig assertion.
     * @return the Assertion representing the RampartConfig if found, null otherwise.
     */
    public static Assertion getRampartConfigAssertion(Policy policy) {
        List<PolicyComponent> assertions = policy.getAssertions();
        return getRampartConfigAssertion(assertions);
    }

    /**
     * Recursively examine the List of assertions (including those nested in ExactlyOne components) for the first
     * occurrence of RampartConfig assertion
     * @param assertions the List of PolicyComponent assertions to search for RampartConfig in.
     * @return the Assertion representing the RampartConfig in the Assertion List, null if not found.
     */
    public static Assertion getRampartConfigAssertion(List<PolicyComponent> assertions) {

        QName rampartConfigName = new QName("http://ws.apache.org/rampart/policy", "RampartConfig");

        for (PolicyComponent component : assertions) {
            if (component instanceof Assertion) {
                Assertion assertion = (Assertion) component;
                if (rampartConfigName.equals(assertion.getName())) {
                    return assertion;
                }
            } else if (component instanceof ExactlyOne) {
                ExactlyOne theOne = (ExactlyOne) component;
                PolicyComponent firstChildComponent = theOne.getFirstPolicyComponent();
                if (firstChildComponent instanceof All) {
                    All all = (All) firstChildComponent;
                    List<PolicyComponent> allAssertions = all.getAssertions();
                    Assertion result = getRampartConfigAssertion(allAssertions);
                    if (result != null) {
                        return result;
                    }
                }
                // TODO: Maybe check for a nested ExactlyOne as well?

            }
        }
        return null;
    }

    /**
     * Retrieve the RampartConfig assertion included in the supplied Policy (if any).
     * @param policy the Policy to check for RampartConfig assertion.
     * @return the RampartConfig if found, null otherwise.
     */
    public static RampartConfig getRampartConfig(Policy policy) {
        List<PolicyComponent> assertions = policy.getAssertions();
        return getRampartConfig(assertions);
    }

    /**
     * Recursively examine the List of assertions (including those nested in ExactlyOne components) for the first
     * occurrence of RampartConfig assertion
     * @param assertions the List of PolicyComponent assertions to search for RampartConfig in.
     * @return the RampartConfig in the Assertion List, null if not found.
     */
    public static RampartConfig getRampartConfig(List<PolicyComponent> assertions) {

        for (PolicyComponent component : assertions) {
            if (component instanceof RampartConfig) {
                return (RampartConfig) component;
            } else if (component instanceof ExactlyOne) {
                ExactlyOne theOne = (ExactlyOne) component;
                PolicyComponent firstChildComponent = theOne.getFirstPolicyComponent();
                if (firstChildComponent instanceof All) {
                    All all = (All) firstChildComponent;
                    List<PolicyComponent> allAssertions = all.getAssertions();
                    RampartConfig result = getRampartConfig(allAssertions);
                    if (result != null) {
                        return result;
                    }
                }
                // TODO: Maybe check for a nested ExactlyOne as well?

            }
        }
        return null;
    }

    /**
     * Remove all RampartConfig assertions from the supplied Policy.
     * @param policy the Policy to check for RampartConfig assertion.
     */
    public static void removeRampartConfigAssertion(Policy policy) {
        List<PolicyComponent> assertions = policy.getAssertions();
        removeRampartConfigAssertion(assertions);
    }

    /**
     * Recursively examine the List of assertions (including those nested in ExactlyOne components) for occurrences of
     * RampartConfig assertions and remove all those found in the List.
     * @param assertions the List of PolicyComponent assertions to search for RampartConfig in.
     */
    public static void removeRampartConfigAssertion(List<PolicyComponent> assertions) {

        QName rampartConfigName = new QName("http://ws.apache.org/rampart/policy", "RampartConfig");

        Iterator<PolicyComponent> it = assertions.iterator();
        while (it.hasNext()) {
            PolicyComponent component = it.next();
            if (component instanceof Assertion) {
                Assertion assertion = (Assertion) component;
                if (rampartConfigName.equals(assertion.getName())) {
                    it.remove();
                }
            } else if (component instanceof ExactlyOne) {
                ExactlyOne theOne = (ExactlyOne) component;
                PolicyComponent firstChildComponent = theOne.getFirstPolicyComponent();
                if (firstChildComponent instanceof All) {
                    All all = (All) firstChildComponent;
                    List<PolicyComponent> allAssertions = all.getAssertions();
                    removeRampartConfigAssertion(allAssertions);
                }
            }
        }
    }

    /**
     * Copies the operators of the effective policy and its RampartConfig, which is updated below with the properties of
     * the message: the service's policy, which other messages share, stays as it is. Other assertions are shared.
     */
    private static PolicyComponent copyOf(PolicyComponent component) {
        if (component instanceof RampartConfig) {
            return copyOf((RampartConfig) component);
        }
        if (component.getType() != Constants.TYPE_EXACTLYONE && component.getType() != Constants.TYPE_ALL) {
            return component;
        }
        AbstractPolicyOperator copy = component.getType() == Constants.TYPE_ALL ? new All() : new ExactlyOne();
        for (PolicyComponent child : ((AbstractPolicyOperator) component).getPolicyComponents()) {
            copy.addPolicyComponent(copyOf(child));
        }
        return copy;
    }

    private static RampartConfig copyOf(RampartConfig config) {
        RampartConfig copy = new RampartConfig();
        copy.setUser(config.getUser());
        copy.setUserCertAlias(config.getUserCertAlias());
        copy.setEncryptionUser(config.getEncryptionUser());
        copy.setStsAlias(config.getStsAlias());
        copy.setPwCbClass(config.getPwCbClass());
        copy.setPolicyValidatorCbClass(config.getPolicyValidatorCbClass());
        copy.setRampartConfigCbClass(config.getRampartConfigCbClass());
        copy.setSigCryptoConfig(copyOf(config.getSigCryptoConfig()));
        copy.setEncrCryptoConfig(copyOf(config.getEncrCryptoConfig()));
        copy.setDecCryptoConfig(copyOf(config.getDecCryptoConfig()));
        copy.setStsCryptoConfig(copyOf(config.getStsCryptoConfig()));
        copy.setTimestampPrecisionInMilliseconds(config.getTimestampPrecisionInMilliseconds());
        copy.setTimestampTTL(config.getTimestampTTL());
        copy.setTimestampMaxSkew(config.getTimestampMaxSkew());
        copy.setTokenStoreClass(config.getTokenStoreClass());
        copy.setNonceLifeTime(config.getNonceLifeTime());
        if (config.getOptimizeParts() != null) {
            OptimizePartsConfig optimizeParts = new OptimizePartsConfig();
            optimizeParts.getExpressions().addAll(config.getOptimizeParts().getExpressions());
            optimizeParts.getNamespaces().putAll(config.getOptimizeParts().getNamespaces());
            copy.setOptimizeParts(optimizeParts);
        }
        if (config.getSSLConfig() != null) {
            SSLConfig sslConfig = new SSLConfig();
            sslConfig.setProp(copyOf(config.getSSLConfig().getProp()));
            copy.setSSLConfig(sslConfig);
        }
        return copy;
    }

    private static CryptoConfig copyOf(CryptoConfig crypto) {
        if (crypto == null) {
            return null;
        }
        CryptoConfig copy = new CryptoConfig();
        copy.setProvider(crypto.getProvider());
        copy.setCryptoKey(crypto.getCryptoKey());
        copy.setCacheEnabled(crypto.isCacheEnabled());
        copy.setCacheRefreshInterval(crypto.getCacheRefreshInterval());
        copy.setProp(copyOf(crypto.getProp()));
        return copy;
    }

    private static Properties copyOf(Properties properties) {
        return properties == null ? null : (Properties) properties.clone();
    }

    /**
     * Returns a copy of the Rampart configuration Map stored in the "rampartConfigProperties" parameter of the
     * MessageContext.
     *
     * Since the returned Map is a copy of the original we are safe to make changes to it.
     *
     * @param msgContext the MessageContext.
     * @return a copy of the configuration Map, or null if the parameter is missing or not a Map.
     * @throws AxisFault in case of an exception.
     */
    public Map<String, Object> getRampartConfigProperties(MessageContext msgContext) throws AxisFault {
        Parameter rampartConfigProperties = msgContext.getParameter("rampartConfigProperties");
        if (rampartConfigProperties != null) {
            Object props = rampartConfigProperties.getValue();
            if (props instanceof Map<?, ?>) {
                @SuppressWarnings("unchecked")
                Map<String, Object> propsMap = (Map<String, Object>) props;
                return new HashMap<String, Object>(propsMap);
            }
            LogUtils.logWarn(log, "WSSCMW0013", Properties.class.getName());
        }
        return null;
    }
}
