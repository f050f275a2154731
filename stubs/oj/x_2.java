package oj;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

/** Stand-in: the app's shrunk name for OkHttp's OkHttpClient; hands on to the real client. */
public class x_2 {
    public final OkHttpClient client;

    x_2(final OkHttpClient client) {
        this.client = client;
    }

    /** newCall */
    public y_2 z(final z_2 request) {
        return new y_2(client.newCall(request.request));
    }

    /** OkHttpClient.Builder */
    public static final class a_2 {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public a_2 b(final long timeout, final TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public a_2 J(final long timeout, final TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public a_2 I(final long timeout, final TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public a_2 c(final k_2 pool) {
            builder.connectionPool(pool.pool);
            return this;
        }

        public a_2 d(final List<l_2> specs) {
            final List<ConnectionSpec> real = new ArrayList<>();
            for (final l_2 spec : specs) {
                real.add(spec.spec);
            }
            builder.connectionSpecs(real);
            return this;
        }

        public x_2 a() {
            return new x_2(builder.build());
        }
    }
}
