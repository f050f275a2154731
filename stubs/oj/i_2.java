package oj;

import okhttp3.CipherSuite;

/** Stand-in: the app's shrunk name for OkHttp's CipherSuite; holds the real suite. */
public final class i_2 {
    public static final i_2 Z0 = new i_2(CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256);
    public static final i_2 d1 = new i_2(CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384);
    public static final i_2 k0 = new i_2(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256);

    final CipherSuite suite;

    private i_2(final CipherSuite suite) {
        this.suite = suite;
    }
}
