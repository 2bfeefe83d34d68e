package com.centrasite.importexport;

import com.centrasite.jaxr.StandInRegistry;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

/**
 * Stand-in (stubs/) for the CentraSite archive import: imports the concepts of
 * a concept archive into the stand-in registry. The archive is a ZIP file
 * whose entries are named <code>&lt;classification scheme&gt;/&lt;concept&gt;</code>.
 */
public class ImportOperation {

	private final StandInRegistry registry;
	private final String user;
	private final String password;
	private final String file;
	private IEventCallback callback;

	public ImportOperation(String repositoryURL, String user, String password, String file) {
		this.registry = StandInRegistry.forURL(repositoryURL);
		this.user = user;
		this.password = password;
		this.file = file;
	}

	public void setEventCallback(IEventCallback callback) {
		this.callback = callback;
	}

	public void execute() throws JAXRException, IOException {
		registry.authenticate(user, password);
		List<String> names = new ArrayList<String>();
		ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
		try {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				names.add(entry.getName());
			}
		} finally {
			zip.close();
		}
		callback.start();
		callback.setSteps(names.size());
		for (String name : names) {
			callback.stepMsg(name);
			int slash = name.indexOf('/');
			if (slash <= 0 || slash == name.length() - 1) {
				callback.reject(name, new ExportException("An entry of a concept archive is <scheme>/<concept>: " + name));
			} else {
				RegistryObject concept = registry.concept(registry.scheme(name.substring(0, slash)), name.substring(slash + 1));
				callback.accept(concept);
			}
			callback.incStep();
		}
		callback.end();
	}
}
