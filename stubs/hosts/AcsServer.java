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

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.SecretKey;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for an ACS (the card issuer's access control server) on loopback over HTTPS. It
 * decrypts each CReq with the shared key and answers a CRes encrypted with it, built from the
 * CReq's values; with {@link #answerError} set it answers an ACS error message instead. Every
 * body it receives is kept in {@link #received}.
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
