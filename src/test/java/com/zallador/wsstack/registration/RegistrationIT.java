/*
 * Registers services of a running test server in a registry reached on local port 53307, and
 * removes them again, through ServiceRegistrator. Progress records each callback the registrator
 * makes. Setup deploys two calculator services, writes an archive for one of them, and adds a user
 * and an organization to the registry. The tests check the files stored under the registry's dav
 * paths, the published services with their external link, organization and product classification,
 * and the cleanup after deregistration. One test checks a refused login and the report for a WSDL
 * that cannot be fetched.
 */
package com.zallador.wsstack.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.centrasite.jaxr.StandInRegistry;
import com.zallador.wsstack.test.TestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.Service;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sample.Calculator;

public class RegistrationIT {

	/**
	 * Must name the same host and port the registry object at 225 is obtained for.
	 */
	private static final String CENTRASITE = "http://localhost:53307";
	private static final String FOLDER = "calculators";

	private static TestServer server;
	private static StandInRegistry registry = StandInRegistry.get("localhost", "53307");
	/**
	 * writeByteArrayToFile in start creates the parent folder if it is missing.
	 */
	private static File aar = new File("target/registration/Calculators.aar");

	@BeforeClass
	public static void start() throws Exception {
		server = new TestServer();
		for (String name : new String[] { "Calc1", "Calc2" }) {
			// Both services must be deployed so that the shared WSDL entry can describe Calc1 and
			// Calc2.
			server.deployCalculator(name);
		}
		FileUtils.writeByteArrayToFile(aar, TestServer.aar(TestServer.pojoServicesXml("Calc1", Calculator.class)));
		// These are the credentials registrator("secret") logs in with; any other password is
		// expected to be refused.
		registry.addUser("registrar", "secret");
		registry.addOrganization("Zallador");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** Records what the registrator reports. */
	static class Progress implements IProgress {
		List<String> events = new ArrayList<String>();
		Throwable failure;

		public void foldersCreated(String folderPath) { events.add("folders " + folderPath); }
		public void fileStored(String filePath) { events.add("stored " + filePath); }
		public void fileDeleted(String filePath) { events.add("deleted " + filePath); }
		public void folderRemoved(String folderPath) { events.add("removed " + folderPath); }
		public void wsdlStored(String serviceURL) { events.add("wsdl " + serviceURL); }
		public void serviceRegistered(String serviceURL) { events.add("registered " + serviceURL); }
		public void servicePublished(String serviceURL) { events.add("published " + serviceURL); }
		public void serviceRemoved(String serviceURL) { events.add("serviceRemoved " + serviceURL); }
		public void archiveStored(String archiveFile) { events.add("archive " + archiveFile); }
		public void registrationFailed(Throwable ex) { failure = ex; }
		public void httpConnectionFailed(int responseCode, String url) { events.add("http " + responseCode + " " + url); }
		public void warning(String warningMessage) { events.add("warning " + warningMessage); }
	}

	/**
	 * Connects as the registrar with the given password; "product" appears as the folder above
	 * each service folder, /projects/product/..., in the stored paths. openConnection is where a
	 * refused login shows up as a JAXRException.
	 */
	static ServiceRegistrator registrator(String password) throws Exception {
		ServiceRegistrator registrator = new ServiceRegistrator(new CentraSiteConnection(CENTRASITE, "registrar", password, "product"), null);
		registrator.openConnection();
		return registrator;
	}

	/** One WSDL file entry for the two services Calc1 and Calc2 of the running server. */
	static ServiceFile calculators() {
		// The WSDL is fetched from Calc1's ?wsdl URL; the service URL is the common services/
		// base, and the two names lead to one stored WSDL per service, Calc1.wsdl and Calc2.wsdl.
		ServiceFile wsdl = new ServiceFile("calculators.wsdl", server.url("services/Calc1?wsdl"));
		wsdl.setServiceURL(server.url("services/"));
		wsdl.addServiceName("Calc1");
		wsdl.addServiceName("Calc2");
		return wsdl;
	}

	/**
	 * For example, dav("/projects/product/calculators/Calc1.wsdl") gives the key under which the
	 * registry reports that stored file.
	 */
	static String dav(String path) {
		return "/CentraSite/CentraSite/ino:dav/ino:dav" + path;
	}

	@Test
	public void registersTwoServicesAndDeregistersThem() throws Exception {
		ServiceRegistrator registrator = registrator("secret");
		assertTrue(registrator.getOrganisations(null).contains("Zallador"));
		ServiceFile wsdl = calculators();
		ArrayList<ServiceFile> services = new ArrayList<ServiceFile>();
		services.add(wsdl);
		RepositoryFile archive = new RepositoryFile(aar.getAbsoluteFile(), "application/octet-stream");
		Progress progress = new Progress();

		boolean stored = registrator.register(FOLDER, services, archive, "Zallador", progress);
		// The message shows the recorded events and any failure if registration reports false.
		assertTrue(progress.events + " " + progress.failure, stored);
		assertTrue(registry.storedFiles().toString(), registry.storedFiles().containsKey(dav("/projects/product/" + FOLDER + "/Calc1.wsdl")));
		assertTrue(registry.storedFiles().containsKey(dav("/projects/product/" + FOLDER + "/Calc2.wsdl")));
		// The stored-files map gives each path's size, so the archive must be stored with exactly
		// the byte length of the local file.
		assertEquals(Integer.valueOf((int) aar.length()), registry.storedFiles().get(dav("/projects/product/" + FOLDER + "/Calculators.aar")));
		// Registration sets the registry URL of the WSDL entry to its folder, ending in
		// "/calculators/".
		assertTrue(wsdl.getCentraSiteUrl(), wsdl.getCentraSiteUrl().endsWith("/" + FOLDER + "/"));
		assertTrue(progress.events.toString(), progress.events.contains("published Calc1"));
		assertTrue(progress.events.toString(), progress.events.contains("published Calc2"));
		List<Service> registered = registry.all(Service.class);
		assertEquals(2, registered.size());
		for (Service service : registered) {
			// Every registered service carries an external link whose URI is the registry URL that
			// registration set on the archive.
			assertEquals(archive.getCentraSiteUrl(), ((ExternalLink) service.getExternalLinks().iterator().next()).getExternalURI());
			assertEquals("Zallador", service.getProvidingOrganization().getName().getValue());
		}

		// The same ServiceFile and RepositoryFile objects are passed back, since they hold the
		// registry URLs set during registration.
		boolean deregistered = registrator.deRegister(services, archive, progress);
		assertTrue(String.valueOf(progress.failure), deregistered);
		assertTrue(registry.all(Service.class).isEmpty());
		assertTrue(registry.storedFiles().toString(), registry.storedFiles().isEmpty());
		// the emptied service folder goes, the product folder above it stays
		assertFalse(registry.exists(dav("/projects/product/" + FOLDER)));
		assertTrue(progress.events.toString(), registry.isFolder(dav("/projects/product")));
		registrator.closeConnection();
	}

	@Test
	public void importsTheProductConceptArchive() throws Exception {
		// The zip holds one empty entry, "Products/Calculators"; the product ID set below matches
		// its last part, and the test expects a concept of that name in a "Products" scheme.
		File zip = new File("target/registration/concepts.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("Products/Calculators"));
		out.close();
		ServiceRegistrator registrator = registrator("secret");
		registrator.setProductID("Calculators");
		registrator.setProductConceptURL(zip.toURI().toURL());
		ArrayList<ServiceFile> services = new ArrayList<ServiceFile>();
		services.add(calculators());
		Progress progress = new Progress();

		// A null archive is accepted, so only the WSDL is stored and the services are registered.
		assertTrue(registrator.register(FOLDER, services, null, "Zallador", progress));
		// The concept is looked up by path: a slash, the key ID of the "Products" scheme, then
		// "/Calculators".
		Concept product = registry.findConcept("/" + registry.scheme("Products").getKey().getId() + "/Calculators");
		assertNotNull(product);
		for (Service service : registry.all(Service.class)) {
			assertEquals(product, ((Classification) service.getClassifications().iterator().next()).getConcept());
		}
		assertTrue(registrator.deRegister(services, null, progress));
	}

	@Test
	public void refusedLoginAndDeadWsdlAreReported() throws Exception {
		try {
			registrator("wrong");
			// AssertionError is not a JAXRException, so it escapes the catch and fails the test if
			// the login succeeds.
			throw new AssertionError("a wrong password opened the registry");
		} catch (JAXRException expected) {
		}
		// No service named Missing is deployed, so fetching this WSDL gets an HTTP 404.
		ServiceFile dead = new ServiceFile("Missing.wsdl", server.url("services/Missing?wsdl"));
		ArrayList<ServiceFile> services = new ArrayList<ServiceFile>();
		services.add(dead);
		Progress progress = new Progress();
		// Registration must return false, record a failure, and report the 404 as its last event.
		assertFalse(registrator("secret").register(FOLDER, services, null, "Zallador", progress));
		assertNotNull(progress.failure);
		assertTrue(progress.events.toString(), progress.events.get(progress.events.size() - 1).startsWith("http 404"));
	}
}
