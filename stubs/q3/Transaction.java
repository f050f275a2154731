package q3;

/** Stand-in: the 3-D Secure SDK API's Transaction. */
public interface Transaction {
    /**
     * Only close is declared; the API's Transaction also has getAuthenticationRequestParameters,
     * doChallenge and getProgressView.
     */
    void close();
}
