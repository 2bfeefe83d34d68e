package com.zallador.wsstack.deployment.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Class defining a list of results for undeploying web services
 */
public class UndeployResults {
	/**
	 * List of undeploy results
	 */
	protected List<UndeployResult> results = new ArrayList<UndeployResult>();
	
	/**
	 * Returns the list of undeploy results
	 * @return list of results
	 */
	public List<UndeployResult> getResults() {
		return results;
	}
	
	/**
	 * Sets the list of undeploy results
	 * @param results list of undeploy results
	 */
	public void setResults(List<UndeployResult> results) {
		this.results = results;
	}
	
	/**
	 * Adds a undeploy result to the list
	 * @param result undeploy result to add
	 */
	public void addResult(UndeployResult result) {
		results.add(result);
	}
}
