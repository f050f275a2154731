package q3;

/** Stand-in: the app's shrunk name for the 3-D Secure SDK API's SDKNotInitializedException. */
public class n_2 extends RuntimeException {
    public n_2(final String message) {
        super(message);
    }
}
