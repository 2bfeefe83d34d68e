package javax.wvcm;

import java.io.InputStream;

/**
 * Stand-in (stubs/) for the JSR-147 controllable resource: created, written and unbound.
 */
public interface ControllableResource extends Resource {

	ControllableResource doCreateResource() throws WvcmException;

	void setContentType(String contentType);

	Resource doWriteContent(InputStream content, String contentIdentifier) throws WvcmException;

	void doUnbind() throws WvcmException;
}
