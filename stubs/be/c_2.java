package be;

import ae.f_2;
import ae.s_2;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.crypto.ECDSAVerifier;

import java.security.interfaces.ECPublicKey;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's ECDSAVerifier; holds the real verifier. */
public class c_2 extends s_2 {
    public c_2(final ECPublicKey key) throws f_2 {
        super(create(key));
    }

    private static ECDSAVerifier create(final ECPublicKey key) throws f_2 {
        try {
            return new ECDSAVerifier(key);
        } catch (JOSEException e) {
            throw new f_2(e.getMessage(), e);
        }
    }
}
