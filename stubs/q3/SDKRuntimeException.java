package q3;

/** Stand-in: the 3-D Secure SDK API's SDKRuntimeException. */
public class SDKRuntimeException extends RuntimeException {
    public SDKRuntimeException(final String message) {
        // The API's SDKRuntimeException also carries an error code; this one holds only a message
        // and an optional cause.
        super(message);
    }

    public SDKRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
