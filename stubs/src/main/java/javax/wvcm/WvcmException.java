package javax.wvcm;

/**
 * Stand-in (stubs/) for the JSR-147 (WebDAV versioning) failure, with the
 * reason codes the wsstack code reads.
 */
public class WvcmException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Why an operation failed. */
	public enum ReasonCode {
		NOT_FOUND, RESOURCE_ALREADY_EXISTS_AT_LOCATION, UNAUTHORIZED
	}

	private final ReasonCode reasonCode;

	public WvcmException(String message, ReasonCode reasonCode) {
		super(message);
		this.reasonCode = reasonCode;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}
}
