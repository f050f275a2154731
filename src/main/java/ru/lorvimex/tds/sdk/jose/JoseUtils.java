package ru.lorvimex.tds.sdk.jose;

import ae.f_2;
import ae.i_2;
import ae.m_2;
import ae.n_2;
import ae.p;
import ae.r_2;
import ae.s_2;
import ae.v_2;

import be.c_2;
import be.e_2;

import com.nimbusds.jose.crypto.impl.k_2;

import fe.b_2;
import fe.d_2;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

import javax.crypto.SecretKey;

import q3.o_2;

import ru.lorvimex.tds.sdk.jwe.DirectCounterEncrypter;
import ru.lorvimex.tds.sdk.log.LogLevel;
import ru.lorvimex.tds.sdk.log.Logger;

public class JoseUtils {
    static {
        Security.removeProvider("BC");
        Security.addProvider(ce.a_2.a());
    }

    public static KeyPair generateEphemeralKeyPair() {
        final ECGenParameterSpec ecGenParameterSpec = new ECGenParameterSpec(fe.a_2.d.d());
        try {
            final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC");
            keyPairGenerator.initialize(ecGenParameterSpec, new SecureRandom());
            return keyPairGenerator.generateKeyPair();
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR, "Unable to generate ephemeral key pair", e);
            throw new o_2("Unable to generate ephemeral key pair", e);
        }
    }

    public static d_2 toJwk(final KeyPair keyPair) {
        try {
            final b_2.a_2 builder = new b_2.a_2(
                    fe.a_2.d,
                    (ECPublicKey) keyPair.getPublic());
            return builder.b((ECPrivateKey) keyPair.getPrivate()).a();
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR, "Unable to convert key pair to JWK", e);
            throw new o_2("Unable to convert key pair to JWK", e);
        }
    }

    public static SecretKey deriveSharedSecret(final ECPublicKey publicKey,
                                               final ECPrivateKey privateKey,
                                               final String acsMessageVersion) {
        try {
            final SecretKey secret = com.nimbusds.jose.crypto.impl.p.a(publicKey, privateKey, null);

            return new k_2("SHA-256").f(
                    secret,
                    256,
                    k_2.k(null),
                    k_2.g(null),
                    k_2.g(ge.c_2.d(acsMessageVersion)),
                    k_2.i(256),
                    k_2.j());
        } catch (Exception e) {
            throw new o_2("Unable to generate ECDH secret", e);
        }
    }

    /**
     * @param kid ACS transaction id
     * @param iv  counter
     */
    public static String encryptDirect(final String plainText, final String kid, final SecretKey macSecret, final byte iv) {
        try {
            final m_2 header = new m_2.a_2(i_2.j, ae.d_2.e).m(kid).d();

            final n_2 jweObject = new n_2(header, new v_2(plainText));
            final DirectCounterEncrypter directEncrypter = new DirectCounterEncrypter(Arrays.copyOfRange(macSecret.getEncoded(), 0, 32), iv);
            jweObject.g(directEncrypter);

            return jweObject.r();
        } catch (f_2 e) {
            Logger.log(LogLevel.ERROR, "Error on parse JWE object", e);
            throw new o_2("Error on parse JWE object");
        }
    }

    public static String verifyJwsCertificate(String jws, X509Certificate acsRootCA) {
        final r_2 jwsObject;
        try {
            jwsObject = r_2.k(jws);
        } catch (ParseException e) {
            Logger.log(LogLevel.ERROR, "JWS parse error", e);
            throw new o_2("JWS parsing failed");
        }

        final List<ge.a_2> certChain = jwsObject.h().g();
        final X509Certificate acsCertificateRoot = ge.o_2.a(certChain.get(certChain.size() - 1).a());

        try {
            acsCertificateRoot.checkValidity();
        } catch (CertificateExpiredException e) {
            Logger.log(LogLevel.ERROR, "ACS certificate expired", e);
            throw new o_2("ACS certificate expired");
        } catch (CertificateNotYetValidException e) {
            Logger.log(LogLevel.ERROR, "ACS certificate not yet valid", e);
            throw new o_2("ACS certificate not yet valid");
        }

        try {
            acsCertificateRoot.verify(acsRootCA.getPublicKey());
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR, "ACS certificate verification failed", e);
            throw new o_2("ACS certificate verification failed");
        }

        try {
            for (int i = 0; i < certChain.size() - 1; i++) {
                final X509Certificate certificate = ge.o_2.a(certChain.get(i).a());
                final X509Certificate issuer = ge.o_2.a(certChain.get(i + 1).a());
                certificate.verify(issuer.getPublicKey());
            }
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR, "ACS certificate chain verification failed", e);
            throw new o_2("ACS certificate chain verification failed");
        }

        try {
            final ae.a_2 jwsAlgorithm = jwsObject.h().h();
            final List<ge.a_2> x5c = jwsObject.h().g();
            final s_2 verifier;
            if (jwsAlgorithm.equals(p.n) ||
                    jwsAlgorithm.equals(p.g)) {
                final RSAPublicKey rsaPublicKey = (RSAPublicKey) ge.o_2.a(x5c.get(0).a()).getPublicKey();
                verifier = new e_2(rsaPublicKey);
            } else if (jwsAlgorithm.equals(p.j)) {
                final ECPublicKey ecPublicKey = (ECPublicKey) ge.o_2.a(x5c.get(0).a()).getPublicKey();
                verifier = new c_2(ecPublicKey);
            } else {
                Logger.log(LogLevel.ERROR, "Unsupported algorithm: " + jwsAlgorithm);
                throw new o_2("Unsupported algorithm");
            }

            verifier.getJCAContext().c(ce.a_2.a());

            if (!jwsObject.n(verifier)) {
                Logger.log(LogLevel.ERROR, "JWS validation failed");
                throw new o_2("JWS validation failed");
            }
        } catch (f_2 e) {
            Logger.log(LogLevel.ERROR, "JWS validation error", e);
            throw new o_2("JWS validation error");
        }

        return jwsObject.b().toString();
    }

    public static String encryptWithEcdh(String plain, ECPublicKey issuerPublicKey, String acsCounterStoA) {
        try {
            he.b_2.f(plain);

            final KeyPair ephKeyPair = generateEphemeralKeyPair();
            final SecretKey contentEncryptionKey = deriveSharedSecret(
                    issuerPublicKey,
                    (ECPrivateKey) ephKeyPair.getPrivate(),
                    acsCounterStoA);

            final d_2 ephPubKey = new b_2.a_2(
                    fe.a_2.d,
                    (ECPublicKey) ephKeyPair.getPublic()).a();
            final m_2 header = new m_2.a_2(i_2.j, ae.d_2.e)
                    .i(b_2.z(ephPubKey.r()))
                    .d();

            final n_2 jweObject = new n_2(
                    header,
                    new v_2(plain));
            final be.b_2 encrypter = new be.b_2(contentEncryptionKey);
            jweObject.g(encrypter);

            return jweObject.r();
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR, "Unable to encrypt data", e);
            throw new o_2("Unable to encrypt data", e);
        }
    }

    public static String encryptWithRsa(String plain, RSAPublicKey publicKey) {
        try {
            final he.b_2 jweContent = he.b_2.f(plain);

            final n_2 jweObject = new he.a_2(
                    new m_2(i_2.f, ae.d_2.e),
                    jweContent);
            final be.d_2 encrypter = new be.d_2(publicKey);
            jweObject.g(encrypter);

            return jweObject.r();
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR, "Unable to encrypt data", e);
            throw new o_2("Unable to encrypt data", e);
        }
    }

    public static String decryptJwe(String jweToken, SecretKey issuerPrivateKey) {
        try {
            final n_2 jweObject = n_2.q(jweToken);
            final be.a_2 decrypter = new be.a_2(issuerPrivateKey);
            jweObject.f(decrypter);

            return jweObject.b().toString();
        } catch (ParseException | f_2 e) {
            Logger.log(LogLevel.ERROR, "Error on parse JWE object", e);
            throw new o_2("Error on parse JWE object");
        }
    }
}
