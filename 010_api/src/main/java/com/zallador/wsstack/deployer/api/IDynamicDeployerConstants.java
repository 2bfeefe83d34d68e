package com.zallador.wsstack.deployer.api;

/**
 * The Constants used by the DynamicDeployer.
 */
public interface IDynamicDeployerConstants {

    /**
     * Policy type of service policies at the policy manager.
     */
    int POLICY_MANAGER_SERVICE_POLICY_TYPE = 301;


    /**
     * Constants indicating the MessageType.
     */
    int MESSAGE_TYPE_IN = 1;
    int MESSAGE_TYPE_OUT = 2;
    int MESSAGE_TYPE_FAULT = 3;

    String POLICY_REPOSITORY_PATH_PARAM = "policy.repository.path";
    String POLICY_MONITOR_PERIOD_PARAM = "policy.repository.monitor.period";

    long DEFAULT_TIMER_PERIOD = 10000;
    long INITIAL_TIMER_DELAY = 10000;

    /*
     * service group parameter
     */
    String RESOURCE_JAR_PARAM ="wss_resourceJar"; 
}
