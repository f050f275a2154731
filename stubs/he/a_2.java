package he;

import ae.m_2;
import ae.n_2;
import ae.v_2;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's EncryptedJWT: a JWE object whose payload is a claims set. */
public class a_2 extends n_2 {
    public a_2(final m_2 header, final b_2 claims) {
        super(header, new v_2(claims.claims.toString()));
    }
}
