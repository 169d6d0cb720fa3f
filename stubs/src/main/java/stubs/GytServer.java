/*
 * Stand-in for the activation and upgrade server that com.altevik.testgrader.server.ServerClient posts to
 * (<GYT_SERVER_URL>gyt/activate and <GYT_SERVER_URL>gyt/getLatestGYTVersion), for runs on this machine: HTTPS on
 * localhost with a self-signed certificate that the JDK's keytool makes at start, which the program accepts with
 * GYT_SERVER_URL=https://localhost:<port>/ and GYT_DEBUG=true. No licence server is rebuilt here: every activation
 * is refused. The upgrade check compares the posted versionId with the latest version id the server is started with.
 *
 * Start: java -cp '002_testgrader/target/lib/*' stubs.GytServer <port> <latest versionId>
 */
package stubs;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class GytServer {
    private static final char[] PASSWORD = "localhost".toCharArray();

    private final HttpsServer server;
    private final int latestVersionId;

    /** Port 0 takes a free port. */
    public GytServer(final int port, final int latestVersionId) throws Exception {
        this.latestVersionId = latestVersionId;
        this.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.setHttpsConfigurator(new HttpsConfigurator(createSslContext()));
        this.server.createContext("/gyt/activate", exchange -> answer(exchange, activate()));
        this.server.createContext("/gyt/getLatestGYTVersion", exchange -> answer(exchange, getLatestVersion(exchange)));
        this.server.start();
    }

    public int getPort() {
        return this.server.getAddress().getPort();
    }

    public void stop() {
        this.server.stop(0);
    }

    public static void main(final String[] args) throws Exception {
        final GytServer server = new GytServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving https://localhost:" + server.getPort() + "/gyt/ with latest versionId " + args[1]);
    }

    private static JsonObject activate() {
        final JsonObject errors = new JsonObject();
        errors.addProperty("message", "Activation is not available from this server.");
        final JsonObject reply = new JsonObject();
        reply.addProperty("status", "Error");
        reply.add("errors", errors);
        return reply;
    }

    private JsonObject getLatestVersion(final HttpExchange exchange) throws IOException {
        final int versionId = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
            .getAsJsonObject().get("versionId").getAsInt();
        final JsonObject flags = new JsonObject();
        final JsonObject data = new JsonObject();
        if (versionId < this.latestVersionId) {
            flags.addProperty("type", "MINOR");
            flags.addProperty("importance", "OPTIONAL");
            flags.addProperty("releaseType", "PRODUCTION");
            data.addProperty("upgradeMsg", "A newer version (build " + this.latestVersionId + ") is available. <a>What's new</a>");
            data.addProperty("releaseInfoURL", "<<base_url>>/releases/" + this.latestVersionId);
        }
        else {
            flags.addProperty("type", "NONE");
        }
        data.add("upgradeFlags", flags);
        data.addProperty("versionId", this.latestVersionId);
        final JsonObject reply = new JsonObject();
        reply.addProperty("status", "OK");
        reply.add("data", data);
        return reply;
    }

    private static void answer(final HttpExchange exchange, final JsonObject reply) throws IOException {
        final byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static SSLContext createSslContext() throws Exception {
        final Path keyStoreFile = Files.createTempDirectory("gyt-server").resolve("localhost.p12");
        final Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
            "-validity", "30", "-storetype", "PKCS12", "-keystore", keyStoreFile.toString(), "-storepass", new String(PASSWORD))
            .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool could not make the certificate.");
        }
        final KeyStore keyStore = KeyStore.getInstance(keyStoreFile.toFile(), PASSWORD);
        Files.delete(keyStoreFile);
        Files.delete(keyStoreFile.getParent());
        final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }
}
