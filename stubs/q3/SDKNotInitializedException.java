package q3;

/** Stand-in: the 3-D Secure SDK API's SDKNotInitializedException. */
public class SDKNotInitializedException extends RuntimeException {
    public SDKNotInitializedException(final String message) {
        super(message);
    }
}
