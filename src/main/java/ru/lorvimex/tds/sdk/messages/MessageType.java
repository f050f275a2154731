/*
 * Each constant carries the exact string that is written into a message's messageType field.
 */
package ru.lorvimex.tds.sdk.messages;

public enum MessageType {
    CREQ("CReq"),
    CRES("CRes"),
    ERROR("Erro");

    public final String strValue;

    MessageType(final String strValue) {
        this.strValue = strValue;
    }
}
