package ae;

import com.nimbusds.jose.Algorithm;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's Algorithm; extends the real one, equal by name. */
public class a_2 extends Algorithm {
    public a_2(final String name) {
        super(name);
    }
}
