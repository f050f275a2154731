/*
 * Drives AcsMessenger against a local HTTPS AcsServer that shares the AES key. It covers the
 * CReq/CRes round trip, an ACS error reply, unreachable hosts, the asynchronous calls and the
 * protocol error codes. JUnit builds a new instance per test, so each test gets its own server,
 * and tearDown stops it.
 */
package ru.lorvimex.tds.sdk.transport

import com.fasterxml.jackson.databind.ObjectMapper
import hosts.AcsServer
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import javax.crypto.spec.SecretKeySpec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.lorvimex.tds.sdk.messages.ChallengeRequest
import ru.lorvimex.tds.sdk.messages.ErrorMessage
import ru.lorvimex.tds.sdk.protocolerrors.AcsErrorException
import ru.lorvimex.tds.sdk.protocolerrors.ErrorDetail
import ru.lorvimex.tds.sdk.protocolerrors.ErrorMessageData
import ru.lorvimex.tds.sdk.protocolerrors.ProtocolErrorCode
import ru.lorvimex.tds.sdk.protocolerrors.ProtocolErrorException
import ru.lorvimex.tds.sdk.sdkerrors.SdkErrorCode

@RunWith(RobolectricTestRunner::class)
class AcsMessengerTest {
    private val key = SecretKeySpec(ByteArray(32) { (it * 7).toByte() }, "AES")
    private val acs = AcsServer.trusted(key)
    /**
     * This is declared after acs, so the trust-store properties set by AcsServer.trusted already
     * exist when AcsHttpClient is built.
     */
    private val messenger = AcsMessenger(AcsHttpClient(), ObjectMapper())
    /**
     * The server echoes these back as acsTransID and acsCounterAtoS, which the round trip checks.
     */
    private val creq = ChallengeRequest().apply { acsTransID = "acs-42"; sdkCounterStoA = "3" }


    @After
    fun tearDown() = acs.close()

    private fun assertProtocolError(code: ProtocolErrorCode, call: () -> Unit) {
        try {
            call()
            fail()
        } catch (e: ProtocolErrorException) {
            assertEquals(code, e.errorCode)
        }
    }

    @Test
    fun challengeRoundTripAndAcsErrors() {
        val cres = messenger.decryptCres(acs.url(), creq, key)
        assertEquals(listOf("CRes", "acs-42", "3"), listOf(cres.messageType, cres.acsTransID, cres.acsCounterAtoS))

        // With answerError set, the server replies with this plain JSON map. The map must surface
        // as an AcsErrorException carrying the code, description and detail.
        acs.answerError = mapOf("messageType" to "Erro", "errorCode" to "203", "errorDescription" to "Bad format", "errorDetail" to "sdkCounterStoA")
        try {
            messenger.decryptCres(acs.url(), creq, key)
            fail()
        } catch (e: AcsErrorException) {
            assertEquals(listOf("203", "Bad format", "sdkCounterStoA"), listOf(e.errorCode, e.errorDescription, e.errorDetail))
        }
        assertProtocolError(ProtocolErrorCode.RECEIVED_MESSAGE_INVALID) { messenger.parseCres(null) }
    }

    @Test
    fun unreachableAcsGivesTimeoutAndConnectionFailure() {
        // This socket listens but never answers, so the request must end as a timeout. A port
        // whose socket is already closed refuses the connection instead.
        ServerSocket(0).use { silent -> assertProtocolError(ProtocolErrorCode.TRANSACTION_TIMED_OUT) { messenger.sendCreq("https://127.0.0.1:${silent.localPort}/", creq, 3, key) } }
        val closed = ServerSocket(0).use { it.localPort }
        assertProtocolError(ProtocolErrorCode.SYSTEM_CONNECTION_FAILURE) { messenger.sendCreq("https://127.0.0.1:$closed/", creq, 3, key) }
    }

    @Test
    fun asyncCallsReachTheAcs() {
        messenger.sendErrorMessageAsync(acs.url(), ErrorMessage().apply { errorCode = "402" })
        // poll waits up to 10 seconds for the server to record a body. On timeout it yields null,
        // and the !! fails the test.
        assertTrue(acs.received.poll(10, TimeUnit.SECONDS)!!.contains("\"errorCode\":\"402\""))
        messenger.processCresAsync(acs.url(), creq, key)
        // The CReq must reach the ACS encrypted with the shared key and hold exactly these three
        // members in this order.
        assertEquals("""{"messageType":"CReq","acsTransID":"acs-42","sdkCounterStoA":"3"}""", com.nimbusds.jose.JWEObject.parse(acs.received.poll(10, TimeUnit.SECONDS)).apply { decrypt(com.nimbusds.jose.crypto.DirectDecrypter(key)) }.payload.toString())
    }

    @Test
    fun errorDataCarriesProtocolCodes() {
        assertEquals("302", ErrorDetail(ProtocolErrorCode.DATA_DECRYPTION_FAILURE, "bad key").getErrorCode())
        // toString gives the protocol's numeric codes and the RE codes, not the constant names.
        assertEquals(listOf("101", "201", "202", "203", "301", "302", "402", "404", "405"), ProtocolErrorCode.values().map { it.toString() })
        assertEquals(listOf("RE01", "RE02", "RE03", "RE04"), SdkErrorCode.values().map { it.toString() })
        val error = ErrorMessage()
        assertSame(error, ErrorMessageData("sdk-1", error).getErrorMessage())
    }
}
