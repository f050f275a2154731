package ae;

import com.nimbusds.jose.JWEHeader;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's JWEHeader; holds the real header. */
public final class m_2 {
    final JWEHeader header;

    public m_2(final i_2 algorithm, final d_2 method) {
        this(new JWEHeader(algorithm.algorithm, method.method));
    }

    private m_2(final JWEHeader header) {
        this.header = header;
    }

    /** JWEHeader.Builder */
    public static final class a_2 {
        private final JWEHeader.Builder builder;

        public a_2(final i_2 algorithm, final d_2 method) {
            builder = new JWEHeader.Builder(algorithm.algorithm, method.method);
        }

        /** keyID */
        public a_2 m(final String kid) {
            builder.keyID(kid);
            return this;
        }

        /** ephemeralPublicKey */
        public a_2 i(final fe.b_2 key) {
            builder.ephemeralPublicKey(key.ecKey);
            return this;
        }

        public m_2 d() {
            return new m_2(builder.build());
        }
    }
}
