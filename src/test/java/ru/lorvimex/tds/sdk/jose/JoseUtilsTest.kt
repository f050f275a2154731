/*
 * Exercises JoseUtils against Nimbus JOSE: ECDH key agreement, ECDH and RSA encryption, direct AES
 * encryption whose IV follows a counter, and checking signed content against a root certificate.
 * Results are opened or produced with the library's own decrypters and signers, so the wire format
 * is pinned as well as the round trip. Every expected failure must surface as SDKRuntimeException.
 */
package ru.lorvimex.tds.sdk.jose

import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.JWSSigner
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.DirectDecrypter
import com.nimbusds.jose.crypto.ECDSASigner
import com.nimbusds.jose.crypto.RSADecrypter
import com.nimbusds.jose.crypto.RSASSASigner
import com.nimbusds.jose.util.Base64
import java.security.KeyPairGenerator
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.interfaces.RSAPublicKey
import javax.crypto.spec.SecretKeySpec
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import q3.SDKRuntimeException

@RunWith(RobolectricTestRunner::class)
class JoseUtilsTest {
    private val json = """{"sub":"device","n":1}"""

    /**
     * Passes only on SDKRuntimeException. Other exceptions propagate, and the AssertionError from
     * fail() is not caught, so a call that returns normally fails the test.
     */
    private fun assertFails(call: () -> Unit) {
        try {
            call()
            fail()
        } catch (expected: SDKRuntimeException) {
        }
    }

    @Test
    fun ecdhKeysAgreeAndEncryptedDataDecrypts() {
        val sdk = JoseUtils.generateEphemeralKeyPair()
        val acs = JoseUtils.generateEphemeralKeyPair()
        assertTrue(JoseUtils.toJwk(sdk).toJSONString().contains("\"d\""))
        // Each side combines its own private key with the other side's public key. Equal 32-byte
        // results mean both sides agree on one 256-bit secret.
        val one = JoseUtils.deriveSharedSecret(acs.public as ECPublicKey, sdk.private as ECPrivateKey, "2.2.0")
        val two = JoseUtils.deriveSharedSecret(sdk.public as ECPublicKey, acs.private as ECPrivateKey, "2.2.0")
        assertEquals(32, one.encoded.size)
        assertArrayEquals(one.encoded, two.encoded)

        val ecdh = JWEObject.parse(JoseUtils.encryptWithEcdh(json, acs.public as ECPublicKey, "2.2.0"))
        // The recipient rebuilds the same secret from the ephemeral public key that
        // encryptWithEcdh puts in the JWE header, then decrypts directly with it.
        val key = JoseUtils.deriveSharedSecret(ecdh.header.ephemeralPublicKey.toECKey().toECPublicKey(), acs.private as ECPrivateKey, "2.2.0")
        ecdh.decrypt(DirectDecrypter(key))
        assertEquals(json, ecdh.payload.toString())
        assertFails { JoseUtils.encryptWithEcdh("not json", acs.public as ECPublicKey, "2.2.0") }

        val rsa = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val rsaJwe = JWEObject.parse(JoseUtils.encryptWithRsa(json, rsa.public as RSAPublicKey))
        rsaJwe.decrypt(RSADecrypter(rsa.private))
        // The payloads are compared as JSON objects, so member order or spacing may differ from
        // the input.
        assertEquals(Payload(json).toJSONObject(), rsaJwe.payload.toJSONObject())
        assertFails { JoseUtils.encryptWithRsa("not json", rsa.public as RSAPublicKey) }
    }

    @Test
    fun directEncryptionTakesItsIvFromTheCounter() {
        val key = SecretKeySpec(ByteArray(32) { it.toByte() }, "AES")
        val first = JoseUtils.encryptDirect(json, "acs-1", key, 5)
        assertEquals(json, JoseUtils.decryptJwe(first, key))
        assertEquals("acs-1", JWEObject.parse(first).header.keyID)
        // The same key and counter give the same IV even with another payload, so the IV follows
        // the counter (5 here), not the content. Counter 6 gives a different IV.
        assertEquals(JWEObject.parse(first).iv, JWEObject.parse(JoseUtils.encryptDirect("{}", "acs-1", key, 5)).iv)
        assertTrue(JWEObject.parse(first).iv != JWEObject.parse(JoseUtils.encryptDirect(json, "acs-1", key, 6)).iv)
        // Decrypting with a different key must fail rather than return data.
        assertFails { JoseUtils.decryptJwe(first, SecretKeySpec(ByteArray(32), "AES")) }
    }

    @Test
    fun signedContentIsCheckedAgainstTheRoot() {
        // The root CA allows one intermediate and the intermediate allows none. The intermediate
        // issues an RSA leaf and a default EC leaf, while stranger is self-signed and outside this
        // chain.
        val root = HeldCertificate.Builder().certificateAuthority(1).build()
        val ca = HeldCertificate.Builder().certificateAuthority(0).signedBy(root).build()
        val rsa = HeldCertificate.Builder().rsa2048().signedBy(ca).build()
        val ec = HeldCertificate.Builder().signedBy(ca).build()
        val stranger = HeldCertificate.Builder().rsa2048().build()
        // This certificate reuses the intermediate's key pair, so leaves signed by ca also verify
        // under it. Its validity ends 1000 ms after the epoch, which leaves expiry as its only
        // fault.
        val expiredCa = HeldCertificate.Builder().certificateAuthority(0).signedBy(root)
            .validityInterval(0, 1000).keyPair(ca.keyPair).build()

        // Builds a compact JWS whose x5c header lists the chain leaf first, each certificate as
        // standard Base64 of its DER bytes.
        fun jws(alg: JWSAlgorithm, signer: JWSSigner, vararg chain: HeldCertificate) =
            JWSObject(JWSHeader.Builder(alg).x509CertChain(chain.map { Base64.encode(it.certificate.encoded) }).build(), Payload(json))
                .apply { sign(signer) }.serialize()

        assertEquals(json, JoseUtils.verifyJwsCertificate(jws(JWSAlgorithm.PS256, RSASSASigner(rsa.keyPair.private), rsa, ca), root.certificate))
        assertEquals(json, JoseUtils.verifyJwsCertificate(jws(JWSAlgorithm.ES256, ECDSASigner(ec.keyPair.private as ECPrivateKey), ec, ca), root.certificate))

        val good = jws(JWSAlgorithm.RS256, RSASSASigner(rsa.keyPair.private), rsa, ca)
        // Each case breaks one thing: the root, an expired intermediate, a leaf not issued by ca,
        // a signature from a key other than the leaf's, the RS512 algorithm, or unparseable input.
        assertFails { JoseUtils.verifyJwsCertificate(good, stranger.certificate) }
        assertFails { JoseUtils.verifyJwsCertificate(jws(JWSAlgorithm.RS256, RSASSASigner(rsa.keyPair.private), rsa, expiredCa), root.certificate) }
        assertFails { JoseUtils.verifyJwsCertificate(jws(JWSAlgorithm.RS256, RSASSASigner(stranger.keyPair.private), stranger, ca), root.certificate) }
        assertFails { JoseUtils.verifyJwsCertificate(jws(JWSAlgorithm.RS256, RSASSASigner(stranger.keyPair.private), rsa, ca), root.certificate) }
        assertFails { JoseUtils.verifyJwsCertificate(jws(JWSAlgorithm.RS512, RSASSASigner(rsa.keyPair.private), rsa, ca), root.certificate) }
        assertFails { JoseUtils.verifyJwsCertificate("not a jws", root.certificate) }
    }
}
