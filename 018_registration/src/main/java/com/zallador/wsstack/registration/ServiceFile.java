package com.zallador.wsstack.registration;

import java.util.ArrayList;

/**
 * ServiceFile contains attributes for files to be published in CentraSite. It supports three different contructors depending on the additional arguments.
 * 
 * @see RepositoryFile
 * 
 */
public class ServiceFile extends RepositoryFile implements IServiceFile {

	// List of Webservices
	private ArrayList serviceList;

	// Organization
	private String organization;

	// URL of triggering service
	private String serviceURL;

	/**
	 * Create a ServiceFile from the given path relative to the installation directory. A path can be created from a relative file path element e.g. examples\WSDL\file.wsdl
	 * 
	 * @param path
	 */
	public ServiceFile(String path) {
		super(path, RepositoryFile.TEXT_XML);
	}

	public ServiceFile(String path, String url) {
		super(path, url, RepositoryFile.TEXT_XML);
	}

	/**
	 * Create a ServiceFile for the given path relative to the installation directory. The other arguments represent additional entries of a ServiceFile.
	 * 
	 * @param path
	 * @param url
	 * @param centraSiteURL
	 * @param repositoryLocation
	 * @param organization
	 * @param serviceList
	 */
	public ServiceFile(String path, String url, String centraSiteURL, String repositoryLocation, String organization,
			ArrayList serviceList) {
		super(path, url, RepositoryFile.TEXT_XML);
		this.serviceList = serviceList;
		this.centraSiteUrl = centraSiteURL;
		this.repositoryLocation = repositoryLocation;
		this.organization = organization;
	}

	/**
	 * Add service name to the list of WebService entries
	 * 
	 * @param name
	 *            name of the WebService
	 */
	public void addServiceName(String name) {
		if (this.serviceList == null) {
			this.serviceList = new ArrayList();
		}
		this.serviceList.add(name);
	}

	/**
	 * Set the list of services in the wsdl
	 * 
	 * @param serviceList
	 *            ArrayList of service names in the wsdl
	 */
	public void setServiceList(ArrayList serviceList) {
		this.serviceList = serviceList;
	}

	/**
	 * @return the list of services in the wsdl
	 */
	public ArrayList getServices() {
		if (this.serviceList == null) {
			this.serviceList = new ArrayList();
			this.serviceList.add(this.getServiceName());
		}
		return this.serviceList;
	}

	/**
	 * Set the name of the organization owning this archive
	 * 
	 * @param organization
	 */
	public void setOrganization(String organization) {
		this.organization = organization;
	}

	/**
	 * @return the name of the organization owning this archive
	 */
	public String getOrganization() {
		return this.organization;
	}

	/**
	 * @return true if the wsdl includes two or more services, otherwise false
	 */
	public boolean isCollection() {
		return ((this.serviceList != null) && (this.serviceList.size() > 1)) ? true : false;
	}

	/**
	 * @return the service URL (location attribute of a ws:port entry in the wsdl)
	 */
	public String getServiceURL() {
		if (this.serviceURL != null) {
			return this.serviceURL;
		}
		return this.getURL();
	}

	/**
	 * Set the service URL
	 * 
	 * @param serviceURL
	 *            service URL that can be used to invoke the registered service
	 */
	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	/**
	 * @return the service name
	 */
	public String getServiceName() {
		if ((this.serviceList != null) && (!this.serviceList.isEmpty())) {
			return (String) this.serviceList.get(0);
		}

		// if serviceList is empty use the file name
		String serviceName = super.getName();
		int pos = serviceName.lastIndexOf('.');
		if (pos > 0) {
			serviceName = serviceName.substring(0, pos);
		}
		return serviceName;
	}
}
