package com.zenralix.stubs;

import com.google.protobuf.nano.MessageNano;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zenralix.pslocker.ApiProto;
import com.zenralix.pslocker.DeflateUtils;
import com.zenralix.pslocker.PayloadCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's server: an HTTPS server (JDK com.sun.net.httpserver) on a loopback
 * address, port 443, under the app's placeholder host config.example. At start it writes the JVM
 * hosts file that -Djdk.net.hosts.file names (the build passes target/hosts to the tests and the
 * start), mapping that host to itself; nothing else resolves, so nothing is called outside.
 * Each Robolectric sandbox (its own class loader) has its own server on its own address, and
 * each start() points the host at the calling sandbox's one (the build turns the JVM's name
 * cache off).
 * It speaks the app's protocol with the app's own codec and message classes: the signed API
 * directory at /v2/getapis/proto lists every API added with {@link #addApi}, signed with the key
 * whose certificate is asset lbesec.pem; TLS uses a certificate issued by asset ca.crt.der.
 * Keys are in stubs/server-keys, answers' data in stubs/server-data.
 */
public final class StandInServer {
    public static final String HOST = "config.example";
    /** The directory's key (ApiClient's getapis key). */
    private static final double DIRECTORY_KEY = 5.6481325225E06;
    private static StandInServer instance;

    private final HttpsServer server;
    final InetAddress address;
    private final Map<String, String> apis = new LinkedHashMap<>();
    /** The key the directory is signed with; a test may swap it. */
    public volatile PrivateKey signingKey;
    /** The events-policy answer, from stubs/server-data/event_policy.json; a test may swap it. */
    public volatile String eventPolicy;
    /** Paths of the requests served, oldest first. */
    public final List<String> served = new ArrayList<>();

    /**
     * Starts the server once per sandbox and answers the running one after, with the host pointed
     * at it. Under Robolectric, call it from the test itself (not a class set-up), once Robolectric
     * has installed its TLS.
     */
    public static synchronized StandInServer start() throws Exception {
        if (instance == null) {
            instance = new StandInServer();
        }
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts != null) {
            Files.write(new File(hosts).toPath(), (instance.address.getHostAddress() + " " + HOST + "\n127.0.0.1 localhost\n").getBytes(StandardCharsets.US_ASCII));
        }
        return instance;
    }

    /** The URL of a path on this server, under the app's host name. */
    public static String url(String path) {
        return "https://" + HOST + path;
    }

    private StandInServer() throws Exception {
        SecureRandom random = new SecureRandom();
        address = InetAddress.getByAddress(new byte[]{127, (byte) (1 + random.nextInt(254)), (byte) random.nextInt(256), (byte) (1 + random.nextInt(254))});
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server-keys/server.p12")) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "standin".toCharArray());
        // Under Robolectric the app's TLS is Conscrypt's, and the JDK's own engine can't set up
        // its EC groups once Conscrypt is installed: the server then uses Conscrypt too.
        SSLContext ssl = Security.getProvider("Conscrypt") != null ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        String pem = new String(Files.readAllBytes(new File("stubs/server-keys/lbesec.key.pem").toPath()), StandardCharsets.US_ASCII);
        signingKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""))));
        eventPolicy = new String(Files.readAllBytes(new File("stubs/server-data/event_policy.json").toPath()), StandardCharsets.UTF_8);

        server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        handle("/v2/getapis/proto", this::directory);
        addApi("eventPolicy", "/v1/events/policy", exchange -> {
            readJson(exchange);
            replyJson(exchange, eventPolicy);
        });
        AdEndpoints.add(this);
        FeedbackEndpoint.add(this);
        server.start();
        System.out.println("stand-in server: https://" + HOST + " at " + address.getHostAddress() + ":443");
    }

    /** Serves a path. */
    public synchronized void handle(String path, Endpoint handler) {
        server.createContext(path, exchange -> {
            synchronized (served) {
                served.add(path);
            }
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
    }

    /** Serves a path and lists it in the directory under an API name. */
    public synchronized void addApi(String name, String path, Endpoint handler) {
        apis.put(name, url(path));
        handle(path, handler);
    }

    /**
     * The signed directory: the request must be an ApiRequest under the directory key; the answer
     * lists the APIs added so far, signed with SHA1withRSA, under the same key.
     */
    private void directory(HttpExchange exchange) throws Exception {
        ApiProto.ApiRequest request = MessageNano.mergeFrom(new ApiProto.ApiRequest(), PayloadCodec.decrypt(readBody(exchange), DIRECTORY_KEY));
        ApiProto.ApiResponse response = new ApiProto.ApiResponse();
        if (request.appInfo == null || request.requestInfo == null) {
            response.status = 0;
        } else {
            ApiProto.ApiGroup group = new ApiProto.ApiGroup();
            synchronized (this) {
                group.entries = new ApiProto.ApiEntry[apis.size()];
                int i = 0;
                for (Map.Entry<String, String> api : apis.entrySet()) {
                    group.entries[i] = new ApiProto.ApiEntry();
                    group.entries[i].name = api.getKey();
                    group.entries[i++].url = api.getValue();
                }
            }
            ApiProto.ApiGroupList list = new ApiProto.ApiGroupList();
            list.groups = new ApiProto.ApiGroup[]{group};
            response.status = 1;
            response.payload = MessageNano.toByteArray(list);
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(signingKey);
            signature.update(response.payload);
            response.signature = signature.sign();
        }
        reply(exchange, PayloadCodec.encrypt(MessageNano.toByteArray(response), DIRECTORY_KEY));
    }

    /** One path's answer: read the request from the exchange, answer with reply or replyJson. */
    public interface Endpoint {
        void handle(HttpExchange exchange) throws Exception;
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** The request body of the ad side's JSON APIs: zlib-compressed JSON text. */
    public static String readJson(HttpExchange exchange) throws IOException {
        return new String(DeflateUtils.inflate(readBody(exchange)), StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Answers JSON text zlib-compressed, as the ad side's JSON APIs expect. */
    public static void replyJson(HttpExchange exchange, String json) throws IOException {
        reply(exchange, DeflateUtils.deflate(json.getBytes(StandardCharsets.UTF_8)));
    }
}
