// Stands in for the cloud service: a small HTTP server on 127.0.0.1 (port chosen by the OS) answering the app's requests from CloudState.
package com.veldetro.stubs.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Usage: {@code CloudStandIn server = CloudStandIn.start(); server.host(); server.stop();}
 * Every path is matched without regard to case or doubled slashes; "{}" in a route matches one
 * path segment. Requests are answered one at a time, under the state's lock.
 */
public final class CloudStandIn {

    /** One route's work: reads the request, changes or reads the state, returns the reply. */
    interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean open;
        final Handler handler;

        Route(String method, String template, boolean open, Handler handler) {
            this.method = method;
            this.parts = split(template);
            this.open = open;
            this.handler = handler;
        }

        List<String> match(String m, String[] path) {
            if (!method.equals(m) || parts.length != path.length) return null;
            List<String> params = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("{}")) params.add(path[i]);
                else if (!parts[i].equalsIgnoreCase(path[i])) return null;
            }
            return params;
        }
    }

    private final HttpServer server;
    private final CloudState state;
    private final List<Route> routes = new ArrayList<>();

    private CloudStandIn(CloudState state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        V4Routes.register(this, state);
        V5Routes.register(this, state);
        LocalRoutes.register(this, state);
        server.start();
    }

    /** Starts a server with the first state read from cloud-state.json. */
    public static CloudStandIn start() {
        return start(CloudState.load());
    }

    public static CloudStandIn start(CloudState state) {
        try {
            return new CloudStandIn(state);
        } catch (IOException e) {
            throw new IllegalStateException("cloud stand-in did not start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "127.0.0.1:port", the value for the system property myq.host. */
    public String host() {
        return "127.0.0.1:" + port();
    }

    public String baseUrl() {
        return "http://" + host();
    }

    public CloudState state() {
        return state;
    }

    public void stop() {
        server.stop(0);
    }

    /** Routes that answer without a signed-in user. */
    void open(String method, String template, Handler handler) {
        routes.add(new Route(method, template, true, handler));
    }

    /** Routes that need a security token or bearer token of a known user. */
    void on(String method, String template, Handler handler) {
        routes.add(new Route(method, template, false, handler));
    }

    private static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex, baseUrl());
            synchronized (state) {
                state.tick();
                state.log(req.method + " " + ex.getRequestURI());
                reply = dispatch(req);
                if (req.user != null) reply.header("MyQ-UserFeatures", state.features(req.user));
            }
        } catch (Exception e) {
            reply = Reply.v5Error(500, "500.000", "Stand-in failure", String.valueOf(e));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean noBody = reply.body.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) try (OutputStream os = ex.getResponseBody()) { os.write(reply.body); }
        ex.close();
    }

    private Reply dispatch(Req req) throws Exception {
        String[] path = split(req.path);
        boolean pathSeen = false;
        for (Route r : routes) {
            List<String> params = r.match(req.method, path);
            if (params == null) {
                if (r.match(r.method, path) != null) pathSeen = true;
                continue;
            }
            req.params = params;
            req.user = state.userForTokens(req.header("SecurityToken"), bearer(req.header("Authorization")));
            if (!r.open && req.user == null) return refused(req);
            return r.handler.handle(req);
        }
        return req.isV4() ? Reply.v4Error("404", "Not found: " + req.path)
                : Reply.v5Error(pathSeen ? 405 : 404, pathSeen ? "405.000" : "404.000", "Not found", req.method + " " + req.path);
    }

    /** No or unknown token: v4 answers the expired-token code, v5 a 401 naming the token kind. */
    private static Reply refused(Req req) {
        if (req.isV4()) return Reply.v4Error("-3333", "Your session has expired. Please sign in again.");
        boolean oauth = bearer(req.header("Authorization")) != null && req.header("SecurityToken") == null;
        return Reply.v5Error(401, oauth ? "401.102" : "401.101", "Unauthorized", "The security token is missing or expired.");
    }

    private static String bearer(String header) {
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        String t = header.substring(7).trim();
        return t.isEmpty() || t.equals("null") ? null : t;
    }

    /** One request: method, path, its path parameters, query, headers, body and the user it is for. */
    static final class Req {
        final String method;
        final String path;
        final String body;
        final String base;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        private final HttpExchange ex;
        List<String> params = new ArrayList<>();
        String user;

        Req(HttpExchange ex, String base) throws IOException {
            this.ex = ex;
            this.base = base;
            method = ex.getRequestMethod().toUpperCase(Locale.US);
            path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            parse(ex.getRequestURI().getRawQuery(), query);
            body = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) {
                Map<String, List<String>> f = new LinkedHashMap<>();
                parse(body, f);
                for (Map.Entry<String, List<String>> e : f.entrySet()) form.put(e.getKey(), e.getValue().get(0));
            }
        }

        private static void parse(String raw, Map<String, List<String>> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }

        boolean isV4() {
            return path.toLowerCase(Locale.US).startsWith("/api/v4");
        }

        String p(int i) {
            return decode(params.get(i));
        }

        /** The first query value of a name, matched without case; null when absent. */
        String q(String name) {
            for (Map.Entry<String, List<String>> e : query.entrySet())
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue().get(0);
            return null;
        }

        List<String> qAll(String name) {
            List<String> all = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : query.entrySet())
                if (e.getKey().equalsIgnoreCase(name)) all.addAll(e.getValue());
            return all;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The body as a JSON object; an empty or non-object body gives an empty object. */
        JsonObject json() {
            try {
                JsonElement e = new JsonParser().parse(body);
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (Exception e) {
                return new JsonObject();
            }
        }

        /** A string field of the body, matched without case; falls back to the query. */
        String field(String name) {
            JsonObject o = json();
            for (Map.Entry<String, JsonElement> e : o.entrySet())
                if (e.getKey().equalsIgnoreCase(name) && e.getValue().isJsonPrimitive()) return e.getValue().getAsString();
            return q(name);
        }
    }

    /** A reply: status, content type, body bytes and extra headers. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        static Reply json(int status, JsonElement e) {
            return new Reply(status, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(JsonElement e) {
            return json(200, e);
        }

        /** A v5 success without a body (the callers parse it as Void). */
        static Reply noContent() {
            return new Reply(204, null, new byte[0]);
        }

        /** v4 success: ReturnCode 0 plus the given fields. */
        static Reply v4(JsonObject fields) {
            JsonObject o = fields == null ? new JsonObject() : fields;
            o.addProperty("ReturnCode", "0");
            o.addProperty("ErrorMessage", "");
            return ok(o);
        }

        static Reply v4Error(String code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("ReturnCode", code);
            o.addProperty("ErrorMessage", message);
            return ok(o);
        }

        /** v5 failure: HTTP status and {"code": "401.203", "description", "message"}. */
        static Reply v5Error(int status, String code, String description, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("description", description);
            o.addProperty("message", message);
            return json(status, o);
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply redirect(String location) {
            return new Reply(302, null, new byte[0]).header("Location", location);
        }
    }
}
