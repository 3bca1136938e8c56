// Stand-in backend for the app's `.example` hosts: a loopback HTTP server (JDK httpserver + Gson) that answers in the app's envelope.
package club.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes "METHOD /path" to a {@link Handler}. The app's HttpClient (system property {@code club.server})
 * sends every {@code .example} request here with its path and query kept and the original host in
 * {@code X-Club-Host}. A first path segment that is itself a host ({@code /scores.example/base/...} on
 * gateway.example) is dropped before routing. Replies are {@code {"errno":10000,"message":"ok","data":...}}
 * (a handler's byte[] goes out as it is);
 * an {@link ApiError} gives its errno and message instead; an unknown route is HTTP 404. Requests are
 * handled one at a time on the server thread, so handlers need no locking.
 */
public final class StubServer {

    /** One endpoint: returns the envelope's data (any Gson-serializable value) or throws ApiError. */
    public interface Handler {
        Object handle(Req req) throws ApiError;
    }

    /** An error reply in the app's codes (RequestTask/NetErrorHandler). */
    public static final class ApiError extends Exception {
        public static final int BAD_REQUEST = 10001;   // message is shown to the user
        public static final int BAD_TOKEN = 10005;     // app logs out and opens login
        final int errno;

        public ApiError(int errno, String message) {
            super(message);
            this.errno = errno;
        }
    }

    /** A request as handlers see it: path after the host prefix, original host, raw query, query + form params, raw body. */
    public static final class Req {
        public final String method, path, host, query, body;
        public final Map<String, String> params = new HashMap<>();
        private final byte[] raw;

        Req(String method, String path, String host, String query, String contentType, byte[] raw) {
            this.raw = raw;
            this.body = new String(raw, StandardCharsets.UTF_8);
            this.method = method;
            this.path = path;
            this.host = host;
            this.query = query;
            parseForm(query, params);
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, params);
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        /** A parameter the endpoint cannot do without: missing or empty gives 10001. */
        public String need(String name) throws ApiError {
            String v = params.get(name);
            if (v == null || v.isEmpty()) {
                throw new ApiError(ApiError.BAD_REQUEST, "missing " + name);
            }
            return v;
        }

        /** The content of the multipart part with this name (form-data; name="..."), or null. */
        public String part(String name) {
            int[] at = partAt(body, name);
            return at == null ? null : body.substring(at[0], at[1]);
        }

        /** The bytes of the multipart part with this name (an uploaded file), or null. */
        public byte[] partBytes(String name) {
            int[] at = partAt(new String(raw, StandardCharsets.ISO_8859_1), name);   // one char a byte
            return at == null ? null : Arrays.copyOfRange(raw, at[0], at[1]);
        }

        private static int[] partAt(String text, String name) {
            int at = text.indexOf("name=\"" + name + "\"");
            int start = at < 0 ? -1 : text.indexOf("\r\n\r\n", at);
            if (start < 0) {
                return null;
            }
            start += 4;
            int end = text.indexOf("\r\n--", start);
            return new int[]{start, end < 0 ? text.length() : end};
        }

        /** The body as a JSON object; anything else gives 10001. */
        public JsonObject json() throws ApiError {
            try {
                return JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(ApiError.BAD_REQUEST, "bad json body");
            }
        }

        private static void parseForm(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    Backend backend;
    Comments comments;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with data seeded from club/server/seed.json. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer stub = new StubServer(http);
        JsonObject seed = readSeed();
        stub.backend = new Backend(seed);
        stub.backend.register(stub);
        new Accounts(seed).register(stub);
        stub.comments = new Comments(seed);
        stub.comments.register(stub);
        new Galleries(seed).register(stub);
        new Feedback(seed).register(stub);
        new Feed(seed).register(stub);
        new Posts(seed).register(stub);
        new MatchCalendar(seed).register(stub);
        new MatchCenter(seed).register(stub);
        new PostComments(seed).register(stub);
        new Discover(seed).register(stub);
        new Messages(seed).register(stub);
        new MyPosts(seed).register(stub);
        http.createContext("/", stub::serve);
        http.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The last SMS code the accounts endpoints sent to this phone (as the user would read it), or null. */
    public String smsCode(String mobile) {
        return Accounts.of(this).smsCode(mobile);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The play statistics received so far (GET /xplay.php etc.), oldest first, each as path?query. */
    public List<String> statReports() {
        return backend.statReports();
    }

    /** The feedback received so far (POST /base/feedback), oldest first, each as its form fields. */
    public List<Map<String, String>> feedbacks() {
        return Feedback.kept(this);
    }

    /** Adds an endpoint; path is without any host prefix, e.g. route("GET", "/base/tags", ...). */
    void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    private static JsonObject readSeed() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("club/server/seed.json not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        int second = path.indexOf('/', 1);
        if (second > 0 && path.substring(1, second).endsWith(".example")) {
            path = path.substring(second);
        }
        String host = ex.getRequestHeaders().getFirst("X-Club-Host");
        byte[] raw = ex.getRequestBody().readAllBytes();
        Handler handler = routes.get(ex.getRequestMethod() + " " + path);
        int status = 200;
        String out;
        byte[] file = null;   // a handler's byte[] is sent as it is (media)
        if (handler == null) {
            status = 404;
            out = "no route: " + ex.getRequestMethod() + " " + path;
        } else {
            JsonObject env = new JsonObject();
            try {
                Req req = new Req(ex.getRequestMethod(), path, host, ex.getRequestURI().getRawQuery(),
                        ex.getRequestHeaders().getFirst("Content-Type"), raw);
                Object data = handler.handle(req);
                file = data instanceof byte[] ? (byte[]) data : null;
                env.addProperty("errno", 10000);
                env.addProperty("message", "ok");
                env.add("data", GSON.toJsonTree(data));
            } catch (ApiError e) {
                env.addProperty("errno", e.errno);
                env.addProperty("message", e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
            }
            out = status == 200 ? GSON.toJson(env) : "server error";
        }
        System.err.println("stub: " + ex.getRequestMethod() + " " + host + " " + path + " -> " + status);
        byte[] bytes = file != null ? file : out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", file != null ? "application/octet-stream"
                : status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Runs standalone: port from args[0] (default 8123); prints the base URL and stays up. */
    public static void main(String[] args) throws Exception {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println(stub.baseUrl());
        Thread.currentThread().join();
    }
}
