package ae;

import com.nimbusds.jose.JWSAlgorithm;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's JWSAlgorithm constants. */
public final class p extends a_2 {
    public static final p n = new p(JWSAlgorithm.PS256);
    public static final p g = new p(JWSAlgorithm.RS256);
    public static final p j = new p(JWSAlgorithm.ES256);

    private p(final JWSAlgorithm algorithm) {
        super(algorithm.getName());
    }
}
