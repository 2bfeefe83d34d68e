/*
 * Packages a compiled class as a service archive and deploys it. It loads the class from the
 * folder, has JavaReflector generate services.xml, and adds the addressing policy. It then stores
 * the class file at its package path in the .aar, written to the working directory, and posts the
 * archive as a multipart upload to the local deploy servlet with basic authentication, printing
 * the reply.
 */
import com.zallador.wsstack.packaging.DeploymentPackage;
import com.zallador.wsstack.packaging.JavaReflector;
import com.zallador.wsstack.wspolicy.PolicyFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

/**
 * Builds an .aar for a compiled Java class (one operation per public method), with the WS-Addressing
 * policy template in its services.xml, and deploys it on the running server through DeployServlet.
 * Usage: PackagingExample <classes folder> <class name> <service name> [admin password]
 */
public class PackagingExample {

	public static void main(String[] args) throws Exception {
		File classes = new File(args[0]);
		String className = args[1];
		String serviceName = args[2];
		String password = args.length > 3 ? args[3] : "wsstack-admin";

		// Classes the service depends on must be in the same folder or visible to the parent
		// loader.
		Class<?> serviceClass = new java.net.URLClassLoader(new java.net.URL[] { classes.toURI().toURL() }).loadClass(className);
		String servicesXml = JavaReflector.processClass(serviceClass, serviceName).generateDescriptor().toString("UTF-8")
				.replace("</service>", PolicyFactory.policyToString(PolicyFactory.getAddressingPolicy().getPolicy()) + "</service>");
		ByteArrayOutputStream descriptor = new ByteArrayOutputStream();
		descriptor.write(servicesXml.getBytes("UTF-8"));
		DeploymentPackage archive = new DeploymentPackage();
		archive.setServicesDescriptor(descriptor);
		String path = className.replace('.', '/');
		File classFile = new File(classes, path + ".class");
		// For example, com.acme.Echo is read from com/acme/Echo.class and stored under the folder
		// com/acme. A class without a package goes to the archive root.
		archive.addRootFile(classFile, path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "");
		File aar = new File(serviceName + ".aar");
		archive.generateArchive(aar);
		System.out.println("built " + aar.getAbsolutePath());

		PostMethod post = new PostMethod("http://127.0.0.1:8080/wsstack/deployer/deploy");
		post.setRequestEntity(new MultipartRequestEntity(new Part[] { new FilePart("file", aar) }, post.getParams()));
		HttpClient client = new HttpClient();
		client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("admin", password));
		// Preemptive mode sends the credentials with the first request instead of waiting for a
		// 401 challenge.
		client.getParams().setAuthenticationPreemptive(true);
		client.executeMethod(post);
		// The reply body is printed whatever the HTTP status was.
		System.out.println(post.getResponseBodyAsString());
	}
}
