package ru.lorvimex.tds.sdk.protocolerrors;

import q3.h_2;
import q3.k_2;

public class ErrorMessageData implements k_2 {
    public final String sdkTransactionId;
    public final h_2 errorMessage;

    public ErrorMessageData(final String sdkTransactionId,
                            final h_2 errorMessage) {
        this.sdkTransactionId = sdkTransactionId;
        this.errorMessage = errorMessage;
    }

    @Override
    public h_2 getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getSDKTransactionID() {
        return sdkTransactionId;
    }
}
