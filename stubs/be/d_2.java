package be;

import com.nimbusds.jose.crypto.RSAEncrypter;

import java.security.interfaces.RSAPublicKey;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's RSAEncrypter; extends the real encrypter. */
public class d_2 extends RSAEncrypter {
    public d_2(final RSAPublicKey key) {
        super(key);
    }
}
