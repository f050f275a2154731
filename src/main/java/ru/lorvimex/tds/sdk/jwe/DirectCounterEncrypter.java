/*
 * Encrypts JWE content in direct mode with A128CBC-HS256 and fills in the parts of the compact
 * form itself. The given key serves as the content key, so no encrypted key is produced. The IV is
 * built from the counter instead of being random, so every call with the same counter yields the
 * same IV. Nimbus's AESCBC does the CBC encryption and the HMAC tag over the AAD, IV and
 * ciphertext.
 */
package ru.lorvimex.tds.sdk.jwe;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWECryptoParts;
import com.nimbusds.jose.JWEEncrypter;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.crypto.impl.AESCBC;
import com.nimbusds.jose.crypto.impl.AuthenticatedCipherText;
import com.nimbusds.jose.jca.JWEJCAContext;
import com.nimbusds.jose.util.Base64URL;

import java.util.Collections;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Direct (dir) A128CBC-HS256 encryption whose IV is the message counter, right-aligned in zeros,
 * so that the peer's counter tells which IV a message used.
 */
public class DirectCounterEncrypter implements JWEEncrypter {
    private final SecretKey key;
    private final byte counter;
    private final JWEJCAContext jcaContext = new JWEJCAContext();

    /**
     * A128CBC-HS256 takes a 32-byte key, one half for the HMAC and the other half for AES.
     */
    public DirectCounterEncrypter(final byte[] key, final byte counter) {
        this.key = new SecretKeySpec(key, "AES");
        this.counter = counter;
    }

    @Override
    public JWECryptoParts encrypt(final JWEHeader header, final byte[] clearText, final byte[] aad)
            throws JOSEException {
        // AES has a 128-bit block, so the IV is 16 bytes; for counter 5 it is fifteen zero bytes
        // followed by 0x05.
        final byte[] iv = new byte[AESCBC.IV_BIT_LENGTH / 8];
        iv[iv.length - 1] = counter;
        final AuthenticatedCipherText cipherText = AESCBC.encryptAuthenticated(
                key, iv, clearText, aad,
                jcaContext.getContentEncryptionProvider(), jcaContext.getMACProvider());
        // Direct mode has no encrypted key, so that part is null and the compact form's second
        // segment stays empty.
        return new JWECryptoParts(header, null, Base64URL.encode(iv),
                Base64URL.encode(cipherText.getCipherText()),
                Base64URL.encode(cipherText.getAuthenticationTag()));
    }

    @Override
    public Set<JWEAlgorithm> supportedJWEAlgorithms() {
        return Collections.singleton(JWEAlgorithm.DIR);
    }

    @Override
    public Set<EncryptionMethod> supportedEncryptionMethods() {
        return Collections.singleton(EncryptionMethod.A128CBC_HS256);
    }

    @Override
    public JWEJCAContext getJCAContext() {
        return jcaContext;
    }
}
