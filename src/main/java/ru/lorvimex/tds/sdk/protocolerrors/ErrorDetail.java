package ru.lorvimex.tds.sdk.protocolerrors;

import q3.l_2;

public class ErrorDetail implements l_2 {
    public final String errorCode;
    public final String errorMessage;

    public ErrorDetail(final ProtocolErrorCode errorCode,
                       final String errorMessage) {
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
