/*
 * String names for the deploy and list-services operations, plus the .jar and .aar file suffixes.
 */
package com.zallador.wsstack.deployment.server;

public interface DeploymentServerConstants {

	public static final String DEPLOY = "deploy";

	public static final String LIST_SERVICES = "listServices";

	public static final String DOT_JAR = ".jar";

	public static final String DOT_AAR = ".aar";

}
