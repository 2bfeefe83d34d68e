/*
 * Reads and writes a services.xml of a service archive in memory. loadDescriptor parses UTF-8
 * bytes with Axiom and appends one WebService for a lone service root, or one for each service
 * child of any other root. generateDescriptor writes the list back with a StAX writer, and wraps
 * the services in a serviceGroup only when there is more than one. Both work on the same services
 * list, which getServices returns without copying.
 */
package com.zallador.wsstack.packaging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.commons.io.IOUtils;

/**
 * The services.xml of a service archive, in memory: one service, or a service
 * group of several.
 */
public class ServicesDescriptor {

	private final String name;
	private final List<WebService> services = new ArrayList<WebService>();

	public ServicesDescriptor() {
		// A null name means a written group element gets no name attribute.
		this(null);
	}

	/** @param name the name of the service group, where there are several services */
	public ServicesDescriptor(String name) {
		this.name = name;
	}

	public void addService(WebService service) {
		services.add(service);
	}

	public List<WebService> getServices() {
		return services;
	}

	/** Reads the services of a services.xml. */
	public void loadDescriptor(ByteArrayOutputStream servicesXml) {
		try {
			// The bytes are always decoded as UTF-8 before parsing.
			OMElement root = AXIOMUtil.stringToOM(IOUtils.toString(new ByteArrayInputStream(servicesXml.toByteArray()), "UTF-8"));
			// A root element named service is a single service. For any other root, only its
			// direct service children are read, and its own attributes are not.
			if ("service".equals(root.getLocalName())) {
				// Loaded services are appended to those already listed, so loading the same bytes
				// twice lists each service twice.
				services.add(readService(root));
			} else {
				for (Iterator<?> it = root.getChildrenWithLocalName("service"); it.hasNext();) {
					services.add(readService((OMElement) it.next()));
				}
			}
		} catch (Exception e) {
			// Parse and I/O failures alike are thrown as the unchecked PackagingException.
			throw new PackagingException(e);
		}
	}

	private static WebService readService(OMElement element) {
		WebService service = new WebService(element.getAttributeValue(new QName("name")));
		for (Iterator<?> it = element.getChildrenWithLocalName("parameter"); it.hasNext();) {
			OMElement parameter = (OMElement) it.next();
			// Only the parameter named ServiceClass is kept, with its text trimmed; if there are
			// several, the last one wins.
			if ("ServiceClass".equals(parameter.getAttributeValue(new QName("name")))) {
				service.setServiceClass(parameter.getText().trim());
			}
		}
		OMElement receivers = element.getFirstChildWithName(new QName("messageReceivers"));
		if (receivers != null) {
			// This clears the two default receivers from the WebService constructor, so the
			// descriptor's receivers replace them. Without a messageReceivers element, the
			// defaults stay.
			service.getMessageReceivers().clear();
			for (Iterator<?> it = receivers.getChildrenWithLocalName("messageReceiver"); it.hasNext();) {
				OMElement receiver = (OMElement) it.next();
				service.getMessageReceivers().add(new MessageReceiver(receiver.getAttributeValue(new QName("class")),
						receiver.getAttributeValue(new QName("mep"))));
			}
		}
		for (Iterator<?> it = element.getChildrenWithLocalName("operation"); it.hasNext();) {
			// Only the operation's name attribute is kept.
			service.addOperation(new ServiceOperation(((OMElement) it.next()).getAttributeValue(new QName("name"))));
		}
		return service;
	}

	/** Writes the services.xml. */
	public ByteArrayOutputStream generateDescriptor() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
			writer.writeStartDocument("UTF-8", "1.0");
			// With two services, the output is a serviceGroup holding two service elements. With
			// one, the service element is the root. With none, only the declaration is written.
			boolean group = services.size() > 1;
			if (group) {
				writer.writeStartElement("serviceGroup");
				if (name != null) {
					writer.writeAttribute("name", name);
				}
			}
			for (WebService service : services) {
				writeService(writer, service);
			}
			if (group) {
				writer.writeEndElement();
			}
			writer.writeEndDocument();
			writer.close();
		} catch (XMLStreamException e) {
			throw new PackagingException(e);
		}
		return out;
	}

	private static void writeService(XMLStreamWriter writer, WebService service) throws XMLStreamException {
		writer.writeStartElement("service");
		writer.writeAttribute("name", service.getName());
		// The parameter is written only when a class is set.
		if (service.getServiceClass() != null) {
			writer.writeStartElement("parameter");
			writer.writeAttribute("name", "ServiceClass");
			writer.writeCharacters(service.getServiceClass());
			writer.writeEndElement();
		}
		// The messageReceivers element is always written, even when its list is empty.
		writer.writeStartElement("messageReceivers");
		for (MessageReceiver receiver : service.getMessageReceivers()) {
			writer.writeEmptyElement("messageReceiver");
			// The mep attribute is left out when it is null, while class is always written.
			if (receiver.getMep() != null) {
				writer.writeAttribute("mep", receiver.getMep());
			}
			writer.writeAttribute("class", receiver.getClassName());
		}
		writer.writeEndElement();
		for (ServiceOperation operation : service.getOperations()) {
			writer.writeEmptyElement("operation");
			writer.writeAttribute("name", operation.getName());
		}
		writer.writeEndElement();
	}
}
