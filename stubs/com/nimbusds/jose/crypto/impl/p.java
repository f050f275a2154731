package com.nimbusds.jose.crypto.impl;

import com.nimbusds.jose.JOSEException;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.interfaces.ECPublicKey;

import javax.crypto.SecretKey;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's ECDH. */
public final class p {
    private p() {
    }

    /** deriveSharedSecret */
    public static SecretKey a(final ECPublicKey publicKey, final PrivateKey privateKey, final Provider provider)
            throws JOSEException {
        return ECDH.deriveSharedSecret(publicKey, privateKey, provider);
    }
}
