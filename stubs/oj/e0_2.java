package oj;

import okhttp3.TlsVersion;

/** Stand-in: the app's shrunk name for OkHttp's TlsVersion; holds the real version. */
public enum e0_2 {
    TLS_1_2(TlsVersion.TLS_1_2);

    final TlsVersion version;

    e0_2(final TlsVersion version) {
        this.version = version;
    }
}
