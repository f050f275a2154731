/*
 * Sends encrypted challenge requests to an ACS and turns the replies into ChallengeResponse
 * objects or exceptions. sendCreq serializes a CReq and encrypts it with encryptDirect, and
 * parseCres reads the body and detects plain JSON error messages. decryptCres chains both,
 * decrypts with the same key and maps the result. The Async variants push the same work onto
 * AsyncExecutor.executor and only log failures; all calls share the injected client and mapper.
 */
package ru.lorvimex.tds.sdk.transport;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.SocketTimeoutException;

import javax.crypto.SecretKey;

import okhttp3.MediaType;
import okhttp3.Response;

import ru.lorvimex.tds.sdk.async.AsyncExecutor;
import ru.lorvimex.tds.sdk.jose.JoseUtils;
import ru.lorvimex.tds.sdk.log.LogLevel;
import ru.lorvimex.tds.sdk.log.Logger;
import ru.lorvimex.tds.sdk.messages.ChallengeRequest;
import ru.lorvimex.tds.sdk.messages.ChallengeResponse;
import ru.lorvimex.tds.sdk.messages.ErrorMessage;
import ru.lorvimex.tds.sdk.messages.MessageType;
import ru.lorvimex.tds.sdk.protocolerrors.AcsErrorException;
import ru.lorvimex.tds.sdk.protocolerrors.ProtocolErrorCode;
import ru.lorvimex.tds.sdk.protocolerrors.ProtocolErrorException;

public final class AcsMessenger {
    /**
     * Encrypted CReqs are posted as JOSE text, error messages as plain JSON.
     */
    public static final MediaType JOSE_MEDIA_TYPE = MediaType.get("application/jose;charset=UTF-8");
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json;charset=UTF-8");

    public final AcsHttpClient acsClient;
    public final ObjectMapper jsonMapper;

    public AcsMessenger(final AcsHttpClient acsClient,
                        final ObjectMapper jsonMapper) {
        this.acsClient = acsClient;
        this.jsonMapper = jsonMapper;
    }

