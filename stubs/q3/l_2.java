package q3;

/** Stand-in: the app's shrunk name for the 3-D Secure SDK API's RuntimeErrorEvent. */
public interface l_2 {
    String getErrorCode();

    String getErrorMessage();
}
