/*
 * Posts a JSON body to a server endpoint over HTTPS and turns the outcome into a ServerResponse. A
 * status field of OK gives the reply's data, and Error gives an error message or error object. Any
 * other status, a non-200 code or any exception gives an error string. The class initializer
 * decides once, from AppConfig's debug flag and server URL, whether a localhost server gets
 * relaxed hostname and certificate checks, and each post builds its TLS context from that choice.
 */
package com.altevik.testgrader.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.altevik.testgrader.config.AppConfig;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerClient {
    private static final Logger LOG = LoggerFactory.getLogger(ServerClient.class);

    private static final TrustManager[] trustManagers;
    static {
        boolean trustLocalhost = AppConfig.getInstance().isDebug() && AppConfig.getInstance().getServerUrl().matches("^https://localhost(:\\d+)?/.*");
        if (trustLocalhost) {
            // Installed as the process-wide default verifier, so it also covers other HTTPS
            // connections. The name localhost passes, and every other name goes to the verifier
            // that was the default before this one.
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                private HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

                @Override
                public final boolean verify(String hostName, SSLSession sslSession) {
                    if (hostName.equals("localhost")) {
                        return true;
                    }
                    if (defaultVerifier == null) {
                        return false;
                    }
                    return defaultVerifier.verify(hostName, sslSession);
                }
            });
        }
        // certificates are only accepted unchecked for a local debug server; otherwise the default trust managers apply
        trustManagers = trustLocalhost ? new TrustManager[] {new X509TrustManager() {
            @Override
            public final java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return null;
            }
            @Override
            public final void checkClientTrusted(X509Certificate[] certs, String authType) {
            }
            @Override
            public final void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        }} : null;
    }
    public static ServerResponse post(String token, String resource, JsonElement json) {

        URL url;
        String response = "";
        HttpsURLConnection con = null;
        try {
            // The URL is the plain concatenation token + resource, so token supplies the scheme
            // and host. A non-HTTPS URL fails the cast below and becomes an error response through
            // the catch.
            url = new URL(token + resource); //get url
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            // Replaces the JVM-wide default socket factory on every call, so HttpsURLConnections
            // created later anywhere in the process use this context too.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            con = (HttpsURLConnection) url.openConnection();

            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setDoOutput(true);

            byte[] input = json.toString().getBytes(StandardCharsets.UTF_8);
            // Declaring the length streams the body with a Content-Length header, which must be
            // the number of UTF-8 bytes, not the number of characters.
            con.setFixedLengthStreamingMode(input.length);
            try (OutputStream os = con.getOutputStream ();) {
                os.write(input);
            }

            int responseCode = con.getResponseCode();
            // Any status other than 200, including other 2xx codes, becomes a plain error message,
            // and the body is not read.
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                LOG.debug("HTTP response code : " + responseCode);
                LOG.debug("HTTP connection error occured.");
                return new ServerResponse("HTTP response code: " + responseCode);
            }

            response = IOUtils.toString(con.getInputStream(), StandardCharsets.UTF_8);

            LOG.debug(response);

            // parse Json
            JsonParser parser = new JsonParser();
            // Unparseable JSON throws and is caught below, producing an error response from the
            // exception message.
            JsonElement responseElement = parser.parse(response);
            String status = ExamUtils.getJsonString(responseElement, "status", null);
            if ("OK".equals(status)) {
                return new ServerResponse(ExamUtils.findJsonElement(responseElement, "data"));
            }
            // For Error replies, a string at errors.message wins; otherwise the whole errors
            // element is kept so ServerResponse can look for its "all" entry.
            if ("Error".equals(status)) {
                String errorMsg = ExamUtils.getJsonString(responseElement, "errors.message", null);
                if (errorMsg != null) {
                    return new ServerResponse(errorMsg);
                }
                JsonElement error = ExamUtils.findJsonElement(responseElement, "errors");
                if (error != null) {
                    return new ServerResponse(error, null);
                }
            }
            // Any other status, a missing status, or an Error reply with neither entry ends here
            // and, through the catch, becomes an error response with this message.
            throw new RuntimeException("Something went wrong with server connection.");
        }
        catch (Exception ex) {
            return new ServerResponse(ex);
        }
        finally {
            // Disconnecting in finally releases the connection on every path, including the early
            // returns.
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
