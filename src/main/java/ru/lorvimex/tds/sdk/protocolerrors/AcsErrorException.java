/*
 * Reports an error message from the ACS with its three fields kept. The exception message is code,
 * then ": ", then description, so code "203" with description "x" reads "203: x", and a null field
 * shows as "null".
 */
package ru.lorvimex.tds.sdk.protocolerrors;

public class AcsErrorException extends Exception {
    public final String errorDescription;
    public final String errorCode;
    public final String errorDetail;

    public AcsErrorException(final String errorDescription,
                             final String errorCode,
                             final String errorDetail) {
        super(errorCode + ": " + errorDescription);
        this.errorDescription = errorDescription;
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }
}
