/*
 * Immutable ProtocolErrorEvent pairing an SDK transaction id with an ErrorMessage. Both values are
 * stored and returned exactly as given, and both fields are also public.
 */
package ru.lorvimex.tds.sdk.protocolerrors;

import q3.ErrorMessage;
import q3.ProtocolErrorEvent;

public class ErrorMessageData implements ProtocolErrorEvent {
    public final String sdkTransactionId;
    public final ErrorMessage errorMessage;

    public ErrorMessageData(final String sdkTransactionId,
                            final ErrorMessage errorMessage) {
        this.sdkTransactionId = sdkTransactionId;
        this.errorMessage = errorMessage;
    }

    @Override
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getSDKTransactionID() {
        return sdkTransactionId;
    }
}
