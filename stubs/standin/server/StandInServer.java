/*
 * Stand-in for the app's servers, which can't be had: a small working HTTP server on loopback that the tests
 * and the launcher start in-process. It keeps its data (loaded from seed.json) in memory, checks passwords and
 * tokens, keeps what is created or changed, and computes every answer from the request and its data.
 * Each area registers its routes from its own *Routes class.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    public interface Handler {
        /** The returned object is written as JSON (a JsonElement or anything gson serialises); a byte[] as it is. */
        Object handle(Req req) throws Exception;
    }

    /** Thrown by a handler to answer with an HTTP status and a JSON body. */
    public static final class Fail extends RuntimeException {
        final int status;
        final Object body;

        public Fail(int status, Object body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] raw;
        private final Matcher matcher;
        private final StandInServer server;
        private JsonObject body;

        Req(StandInServer server, String method, String path, Map<String, String> query,
            Map<String, List<String>> headers, byte[] raw, Matcher matcher) {
            this.server = server;
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.raw = raw;
            this.matcher = matcher;
        }

        /** A group of the route's path pattern. */
        public String group(int i) {
            return matcher.group(i);
        }

        public String param(String name) {
            return query.get(name);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** The request body as a JSON object, or an empty object; form bodies (a=b&c=d) are read too. */
        public JsonObject body() {
            if (body == null) {
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    body = new JsonParser().parse(text).getAsJsonObject();
                } else {
                    body = new JsonObject();
                    for (Map.Entry<String, String> e : parseQuery(text).entrySet()) {
                        body.addProperty(e.getKey(), e.getValue());
                    }
                }
            }
            return body;
        }

        /** The bearer token of the request (header Authorization: Bearer x, header token, or ?token=). */
        public String token() {
            String auth = header("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) {
                return auth.substring(7).trim();
            }
            String t = header("token");
            return t != null ? t : param("token");
        }

        /** The user id the request's token was issued to; fails with 401 when there is none. */
        public String user() {
            String uid = server.userOf(token());
            if (uid == null) {
                throw new Fail(401, error(401, "invalid token"));
            }
            return uid;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Long> expiry = new ConcurrentHashMap<>();
    /** Everything the server knows, loaded from seed.json and changed by requests. */
    public final JsonObject data;

    private StandInServer(JsonObject data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
    }

    /** Loads the seed, registers every area's routes and listens on 127.0.0.1 at the port standin.port (else a free one). */
    public static StandInServer start() {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/server/seed.json")) {
            JsonObject seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            StandInServer server = new StandInServer(seed, Integer.getInteger("standin.port", 0));
            Routes.registerAll(server);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds an area's own data file (stubs/standin/server/<name>) to the data: its top-level entries join seed.json's. */
    public void loadData(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/server/" + name)) {
            JsonObject more = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : more.entrySet()) {
                data.add(e.getKey(), e.getValue());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    public String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    public String userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** The token stops being good at that time (ms); the routes that check it answer "expired". */
    public void expireAt(String token, long at) {
        expiry.put(token, at);
    }

    public boolean expired(String token) {
        Long at = token == null ? null : expiry.get(token);
        return at != null && at < System.currentTimeMillis();
    }

    public void revokeToken(String token) {
        if (token != null) {
            tokens.remove(token);
        }
    }

    public static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            String path = ex.getRequestURI().getRawPath();
            Route found = null;
            Matcher m = null;
            for (Route r : routes) {
                if (!r.method.equalsIgnoreCase(ex.getRequestMethod())) {
                    continue;
                }
                m = r.pattern.matcher(path);
                if (m.matches()) {
                    found = r;
                    break;
                }
            }
            if (found == null) {
                throw new Fail(404, error(404, "no route for " + ex.getRequestMethod() + " " + path));
            }
            Req req = new Req(this, ex.getRequestMethod(), path, parseQuery(ex.getRequestURI().getRawQuery()),
                    ex.getRequestHeaders(), readAll(ex.getRequestBody()), m);
            out = found.handler.handle(req);
        } catch (Fail f) {
            status = f.status;
            out = f.body;
        } catch (Exception e) {
            status = 500;
            out = error(500, String.valueOf(e));
        }
        byte[] bytes = out instanceof byte[] ? (byte[]) out
                : (out instanceof JsonElement ? out.toString() : GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException ignored) {
                // UTF-8 is always there
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
