package oj;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;

/** Stand-in: the app's shrunk name for OkHttp's ConnectionPool; holds the real pool. */
public final class k_2 {
    final ConnectionPool pool;

    public k_2(final int maxIdleConnections, final long keepAliveDuration, final TimeUnit unit) {
        pool = new ConnectionPool(maxIdleConnections, keepAliveDuration, unit);
    }
}
