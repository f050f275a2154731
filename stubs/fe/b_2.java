package fe;

import com.nimbusds.jose.jwk.ECKey;

import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.text.ParseException;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's ECKey; holds the real key. */
public final class b_2 extends d_2 {
    public final ECKey ecKey;

    private b_2(final ECKey ecKey) {
        super(ecKey);
        this.ecKey = ecKey;
    }

    /** parse */
    public static b_2 z(final String json) throws ParseException {
        return new b_2(ECKey.parse(json));
    }

    /** ECKey.Builder */
    public static final class a_2 {
        private final ECKey.Builder builder;

        public a_2(final fe.a_2 curve, final ECPublicKey publicKey) {
            builder = new ECKey.Builder(curve.curve, publicKey);
        }

        /** privateKey */
        public a_2 b(final ECPrivateKey privateKey) {
            builder.privateKey(privateKey);
            return this;
        }

        public b_2 a() {
            return new b_2(builder.build());
        }
    }
}
