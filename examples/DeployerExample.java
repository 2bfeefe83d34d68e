import com.zallador.wsstack.commons.config.DeployerConfigurationContext;
import com.zallador.wsstack.deployer.api.DynamicDeployerFactory;
import com.zallador.wsstack.deployer.api.IDynamicService;
import com.zallador.wsstack.messagereceivers.AdapterMessageReceiver;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.apache.axis2.context.ConfigurationContextFactory;

/**
 * Builds a service from the WSDL of a service of the running server with the dynamic deployer,
 * on the server's own configuration (its WEB-INF repository), and persists it as an .aar into
 * the server's services folder, where the running server deploys it.
 * Usage: DeployerExample <WEB-INF folder> <WSDL URL> <new service name>
 */
public class DeployerExample {

	public static void main(String[] args) throws Exception {
		File webInf = new File(args[0]);
		DeployerConfigurationContext.setConfigurationContext(ConfigurationContextFactory.createConfigurationContextFromFileSystem(
				webInf.getAbsolutePath(), new File(webInf, "conf/axis2.xml").getAbsolutePath()));
		String wsdl;
		try (InputStream in = new URL(args[1]).openStream()) {
			wsdl = new String(in.readAllBytes(), "UTF-8");
		}
		String original = wsdl.replaceAll("(?s).*<wsdl:service name=\"([^\"]+)\".*", "$1");
		wsdl = wsdl.replace("wsdl:service name=\"" + original + "\"", "wsdl:service name=\"" + args[2] + "\"");
		IDynamicService service = DynamicDeployerFactory.newInstance().newDynamicService(
				new java.io.ByteArrayInputStream(wsdl.getBytes("UTF-8")), args[2]);
		service.addParameter("adapter", "com.zallador.wsstack.samples.SampleAdapter");
		service.getOperation("echo").setMessageReceiver(new AdapterMessageReceiver());
		DynamicDeployerFactory.newInstance().newDynamicDeployer().deployService(null, service);
		service.persist();
		System.out.println("persisted " + args[2] + " into " + new File(webInf, "services"));
	}
}
