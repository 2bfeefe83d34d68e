package com.zallador.wsstack.deployer.api.utils;

import com.zallador.wsstack.deployer.api.policy.PolicyMessage;

import java.util.Collection;

/**
 * Encapsulates information relevant to services deployment, including
 * the {@link PolicyMessage} objects produced by policy attachment.
 *
 */
public interface IDeployerResult {

    /**
     * Returns all {@link PolicyMessage} objects that correspond to policy attachment messages.
     * If there is no policy attachment message, <code>null</code> will be returned.
     *
     * @return a collection of policy messages
     */
    Collection<PolicyMessage> getPolicyMessages();

    /**
     * Returns all severity-filtered {@link PolicyMessage} objects that correspond to policy attachment messages.
     * The filtering will be done by adding an <code>OR</code> logical operator between all {@link PolicyMessage#ALL},
     * {@link PolicyMessage#SEVERE}, {@link PolicyMessage#WARNING}, {@link PolicyMessage#INFO} and {@link PolicyMessage#LOCKED_POLICY}
     * flags. If no flags are enabled (zero value), the method will behave in the same manner with {@link #getPolicyMessages()}.
     * If there is no policy attachment message, <code>null</code> (or empty List) will be returned.
     *
     * @param filterFlags the severity filter flags
     * @return a collection of policy messages
     */
    Collection<PolicyMessage> getPolicyMessages(int filterFlags);
}
