package sample.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** A JAXB-annotated request of the Orders test service. */
@XmlRootElement(name = "order", namespace = "http://jaxb.sample")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "item", "quantity" })
public class Order {

	// Fields are bound directly (FIELD access) and written in propOrder: item, then quantity.
	public String item;
	public int quantity;
}
