package javax.wvcm;

/**
 * Stand-in (stubs/) for the JSR-147 provider: gives locations.
 */
public interface Provider {

	Location location(String string) throws WvcmException;
}
