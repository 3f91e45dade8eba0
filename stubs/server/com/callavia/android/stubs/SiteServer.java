// Stand-in for the news site's web service (https://news-site.example on 127.0.0.1:443): serves the
// data in stubs/data and the files in stubs/site, doing each endpoint's real work. Used by the tests
// and the start command.
package com.callavia.android.stubs;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class SiteServer {
    private static final String B = "/tncms/webservice/v1", JSON = "application/json; charset=utf-8";
    private static final Path DATA = Path.of("stubs/data"), SITE = Path.of("stubs/site");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Object LOCK = new Object();
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, JsonObject> sessions = new HashMap<>();
    private static final Set<String> usedCodes = new HashSet<>();
    private static final Map<String, Set<String>> pushTokens = new HashMap<>();
    private static JsonObject profile, config, forecasts;
    private static JsonArray sections, assets, users;
    private static SSLContext ssl;
    private static HttpsServer server;
    private static ExecutorService pool;

    private record Reply(int code, String type, byte[] body) {}

    /** Binds 127.0.0.1:443. Data is loaded on first use and kept across stop/start until reset(). */
    public static synchronized void start() {
        if (server != null) return;
        try {
            if (config == null) reset();
            if (ssl == null) ssl = tls();
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 32);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "site-server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", SiteServer::handle);
            server.start();
        } catch (Exception e) {
            server = null;
            throw new IllegalStateException("site server did not start", e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    /** Reloads every data file; forgets sessions, used codes, push tokens and the request log. */
    public static synchronized void reset() {
        synchronized (LOCK) {
            profile = read("profile.json").getAsJsonObject();
            config = read("config.json").getAsJsonObject();
            sections = read("sections.json").getAsJsonArray();
            assets = read("assets.json").getAsJsonArray();
            users = read("users.json").getAsJsonArray();
            forecasts = read("forecasts.json").getAsJsonObject();
            sessions.clear();
            usedCodes.clear();
            pushTokens.clear();
            REQUESTS.clear();
        }
    }

    /** The live main config (/app/config/index.json): changes show in later answers. */
    public static synchronized JsonObject config() {
        if (config == null) reset();
        return config;
    }

    /** The live app profile (B/app/profile). */
    public static synchronized JsonObject profile() {
        if (config == null) reset();
        return profile;
    }

    /** Path and raw query of every request since the last reset(), in arrival order. */
    public static List<String> requestedPaths() {
        return Collections.unmodifiableList(REQUESTS);
    }

    private static JsonElement read(String name) {
        try {
            return JsonParser.parseString(Files.readString(DATA.resolve(name)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static SSLContext tls() throws Exception {
        HeldCertificate cert = new HeldCertificate.Builder().commonName("news-site.example")
                .addSubjectAlternativeName("news-site.example").addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName("127.0.0.1").duration(3650, TimeUnit.DAYS).build();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, pw);
        ks.setCertificateEntry("news-site", cert.certificate());
        File f = File.createTempFile("site-trust", ".p12");
        f.deleteOnExit();
        try (OutputStream o = new FileOutputStream(f)) {
            ks.store(o, pw);
        }
        // These properties point the JVM's default trust store at the freshly generated
        // self-signed certificate, replacing any trust store set before. In-process HTTPS clients
        // accept the server only if the default SSL context is created after this runs.
        System.setProperty("javax.net.ssl.trustStore", f.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
        c.init(new KeyManager[]{new HandshakeCertificates.Builder().heldCertificate(cert).build().keyManager()}, null, null);
        return c;
    }

    private static void handle(HttpExchange x) throws IOException {
        try (x) {
            URI u = x.getRequestURI();
            REQUESTS.add(u.toString());
            Map<String, String> q = form(u.getRawQuery());
            if ("POST".equals(x.getRequestMethod())) q.putAll(form(new String(x.getRequestBody().readAllBytes(), UTF_8)));
            Reply r;
            try {
                synchronized (LOCK) {
                    r = route(u.getPath(), q);
                }
                if (r == null) r = file(u.getPath());
            } catch (Exception e) {
                r = error(500, String.valueOf(e));
            }
            x.getResponseHeaders().set("Content-Type", r.type);
            x.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            x.getResponseBody().write(r.body);
        }
    }

    private static Reply route(String path, Map<String, String> q) {
        if (path.equals("/app/config/index.json")) return ok(config);
        if (path.equals("/app/config/sections/index.json")) return ok(sections);
        if (!path.startsWith(B + "/")) return null;
        JsonObject user = sessions.get(q.get("authtoken")), a = asset(q.get("id")), r = new JsonObject();
        switch (path.substring(B.length())) {
            case "/app/profile":
                return ok(profile);
            case "/content/asset":
                return a == null ? error(404, "unknown asset") : ok(a);
            case "/content/search":
                String[] words = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT).split("\\s+");
                return items(o -> {
                    String t = (str(o, "title") + " " + String.join(" ", keywords(o))).toLowerCase(Locale.ROOT);
                    return !words[0].isEmpty() && Arrays.stream(words).allMatch(t::contains);
                });
            case "/content/related":
                Set<String> k = a == null ? Set.of() : keywords(a);
                return items(o -> o != a && keywords(o).stream().anyMatch(k::contains));
            case "/content/feed":
                return items(o -> str(o, "section").equals(q.getOrDefault("section", "")));
            case "/user/authenticate":
                String code = q.getOrDefault("key", "");
                for (JsonElement e : users)
                    if (e.getAsJsonObject().getAsJsonArray("codes").contains(new JsonPrimitive(code)) && usedCodes.add(code)) {
                        byte[] b = new byte[16];
                        RANDOM.nextBytes(b);
                        String token = HexFormat.of().formatHex(b);
                        sessions.put(token, e.getAsJsonObject());
                        JsonObject t = new JsonObject();
                        t.addProperty("value", token);
                        t.addProperty("expires", System.currentTimeMillis() / 1000 + 30 * 86400);
                        r.add("authtoken", t);
                        return ok(r);
                    }
                return error(401, "invalid or used code");
            case "/user/get":
                if (user == null) return error(401, "unknown token");
                for (String f : new String[]{"id", "email", "screen_name"}) r.add(f, user.get(f));
                return ok(r);
            case "/user/logout":
                return sessions.remove(q.get("authtoken")) != null ? text(200, "logged out") : text(401, "unknown token");
            case "/access/user":
                if (user == null) return error(401, "unknown token");
                r.add("access", user.get("access"));
                r.add("services", user.get("services"));
                return ok(r);
            case "/weather/forecast":
                JsonObject z = forecasts.getAsJsonObject(q.getOrDefault("zipcode", ""));
                JsonElement l = z == null ? null : z.get(q.getOrDefault("type", ""));
                List<JsonElement> all = l == null ? List.of() : l.getAsJsonArray().asList();
                String p = q.getOrDefault("period", "");
                return ok(GSON.toJsonTree(all.subList(0, p.matches("\\d{1,4}") ? Math.min(Integer.parseInt(p), all.size()) : all.size())));
            case "/app/notification":
                return notification(q);
            case "/video/get_recent_markers":
                return ok(user == null ? new JsonArray() : user.get("markers"));
            default:
                return error(404, "unknown endpoint");
        }
    }

    private static Reply notification(Map<String, String> q) {
        String action = q.getOrDefault("action", ""), token = q.get("token"), topic = q.get("topic");
        Set<String> subs = token == null ? null : pushTokens.get(token);
        JsonArray topics = config.getAsJsonArray("notification_topics"), r = new JsonArray();
        switch (action) {
            case "register":
                if (token != null) pushTokens.putIfAbsent(token, new HashSet<>());
                return ok(token != null);
            case "token_refresh":
                String old = q.get("old_token"), now = q.get("new_token");
                if (now == null) return ok(false);
                Set<String> s = old == null ? null : pushTokens.remove(old);
                pushTokens.merge(now, s == null ? new HashSet<>() : s, (was, moved) -> s == null ? was : moved);
                return ok(true);
            case "topics":
                for (JsonElement t : topics) if (subs != null && subs.contains(str(t.getAsJsonObject(), "id"))) r.add(t);
                return ok(r);
            case "subscribe":
            case "unsubscribe":
                boolean known = subs != null && topics.asList().stream().anyMatch(t -> str(t.getAsJsonObject(), "id").equals(topic));
                if (known && action.equals("subscribe")) subs.add(topic);
                else if (known) subs.remove(topic);
                return ok(known);
            default:
                return error(400, "unknown action");
        }
    }

    /** {"items":[SearchItem...]} of the matching assets, newest first. */
    private static Reply items(Predicate<JsonObject> filter) {
        JsonArray list = new JsonArray();
        assets.asList().stream().map(JsonElement::getAsJsonObject).filter(filter)
                .sorted(Comparator.comparing((JsonObject a) -> str(a, "update_time")).reversed())
                .forEach(a -> {
                    JsonObject i = new JsonObject();
                    for (String k : new String[]{"id", "type", "title", "url"}) i.add(k, a.get(k));
                    if (a.get("preview_image") instanceof JsonObject p) i.add("preview_url", p.get("url"));
                    i.add("date", a.get("update_time"));
                    list.add(i);
                });
        JsonObject r = new JsonObject();
        r.add("items", list);
        return ok(r);
    }

    private static JsonObject asset(String id) {
        for (JsonElement e : assets) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static Set<String> keywords(JsonObject a) {
        Set<String> s = new HashSet<>();
        if (a.get("tags") instanceof JsonObject t && t.get("keyword") instanceof JsonArray k)
            for (JsonElement e : k) s.add(e.getAsString().toLowerCase(Locale.ROOT));
        return s;
    }

    private static String str(JsonObject o, String k) {
        return o.get(k) instanceof JsonPrimitive p ? p.getAsString() : "";
    }

    private static Reply file(String path) throws IOException {
        Path root = SITE.toAbsolutePath().normalize(), f = root.resolve(path.substring(1)).normalize();
        if (!f.startsWith(root) || !Files.isRegularFile(f)) return error(404, "not found");
        String n = f.getFileName().toString();
        return new Reply(200, switch (n.substring(n.lastIndexOf('.') + 1)) {
            case "json" -> JSON;
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "html" -> "text/html; charset=utf-8";
            default -> "application/octet-stream";
        }, Files.readAllBytes(f));
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty())
            for (String p : s.split("&")) {
                int i = p.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), UTF_8));
            }
        return m;
    }

    private static Reply ok(boolean b) {
        return ok(new JsonPrimitive(b));
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, JSON, GSON.toJson(body).getBytes(UTF_8));
    }

    private static Reply error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return new Reply(code, JSON, GSON.toJson(o).getBytes(UTF_8));
    }

    private static Reply text(int code, String body) {
        return new Reply(code, "text/plain; charset=utf-8", body.getBytes(UTF_8));
    }
}
