package fe;

import com.nimbusds.jose.jwk.Curve;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's Curve; holds the real curve. */
public final class a_2 {
    public static final a_2 d = new a_2(Curve.P_256);

    final Curve curve;

    private a_2(final Curve curve) {
        this.curve = curve;
    }

    /** getStdName */
    public String d() {
        return curve.getStdName();
    }
}
