package q3;

/** Stand-in: the app's shrunk name for the 3-D Secure SDK API's SDKRuntimeException. */
public class o_2 extends RuntimeException {
    public o_2(final String message) {
        super(message);
    }

    public o_2(final String message, final Throwable cause) {
        super(message, cause);
    }
}
