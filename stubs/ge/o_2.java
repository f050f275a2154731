package ge;

import com.nimbusds.jose.util.X509CertUtils;

import java.security.cert.X509Certificate;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's X509CertUtils. */
public final class o_2 {
    private o_2() {
    }

    /** parse; null where the bytes are no certificate */
    public static X509Certificate a(final byte[] der) {
        return X509CertUtils.parse(der);
    }
}
