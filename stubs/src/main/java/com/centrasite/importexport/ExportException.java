package com.centrasite.importexport;

/**
 * Stand-in (stubs/) for the CentraSite import/export failure.
 */
public class ExportException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExportException(String message) {
		super(message);
	}
}
