/*
 * A CReq message with public fields that callers set directly; messageType starts as the CReq
 * code.
 */
package ru.lorvimex.tds.sdk.messages;

public class ChallengeRequest {
    public String messageType = MessageType.CREQ.strValue;
    public String acsTransID;
    public String sdkCounterStoA;
}
