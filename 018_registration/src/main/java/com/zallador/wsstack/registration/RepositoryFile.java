package com.zallador.wsstack.registration;

import java.io.File;

/**
 * RepositoryFile contains attributes for files to be published in CentraSite.
 * 
 */
public class RepositoryFile implements IRepositoryFile {

	private File theFile;

	private String url;

	protected String centraSiteUrl = null;

	protected String repositoryLocation = null;

	protected String contentType;

	/**
	 * Create a RepositoryFile from the given File as an URI relative to the installation directory. A File can be created from a relative path element e.g. examples\WSDL\file.wsdl
	 * 
	 * @param f
	 */
	public RepositoryFile(File f, String contentType) {
		this.theFile = f;
		this.url = "file:///" + f.getPath();
		this.contentType = contentType;
	}

	/**
	 * If url is null, the file URL is created as an URI relative to the installation directory.
	 */
	public RepositoryFile(String file, String url, String contentType) {
		this.theFile = new File(file);
		if (url != null) {
			this.url = url;
		} else {
			this.url = "file:///" + this.theFile.getPath();
		}
		this.contentType = contentType;
	}

	public RepositoryFile(String file, String contentType) {
		this(file, null, contentType);
	}

	/**
	 * @return File
	 */
	public File getFile() {
		return this.theFile;
	}

	/**
	 * @return File name e.g. OrganizationService.wsdl
	 */
	public String getName() {
		return this.theFile.getName();
	}

	/**
	 * @return File URL e.g. http://host:port/metastorage/projects/Starter/OrganizationService.wsdl
	 */
	public String getURL() {
		return this.url;
	}

	/**
	 * @return File MIME type
	 */
	public String getContentType() {
		return this.contentType;
	}

	/**
	 * Set the MIME type
	 * 
	 * @param contentType
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * @return Repository path e.g. projects/Starter/
	 */
	public String getRepositoryLocation() {
		return this.repositoryLocation;
	}

	/**
	 * Set the repository path
	 * 
	 * @param location
	 */
	public void setRepositoryLocation(String location) {
		this.repositoryLocation = location;
	}

	/**
	 * @return the CentraSite URL
	 */
	public String getCentraSiteUrl() {
		return this.centraSiteUrl;
	}

	/**
	 * Set the CentraSite URL
	 * 
	 * @param centraSiteUrl
	 */
	public void setCentraSiteUrl(String centraSiteUrl) {
		this.centraSiteUrl = centraSiteUrl;
	}

}
