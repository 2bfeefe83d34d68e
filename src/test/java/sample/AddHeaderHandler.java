/*
 * A JAX-WS SOAP handler. Outbound messages get a sample:handled header with text "yes", and a
 * header is created first if the message has none. Inbound messages are stopped, by returning
 * false, when the body's text contains "stop". The static counters let tests see how often the
 * runtime ran the lifecycle callbacks and close.
 */
package sample;

import java.util.Collections;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPHeader;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/** A SOAP handler that adds a header to outbound messages and stops inbound ones that ask for it. */
public class AddHeaderHandler implements SOAPHandler<SOAPMessageContext> {

	/**
	 * Shared by all instances; tests read them after a call.
	 */
	public static volatile int constructed;
	public static volatile int destroyed;
	public static volatile int closed;

	@PostConstruct
	public void created() {
		constructed++;
	}

	@PreDestroy
	public void destroy() {
		destroyed++;
	}

	public boolean handleMessage(SOAPMessageContext context) {
		try {
			// A missing direction property counts as inbound.
			if (Boolean.TRUE.equals(context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY))) {
				SOAPHeader header = context.getMessage().getSOAPHeader();
				if (header == null) {
					header = context.getMessage().getSOAPPart().getEnvelope().addHeader();
				}
				header.addHeaderElement(new QName("http://sample", "handled")).setTextContent("yes");
				// saveChanges makes the added header part of the message as written out.
				context.getMessage().saveChanges();
				return true;
			}
			// getTextContent joins all text below the body, so "stop" inside any nested element
			// also halts further processing of the message.
			return !context.getMessage().getSOAPBody().getTextContent().contains("stop");
		} catch (Exception e) {
			// handleMessage can't declare checked exceptions, so SOAP failures are wrapped.
			throw new IllegalStateException(e);
		}
	}

	public boolean handleFault(SOAPMessageContext context) {
		return true;
	}

	public void close(MessageContext context) {
		closed++;
	}

	public Set<QName> getHeaders() {
		return Collections.emptySet();
	}
}
