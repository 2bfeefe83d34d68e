package sample.jaxb;

/** A service whose operation takes a JAXB-annotated type. */
public class OrderService {

	public String order(Order order) {
		// A request with no quantity and no item yields "0 x null", since the int defaults to 0.
		return order.quantity + " x " + order.item;
	}
}
