package hosts;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.DirectDecrypter;
import com.nimbusds.jose.crypto.DirectEncrypter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.SecretKey;
import javax.net.ssl.SSLContext;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for an ACS (the card issuer's access control server) on loopback over HTTPS. It
 * decrypts each CReq with the shared key and answers a CRes encrypted with it, built from the
 * CReq's values; with {@link #answerError} set it answers an ACS error message instead. Every
 * body it receives is kept in {@link #received}. {@link #trusted} makes its certificate and puts it
 * in the trust store that javax.net.ssl.trustStore names, which the SDK's client reads.
 */
public final class AcsServer implements AutoCloseable {
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    public volatile Map<String, String> answerError;

    private final ObjectMapper json = new ObjectMapper();
    private final SecretKey key;
    private final HttpsServer server;

    public AcsServer(final SSLContext tls, final SecretKey key) throws IOException {
        this.key = key;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    public static AcsServer trusted(final SecretKey key) throws IOException, GeneralSecurityException {
        final HeldCertificate held = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").rsa2048().build();
        final File store = File.createTempFile("acs", ".p12");
        store.deleteOnExit();
        final KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null);
        trustStore.setCertificateEntry("acs", held.certificate());
        try (FileOutputStream out = new FileOutputStream(store)) {
            trustStore.store(out, "secret".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        return new AcsServer(new HandshakeCertificates.Builder().heldCertificate(held).build().sslContext(), key);
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(body);
        String answer = "";
        try {
            if (answerError != null) {
                answer = json.writeValueAsString(answerError);
            } else if (exchange.getRequestHeaders().getFirst("Content-Type").startsWith("application/jose")) {
                answer = challengeResponse(body);
            }
        } catch (Exception e) {
            answer = "";
        }
        final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A real ACS checks the CReq and returns a CRes that also carries messageVersion,
     * threeDSServerTransID, sdkTransID and challengeCompletionInd. This one replies to any
     * decryptable CReq with only messageType, acsTransID, and sdkCounterStoA echoed as
     * acsCounterAtoS.
     */
    private String challengeResponse(final String encryptedCreq) throws Exception {
        final JWEObject creq = JWEObject.parse(encryptedCreq);
        creq.decrypt(new DirectDecrypter(key));
        final Map<?, ?> values = json.readValue(creq.getPayload().toString(), Map.class);
        final Map<String, Object> cres = new LinkedHashMap<>();
        cres.put("messageType", "CRes");
        cres.put("acsTransID", values.get("acsTransID"));
        cres.put("acsCounterAtoS", values.get("sdkCounterStoA"));
        final JWEObject answer = new JWEObject(
                new JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256)
                        .keyID((String) values.get("acsTransID")).build(),
                new Payload(json.writeValueAsString(cres)));
        answer.encrypt(new DirectEncrypter(key));
        return answer.serialize();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
