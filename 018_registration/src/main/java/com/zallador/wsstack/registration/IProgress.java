/*
 * Defines the callbacks through which registration work reports each step (folders, files, WSDLs,
 * services, archives) and each failure or warning to a display class that implements them.
 */
package com.zallador.wsstack.registration;

/**
 * IProgress interface between the RepositoryLoader and a display class
 * 
 */
public interface IProgress {

	public void foldersCreated(String folderPath);

	public void fileStored(String filePath);

	public void fileDeleted(String filePath);

	public void folderRemoved(String folderPath);

	public void wsdlStored(String serviceURL);

	public void serviceRegistered(String serviceURL);

	public void servicePublished(String serviceURL);

	public void serviceRemoved(String serviceURL);

	public void archiveStored(String archiveFile);

	/**
	 * Receives the Throwable itself rather than a message, so the display decides what to show.
	 */
	public void registrationFailed(Throwable ex);

	public void httpConnectionFailed(int responseCode, String url);

	public void warning(String warningMessage);
}
