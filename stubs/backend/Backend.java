// Stand-in for the app's backend (BASE_URL and BASE_VIDEO_URL): JDK HTTP(S) server reached through the JVM's proxy settings.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * http:// requests arrive as absolute-URI proxy requests (GET http://appapi.example/index.php/img/x.png); the JDK
 * server hands the full URI to the handler, so routing reads host + path from it. https:// requests (the base
 * addresses) arrive as CONNECT appapi.example:443 at the tunnel port, which pipes the bytes to an HTTPS server with
 * the same routing, holding backend.p12 (self-signed for both hosts); there host comes from the Host header. Plain
 * requests (http://127.0.0.1:PORT/index.php/...) are routed by path alone. Handlers are registered per path in
 * UserApi, ShopApi, VideoApi, OrderApi, AccountApi, CreditApi and TruckApi; a handler returns the envelope (ok/fail) as a Map that Gson writes.
 */
public final class Backend {
    public static final String MAIN_HOST = "appapi.example", MAIN_PREFIX = "/index.php/";
    public static final String VIDEO_HOST = "video.example", VIDEO_PREFIX = "/api/";
    public static final String BASE_URL = "http://" + MAIN_HOST + MAIN_PREFIX;
    /** Self-signed key and certificate for MAIN_HOST and VIDEO_HOST; the test JVM trusts it (useAsProxy). */
    static final String KEYSTORE = "stubs/backend/backend.p12", KEYSTORE_PASSWORD = "backend";
    public static final String CODE_OK = "1", CODE_FAIL = "0", CODE_EXPIRED = "-10000";

    /** One endpoint: takes the request, returns the response object (an envelope from ok/fail). */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Thrown by Req.needUser() when sess_key names no live session: answered with code -10000. */
    static final class Expired extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Expired() {
            super(null, null, false, false);
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final State state;
    private final HttpServer server;
    private final HttpsServer tls;
    private final ServerSocket tunnel;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    private Backend(State state, int port) throws IOException, GeneralSecurityException {
        this.state = state;
        UserApi.register(this);
        ShopApi.register(this);
        VideoApi.register(this);
        OrderApi.register(this);
        AccountApi.register(this);
        CreditApi.register(this);
        TruckApi.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File(KEYSTORE), KEYSTORE_PASSWORD.toCharArray()), KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
        tls.createContext("/", this::serve);
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts on 127.0.0.1:port (0 = a free port), seeded from system property backend.seed. */
    public static Backend start(int port) {
        String seed = System.getProperty("backend.seed", "stubs/backend/seed.json");
        try {
            Backend b = new Backend(State.load(seed), port);
            b.server.start();
            b.tls.start();
            daemon(() -> {
                while (!b.tunnel.isClosed()) {
                    try {
                        Socket s = b.tunnel.accept();
                        daemon(() -> b.connect(s));
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            });
            return b;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("backend stand-in could not start (seed " + seed + ", port " + port + ")", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    /** One CONNECT: to MAIN_HOST or VIDEO_HOST port 443 it answers 200 and pipes the bytes to the HTTPS server; to any other host, 502. */
    private void connect(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int c; head.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0; ) head.append((char) c);
            boolean ours = head.indexOf("CONNECT " + MAIN_HOST + ":443 ") == 0 || head.indexOf("CONNECT " + VIDEO_HOST + ":443 ") == 0;
            client.getOutputStream().write((ours ? "HTTP/1.1 200 Connection established\r\n\r\n"
                    : "HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            if (ours) {
                Socket server = new Socket("127.0.0.1", tls.getAddress().getPort());
                daemon(() -> pipe(server, client));
                pipe(client, server);
            }
        } catch (IOException e) {
            // the app's side went away
        }
    }

    /** Copies one socket's input to the other's output until either side ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // the other direction closed them
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "backend-tunnel");
        t.setDaemon(true);
        t.start();
    }

    /** The SMS code last sent to this mobile (the stand-in SMS gateway), or null. */
    public String smsCode(String mobile) {
        synchronized (this) {
            return state.smsCodes.get(mobile);
        }
    }

    /** Publishes a newer app version (index/android_version answers it), as a release on the backend would. */
    public void releaseVersion(int versionCode) {
        synchronized (this) {
            state.obj("version").addProperty("version_code", versionCode);
        }
    }

    /**
     * Points this JVM's proxies at the stand-in (http.proxyHost, and https.proxyHost at the CONNECT tunnel), so the
     * app's http:// and https:// URLs reach it, and makes the stand-in's certificate the JVM's default trust store
     * (read when a TLS client such as OkHttp's is built: call this before the app's first request).
     */
    public static void useAsProxy(int port, int tunnelPort) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnelPort));
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE);
        System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
    }

    public void useAsProxy() {
        useAsProxy(port(), tunnelPort());
    }

    /** Port from args[0] or system property backend.port (default 0); prints "backend.port=N backend.tunnelPort=M". */
    public static void main(String[] args) {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "0"));
        Backend b = start(port);
        System.out.println("backend.port=" + b.port() + " backend.tunnelPort=" + b.tunnelPort());
    }

    void api(String path, Handler h) {
        routes.put("main:" + path.toLowerCase(), h);
    }

    void videoApi(String path, Handler h) {
        routes.put("video:" + path.toLowerCase(), h);
    }

    /** An image URL served by this stand-in (through the same proxy) for a seed image name. */
    static String img(String name) {
        if (name == null || name.isEmpty() || name.startsWith("http")) return name == null ? "" : name;
        return BASE_URL + "img/" + name + ".png";
    }

    static Map<String, Object> ok(Object data) {
        return envelope(CODE_OK, "ok", data);
    }

    static Map<String, Object> ok(String msg, Object data) {
        return envelope(CODE_OK, msg, data);
    }

    static Map<String, Object> fail(String msg) {
        return envelope(CODE_FAIL, msg, null);
    }

    static Map<String, Object> envelope(String code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) m.put("data", data);
        return m;
    }

    /** A plain HTML page, for the web pages the app opens (answered as text/html instead of a JSON envelope). */
    static final class Page {
        final String html;

        Page(String title, String body) {
            html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                    + title + "</h3>" + body + "</body></html>";
        }
    }

    /** Builds a JSON object from key, value pairs: map("a", 1, "b", "x"). */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : hostHeader(ex);
            String path = uri.getPath() == null ? "" : uri.getPath();
            String api = null;
            if (path.startsWith(MAIN_PREFIX) && !VIDEO_HOST.equals(host)) {
                api = "main";
                path = path.substring(MAIN_PREFIX.length());
            } else if (path.startsWith(VIDEO_PREFIX) && !MAIN_HOST.equals(host)) {
                api = "video";
                path = path.substring(VIDEO_PREFIX.length());
            }
            if ("main".equals(api) && path.startsWith("img/")) {
                send(ex, 200, "image/png", png(path.substring(4)));
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(uri.getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, byte[]> files = new HashMap<>();
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(type, body, params, files);
            }
            Handler h = api == null ? null : routes.get(api + ":" + path.toLowerCase());
            Object out;
            int status = 200;
            if (h == null) {
                System.out.println("[backend] no handler for " + ex.getRequestMethod() + " " + uri);
                out = fail("接口不存在: " + path);
                status = 404;
            } else {
                synchronized (this) {
                    try {
                        out = h.handle(new Req(this, path, params, files));
                    } catch (Expired e) {
                        out = envelope(CODE_EXPIRED, "登录已失效，请重新登录", null);
                    }
                }
            }
            if (out instanceof Page) {
                send(ex, status, "text/html; charset=utf-8", ((Page) out).html.getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof String) {
                send(ex, status, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof byte[] || out == null) {
                send(ex, out == null ? 404 : status, "application/octet-stream", out == null ? new byte[0] : (byte[]) out);
            } else {
                send(ex, status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    GSON.toJson(fail("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String hostHeader(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h == null ? "" : h.replaceFirst(":\\d+$", "");
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to params, file parts (those with a filename) to files, by part name. */
    private static void parseMultipart(String type, byte[] body, Map<String, String> params, Map<String, byte[]> files) {
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.endsWith("\r\n")) continue;
            String headers = part.substring(0, head);
            String name = headers.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) files.put(name, content);
            else params.put(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    /** Keeps an uploaded image; the URL it answers is served like the seed images. */
    String keepImage(byte[] data) {
        return keepImage("upload_" + state.newId(), data);
    }

    /** Keeps an uploaded image under the given name and answers the URL this stand-in serves it at. */
    synchronized String keepImage(String name, byte[] data) {
        images.put(name + ".png", data);
        return img(name);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A 64x64 solid-colour PNG, its colour taken from the name, built here (no image files). */
    private synchronized byte[] png(String name) {
        return images.computeIfAbsent(name, n -> {
            int rgb = (n.hashCode() & 0x7f7f7f) | 0x404040, w = 64;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < w; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                raw.writeTo(d);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        });
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** One request: its path below the API prefix, its query + form (or multipart) parameters, its uploaded files, and the state. */
    static final class Req {
        final Backend b;
        final State st;
        final String path;
        final Map<String, String> params;
        final Map<String, byte[]> files;

        Req(Backend b, String path, Map<String, String> params, Map<String, byte[]> files) {
            this.b = b;
            this.st = b.state;
            this.path = path;
            this.params = params;
            this.files = files;
        }

        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(p(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long l(String k, long def) {
            try {
                return Long.parseLong(p(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The signed-in account for sess_key, or null. */
        State.Account user() {
            return st.userBySession(p("sess_key"));
        }

        /** The signed-in account; throws Expired (code -10000) when the session is unknown. */
        State.Account needUser() {
            State.Account a = user();
            if (a == null) throw new Expired();
            return a;
        }
    }
}
