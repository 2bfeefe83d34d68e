package javax.wvcm;

import java.util.Iterator;

/**
 * Stand-in (stubs/) for the JSR-147 folder.
 */
public interface Folder extends Resource {

	/** The folder itself and, deep, all below it: folders as {@link Folder}, files as {@link ControllableResource}. */
	Iterator doReadMemberList(Object wantedProperties, boolean deep) throws WvcmException;
}
