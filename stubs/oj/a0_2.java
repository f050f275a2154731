package oj;

import okhttp3.RequestBody;

/** Stand-in: the app's shrunk name for OkHttp's RequestBody; holds the real body. */
public final class a0_2 {
    final RequestBody body;

    private a0_2(final RequestBody body) {
        this.body = body;
    }

    public static a0_2 c(final w_2 contentType, final byte[] content) {
        return new a0_2(RequestBody.create(content, contentType.mediaType));
    }
}
