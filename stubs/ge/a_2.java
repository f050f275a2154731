package ge;

import com.nimbusds.jose.util.Base64;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's Base64; extends the real one. */
public class a_2 extends Base64 {
    public a_2(final String value) {
        super(value);
    }

    /** decode */
    public byte[] a() {
        return decode();
    }
}
