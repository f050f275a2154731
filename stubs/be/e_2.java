package be;

import ae.s_2;

import com.nimbusds.jose.crypto.RSASSAVerifier;

import java.security.interfaces.RSAPublicKey;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's RSASSAVerifier; holds the real verifier. */
public class e_2 extends s_2 {
    public e_2(final RSAPublicKey key) {
        super(new RSASSAVerifier(key));
    }
}
