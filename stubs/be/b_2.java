package be;

import com.nimbusds.jose.KeyLengthException;
import com.nimbusds.jose.crypto.DirectEncrypter;

import javax.crypto.SecretKey;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's DirectEncrypter; extends the real encrypter. */
public class b_2 extends DirectEncrypter {
    public b_2(final SecretKey key) throws KeyLengthException {
        super(key);
    }
}
