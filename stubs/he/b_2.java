package he;

import com.nimbusds.jwt.JWTClaimsSet;

import java.text.ParseException;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's JWTClaimsSet; holds the real claims. */
public final class b_2 {
    final JWTClaimsSet claims;

    private b_2(final JWTClaimsSet claims) {
        this.claims = claims;
    }

    /** parse */
    public static b_2 f(final String json) throws ParseException {
        return new b_2(JWTClaimsSet.parse(json));
    }
}
