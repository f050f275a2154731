package q3;

/** Stand-in: the 3-D Secure SDK API's ProtocolErrorEvent. */
public interface ProtocolErrorEvent {
    /**
     * The stub ErrorMessage declares no getters, unlike the API's one.
     */
    ErrorMessage getErrorMessage();

    String getSDKTransactionID();
}
