/*
 * Wraps Nimbus JOSE calls for the challenge flow. It generates P-256 ephemeral keys and derives a
 * 256-bit content key by ECDH plus Concat KDF. It encrypts payloads directly, by ECDH or by
 * RSA-OAEP, decrypts direct JWEs, and checks a signed JWS against an expected root certificate.
 * All methods are static, and the only shared state is the JCA provider list, changed once in the
 * static initializer. Failures are rethrown as SDKRuntimeException, mostly after logging, so
 * callers deal with a single unchecked type.
 */
package ru.lorvimex.tds.sdk.jose;

import com.nimbusds.jose.Algorithm;
import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.DirectDecrypter;
import com.nimbusds.jose.crypto.DirectEncrypter;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.crypto.RSAEncrypter;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.crypto.bc.BouncyCastleProviderSingleton;
import com.nimbusds.jose.crypto.impl.ConcatKDF;
import com.nimbusds.jose.crypto.impl.ECDH;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.util.Base64;
import com.nimbusds.jose.util.Base64URL;
import com.nimbusds.jose.util.X509CertUtils;
import com.nimbusds.jwt.EncryptedJWT;
import com.nimbusds.jwt.JWTClaimsSet;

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

import q3.SDKRuntimeException;

import ru.lorvimex.tds.sdk.jwe.DirectCounterEncrypter;
import ru.lorvimex.tds.sdk.log.LogLevel;
import ru.lorvimex.tds.sdk.log.Logger;

public class JoseUtils {
    static {
        // Security.addProvider ignores a provider whose name is already registered, so any
        // existing provider named BC is removed first; otherwise the BouncyCastle singleton that
        // the verifiers are later pinned to would not become the registered BC. This runs once,
        // when the class loads, before any method.
        Security.removeProvider("BC");
        Security.addProvider(BouncyCastleProviderSingleton.getInstance());
    }

