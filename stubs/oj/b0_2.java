package oj;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Stand-in: the app's shrunk name for OkHttp's Response; holds the real response. */
public final class b0_2 {
    private final Response response;

    b0_2(final Response response) {
        this.response = response;
    }

    /** code */
    public int m() {
        return response.code();
    }

    /** body, null where the response has none */
    public c0_2 a() {
        final ResponseBody body = response.body();
        return body == null ? null : new c0_2(body);
    }
}
