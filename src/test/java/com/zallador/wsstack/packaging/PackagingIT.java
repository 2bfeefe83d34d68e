/*
 * Builds a service archive for the Calculator class through the packaging API, deploys it on a
 * test server and calls it. It also reopens an archive, edits it, writes it back and checks every
 * change on a fresh read. Both tests share one server, started before and stopped after all of
 * them. Each test builds its own named archive under target/packaging, so neither depends on the
 * other's files.
 */
package com.zallador.wsstack.packaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zallador.wsstack.test.TestServer;
import com.zallador.wsstack.wspolicy.PolicyFactory;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sample.Calculator;

public class PackagingIT {

	private static TestServer server;
	private static File dir = new File("target/packaging");

	@BeforeClass
	public static void start() throws Exception {
		server = new TestServer();
		// The folder must exist before buildArchive writes the readme and the archive into it; if
		// it already exists, mkdirs returns false and the result is ignored.
		dir.mkdirs();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** An archive of the Calculator built with the packaging API, its services.xml with a policy from a template. */
	static File buildArchive(String name) throws Exception {
		ServicesDescriptor descriptor = JavaReflector.processClass(Calculator.class, name);
		// The policy is spliced in as text just before the closing service tag, so the generated
		// descriptor must contain "</service>"; replace acts on every occurrence, which gives one
		// insertion for this single service.
		String servicesXml = descriptor.generateDescriptor().toString("UTF-8").replace("</service>",
				PolicyFactory.policyToString(PolicyFactory.getAddressingPolicy().getPolicy()) + "</service>");
		// setServicesDescriptor takes a byte stream, so the edited XML is written into one in
		// UTF-8.
		java.io.ByteArrayOutputStream withPolicy = new java.io.ByteArrayOutputStream();
		withPolicy.write(servicesXml.getBytes("UTF-8"));
		DeploymentPackage archive = new DeploymentPackage();
		archive.setServicesDescriptor(withPolicy);
		// The class file is placed under the "sample" folder to match its package, giving the
		// entry sample/Calculator.class that the edit test looks for; toURI needs the class to be
		// on the file system, not inside a jar.
		archive.addRootFile(new File(Calculator.class.getResource("Calculator.class").toURI()), "sample");
		// Every call overwrites the same readme.txt, and the archive stores it under META-INF/.
		File readme = new File(dir, "readme.txt");
		FileUtils.writeStringToFile(readme, "the calculator", "UTF-8");
		archive.addResourceFile(readme);
		archive.addManifestParameter(new ServiceParameter("Owner", "team"));
		// For the name "Packaged" this is target/packaging/Packaged.aar.
		File aar = new File(dir, name + ".aar");
		archive.generateArchive(aar);
		return aar;
	}

	@Test
	public void archiveOfAJavaClassDeploysAndAnswers() throws Exception {
		File aar = buildArchive("Packaged");
		String deployed = server.deploy("Packaged.aar", FileUtils.readFileToByteArray(aar));
		assertTrue(deployed, deployed.contains("<deployResult fileName=\"Packaged.aar\"/>"));
		// Element 1 of soap's result holds the response body; 40 + 2 must come back as 42.
		String answer = server.soap("Packaged", "<ns:add xmlns:ns=\"http://sample\"><ns:a>40</ns:a><ns:b>2</ns:b></ns:add>")[1];
		assertTrue(answer, answer.contains(">42</ns:return>"));
	}

	@Test
	public void existingArchiveIsReadEditedAndWrittenAgain() throws Exception {
		File aar = buildArchive("Edited");
		DeploymentPackage archive = new DeploymentPackage(aar, "1.0");
		archive.loadArchive(aar);
		assertTrue(Arrays.asList(archive.getRootFiles()).contains("sample/Calculator.class"));
		// Resources are listed with the META-INF/ prefix, while removeResourceFile below takes the
		// bare file name.
		assertEquals("[META-INF/readme.txt]", Arrays.toString(archive.getResourceFiles()));
		assertEquals("the calculator", archive.getResourceFile("META-INF/readme.txt").toString("UTF-8"));
		assertEquals("team", archive.getManifest().getMainAttributes().getValue("Owner"));
		assertEquals("Edited", archive.getServiceDescriptor().getServices().get(0).getName());

		assertTrue(archive.removeResourceFile("readme.txt"));
		File notes = new File(dir, "notes.txt");
		FileUtils.writeStringToFile(notes, "notes", "UTF-8");
		archive.addResourceFile(notes);
		File wsdl = new File(dir, "Edited.wsdl");
		FileUtils.writeStringToFile(wsdl, "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\"/>", "UTF-8");
		archive.addWSDL(wsdl);
		archive.removeManifestParameter("Owner");
		// With no argument the package is written back to the archive file it was created with;
		// the reread below loads that same file.
		archive.generateArchive();

		// A new package reads the file again, so the checks prove the edits were written and were
		// not just kept in memory.
		DeploymentPackage reread = new DeploymentPackage();
		reread.loadArchive(aar);
		assertEquals("[META-INF/notes.txt]", Arrays.toString(reread.getResourceFiles()));
		assertEquals("[META-INF/Edited.wsdl]", Arrays.toString(reread.getWSDLFiles()));
		assertTrue(reread.removeWSDL("Edited.wsdl"));
		assertNull(reread.getManifest().getMainAttributes().getValue("Owner"));
		assertFalse(Arrays.asList(reread.getRootFiles()).isEmpty());
	}
}
