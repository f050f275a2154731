package ce;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** Stand-in: the app's shrunk name for the BouncyCastle provider's holder. */
public final class a_2 {
    private static final Provider PROVIDER = new BouncyCastleProvider();

    private a_2() {
    }

    public static Provider a() {
        return PROVIDER;
    }
}
