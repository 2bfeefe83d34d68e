package com.centrasite.jaxr.common;

import com.centrasite.jaxr.JAXRAccessor;

import java.util.Collection;

import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.infomodel.ExternalLink;

/**
 * Stand-in (stubs/) for the CentraSite JAXR helpers: the external links of the
 * stand-in registry whose URI ends with a repository path.
 */
public final class JAXRBasics {

	private JAXRBasics() {
	}

	public static Collection<ExternalLink> findExternalLinks(BusinessQueryManager bqm, String uri) {
		return JAXRAccessor.registryOf(bqm).links(uri);
	}
}
