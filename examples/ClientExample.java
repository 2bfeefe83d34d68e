/*
 * Sends one echo request, carrying the given text, to the endpoint and prints the XML answer. When
 * arguments are missing, a built-in local endpoint and text are used.
 */
import com.zallador.wsstack.client.api.IWSStaxClient;
import com.zallador.wsstack.client.api.WSClientFactory;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;

/**
 * Calls the sample adapter service of the running server with the client API.
 * Usage: ClientExample [endpoint] [text]
 */
public class ClientExample {

	public static void main(String[] args) throws Exception {
		String endpoint = args.length > 0 ? args[0] : "http://127.0.0.1:8080/wsstack/services/SampleAdapterService";
		String text = args.length > 1 ? args[1] : "hello";
		IWSStaxClient client = (IWSStaxClient) WSClientFactory.newClient(
				"com.zallador.wsstack.client.impl.WSStaxClientImpl", endpoint);
		client.getWSOptions().setAction("urn:echo");
		StringWriter answer = new StringWriter();
		client.sendReceive(
				XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(
						"<ns:echo xmlns:ns=\"http://sample\"><ns:text>" + text + "</ns:text></ns:echo>")),
				XMLOutputFactory.newInstance().createXMLStreamWriter(answer));
		System.out.println(answer);
		// The client is released only after the answer has been printed.
		client.cleanup();
	}
}
