package ge;

import com.nimbusds.jose.util.Base64URL;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's Base64URL; extends the real one. */
public class c_2 extends Base64URL {
    private c_2(final String value) {
        super(value);
    }

    /** encode */
    public static c_2 d(final String text) {
        return new c_2(Base64URL.encode(text).toString());
    }
}
