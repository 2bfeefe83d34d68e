package com.zallador.wsstack.wspolicy;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.neethi.All;
import org.apache.neethi.ExactlyOne;
import org.apache.neethi.Policy;
import org.apache.neethi.builders.xml.XmlPrimitiveAssertion;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A policy template whose parameters are the attribute values and texts
 * written <code>${NAME}</code>. A parameter set to null, or never set, takes
 * the element that holds it out of the policy.
 */
public class CustomPolicy {

	private static final String WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";

	private static final Pattern PARAMETER = Pattern.compile("\\$\\{(\\w+)\\}");

	private final Document document;

	private final Map<String, Node> parameters = new HashMap<String, Node>();

	public CustomPolicy(InputStream template) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			document = factory.newDocumentBuilder().parse(template);
		} catch (Exception e) {
			throw new WSPolicyException(e);
		}
		collect(document.getDocumentElement());
	}

	private void collect(Node node) {
		NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
			register(attributes.item(i));
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE) {
				register(child);
			} else if (child.getNodeType() == Node.ELEMENT_NODE) {
				collect(child);
			}
		}
	}

	private void register(Node node) {
		Matcher m = PARAMETER.matcher(node.getNodeValue().trim());
		if (m.matches()) {
			parameters.put(m.group(1), node);
		}
	}

	/** The node (an {@link Attr} or a text) of the parameter, null where the template has none. */
	public Object getParameter(String name) {
		return parameters.get(name);
	}

	public void setParameter(String name, String value) {
		Node node = parameters.get(name);
		if (node == null) {
			return;
		}
		if (value == null) {
			remove(node);
		} else {
			node.setNodeValue(value);
		}
	}

	private void remove(Node node) {
		Node element = node instanceof Attr ? ((Attr) node).getOwnerElement() : node.getParentNode();
		if (element != null && element.getParentNode() != null) {
			element.getParentNode().removeChild(element);
		}
	}

	/**
	 * The policy of the template, its assertions kept as XML assertions (so
	 * that the models can read and merge them).
	 */
	public Policy getPolicy() {
		for (Node node : parameters.values()) {
			if (PARAMETER.matcher(node.getNodeValue().trim()).matches()) {
				remove(node);
			}
		}
		Element root = document.getDocumentElement();
		Policy policy = new Policy();
		String id = root.getAttributeNS(WSU_NS, "Id");
		if (id.length() > 0) {
			policy.setId(id);
		}
		All all = new All();
		NodeList alls = root.getElementsByTagNameNS(root.getNamespaceURI(), "All");
		NodeList assertions = alls.getLength() > 0 ? alls.item(0).getChildNodes() : root.getChildNodes();
		for (int i = 0; i < assertions.getLength(); i++) {
			if (assertions.item(i).getNodeType() == Node.ELEMENT_NODE) {
				all.addPolicyComponent(new XmlPrimitiveAssertion((Element) assertions.item(i)));
			}
		}
		ExactlyOne exactlyOne = new ExactlyOne();
		exactlyOne.addPolicyComponent(all);
		policy.addPolicyComponent(exactlyOne);
		return policy;
	}

}
