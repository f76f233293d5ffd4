/* Stand-in for the platform's quararix.QuararixException: an error code and an optional detail. */
package quararix;

public class QuararixException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final Enum<?> errorCode;
	private String detail;

	public QuararixException(Enum<?> errorCode) {
		this(errorCode, null);
	}

	public QuararixException(Enum<?> errorCode, Throwable cause) {
		super(errorCode.name(), cause);
		this.errorCode = errorCode;
	}

	public QuararixException setDetail(String detail) {
		this.detail = detail;
		return this;
	}

	public Enum<?> getErrorCode() {
		return errorCode;
	}

	public String getDetail() {
		return detail;
	}

	@Override
	public String getMessage() {
		String msg = errorCode.name() + (detail == null ? "" : " " + detail);
		return getCause() == null ? msg : msg + ": " + getCause().getMessage();
	}
}
