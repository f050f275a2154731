package ae;

import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.jca.JCAContext;

import java.security.Provider;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's JWSVerifier; holds the real verifier. */
public abstract class s_2 {
    final JWSVerifier verifier;

    protected s_2(final JWSVerifier verifier) {
        this.verifier = verifier;
    }

    public a_2 getJCAContext() {
        return new a_2(verifier.getJCAContext());
    }

    /** JCAContext */
    public static final class a_2 {
        private final JCAContext context;

        a_2(final JCAContext context) {
            this.context = context;
        }

        /** setProvider */
        public void c(final Provider provider) {
            context.setProvider(provider);
        }
    }
}
