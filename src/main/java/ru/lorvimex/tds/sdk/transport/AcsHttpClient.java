/*
 * Builds an OkHttp client limited to TLS 1.2 with three ECDHE AES-GCM suites and posts string
 * bodies through it. Each instance creates its own client with a 30 s connect timeout and 10 s
 * read and write timeouts, and post blocks until the response arrives.
 */
package ru.lorvimex.tds.sdk.transport;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.CipherSuite;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

public final class AcsHttpClient {
    /**
     * Timeouts are in seconds. The pool keeps at most 5 idle connections, each for twice the
     * connect timeout: 30 * 2 = 60 s.
     */
    public final OkHttpClient client = buildHttpClient(30L, 10L, 10L);

    public static OkHttpClient buildHttpClient(final long connectTimeout, final long readTimeout, final long writeTimeout) {
        // Only TLS 1.2 and the listed suites are offered; a server that supports none of them
        // fails the handshake, and post throws an IOException.
        final ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .cipherSuites(CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256)
                .build();

        return new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(5, connectTimeout * 2L, TimeUnit.SECONDS))
                .connectionSpecs(Collections.singletonList(spec))
                .build();
    }

    public Response post(final String url, final String body, final MediaType contentType) throws IOException {
        final Request req = new Request.Builder()
                .url(url)
                .post(RequestBody.create(contentType, body.getBytes()))
                .build();

        // execute blocks the calling thread until the response headers arrive or a timeout hits.
        // The caller owns the returned Response and must read or close its body.
        return client.newCall(req).execute();
    }
}
