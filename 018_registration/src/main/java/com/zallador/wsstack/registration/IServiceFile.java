package com.zallador.wsstack.registration;

import java.util.ArrayList;

/**
 * RepositoryFile's group attributes
 * 
 */
public interface IServiceFile extends IRepositoryFile{

	/**
	 * Set the list of services in the wsdl
	 * 
	 * @param serviceList
	 *            ArrayList of service names in the wsdl
	 */
	public void setServiceList(ArrayList<String> serviceList);

	/**
	 * Set the name of the organization owning this archive
	 * 
	 * @param organization
	 */
	public void setOrganization(String organization);

	/**
	 * @return the name of the organization owning this archive
	 */
	public String getOrganization();

	/**
	 * @return the list of services in the wsdl
	 */
	public ArrayList getServices();

	/**
	 * @return true if the wsdl includes two or more services, otherwise false
	 */
	public boolean isCollection();

	/**
	 * @return the service URL (location attribute of a ws:port entry in the wsdl)
	 */
	public String getServiceURL();

	/**
	 * Set the service URL
	 * 
	 * @param serviceURL
	 *            service URL that can be used to invoke the registered service
	 */
	public void setServiceURL(String serviceURL);

	public String getServiceName();

}
