/*
 * Immutable RuntimeErrorEvent holding a protocol error code, stored as its code string, and a
 * free-text message.
 */
package ru.lorvimex.tds.sdk.protocolerrors;

import q3.RuntimeErrorEvent;

public class ErrorDetail implements RuntimeErrorEvent {
    public final String errorCode;
    public final String errorMessage;

    public ErrorDetail(final ProtocolErrorCode errorCode,
                       final String errorMessage) {
        // toString yields the numeric code, so TRANSACTION_TIMED_OUT is stored as "402". A null
        // code throws NullPointerException here.
        this.errorCode = errorCode.toString();
        this.errorMessage = errorMessage;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