    public static KeyPair generateEphemeralKeyPair() {
        // Uses the P-256 standard name so the pair matches the Curve.P_256 that toJwk and
        // encryptWithEcdh assume when they build ECKeys. A fresh SecureRandom is used on each
        // call, so every call yields a new pair.
        final ECGenParameterSpec ecGenParameterSpec = new ECGenParameterSpec(Curve.P_256.getStdName());
        try {
            final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC");
            keyPairGenerator.initialize(ecGenParameterSpec, new SecureRandom());
            return keyPairGenerator.generateKeyPair();
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR, "Unable to generate ephemeral key pair", e);
            throw new SDKRuntimeException("Unable to generate ephemeral key pair", e);
        }
    }

    /**
     * Packs both halves into a private ECKey on P-256. A pair that is not EC fails the casts, and
     * the ClassCastException ends up as SDKRuntimeException.
     */
    public static JWK toJwk(final KeyPair keyPair) {
        try {
            final ECKey.Builder builder = new ECKey.Builder(
                    Curve.P_256,
                    (ECPublicKey) keyPair.getPublic());
            return builder.privateKey((ECPrivateKey) keyPair.getPrivate()).build();
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR, "Unable to convert key pair to JWK", e);
            throw new SDKRuntimeException("Unable to convert key pair to JWK", e);
        }
    }

    public static SecretKey deriveSharedSecret(final ECPublicKey publicKey,
                                               final ECPrivateKey privateKey,
                                               final String acsMessageVersion) {
        try {
            // Raw ECDH output computed with the default JCA provider (null). It is never used as a
            // key directly, only as input to the KDF below.
            final SecretKey secret = ECDH.deriveSharedSecret(publicKey, privateKey, null);

            // Concat KDF with SHA-256 turns the shared secret into a 256-bit key, using an empty
            // algorithm id, no PartyUInfo, PartyVInfo taken from acsMessageVersion, and
            // SuppPubInfo 256. Both sides must pass the same string, or the keys differ and
            // decryption fails. The 256 bits give the 32 bytes that A128CBC-HS256 needs.
            return new ConcatKDF("SHA-256").deriveKey(
                    secret,
                    256,
                    ConcatKDF.encodeStringData(null),
                    ConcatKDF.encodeDataWithLength((Base64URL) null),
                    ConcatKDF.encodeDataWithLength(Base64URL.encode(acsMessageVersion)),
                    ConcatKDF.encodeIntData(256),
                    ConcatKDF.encodeNoData());
        } catch (Exception e) {
            throw new SDKRuntimeException("Unable to generate ECDH secret", e);
        }
    }

    /**
     * @param kid ACS transaction id
     * @param iv  counter
     */
    public static String encryptDirect(final String plainText, final String kid, final SecretKey macSecret, final byte iv) {
        try {
            // With dir there is no key wrapping: the header only names the content method and
            // carries kid.
            final JWEHeader header = new JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256).keyID(kid).build();

            final JWEObject jweObject = new JWEObject(header, new Payload(plainText));
            // A128CBC-HS256 takes a 32-byte key (16 bytes for the MAC, 16 for AES), so only the
            // first 32 bytes of the secret are used. A 256-bit key from deriveSharedSecret is
            // therefore passed whole. The counter byte goes to DirectCounterEncrypter unchanged.
            final DirectCounterEncrypter directEncrypter = new DirectCounterEncrypter(Arrays.copyOfRange(macSecret.getEncoded(), 0, 32), iv);
            jweObject.encrypt(directEncrypter);

            return jweObject.serialize();
        } catch (JOSEException e) {
            Logger.log(LogLevel.ERROR, "Error on parse JWE object", e);
            throw new SDKRuntimeException("Error on parse JWE object");
        }
    }

    /**
     * Returns the payload only after four checks, in this order. First, the last certificate in
     * the header chain must be within its validity dates; second, it must be signed by acsRootCA.
     * Third, each certificate must be signed by the next one. Fourth, the JWS signature must
     * verify with the first certificate's key.
     */
    public static String verifyJwsCertificate(String jws, X509Certificate acsRootCA) {
        final JWSObject jwsObject;
        try {
            jwsObject = JWSObject.parse(jws);
        } catch (ParseException e) {
            Logger.log(LogLevel.ERROR, "JWS parse error", e);
            throw new SDKRuntimeException("JWS parsing failed");
        }

        // The chain is read as leaf first and root last. For [leaf, intermediate, root] the loop
        // below checks the leaf against the intermediate and the intermediate against the root.
        // With a single certificate the loop does nothing, and that certificate is both the one
        // checked against acsRootCA and the signing key.
        final List<Base64> certChain = jwsObject.getHeader().getX509CertChain();
        final X509Certificate acsCertificateRoot = X509CertUtils.parse(certChain.get(certChain.size() - 1).decode());

        try {
            acsCertificateRoot.checkValidity();
        } catch (CertificateExpiredException e) {
            Logger.log(LogLevel.ERROR, "ACS certificate expired", e);
            throw new SDKRuntimeException("ACS certificate expired");
        } catch (CertificateNotYetValidException e) {
            Logger.log(LogLevel.ERROR, "ACS certificate not yet valid", e);
            throw new SDKRuntimeException("ACS certificate not yet valid");
        }

        try {
            // verify throws if the signature does not match acsRootCA's key. Every such failure,
            // including provider errors, maps to one message.
            acsCertificateRoot.verify(acsRootCA.getPublicKey());
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR, "ACS certificate verification failed", e);
            throw new SDKRuntimeException("ACS certificate verification failed");
        }

        try {
            for (int i = 0; i < certChain.size() - 1; i++) {
                final X509Certificate certificate = X509CertUtils.parse(certChain.get(i).decode());
                final X509Certificate issuer = X509CertUtils.parse(certChain.get(i + 1).decode());
                certificate.verify(issuer.getPublicKey());
            }
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR, "ACS certificate chain verification failed", e);
            throw new SDKRuntimeException("ACS certificate chain verification failed");
        }

        try {
            // Only PS256, RS256 and ES256 are accepted. The algorithm decides whether the first
            // certificate's key is cast to RSA or to EC.
            final Algorithm jwsAlgorithm = jwsObject.getHeader().getAlgorithm();
            final JWSVerifier verifier;
            if (jwsAlgorithm.equals(JWSAlgorithm.PS256) ||
                    jwsAlgorithm.equals(JWSAlgorithm.RS256)) {
                final RSAPublicKey rsaPublicKey = (RSAPublicKey) X509CertUtils.parse(certChain.get(0).decode()).getPublicKey();
                verifier = new RSASSAVerifier(rsaPublicKey);
            } else if (jwsAlgorithm.equals(JWSAlgorithm.ES256)) {
                final ECPublicKey ecPublicKey = (ECPublicKey) X509CertUtils.parse(certChain.get(0).decode()).getPublicKey();
                verifier = new ECDSAVerifier(ecPublicKey);
            } else {
                Logger.log(LogLevel.ERROR, "Unsupported algorithm: " + jwsAlgorithm);
                throw new SDKRuntimeException("Unsupported algorithm");
            }

            // Pins the verifier to the BouncyCastle instance registered in the static initializer.
            verifier.getJCAContext().setProvider(BouncyCastleProviderSingleton.getInstance());

            if (!jwsObject.verify(verifier)) {
                Logger.log(LogLevel.ERROR, "JWS validation failed");
                throw new SDKRuntimeException("JWS validation failed");
            }
        } catch (JOSEException e) {
            Logger.log(LogLevel.ERROR, "JWS validation error", e);
            throw new SDKRuntimeException("JWS validation error");
        }

        // The payload text is returned as is; parsing it is left to the caller.
        return jwsObject.getPayload().toString();
    }

    /**
     * Encrypts for the issuer with a fresh ephemeral key. The content key comes from ECDH between
     * the ephemeral private key and issuerPublicKey, run through deriveSharedSecret with
     * acsCounterStoA as the PartyVInfo string. The ephemeral public key travels in the epk header,
     * so the holder of the issuer's private key can derive the same key.
     */
    public static String encryptWithEcdh(String plain, ECPublicKey issuerPublicKey, String acsCounterStoA) {
        try {
            // The result is discarded: parsing only rejects text that is not a JSON claims set,
            // before any key work.
            JWTClaimsSet.parse(plain);

            final KeyPair ephKeyPair = generateEphemeralKeyPair();
            final SecretKey contentEncryptionKey = deriveSharedSecret(
                    issuerPublicKey,
                    (ECPrivateKey) ephKeyPair.getPrivate(),
                    acsCounterStoA);

            // Built from the public half only, so the epk header carries no private key material.
            final JWK ephPubKey = new ECKey.Builder(
                    Curve.P_256,
                    (ECPublicKey) ephKeyPair.getPublic()).build();
            final JWEHeader header = new JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256)
                    .ephemeralPublicKey(ECKey.parse(ephPubKey.toJSONString()))
                    .build();

            final JWEObject jweObject = new JWEObject(
                    header,
                    new Payload(plain));
            // DirectEncrypter uses the derived 32-byte key itself as the A128CBC-HS256 content
            // key.
            final DirectEncrypter encrypter = new DirectEncrypter(contentEncryptionKey);
            jweObject.encrypt(encrypter);

            return jweObject.serialize();
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR, "Unable to encrypt data", e);
            throw new SDKRuntimeException("Unable to encrypt data", e);
        }
    }

    public static String encryptWithRsa(String plain, RSAPublicKey publicKey) {
        try {
            // plain must be a JSON claims set; it is parsed so that EncryptedJWT can carry it as
            // claims.
            final JWTClaimsSet jweContent = JWTClaimsSet.parse(plain);

            // RSA-OAEP-256 wraps a fresh random content key with publicKey. Unlike the other
            // encrypt methods, no kid or epk header is set.
            final JWEObject jweObject = new EncryptedJWT(
                    new JWEHeader(JWEAlgorithm.RSA_OAEP_256, EncryptionMethod.A128CBC_HS256),
                    jweContent);
            final RSAEncrypter encrypter = new RSAEncrypter(publicKey);
            jweObject.encrypt(encrypter);

            return jweObject.serialize();
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR, "Unable to encrypt data", e);
            throw new SDKRuntimeException("Unable to encrypt data", e);
        }
    }

    /**
     * Decrypts a dir JWE using contentEncryptionKey directly; AcsMessenger passes the same key it
     * gave encryptDirect. A wrong key, a tampered token or text that is not compact JWE all end in
     * SDKRuntimeException.
     */
    public static String decryptJwe(String jweToken, SecretKey contentEncryptionKey) {
        try {
            final JWEObject jweObject = JWEObject.parse(jweToken);
            final DirectDecrypter decrypter = new DirectDecrypter(contentEncryptionKey);
            jweObject.decrypt(decrypter);

            return jweObject.getPayload().toString();
        } catch (ParseException | JOSEException e) {
            Logger.log(LogLevel.ERROR, "Error on parse JWE object", e);
            throw new SDKRuntimeException("Error on parse JWE object");
        }
    }
}
