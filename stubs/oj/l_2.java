package oj;

import okhttp3.ConnectionSpec;

/** Stand-in: the app's shrunk name for OkHttp's ConnectionSpec; holds the real spec. */
public final class l_2 {
    /** MODERN_TLS */
    public static final l_2 h = new l_2(ConnectionSpec.MODERN_TLS);

    final ConnectionSpec spec;

    private l_2(final ConnectionSpec spec) {
        this.spec = spec;
    }

    /** ConnectionSpec.Builder */
    public static final class a_2 {
        private final ConnectionSpec.Builder builder;

        public a_2(final l_2 base) {
            builder = new ConnectionSpec.Builder(base.spec);
        }

        public a_2 f(final e0_2... versions) {
            final okhttp3.TlsVersion[] real = new okhttp3.TlsVersion[versions.length];
            for (int i = 0; i < versions.length; i++) {
                real[i] = versions[i].version;
            }
            builder.tlsVersions(real);
            return this;
        }

        public a_2 c(final i_2... suites) {
            final okhttp3.CipherSuite[] real = new okhttp3.CipherSuite[suites.length];
            for (int i = 0; i < suites.length; i++) {
                real[i] = suites[i].suite;
            }
            builder.cipherSuites(real);
            return this;
        }

        public l_2 a() {
            return new l_2(builder.build());
        }
    }
}
