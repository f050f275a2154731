package q3;

/** Stand-in: the app's shrunk name for the 3-D Secure SDK API's ProtocolErrorEvent. */
public interface k_2 {
    h_2 getErrorMessage();

    String getSDKTransactionID();
}
