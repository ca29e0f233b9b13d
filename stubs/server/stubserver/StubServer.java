// Stand-in for every server the app talks to, run in the test JVM (start) or alone (main):
// http on 80 (status.server.example, ads.example, img.example), https on 443 (api.server.example,
// graph.facebook.com, www.googleapis.com, picasaweb.google.com; one certificate, dispatch by
// Host) and XMPP on 5222 (Chat). State lives in memory and comes from the run's data file.
//
// One instance per JVM: tests may load this class through several class loaders (Robolectric
// sandboxes), so the running instance is kept in System.getProperties() under KEY as a
// java.util.function.BiFunction and every static call goes through it with JDK-typed arguments
// and results (Strings of JSON), whichever loader the caller's copy of this class came from.
//
// Data file: as in notes/RULES.md; each "users" entry holds the /sync fields (i, th, f, l, a, g,
// e, la, lo) and may hold k, opt, set, img (as /sync answers them), quiz ({"q0":1}), ratings
// ({"<id>":2}), ignores, locations ([{ad, la, lo}]) and last_active.
// Alone: mvn -q -o test-compile && mvn -q -o exec:java -Dexec.mainClass=stubserver.StubServer
//        -Dexec.classpathScope=test [-Dexec.args=<data file>]   (default stubs/data.json)
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer implements BiFunction<String, Object[], Object> {

    static final String KEY = "stubserver.instance", PASSWORD = "changeit";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static final class Fail extends RuntimeException {
        final int code;
        final String body;

        Fail(int code, String body) {
            super(body);
            this.code = code;
            this.body = body;
        }
    }

    private final Chat chat;
    private final Backend backend;
    private final Feeds feeds = new Feeds();
    private final HttpServer http;
    private final HttpsServer https;
    private volatile File data, images;
    private volatile String status;

    // ---- API for tests (any class loader)

    /** Starts the servers once per JVM, then loads dataJson (again only when it is another file). */
    public static void start(File dataJson) {
        Map<Object, Object> props = System.getProperties();
        synchronized (props) {
            if (props.get(KEY) == null) {
                try {
                    props.put(KEY, new StubServer());
                } catch (Exception e) {
                    throw new IllegalStateException("stub server did not start", e);
                }
            }
        }
        call("load", dataJson.getAbsolutePath());
    }

    /** Drops all state and loads the data file again (users, accounts, tokens, chats, logs). */
    public static void reset() {
        call("reset");
    }

    /** Adds or replaces a backend user (a data "users" entry as JSON); returns its k. */
    public static String seedUser(String userJson) {
        return (String) call("seed", userJson);
    }

    /** The backend state as JSON: users (by id), chats, matches, feedback, xmpp (routed messages). */
    public static String state() {
        return (String) call("state");
    }

    /** The query parameters of every request to an api.server.example path, e.g. "/img", as a JSON array. */
    public static String requests(String path) {
        return (String) call("requests", path);
    }

    /** Sends a chat message over XMPP as user fromId (a Smack client logged in with its k). */
    public static void xmppSend(String fromId, String toId, String body) {
        call("xmppSend", fromId, toId, body);
    }

    /** The chat messages the XMPP server routed to toId, as a JSON array of {"from","to","body"}. */
    public static String xmppReceived(String toId) {
        return (String) call("xmppReceived", toId);
    }

    /** Closes toId's XMPP connections without ending their streams, as a lost network would. */
    public static void xmppDrop(String toId) {
        call("xmppDrop", toId);
    }

    /** Stops the servers and frees the ports. */
    public static void stop() {
        if (System.getProperties().get(KEY) != null) call("stop");
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs/data.json"));
        System.out.println("stub server running: http :80, https :443, xmpp :5222");
        Thread.currentThread().join();
    }

    @SuppressWarnings("unchecked")
    private static Object call(String op, Object... args) {
        Object s = System.getProperties().get(KEY);
        if (s == null) throw new IllegalStateException("stub server not started");
        return ((BiFunction<String, Object[], Object>) s).apply(op, args);
    }

    @Override
    public synchronized Object apply(String op, Object[] a) {
        try {
            switch (op) {
                case "load":
                    if (!new File((String) a[0]).equals(data)) load(new File((String) a[0]));
                    return null;
                case "reset":
                    load(data);
                    return null;
                case "seed":
                    return backend.seed((String) a[0]);
                case "state":
                    synchronized (backend) {
                        Map<String, Object> s = new LinkedHashMap<>();
                        s.put("users", backend.users);
                        s.put("chats", backend.chats);
                        s.put("matches", backend.matches);
                        s.put("feedback", backend.feedback);
                        synchronized (chat.routed) {
                            s.put("xmpp", chat.routed);
                            return GSON.toJson(s);
                        }
                    }
                case "requests":
                    synchronized (backend) {
                        return GSON.toJson(backend.requests.getOrDefault((String) a[0], List.of()));
                    }
                case "xmppSend": {
                    Backend.User u;
                    synchronized (backend) {
                        u = backend.users.get((String) a[0]);
                    }
                    if (u == null) throw new IllegalArgumentException("no user " + a[0]);
                    chat.send(u.i, u.k, (String) a[1], (String) a[2]);
                    return null;
                }
                case "xmppReceived":
                    return GSON.toJson(chat.routedTo((String) a[0]));
                case "xmppDrop":
                    chat.drop((String) a[0]);
                    return null;
                case "stop":
                    http.stop(0);
                    https.stop(0);
                    chat.stop();
                    System.getProperties().remove(KEY);
                    return null;
                default:
                    throw new IllegalArgumentException(op);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(op, e);
        }
    }

    // ---- the servers

    private StubServer() throws Exception {
        File keyStore = new File(System.getProperty("stubs.tls", "target/stub-tls.p12"));
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        // The JDK's own TLS: Robolectric puts Conscrypt first among the providers, and MINA 2.0.2
        // (Vysper) does not get through a handshake with Conscrypt's engine.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(ks);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        chat = new Chat(keyStore, tls);
        backend = new Backend(chat::account);
        http = HttpServer.create(new InetSocketAddress(80), 50);
        https = HttpsServer.create(new InetSocketAddress(443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", this::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-http");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
    }

    private void load(File file) throws Exception {
        JsonObject d = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        data = file;
        status = d.has("status") ? d.get("status").getAsString() : null;
        images = d.has("images") ? new File(file.getAbsoluteFile().getParentFile(), d.get("images").getAsString()) : null;
        feeds.load(d.getAsJsonObject("facebook"), d.getAsJsonObject("google"));
        synchronized (chat.routed) {
            chat.routed.clear();
        }
        backend.load(d.has("users") ? d.getAsJsonArray("users") : null);
    }

    private void serve(HttpExchange x) {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            x.getRequestBody().readAllBytes();
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            URI uri = x.getRequestURI();  // a path "//5001/photos" parses as authority 5001, path /photos
            String path = (uri.getScheme() == null && uri.getRawAuthority() != null ? "//" + uri.getRawAuthority() : "") + uri.getRawPath();
            Map<String, String> q = query(uri.getRawQuery());
            switch (host) {
                case "api.server.example":
                    if (!(x instanceof HttpsExchange)) throw new Fail(403, "https only");
                    body = bytes(backend.handle(path, q));
                    break;
                case "status.server.example":
                    if (!path.equals("/app/txt.txt") || status == null) throw new Fail(404, "not found");
                    type = "text/plain; charset=utf-8";
                    body = bytes(status);
                    break;
                case "ads.example":
                case "img.example": {
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    File f = images == null || name.isEmpty() || name.startsWith(".") ? null : new File(images, name);
                    if (f == null || !f.isFile()) throw new Fail(404, "not found");
                    type = name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
                    body = Files.readAllBytes(f.toPath());
                    break;
                }
                default:
                    body = bytes(feeds.handle(host, path, q));
            }
        } catch (Fail f) {
            code = f.code;
            body = bytes(f.body);
        } catch (Exception e) {
            code = 400;
            JsonObject err = new JsonObject(), o = new JsonObject();
            err.addProperty("code", 100);
            err.addProperty("message", String.valueOf(e));
            o.add("error", err);
            body = bytes(o.toString());
        }
        try (OutputStream out = x.getResponseBody()) {
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(code, body.length);
            out.write(body);
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null)
            for (String p : raw.split("&")) {
                if (p.isEmpty()) continue;
                int eq = p.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? p : p.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
