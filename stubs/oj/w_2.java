package oj;

import okhttp3.MediaType;

/** Stand-in: the app's shrunk name for OkHttp's MediaType; holds the real media type. */
public final class w_2 {
    final MediaType mediaType;

    private w_2(final MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public static w_2 f(final String value) {
        return new w_2(MediaType.get(value));
    }
}
