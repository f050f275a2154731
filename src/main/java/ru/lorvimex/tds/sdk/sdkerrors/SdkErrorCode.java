package ru.lorvimex.tds.sdk.sdkerrors;

import t3.h0_2;

public enum SdkErrorCode {
    MARKET_OR_REGIONAL_RESTRICTION("RE01"),
    PARAM_NOT_SUPPORTED("RE02"),
    PERMISSION_REQUIRED("RE03"),
    VALUE_IS_BLANK("RE04");

    public final String code;

    SdkErrorCode(final String code) {
        this.code = code;
    }

    @h0_2
    @Override
    public String toString() {
        return this.code;
    }
}
