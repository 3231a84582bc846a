/*
 * Stand-in for the app's backend, which cannot be had: its hosts (the coupon api.php hosts,
 * open.example, open.catalog.example, the rebate hosts, and update.service.example,
 * code.service.example, service.example and api.rebate.example over https) are named in the
 * app's code. A plain Java HTTP server on loopback (the JDK's com.sun.net.httpserver, no
 * framework) that answers every endpoint the app calls, computing each reply from the request
 * and the made-up data in backend-data.json.
 *
 * The app reaches it through settings, not edited URLs: start() sets the JVM's proxy properties so
 * that every http request comes to this server as a proxy request (absolute URI, routed by host and
 * path). https requests come as CONNECT to a small tunnel that hands them to an HttpsServer with a
 * certificate made at start for the https host names; javax.net.ssl.trustStore names a trust store
 * holding that certificate. Encrypted calls use a key pair of the stand-in's own, whose public key
 * start() puts in the system property backend.publicKey (the CryptoUtils stand-in uses it in place
 * of the key it is handed).
 *
 * start() must run before anything in the JVM makes its first TLS connection (the default
 * SSLContext reads the trust store settings once); for the same reason the certificate is made
 * once a JVM and the trust settings stay after stop(), which clears the other settings.
 *
 * Alone: mvn -o -q test-compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.classpathScope=test
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class BackendServer {

    /** Host names the app calls over https. */
    static final String[] HTTPS_HOSTS = {"service.example", "update.service.example", "code.service.example",
            "api.rebate.example"};

    /** Every host the stand-in answers for, and which part of it answers. */
    private static final Map<String, String> HOSTS = new HashMap<String, String>();

    static {
        for (String host : new String[]{"api.example", "api.shop-assistant.example", "api.service.example",
                "api.coupon-app.example", "backend.coupon-app.example", "api.shopassist.example"}) {
            HOSTS.put(host, "coupon");
        }
        HOSTS.put("open.example", "open");
        HOSTS.put("open.catalog.example", "catalog");
        for (String host : new String[]{"rebate.example", "api.rebate.example", "rebate-server.example",
                "service.example"}) {
            HOSTS.put(host, "rebate");
        }
        HOSTS.put("update.service.example", "update");
        HOSTS.put("code.service.example", "code");
        HOSTS.put(BackendFiles.FILE_HOST, "files");
        HOSTS.put(BackendFiles.AVATAR_HOST, "files");
        HOSTS.put(BackendFiles.H5_HOST, "h5");
    }

    /** The settings start() applies; stop() clears them. */
    private static final String[] PROPERTIES = {"http.proxyHost", "http.proxyPort", "https.proxyHost",
            "https.proxyPort", "backend.publicKey"};
    /** The trust settings start() applies; they stay, as the JVM reads them only once. */
    private static final String[] TRUST_PROPERTIES = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
            "javax.net.ssl.trustStoreType"};

    private final BackendCrypto crypto;
    private final CouponApi coupons;
    private final RebateApi rebate;
    private final BackendFiles files;
    private ExecutorService pool;
    private HttpServer proxy;
    private HttpsServer https;
    private ServerSocket tunnel;

    private BackendServer() throws Exception {
        crypto = new BackendCrypto(HTTPS_HOSTS);
        JsonObject data = loadData();
        files = new BackendFiles(data);
        coupons = new CouponApi(data, files);
        rebate = new RebateApi(data, files);
    }

    /** Binds 127.0.0.1 on free ports, applies the settings that lead the JVM here, and returns the server. */
    public static BackendServer start() {
        try {
            BackendServer server = new BackendServer();
            server.bind();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** The HTTP proxy port, which is the port of the stand-in. */
    public int port() {
        return proxy.getAddress().getPort();
    }

    public void stop() {
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
        proxy.stop(0);
        https.stop(0);
        pool.shutdownNow();
        for (String key : PROPERTIES) {
            System.clearProperty(key);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start();
        System.out.println("backend stand-in on 127.0.0.1:" + server.port() + "; a JVM reaches it with:");
        for (String key : PROPERTIES) {
            System.out.println("  -D" + key + "=" + System.getProperty(key));
        }
        for (String key : TRUST_PROPERTIES) {
            System.out.println("  -D" + key + "=" + System.getProperty(key));
        }
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    private static JsonObject loadData() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json");
        try {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    private void bind() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        proxy = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        proxy.createContext("/", handler);
        proxy.setExecutor(pool);
        proxy.start();

        crypto.finishTls();
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(crypto.tlsContext()));
        https.createContext("/", handler);
        https.setExecutor(pool);
        https.start();

        tunnel = new ServerSocket(0, 50, loopback);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                acceptTunnels();
            }
        });

        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", crypto.trustStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", crypto.trustStorePassword());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("backend.publicKey", crypto.publicKeyBase64());
    }

    // ---- https: CONNECT host:443 is answered by piping the connection to the HttpsServer ----

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            final Socket client;
            try {
                client = tunnel.accept();
            } catch (IOException e) {
                return;
            }
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    openTunnel(client);
                }
            });
        }
    }

    private void openTunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String requestLine = readLine(in);
            String line;
            do {
                line = readLine(in);
            } while (line != null && line.length() > 0);
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            String host = parts.length > 1 ? parts[1].split(":")[0] : "";
            OutputStream out = client.getOutputStream();
            if (parts.length < 2 || !"CONNECT".equals(parts[0]) || !isHttpsHost(host)) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                client.close();
                return;
            }
            final Socket target = new Socket(InetAddress.getByName("127.0.0.1"), https.getAddress().getPort());
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            final Socket from = client;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    pipe(from, target);
                }
            });
            pipe(target, client);
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    private static boolean isHttpsHost(String host) {
        for (String known : HTTPS_HOSTS) {
            if (known.equals(host)) {
                return true;
            }
        }
        return false;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return c == -1 && line.length() == 0 ? null : line.toString();
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // nothing left to do
        }
    }

    // ---- requests ----

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(readCall(exchange));
        } catch (Exception e) {
            reply = Reply.text(500, "backend stand-in error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Call readCall(HttpExchange exchange) throws Exception {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
        }
        JsonObject params = new JsonObject();
        addForm(params, uri.getRawQuery());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        boolean encrypted = false;
        if (body.startsWith("data=") && body.contains("from=")) {
            JsonObject form = new JsonObject();
            addForm(form, body);
            JsonObject plain = JsonParser.parseString(crypto.decryptRequest(form.get("data").getAsString()))
                    .getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : plain.entrySet()) {
                params.add(entry.getKey(), entry.getValue());
            }
            encrypted = true;
        } else if (body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                params.add(entry.getKey(), entry.getValue());
            }
        } else {
            addForm(params, body);
        }
        return new Call(exchange.getRequestMethod(), host.toLowerCase(), uri.getPath(), params, encrypted);
    }

    private static void addForm(JsonObject params, String form) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (key.endsWith("[]")) {
                key = key.substring(0, key.length() - 2);
            }
            JsonElement old = params.get(key);
            if (old == null) {
                params.addProperty(key, value);
            } else {
                JsonArray array;
                if (old.isJsonArray()) {
                    array = old.getAsJsonArray();
                } else {
                    array = new JsonArray();
                    array.add(old);
                }
                array.add(value);
                params.add(key, array);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private Reply dispatch(Call call) throws Exception {
        String part = HOSTS.get(call.host);
        if (part == null) {
            return Reply.text(502, "the backend stand-in does not serve " + call.host);
        }
        Object answer = null;
        if ("coupon".equals(part) || "open".equals(part) || "catalog".equals(part)) {
            answer = coupons.handle(part, call);
        } else if ("rebate".equals(part) || "update".equals(part) || "code".equals(part)) {
            answer = rebate.handle(part, call);
            if (answer == null) {
                answer = files.handle(part, call);
            }
        } else {
            answer = files.handle(part, call);
        }
        if (answer == null) {
            return Reply.text(404, "no endpoint " + call.method + " " + call.host + call.path
                    + (call.str("action") != null ? " action=" + call.str("action") : ""));
        }
        if (answer instanceof Reply) {
            return (Reply) answer;
        }
        String json = answer.toString();
        if (call.encrypted) {
            return new Reply(200, "text/plain;charset=UTF-8", crypto.encryptReply(json).getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
