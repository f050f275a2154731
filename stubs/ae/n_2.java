package ae;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JOSEObject;
import com.nimbusds.jose.JWEEncrypter;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.util.Base64URL;

import java.text.ParseException;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's JWEObject; extends the real object. */
public class n_2 extends JWEObject {
    public n_2(final m_2 header, final v_2 payload) {
        super(header.header, payload.payload);
    }

    private n_2(final Base64URL[] parts) throws ParseException {
        super(parts[0], parts[1], parts[2], parts[3], parts[4]);
    }

    /** parse */
    public static n_2 q(final String s) throws ParseException {
        final Base64URL[] parts = JOSEObject.split(s);
        if (parts.length != 5) {
            throw new ParseException("Unexpected number of Base64URL parts, must be five", 0);
        }
        return new n_2(parts);
    }

    /** encrypt */
    public void g(final JWEEncrypter encrypter) throws f_2 {
        try {
            encrypt(encrypter);
        } catch (JOSEException e) {
            throw new f_2(e.getMessage(), e);
        }
    }

    /** decrypt */
    public void f(final be.a_2 decrypter) throws f_2 {
        try {
            decrypt(decrypter.decrypter);
        } catch (JOSEException e) {
            throw new f_2(e.getMessage(), e);
        }
    }

    /** serialize */
    public String r() {
        return serialize();
    }

    /** getPayload */
    public Payload b() {
        return getPayload();
    }
}
