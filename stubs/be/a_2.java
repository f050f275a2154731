package be;

import ae.f_2;

import com.nimbusds.jose.KeyLengthException;
import com.nimbusds.jose.crypto.DirectDecrypter;

import javax.crypto.SecretKey;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's DirectDecrypter; holds the real decrypter. */
public final class a_2 {
    public final DirectDecrypter decrypter;

    public a_2(final SecretKey key) throws f_2 {
        try {
            decrypter = new DirectDecrypter(key);
        } catch (KeyLengthException e) {
            throw new f_2(e.getMessage(), e);
        }
    }
}
