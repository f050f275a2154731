package ae;

import com.nimbusds.jose.Payload;

/** Stand-in: the app's shrunk name for nimbus-jose-jwt's Payload; holds the real payload. */
public final class v_2 {
    final Payload payload;

    public v_2(final String text) {
        payload = new Payload(text);
    }
}
