package com.nimbusds.jose.crypto.impl;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.util.Base64URL;

import javax.crypto.SecretKey;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's ConcatKDF; extends the real one. */
public class k_2 extends ConcatKDF {
    public k_2(final String hashAlgorithm) {
        super(hashAlgorithm);
    }

    /** deriveKey */
    public SecretKey f(final SecretKey sharedSecret, final int keyLength, final byte[] algID,
                       final byte[] partyUInfo, final byte[] partyVInfo, final byte[] suppPubInfo,
                       final byte[] suppPrivInfo) throws JOSEException {
        return deriveKey(sharedSecret, keyLength, algID, partyUInfo, partyVInfo, suppPubInfo, suppPrivInfo);
    }

    /** encodeStringData */
    public static byte[] k(final String data) {
        return encodeStringData(data);
    }

    /** encodeDataWithLength */
    public static byte[] g(final Base64URL data) {
        return encodeDataWithLength(data);
    }

    /** encodeIntData */
    public static byte[] i(final int data) {
        return encodeIntData(data);
    }

    /** encodeNoData */
    public static byte[] j() {
        return encodeNoData();
    }
}
