package ru.lorvimex.tds.sdk.messages;

import q3.h_2;

public class ErrorMessage implements h_2 {
    public String messageType = MessageType.ERROR.strValue;
    public String errorCode;
    public String errorDescription;
    public String errorDetail;
}
