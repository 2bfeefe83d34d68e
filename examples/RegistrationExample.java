/*
 * Exercises ServiceRegistrator against an in-process StandInRegistry. It creates a user and an
 * organization, shows that a wrong password fails to connect, and opens a connection for the
 * product "Demo". It then registers each named service's WSDL, lists the registry, de-registers
 * the first service and lists again. A logging proxy receives all progress calls.
 */
import com.centrasite.jaxr.StandInRegistry;
import com.zallador.wsstack.registration.CentraSiteConnection;
import com.zallador.wsstack.registration.IProgress;
import com.zallador.wsstack.registration.ServiceFile;
import com.zallador.wsstack.registration.ServiceRegistrator;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.Service;

/**
 * Registers services of the running server in the CentraSite stand-in of stubs/ (in this process,
 * reached as http://localhost:53307), lists what the registry holds, de-registers the first service
 * and imports the product concept "Demo" from a concept archive; first once with a wrong password.
 * Usage: RegistrationExample <server URL, e.g. http://127.0.0.1:8080/wsstack> <service> <service>...
 */
public class RegistrationExample {

	public static void main(String[] args) throws Exception {
		StandInRegistry registry = StandInRegistry.get("localhost", "53307");
		registry.addUser("registrar", "secret");
		registry.addOrganization("Zallador");
		IProgress progress = (IProgress) Proxy.newProxyInstance(IProgress.class.getClassLoader(), new Class[] { IProgress.class },
				(proxy, method, arguments) -> { System.out.println(method.getName() + " " + Arrays.toString(arguments)); return null; });
		try {
			// The password does not match the user added above, so this connection is expected to
			// fail; the exception is printed and the run goes on.
			new ServiceRegistrator(new CentraSiteConnection("http://localhost:53307", "registrar", "wrong", "wsstack"), null).openConnection();
		} catch (Exception e) {
			System.out.println("wrong password: " + e);
		}
		ServiceRegistrator registrator = new ServiceRegistrator(new CentraSiteConnection("http://localhost:53307", "registrar", "secret", "wsstack"), "Demo");
		registrator.openConnection();
		File concepts = File.createTempFile("concepts", ".zip");
		// The archive holds a single empty entry whose path ends in the product name given to the
		// registrator below.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(concepts))) {
			zip.putNextEntry(new ZipEntry("Products/Demo"));
		}
		registrator.setProductConceptURL(concepts.toURI().toURL());
		ArrayList<ServiceFile> services = new ArrayList<ServiceFile>();
		// Arguments after the server URL are service names, so at least one is needed for the
		// subList below. For example, "Echo" becomes Echo.wsdl, fetched from
		// <server>/services/Echo?wsdl.
		for (String name : Arrays.copyOfRange(args, 1, args.length)) {
			services.add(new ServiceFile(name + ".wsdl", args[0] + "/services/" + name + "?wsdl"));
		}
		System.out.println("registered: " + registrator.register("demo", services, null, "Zallador", progress));
		list(registry, registrator, progress);
		// Only the first service is de-registered, passed as a copy of the one-element sublist.
		System.out.println("de-registered: " + registrator.deRegister(new ArrayList<ServiceFile>(services.subList(0, 1)), null, progress));
		list(registry, registrator, progress);
		registrator.closeConnection();
	}

	/**
	 * Organizations come through the registrator, while services and files are read straight from
	 * the registry.
	 */
	static void list(StandInRegistry registry, ServiceRegistrator registrator, IProgress progress) throws Exception {
		System.out.println("organizations: " + registrator.getOrganisations(progress));
		for (Service service : registry.all(Service.class)) {
			// A service without classifications prints no line.
			for (Object classification : service.getClassifications()) {
				System.out.println("service " + service.getName().getValue() + " in product "
						+ ((Classification) classification).getConcept().getName().getValue());
			}
		}
		System.out.println("files: " + registry.storedFiles());
	}
}
