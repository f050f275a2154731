package ru.lorvimex.tds.sdk.transport;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import oj.a0_2;
import oj.b0_2;
import oj.e0_2;
import oj.i_2;
import oj.k_2;
import oj.l_2;
import oj.w_2;
import oj.x_2;
import oj.z_2;

public final class AcsHttpClient {
    public final x_2 client = buildHttpClient(30L, 10L, 10L);

    public static x_2 buildHttpClient(final long connectTimeout, final long readTimeout, final long writeTimeout) {
        final l_2 spec = new l_2.a_2(l_2.h)
                .f(e0_2.TLS_1_2)
                .c(i_2.Z0, i_2.d1, i_2.k0)
                .a();

        return new x_2.a_2()
                .b(connectTimeout, TimeUnit.SECONDS)
                .J(readTimeout, TimeUnit.SECONDS)
                .I(writeTimeout, TimeUnit.SECONDS)
                .c(new k_2(5, connectTimeout * 2L, TimeUnit.SECONDS))
                .d(Collections.singletonList(spec))
                .a();
    }

    public b0_2 post(final String url, final String body, final w_2 contentType) throws IOException {
        final z_2 req = new z_2.a_2()
                .h(url)
                .f(a0_2.c(contentType, body.getBytes()))
                .a();

        return client.z(req).b();
    }
}
