/*
 * A CRes message with public string fields; messageType starts as the CRes code.
 */
package ru.lorvimex.tds.sdk.messages;

public class ChallengeResponse {
    public String messageType = MessageType.CRES.strValue;
    public String acsTransID;
    public String acsCounterAtoS;
}
