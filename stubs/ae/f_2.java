package ae;

import com.nimbusds.jose.JOSEException;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's JOSEException. */
public class f_2 extends JOSEException {
    public f_2(final String message, final Throwable cause) {
        super(message, cause);
    }
}
