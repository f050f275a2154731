/*
 * Carries a ProtocolErrorCode next to a free-text message, so callers can branch on the code
 * without parsing the text.
 */
package ru.lorvimex.tds.sdk.protocolerrors;

public class ProtocolErrorException extends Exception {
    public final ProtocolErrorCode errorCode;

    public ProtocolErrorException(final ProtocolErrorCode errorCode, final String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
