/*
 * Enumerates SDK-side error kinds, each with a fixed code string that toString returns; for
 * example, VALUE_IS_BLANK gives "RE04".
 */
package ru.lorvimex.tds.sdk.sdkerrors;

import androidx.annotation.NonNull;

public enum SdkErrorCode {
    MARKET_OR_REGIONAL_RESTRICTION("RE01"),
    PARAM_NOT_SUPPORTED("RE02"),
    PERMISSION_REQUIRED("RE03"),
    VALUE_IS_BLANK("RE04");

    public final String code;

    SdkErrorCode(final String code) {
        this.code = code;
    }

    @NonNull
    @Override
    public String toString() {
        return this.code;
    }
}
