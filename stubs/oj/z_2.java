package oj;

import okhttp3.Request;

/** Stand-in: the app's shrunk name for OkHttp's Request; holds the real request. */
public final class z_2 {
    final Request request;

    z_2(final Request request) {
        this.request = request;
    }

    /** Request.Builder */
    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        public a_2 h(final String url) {
            builder.url(url);
            return this;
        }

        public a_2 f(final a0_2 body) {
            builder.post(body.body);
            return this;
        }

        public z_2 a() {
            return new z_2(builder.build());
        }
    }
}
