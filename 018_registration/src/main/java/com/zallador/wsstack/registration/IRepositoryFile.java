package com.zallador.wsstack.registration;

/**
 * RepositoryFile's content type attributes
 * 
 */
public interface IRepositoryFile {
	public static final String TEXT_XML = "text/xml";
	public static final String TEXT_PLAIN = "text/plain";
	public static final String APPLICATION_ZIP = "application/zip";
	public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

	/**
	 * @return File name e.g. OrganizationService.wsdl
	 */
	public String getName();

	/**
	 * @return File URL e.g. http://host:port/metastorage/projects/Starter/OrganizationService.wsdl
	 */
	public String getURL();

	/**
	 * @return File MIME type
	 */
	public String getContentType();

	/**
	 * Set the MIME type
	 * 
	 * @param contentType
	 */
	public void setContentType(String contentType);

	/**
	 * @return Repository path e.g. projects/Starter/
	 */
	public String getRepositoryLocation();

	/**
	 * Set the repository path
	 * 
	 * @param location
	 */
	public void setRepositoryLocation(String location);

	/**
	 * @return the CentraSite URL
	 */
	public String getCentraSiteUrl();

	/**
	 * Set the CentraSite URL
	 * 
	 * @param centraSiteUrl
	 */
	public void setCentraSiteUrl(String centraSiteUrl);
}
