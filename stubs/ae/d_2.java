package ae;

import com.nimbusds.jose.EncryptionMethod;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's EncryptionMethod; holds the real method. */
public final class d_2 {
    public static final d_2 e = new d_2(EncryptionMethod.A128CBC_HS256);

    final EncryptionMethod method;

    private d_2(final EncryptionMethod method) {
        this.method = method;
    }
}
