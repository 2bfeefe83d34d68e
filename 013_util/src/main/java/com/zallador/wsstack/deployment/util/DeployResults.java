package com.zallador.wsstack.deployment.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Class defining a list of results for deploying web services
 */
public class DeployResults {
	/**
	 * List of deploy results
	 */
	protected List<DeployResult> results = new ArrayList<DeployResult>();
	
	/**
	 * Returns the list of deploy results
	 * @return list of results
	 */
	public List<DeployResult> getResults() {
		return results;
	}
	
	/**
	 * Sets the list of deploy results
	 * @param results list of deploy results
	 */
	public void setResults(List<DeployResult> results) {
		this.results = results;
	}
	
	/**
	 * Adds a deploy result to the list
	 * @param result deploy result to add
	 */
	public void addResult(DeployResult result) {
		results.add(result);
	}
}
