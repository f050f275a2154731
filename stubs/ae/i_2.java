package ae;

import com.nimbusds.jose.JWEAlgorithm;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's JWEAlgorithm; holds the real algorithm. */
public final class i_2 {
    public static final i_2 j = new i_2(JWEAlgorithm.DIR);
    public static final i_2 f = new i_2(JWEAlgorithm.RSA_OAEP_256);

    final JWEAlgorithm algorithm;

    private i_2(final JWEAlgorithm algorithm) {
        this.algorithm = algorithm;
    }
}
