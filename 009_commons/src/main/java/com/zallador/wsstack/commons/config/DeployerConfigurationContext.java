package com.zallador.wsstack.commons.config;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.engine.AxisConfiguration;

/**
 * Holds the Axis2 configuration context of the running server, for the code
 * that works on it (dynamic deployer, policy repository, client factory).
 * Both getters give null where no server runs.
 */
public final class DeployerConfigurationContext {

	private static volatile ConfigurationContext configurationContext;

	private DeployerConfigurationContext() {
	}

	/** Called by the server when it starts. */
	public static void setConfigurationContext(ConfigurationContext context) {
		configurationContext = context;
	}

	public static ConfigurationContext getConfigurationContext() {
		return configurationContext;
	}

	public static AxisConfiguration getAxisConfiguration() {
		ConfigurationContext context = configurationContext;
		return context == null ? null : context.getAxisConfiguration();
	}
}