    /**
     * Best effort: serialization and network failures are only logged, and nothing is returned to
     * the caller.
     */
    private void sendErrorMessage(final ErrorMessage error,
                                  final String acsUrl) {
        try {
            final String serialized = jsonMapper.writeValueAsString(error);

            acsClient.post(acsUrl, serialized, JSON_MEDIA_TYPE);
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING, "Error on async sending error message", e);
        }
    }

    /**
     * Same steps as decryptCres, but the decrypted CRes is only logged, not mapped. Every failure,
     * including a bad counter, is logged instead of thrown, since this runs on the executor with
     * no caller to catch it.
     */
    private void processCres(final String acsUrl,
                             final ChallengeRequest cReq,
                             final SecretKey key) {
        try {
            // sdkCounterStoA must be a decimal string in -128..127: "000" gives 0, while "128"
            // throws NumberFormatException.
            final byte iv = Byte.parseByte(cReq.sdkCounterStoA);
            final String encryptedCres = parseCres(sendCreq(acsUrl, cReq, iv, key));
            final String cresInfo = JoseUtils.decryptJwe(encryptedCres, key);
            Logger.log(LogLevel.DEBUG, "CRes: " + cresInfo);
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING, "Error on async sending error message", e);
        }
    }

    public final String parseCres(final Response response) throws AcsErrorException, ProtocolErrorException {
        // A missing response or body is reported as RECEIVED_MESSAGE_INVALID (101) instead of
        // causing a null dereference.
        if (response == null || response.body() == null) {
            Logger.log(LogLevel.ERROR, "CRes is empty or no response from ACS");
            throw new ProtocolErrorException(ProtocolErrorCode.RECEIVED_MESSAGE_INVALID, "CRes is empty or no response from ACS");
        }

        try {
            // string() consumes the body, so the response cannot be read a second time after this.
            final String msg = response.body().string();
            Logger.log(LogLevel.DEBUG, "RAW CRes: " + msg);

            try {
                // A compact JWE is not JSON, so this read fails for a normal CRes and the catch
                // lets the text through. A JSON body whose messageType equals MessageType.ERROR's
                // value becomes AcsErrorException, and any other JSON is returned unchanged.
                final ErrorMessage error = jsonMapper.readValue(msg, ErrorMessage.class);
                if (MessageType.ERROR.strValue.equals(error.messageType)) {
                    throw new AcsErrorException(
                            error.errorDescription,
                            error.errorCode,
                            error.errorDetail);
                }
            } catch (JsonProcessingException e) {
                // not a plain error message, the body is returned as is
            }
            return msg;
        } catch (IOException e) {
            Logger.log(LogLevel.ERROR, "CRes reading error", e);
            throw new ProtocolErrorException(ProtocolErrorCode.RECEIVED_MESSAGE_INVALID, "CRes reading error");
        }
    }

    public final Response sendCreq(final String acsUrl,
                               final ChallengeRequest cReq,
                               final byte iv,
                               final SecretKey macSecret) throws ProtocolErrorException {
        try {
            final String cReqStr = jsonMapper.writeValueAsString(cReq);
            // the plain CReq may carry the cardholder's challenge entry, so only the fact is logged
            Logger.log(LogLevel.DEBUG, "CReq serialized");

            // acsTransID becomes the JWE kid, and the counter byte is passed on. An
            // SDKRuntimeException from encryptDirect is not caught here and reaches the caller.
            final String encryptedCReq = JoseUtils.encryptDirect(cReqStr, cReq.acsTransID, macSecret, iv);
            Logger.log(LogLevel.DEBUG, "Encrypted CReq: " + encryptedCReq);

            return acsClient.post(acsUrl, encryptedCReq, JOSE_MEDIA_TYPE);
        } catch (JsonProcessingException e) {
            Logger.log(LogLevel.ERROR, "CReq serialization error", e);
            throw new ProtocolErrorException(ProtocolErrorCode.DATA_FORMAT_INVALID, "CReq serialization error");
        } catch (SocketTimeoutException e) {
            Logger.log(LogLevel.ERROR, "ACS timeout error", e);
            throw new ProtocolErrorException(ProtocolErrorCode.TRANSACTION_TIMED_OUT, "ACS timeout error");
        } catch (IOException e) {
            Logger.log(LogLevel.ERROR, "ACS communication error", e);
            throw new ProtocolErrorException(ProtocolErrorCode.SYSTEM_CONNECTION_FAILURE, "ACS communication error");
        }
    }

    public void processCresAsync(final String acsUrl,
                                 final ChallengeRequest cReq,
                                 final SecretKey key) {
        // Returns at once; processCres runs later on AsyncExecutor.executor.
        AsyncExecutor.executor.execute(() -> processCres(acsUrl, cReq, key));
    }

    public void sendErrorMessageAsync(final String acsUrl,
                                      final ErrorMessage error) {
        // Fire and forget: a failure ends only in a warning log.
        AsyncExecutor.executor.execute(() -> sendErrorMessage(error, acsUrl));
    }

    /**
     * Synchronous round trip in which the same key encrypts the CReq and decrypts the CRes, so
     * both ends must hold that key. AcsErrorException comes from parseCres, and
     * ProtocolErrorException comes from sending, reading or mapping.
     */
    public ChallengeResponse decryptCres(final String acsUrl,
                                         final ChallengeRequest cReq,
                                         final SecretKey key) throws AcsErrorException, ProtocolErrorException {
        // Unlike processCres, a NumberFormatException from a bad counter propagates unchecked to
        // the caller.
        final byte iv = Byte.parseByte(cReq.sdkCounterStoA);
        final String encryptedCres = parseCres(sendCreq(acsUrl, cReq, iv, key));
        // An SDKRuntimeException from decryptJwe also passes through unchanged.
        final String cresInfo = JoseUtils.decryptJwe(encryptedCres, key);
        Logger.log(LogLevel.DEBUG, "CRes: " + cresInfo);

        final ChallengeResponse cres;
        try {
            // A decrypted payload that does not map onto ChallengeResponse is reported as
            // DATA_FORMAT_INVALID (203).
            cres = jsonMapper.readValue(cresInfo, ChallengeResponse.class);
        } catch (JsonProcessingException e) {
            Logger.log(LogLevel.ERROR, "Error on parse JWE object", e);
            throw new ProtocolErrorException(ProtocolErrorCode.DATA_FORMAT_INVALID, "Error on parse JWE object");
        }
        return cres;
    }
}
