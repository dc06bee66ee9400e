/*
 * Stand-in for the two servers the app talks to and that cannot be had here: the health service's web API
 * and the bundled SDK's authentication server. One in-memory HTTP server on this machine serves both:
 * HealthApi holds the health service's routes, AuroApi the SDK's. Every reply is computed from the state
 * the server holds and the request; the seed patients come from seed.json beside this class.
 * Tests start it in-process (StandInServer.shared()); `main` starts it on its own.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** The port the app's shipped settings point at (res/values: the service's and the SDK's base URLs). */
    public static final int DEFAULT_PORT = 18080;

    public static final Gson GSON = new Gson();

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Headers headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Headers headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        /** The body's form fields (application/x-www-form-urlencoded), or the query's for a GET. */
        public Map<String, String> form() {
            return body.isEmpty() ? query : parseQuery(body);
        }

        public JsonObject json() {
            return GSON.fromJson(body, JsonObject.class);
        }
    }

    public static final class Reply {
        public final int status;
        public final String contentType;
        public final String body;

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", value instanceof String ? (String) value : GSON.toJson(value));
        }

        public static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text);
        }
    }

    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    private static final class Entry {
        final String method;
        final String prefix;
        final Route route;

        Entry(String method, String prefix, Route route) {
            this.method = method;
            this.prefix = prefix;
            this.route = route;
        }
    }

    private static StandInServer shared;

    private final List<Entry> routes = new ArrayList<>();
    private final HttpServer server;
    public final HealthApi health;
    public final AuroApi auro;
    /** While set, every path holding this segment answers HTTP 500; reset() clears it. */
    public volatile String outage;

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool());
        health = new HealthApi(this);
        auro = new AuroApi(this);
    }

    /**
     * The in-process server that tests share, started on the default port on first use. Where another test
     * run on this machine holds the port, this one waits for it (up to ten minutes).
     */
    public static synchronized StandInServer shared() throws IOException {
        for (int tries = 0; shared == null; tries++) {
            try {
                shared = new StandInServer(DEFAULT_PORT);
            } catch (java.net.BindException e) {
                if (tries == 600) {
                    throw e;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException stop) {
                    throw e;
                }
                continue;
            }
            shared.start();
        }
        return shared;
    }

    /**
     * Routes a method (null for any) and a path prefix; the longest matching prefix wins. A prefix "*name"
     * matches every path holding the segment name anywhere ("*ticket" matches "/a/b/ticket").
     */
    public void route(String method, String prefix, Route route) {
        routes.add(new Entry(method, prefix, route));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Forgets every change since the start: back to the seed data. */
    public synchronized void reset() {
        outage = null;
        health.reset();
        auro.reset();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Request request = new Request(exchange.getRequestMethod(), path, parseQuery(rawQuery), exchange.getRequestHeaders(), body);
            Entry best = null;
            for (Entry e : routes) {
                if ((e.method == null || e.method.equalsIgnoreCase(request.method)) && matches(e.prefix, path)
                        && (best == null || e.prefix.length() > best.prefix.length())) {
                    best = e;
                }
            }
            if (outage != null && matches("*" + outage, path)) {
                reply = Reply.status(500, "outage");
            } else if (best == null) {
                reply = Reply.status(404, "no route for " + path);
            } else {
                synchronized (this) {
                    reply = best.route.handle(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static boolean matches(String prefix, String path) {
        return prefix.startsWith("*") ? (path + "/").contains("/" + prefix.substring(1) + "/") : path.startsWith(prefix);
    }

    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The seed data file (patients, schedule, donors, alerts, apps) as a JSON tree. */
    public static JsonObject seed() {
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        s.start();
        System.out.println("stand-in server on http://localhost:" + s.port() + "/");
    }
}
