package ae;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JOSEObject;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.util.Base64;
import com.nimbusds.jose.util.Base64URL;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's JWSObject; extends the real object. */
public class r_2 extends JWSObject {
    private r_2(final Base64URL[] parts) throws ParseException {
        super(parts[0], parts[1], parts[2]);
    }

    /** parse */
    public static r_2 k(final String s) throws ParseException {
        final Base64URL[] parts = JOSEObject.split(s);
        if (parts.length != 3) {
            throw new ParseException("Unexpected number of Base64URL parts, must be three", 0);
        }
        return new r_2(parts);
    }

    /** getHeader */
    public a_2 h() {
        return new a_2(getHeader());
    }

    /** verify */
    public boolean n(final s_2 verifier) throws f_2 {
        try {
            return verify(verifier.verifier);
        } catch (JOSEException e) {
            throw new f_2(e.getMessage(), e);
        }
    }

    /** getPayload */
    public Payload b() {
        return getPayload();
    }

    /** JWSHeader */
    public static final class a_2 {
        private final JWSHeader header;

        a_2(final JWSHeader header) {
            this.header = header;
        }

        /** getX509CertChain */
        public List<ge.a_2> g() {
            final List<ge.a_2> chain = new ArrayList<>();
            if (header.getX509CertChain() != null) {
                for (final Base64 cert : header.getX509CertChain()) {
                    chain.add(new ge.a_2(cert.toString()));
                }
            }
            return chain;
        }

        /** getAlgorithm */
        public ae.a_2 h() {
            return new ae.a_2(header.getAlgorithm().getName());
        }
    }
}
