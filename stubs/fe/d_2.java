package fe;

import com.nimbusds.jose.jwk.JWK;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's JWK; holds the real key. */
public class d_2 {
    public final JWK jwk;

    d_2(final JWK jwk) {
        this.jwk = jwk;
    }

    /** toJSONString */
    public String r() {
        return jwk.toJSONString();
    }
}
