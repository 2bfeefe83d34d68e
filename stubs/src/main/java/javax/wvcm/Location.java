package javax.wvcm;

/**
 * Stand-in (stubs/) for the JSR-147 location of a resource.
 */
public interface Location {

	String string();

	Location parent();

	Resource resource();

	Folder folder();

	ControllableResource controllableResource();
}
