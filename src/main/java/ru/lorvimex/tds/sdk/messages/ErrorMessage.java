/*
 * An error message with public string fields; messageType starts as MessageType.ERROR's strValue.
 */
package ru.lorvimex.tds.sdk.messages;


public class ErrorMessage implements q3.ErrorMessage {
    public String messageType = MessageType.ERROR.strValue;
    public String errorCode;
    public String errorDescription;
    public String errorDetail;
}
