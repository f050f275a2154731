package q3;

/** Stand-in: the 3-D Secure SDK API's RuntimeErrorEvent. */
public interface RuntimeErrorEvent {
    String getErrorCode();

    String getErrorMessage();
}
