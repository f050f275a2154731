package oj;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

/** Stand-in: the app's shrunk name for OkHttp's ResponseBody; holds the real body. */
public final class c0_2 {
    private final ResponseBody body;

    c0_2(final ResponseBody body) {
        this.body = body;
    }

    /** contentLength */
    public long i() {
        return body.contentLength();
    }

    /** byteStream */
    public InputStream a() {
        return body.byteStream();
    }

    /** string */
    public String s() throws IOException {
        return body.string();
    }
}
