package javax.wvcm;

/**
 * Stand-in (stubs/) for the JSR-147 resource.
 */
public interface Resource {

	Location location();

	/** Reads the resource's properties; fails with NOT_FOUND where it does not exist. */
	Resource doReadProperties(Object wantedProperties) throws WvcmException;
}
