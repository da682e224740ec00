// Stand-in for the app's backend, which is not reachable here: one small HTTP(S) server for every host the
// app calls (fieldapi/api/sync/upload.example over http on 127.0.0.1:80, survey-sync/brewco.example over
// https on 127.0.0.1:443). It works on the seed data in stubs/server/data (users, stores, catalogue,
// questions, areas, MIR competitors, modules, campaigns + images, targets, supervisors) and on what the app
// uploads. Every request is appended to <stub.state>/<host>_<endpoint>.jsonl (default target/stub-state),
// and everything derived from uploads (prices, out-of-stocks, target figures) is read back from those files,
// so a copy of this class in another class loader (Robolectric's sandbox) sees the same state.
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStub {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String TEXT = "text/plain; charset=UTF-8", JSON = "application/json; charset=UTF-8";
    private static final Object LOCK = new Object();
    private static boolean started;
    private static HttpServer http;
    private static HttpsServer https;
    private static JsonObject seed;

    private BackendStub() {
    }

    static Path state() {
        return Paths.get(System.getProperty("stub.state", "target/stub-state"));
    }

    static Path data() {
        return Paths.get(System.getProperty("stub.data", "stubs/server/data"));
    }

    // ------------------------------------------------------------------ life cycle

    /** Starts the stub once per JVM; a port already bound (by a stub started earlier) is left alone. */
    public static synchronized void start() {
        if (started) return;
        started = true;
        try {
            seed = loadSeed();
            InetAddress lo = InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1"));
            try {
                http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.httpPort", 80)), 0);
            } catch (BindException e) {
                System.err.println("[stub] http port in use: assuming a stub is already running");
            }
            Path ks = Paths.get(System.getProperty("stub.keystore", "target/stub.p12"));
            if (Files.exists(ks)) {
                try {
                    https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.httpsPort", 443)), 0);
                    SSLContext tls = sslContext(ks);
                    // Sets up the JDK's TLS tables now, before Robolectric puts Conscrypt first among the
                    // security providers (the JDK server then fails on Conscrypt's EC parameters).
                    tls.createSSLEngine();
                    https.setHttpsConfigurator(new HttpsConfigurator(tls));
                } catch (BindException e) {
                    System.err.println("[stub] https port in use: assuming a stub is already running");
                }
            } else {
                System.err.println("[stub] no keystore " + ks.toAbsolutePath() + ": https hosts not served");
            }
            if (http == null && https == null) return;
            reset();
            // Started from a daemon thread so that the servers' dispatcher threads are daemons too.
            Thread t = new Thread(() -> {
                for (HttpServer s : new HttpServer[]{http, https}) {
                    if (s == null) continue;
                    s.createContext("/", BackendStub::handle);
                    s.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread w = new Thread(r, "backend-stub");
                        w.setDaemon(true);
                        return w;
                    }));
                    s.start();
                }
            }, "backend-stub-start");
            t.setDaemon(true);
            t.start();
            t.join();
            System.err.println("[stub] serving" + (http != null ? " http:" + http.getAddress().getPort() : "")
                    + (https != null ? " https:" + https.getAddress().getPort() : "") + ", state in " + state().toAbsolutePath());
        } catch (Exception e) {
            System.err.println("[stub] could not start: " + e);
            e.printStackTrace();
        }
    }

    /** Stops the servers this JVM started (the state files stay). */
    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = null;
        https = null;
        started = false;
    }

    public static void main(String[] a) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private static SSLContext sslContext(Path ks) throws Exception {
        char[] pw = System.getProperty("stub.keystorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) {
            store.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static JsonObject loadSeed() throws IOException {
        JsonObject s = new JsonObject();
        for (String n : new String[]{"users", "stores", "settings", "catalog", "questions", "areas", "mir-competitors",
                "modules", "campaigns", "targets", "supervisors"}) {
            s.add(n, JsonParser.parseString(Files.readString(data().resolve(n + ".json"))));
        }
        return s;
    }

    // ------------------------------------------------------------------ state files

    /** Clears the stored state (every file under stub.state). Works from any class loader. */
    public static void reset() {
        synchronized (LOCK) {
            try {
                Files.createDirectories(state());
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(state())) {
                    for (Path p : ds) Files.deleteIfExists(p);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The JSON lines stored for an endpoint: "sync/Logout" (host label / path) or just "Logout" (every
     * host). Each line: {"t":millis,"host","method","path","params":{...},"reply":"...", ...extras}.
     */
    public static List<String> received(String endpoint) {
        List<String> out = new ArrayList<>();
        String key = endpoint.startsWith("/") ? endpoint.substring(1) : endpoint;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(state(), "*.jsonl")) {
            List<Path> files = new ArrayList<>();
            for (Path p : ds) {
                String n = p.getFileName().toString();
                if (key.contains("/") ? n.equals(key.replace('/', '_') + ".jsonl") : n.endsWith("_" + key + ".jsonl")) files.add(p);
            }
            files.sort(Comparator.naturalOrder());
            for (Path p : files) {
                for (String l : Files.readAllLines(p, StandardCharsets.UTF_8)) if (!l.isEmpty()) out.add(l);
            }
        } catch (IOException e) {
            // no state yet
        }
        return out;
    }

    private static List<JsonObject> lines(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (String l : received(key)) out.add(JsonParser.parseString(l).getAsJsonObject());
        return out;
    }

    /** Uploads of one endpoint that were answered with success, without repeats of the same POST. */
    private static List<JsonObject> accepted(String key) {
        List<JsonObject> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JsonObject l : lines(key)) {
            String reply = str(l, "reply");
            if (!(reply.endsWith("success") || reply.contains("\"state\"")) || !seen.add(l.get("params").toString())) continue;
            out.add(l);
        }
        return out;
    }

    private static void store(String label, String ep, String method, Map<String, String> params, Reply r) {
        JsonObject line = new JsonObject();
        line.addProperty("t", System.currentTimeMillis());
        line.addProperty("host", label + ".example");
        line.addProperty("method", method);
        line.addProperty("path", "/" + ep);
        JsonObject p = new JsonObject();
        params.forEach(p::addProperty);
        line.add("params", p);
        line.addProperty("reply", r.text);
        if (r.extra != null) r.extra.entrySet().forEach(e -> line.add(e.getKey(), e.getValue()));
        String seg = ep.contains("/") ? ep.substring(0, ep.indexOf('/')) : ep;
        try {
            Files.createDirectories(state());
            Files.writeString(state().resolve(label + "_" + (seg.isEmpty() ? "root" : seg) + ".jsonl"), GSON.toJson(line) + "\n",
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ HTTP

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final String text;
        JsonObject extra;

        Reply(int status, String type, byte[] body, String text) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.text = text;
        }
    }

    private static Reply text(String s) {
        return new Reply(200, TEXT, s.getBytes(StandardCharsets.UTF_8), s);
    }

    private static Reply json(JsonElement e) {
        String s = GSON.toJson(e);
        return new Reply(200, JSON, s.getBytes(StandardCharsets.UTF_8), s);
    }

    private static Reply with(Reply r, JsonObject extra) {
        r.extra = extra;
        return r;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String label = host.endsWith(".example") ? host.substring(0, host.length() - ".example".length()) : host;
            // java.net.URL trims "getMobileModuleList " / "shelfPhoto "; a client that encodes the space sends %20.
            String ep = ex.getRequestURI().getPath().trim();
            ep = ep.startsWith("/") ? ep.substring(1) : ep;
            Map<String, String> params = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0 && (ct == null || ct.contains("x-www-form-urlencoded"))) form(new String(body, StandardCharsets.UTF_8), params);
            synchronized (LOCK) {
                r = route(label, ep, params);
                store(label, ep, ex.getRequestMethod(), params, r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, TEXT, "Internal Server Error".getBytes(StandardCharsets.UTF_8), "");
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.body);
        }
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static Reply route(String label, String ep, Map<String, String> p) throws IOException {
        switch (label + "/" + ep) {
            // fieldapi.example (ServerApi)
            case "fieldapi/Login": return login(p);
            case "fieldapi/Checkin": return checkIn(p);
            case "fieldapi/Checkout": case "sync/Checkout": return checkOut(p);
            case "fieldapi/Logout": case "sync/Logout": return logout(p);
            case "fieldapi/PushError": return json(obj("state", "Success"));
            case "fieldapi/supervisorValidation": return supervisorValidation(p);
            case "fieldapi/getStoreSupervisor": return storeSupervisor(p);
            case "fieldapi/supervisorCheckin": return supervisorCheckIn(p);
            case "fieldapi/productPrice": case "fieldapi/competitorPrice": return prices(p);
            // api.example (LoginScreen, SummaryScreen, campaign images)
            case "api/getUserTarget": return userTarget(p);
            case "api/getQuestions": return questions(p);
            case "api/getAreaByCity": return areas(p);
            case "api/fetchMirCompetitors": return mirCompetitors();
            case "api/getMobileModuleList": return json(seed.get("modules"));
            case "api/getActiveCampaignList": return campaigns(p);
            // sync.example (ServerApi upload calls, MIR poll task)
            case "sync/interception": case "sync/daystart": case "sync/outofstock": case "sync/restock": return row(p);
            case "sync/location": return location(p);
            case "sync/mir": return dataUpload(p, "mir_id");
            // upload.example / survey-sync.example (photo and survey poll tasks)
            case "upload/shelfPhoto": return dataUpload(p, "shelf_picture_id");
            case "survey-sync/packaging": return dataUpload(p, "package_id");
            case "survey-sync/CustomerSurvey": return dataUpload(p, "question_id");
            // brewco.example (TargetScreen)
            case "brewco/getStoreTargetSummary": return storeTargets(p, false);
            case "brewco/getStoreKGsTargetSummary": return storeTargets(p, true);
            default:
                if (label.equals("api") && ep.startsWith("campaign/")) return campaignFile(ep.substring("campaign/".length()));
                return new Reply(404, TEXT, "Not Found".getBytes(StandardCharsets.UTF_8), "Not Found");
        }
    }

    // ------------------------------------------------------------------ login / check-in / logout

    private static Reply login(Map<String, String> p) {
        JsonObject u = find("users", "username", trim(p.get("username")));
        if (u == null || !str(u, "password").equals(p.get("password"))) return json(obj("error", "1"));
        if (!u.get("isActive").getAsBoolean()) return json(obj("error", "User is not active"));
        // Optional checks, off unless configured (a test clock may differ from the wall clock).
        Long skew = Long.getLong("stub.maxClockSkewMinutes");
        Date sent = parseTime(p.get("time"));
        if (skew != null && sent != null && Math.abs(sent.getTime() - System.currentTimeMillis()) > skew * 60_000) {
            return json(obj("time", "fixTime"));
        }
        String hours = System.getProperty("stub.loginHours"); // e.g. "11-23"
        if (hours != null) {
            int h = LocalTime.now().getHour();
            String[] fromTo = hours.split("-");
            if (h < Integer.parseInt(fromTo[0]) || h >= Integer.parseInt(fromTo[1])) return json(obj("time", "Out Of Range"));
        }
        JsonObject store = find("stores", "name", str(u, "store"));
        JsonObject cat = seed.getAsJsonObject("catalog");
        JsonObject r = new JsonObject();
        r.addProperty("id", str(u, "id"));
        r.addProperty("name", str(u, "fullName"));
        r.addProperty("city", str(u, "city"));
        r.addProperty("store", str(u, "store"));
        r.addProperty("contact", str(u, "contact"));
        r.addProperty("assigned_latitude", store == null ? "0" : store.get("latitude").getAsString());
        r.addProperty("assigned_longitude", store == null ? "0" : store.get("longitude").getAsString());
        r.addProperty("is_geo_fencing_enabled", store != null && store.get("geoFencing").getAsBoolean() ? "true" : "false");
        r.addProperty("default_distance", seed.getAsJsonObject("settings").get("defaultDistance").getAsString());
        if (store != null) r.addProperty("store_allowed_distance", store.get("allowedDistance").getAsString());
        r.addProperty("distributorNumber", str(u, "distributorNumber"));
        r.add("outOfStocks", outOfStocks(str(u, "store")));
        r.add("productPrices", storePrices(str(u, "store"), "productPrice", cat.getAsJsonArray("productPrices")));
        r.add("defaultProductPrices", cat.getAsJsonArray("productPrices"));
        r.add("competitorPrices", storePrices(str(u, "store"), "competitorPrice", cat.getAsJsonArray("competitorPrices")));
        r.add("defaultcompetitorPrices", cat.getAsJsonArray("competitorPrices"));
        JsonArray skus = new JsonArray();
        for (Map.Entry<String, JsonElement> e : cat.getAsJsonObject("skus").entrySet()) {
            JsonArray list = new JsonArray();
            // Stored the way the backend keeps keys: "." as "_" (the app turns "_" back into ".").
            for (JsonElement s : e.getValue().getAsJsonArray()) list.add(s.getAsString().replace(".", "_"));
            JsonObject o = obj("_id", e.getKey());
            o.add("skus", list);
            skus.add(o);
        }
        r.add("skus", skus);
        r.add("codeMap", cat.get("codeMap"));
        r.add("ranges", cat.get("ranges"));
        r.add("rangesDefaults", cat.get("rangesDefaults"));
        return json(r);
    }

    private static Reply checkIn(Map<String, String> p) {
        JsonObject u = find("users", "id", p.get("userid"));
        JsonObject store = find("stores", "name", p.get("store"));
        if (u == null || store == null || !str(u, "store").equals(str(store, "name"))) return text("Permission Denied");
        double[] at = latLng(p);
        if (at == null) return text("Invalid Location");
        double d = distance(store, at), limit = limit(store);
        JsonObject extra = new JsonObject();
        extra.addProperty("distance", Math.round(d * 10) / 10.0);
        extra.addProperty("limit", limit);
        boolean forced = "true".equalsIgnoreCase(p.get("forceCheckIn"));
        extra.addProperty("forced", forced);
        if (!store.get("geoFencing").getAsBoolean() || d <= limit) return with(text("success"), extra);
        if (!forced) return with(text("OutOfRange"), extra);
        // Forced check-in: the OTP the store's supervisor hands out lets the BA in from anywhere.
        return with(text(str(store, "otp").equals(trim(p.get("OTP"))) ? "success" : "Permission Denied"), extra);
    }

    private static Reply checkOut(Map<String, String> p) {
        if (find("users", "id", p.get("userid")) == null) return text("User not found");
        return text("success");
    }

    private static Reply logout(Map<String, String> p) {
        if (find("users", "id", p.get("userid")) == null) return json(obj("error", "User not found"));
        return json(obj("status", "success"));
    }

    private static Reply supervisorValidation(Map<String, String> p) {
        JsonObject s = find("supervisors", "name", trim(p.get("supervisorName")));
        if (s == null || !str(s, "password").equals(p.get("password"))) return json(obj("error", "Invalid supervisor name or password"));
        return json(obj("state", "success"));
    }

    private static Reply storeSupervisor(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("supervisors")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "store").equals(p.get("store"))) {
                JsonObject o = obj("id", str(s, "id"));
                o.addProperty("name", str(s, "name"));
                list.add(o);
            }
        }
        if (list.size() == 0) return json(obj("error", "No supervisor is assigned to this store"));
        JsonObject r = obj("store", p.get("store"));
        r.add("supervisors", list);
        return json(r);
    }

    private static Reply supervisorCheckIn(Map<String, String> p) {
        JsonObject s = find("supervisors", "name", trim(p.get("supervisorid")));
        if (s == null) s = find("supervisors", "id", trim(p.get("supervisorid")));
        if (s == null || !str(s, "store").equals(p.get("store"))) return json(obj("state", "Permission Denied"));
        JsonObject store = find("stores", "name", p.get("store"));
        double[] at = latLng(p);
        JsonObject extra = new JsonObject();
        if (store != null && at != null) extra.addProperty("distance", Math.round(distance(store, at) * 10) / 10.0);
        return with(json(obj("state", "success")), extra);
    }

    // ------------------------------------------------------------------ prices

    private static Reply prices(Map<String, String> p) {
        try {
            JsonArray products = JsonParser.parseString(String.valueOf(p.get("products"))).getAsJsonArray();
            for (JsonElement e : products) e.getAsJsonObject().get("itemName").getAsString();
        } catch (RuntimeException e) {
            return text("failed");
        }
        return text("success");
    }

    /** The seed prices with every later successful post for that store applied (empty if none). */
    private static JsonArray storePrices(String store, String endpoint, JsonArray defaults) {
        Map<String, JsonElement> prices = new LinkedHashMap<>();
        boolean posted = false;
        for (JsonElement e : defaults) prices.put(str(e.getAsJsonObject(), "itemName"), e.getAsJsonObject().get("price"));
        for (JsonObject l : accepted("fieldapi/" + endpoint)) {
            JsonObject p = l.getAsJsonObject("params");
            if (!store.equals(str(p, "store"))) continue;
            for (JsonElement e : JsonParser.parseString(str(p, "products")).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                Double v = number(o.has("price") && !o.get("price").isJsonNull() ? o.get("price").getAsString() : "");
                if (v == null) continue;
                prices.put(str(o, "itemName"), num(v));
                posted = true;
            }
        }
        JsonArray out = new JsonArray();
        if (!posted) return out;
        prices.forEach((k, v) -> {
            JsonObject o = obj("itemName", k);
            o.add("price", v);
            out.add(o);
        });
        return out;
    }

    // ------------------------------------------------------------------ stock

    /** Seed out-of-stocks of the store, plus uploaded out-of-stock rows, minus uploaded restock rows. */
    private static JsonArray outOfStocks(String store) {
        Map<String, String> oos = new LinkedHashMap<>();
        JsonObject s = find("stores", "name", store);
        if (s != null) for (JsonElement e : s.getAsJsonArray("outOfStocks")) {
            oos.put(str(e.getAsJsonObject(), "productName"), str(e.getAsJsonObject(), "outOfStockTime"));
        }
        List<JsonObject> events = new ArrayList<>(accepted("sync/outofstock"));
        events.addAll(accepted("sync/restock"));
        events.sort(Comparator.comparingLong(BackendStub::when));
        for (JsonObject l : events) {
            JsonObject p = l.getAsJsonObject("params");
            if (!store.equals(str(p, "store"))) continue;
            boolean restock = str(l, "path").equals("/restock");
            for (String[] item : items(str(p, "order"))) {
                if (restock) oos.remove(item[0]);
                else oos.putIfAbsent(item[0], str(p, "time"));
            }
        }
        JsonArray out = new JsonArray();
        oos.forEach((name, time) -> {
            JsonObject o = obj("storeName", store);
            o.addProperty("productName", name.replace(".", "[dot]"));
            o.addProperty("outOfStockTime", time);
            out.add(o);
        });
        return out;
    }

    // ------------------------------------------------------------------ uploads

    /** interception / daystart / outofstock / restock rows: stored, answered "<id>,success". */
    private static Reply row(Map<String, String> p) {
        String id = trim(p.get("id"));
        if (id.isEmpty() || number(id) == null) return text(id + ",failed");
        return text(id + ",success");
    }

    private static Reply location(Map<String, String> p) {
        double[] at = latLng(p);
        if (at == null) return text("failed");
        JsonObject store = find("stores", "name", p.get("store"));
        JsonObject extra = new JsonObject();
        if (store != null) extra.addProperty("distanceFromStore", Math.round(distance(store, at) * 10) / 10.0);
        return with(text("success"), extra);
    }

    /** MIR, packaging, shelf photo and survey uploads: one field "data" holding a JSON object. */
    private static Reply dataUpload(Map<String, String> p, String idKey) {
        JsonObject d;
        try {
            d = JsonParser.parseString(String.valueOf(p.get("data"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return json(obj("error", "data is not a JSON object"));
        }
        if (!d.has(idKey)) return json(obj("error", idKey + " is missing"));
        JsonObject extra = new JsonObject();
        extra.add("data", d);
        if (d.has("answers")) {
            try {
                extra.add("answers", JsonParser.parseString(d.get("answers").getAsString()));
            } catch (RuntimeException e) {
                return json(obj("error", "answers is not a JSON array"));
            }
        }
        return with(json(obj("state", "success")), extra);
    }

    // ------------------------------------------------------------------ lists for the login chain

    private static Reply questions(Map<String, String> p) {
        JsonObject data = new JsonObject();
        String city = trim(p.get("city"));
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("questions").entrySet()) {
            JsonArray list = new JsonArray();
            for (JsonElement q : e.getValue().getAsJsonArray()) {
                JsonObject o = q.getAsJsonObject().deepCopy();
                JsonElement cities = o.remove("cities");
                if (cities == null || cities.getAsJsonArray().contains(new JsonPrimitive(city))) list.add(o);
            }
            data.add(e.getKey(), list);
        }
        JsonObject r = new JsonObject();
        r.add("data", data);
        return json(r);
    }

    private static Reply areas(Map<String, String> p) {
        JsonArray out = new JsonArray();
        JsonElement list = seed.getAsJsonObject("areas").get(trim(p.get("city")));
        if (list != null) for (JsonElement a : list.getAsJsonArray()) out.add(obj("name", a.getAsString()));
        return json(out);
    }

    private static Reply mirCompetitors() {
        JsonArray out = new JsonArray();
        for (JsonElement c : seed.getAsJsonArray("mir-competitors")) out.add(obj("competitor", c.getAsString()));
        return json(out);
    }

    private static Reply campaigns(Map<String, String> p) {
        JsonObject u = find("users", "id", trim(p.get("baID")));
        if (u == null) return json(obj("error", "Invalid BA"));
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("campaigns")) {
            JsonObject c = e.getAsJsonObject();
            boolean forBa = c.has("baIDs") && c.getAsJsonArray("baIDs").contains(new JsonPrimitive(str(u, "id")));
            boolean forCity = c.has("cities") && c.getAsJsonArray("cities").contains(new JsonPrimitive(str(u, "city")));
            if (!(forBa || forCity || !c.has("baIDs") && !c.has("cities"))) continue;
            JsonArray files = new JsonArray();
            for (JsonElement f : c.getAsJsonArray("files")) {
                JsonObject o = obj("url", "http://api.example/campaign/" + f.getAsString());
                o.addProperty("contentType", f.getAsString().endsWith(".png") ? "image/png" : "image/jpeg");
                files.add(o);
            }
            JsonObject o = obj("campaignName", str(c, "campaignName"));
            o.add("files", files);
            out.add(o);
        }
        return json(out);
    }

    private static Reply campaignFile(String name) throws IOException {
        Path f = data().resolve("campaigns").resolve(name).normalize();
        if (name.contains("/") || !Files.isRegularFile(f)) return new Reply(404, TEXT, "Not Found".getBytes(StandardCharsets.UTF_8), "Not Found");
        byte[] b = Files.readAllBytes(f);
        return new Reply(200, name.endsWith(".png") ? "image/png" : "image/jpeg", b, b.length + " bytes");
    }

    // ------------------------------------------------------------------ targets and summary

    /** One sold line of an uploaded interception row. */
    private static final class Sale {
        String userId, username, store, sku, range, type;
        int units, row;
        long when;
    }

    private static List<Sale> sales() {
        List<Sale> out = new ArrayList<>();
        int row = 0;
        for (JsonObject l : accepted("sync/interception")) {
            JsonObject p = l.getAsJsonObject("params");
            row++;
            List<String[]> items = items(str(p, "order"));
            if (items.isEmpty()) items.add(new String[]{"", "", "0"}); // still an interception
            for (String[] it : items) {
                Sale s = new Sale();
                s.userId = str(p, "userid");
                s.username = str(p, "username");
                s.store = str(p, "store");
                s.type = str(p, "type");
                s.sku = it[0];
                s.range = it[1];
                s.units = number(it[2]) == null ? 0 : number(it[2]).intValue();
                s.when = when(l);
                s.row = row;
                out.add(s);
            }
        }
        return out;
    }

    private static Reply userTarget(Map<String, String> p) {
        JsonObject u = find("users", "username", trim(p.get("username")));
        if (u == null) return json(obj("error", "No user found with this username"));
        String id = str(u, "id"), name = str(u, "username");
        LocalDate today = LocalDate.now();
        int todayUnits = 0, yesterdayUnits = 0, monthUnits = 0;
        Map<String, Integer> bySku = new LinkedHashMap<>(), byRange = new LinkedHashMap<>();
        for (JsonElement r : seed.getAsJsonObject("catalog").getAsJsonArray("ranges")) byRange.put(str(r.getAsJsonObject(), "range"), 0);
        Set<Integer> monthRows = new HashSet<>();
        Map<LocalDate, Set<Integer>> rowsOn = new LinkedHashMap<>(), productiveOn = new LinkedHashMap<>();
        for (Sale s : sales()) {
            if (!(id.equals(s.userId) || name.equals(s.username))) continue;
            LocalDate day = Instant.ofEpochMilli(s.when).atZone(ZoneId.systemDefault()).toLocalDate();
            rowsOn.computeIfAbsent(day, k -> new HashSet<>()).add(s.row);
            if (s.units > 0) productiveOn.computeIfAbsent(day, k -> new HashSet<>()).add(s.row);
            if (day.equals(today)) todayUnits += s.units;
            if (day.equals(today.minusDays(1))) yesterdayUnits += s.units;
            if (!YearMonth.from(day).equals(YearMonth.from(today))) continue;
            monthRows.add(s.row);
            monthUnits += s.units;
            bySku.merge(s.sku, s.units, Integer::sum);
            if (!s.range.isEmpty()) byRange.merge(s.range, s.units, Integer::sum);
        }
        JsonObject user = obj("store", str(u, "store"));
        user.addProperty("name", name);
        user.addProperty("city", str(u, "city"));
        user.addProperty("isActive", u.get("isActive").getAsBoolean());
        int assignedToStore = 0;
        for (JsonElement e : seed.getAsJsonArray("users")) if (str(e.getAsJsonObject(), "store").equals(str(u, "store"))) assignedToStore++;
        JsonObject r = new JsonObject();
        r.add("user", user);
        r.addProperty("usersAssignedToStore", assignedToStore);
        r.addProperty("todayUnitCount", todayUnits);
        r.addProperty("yesterdayUnitCount", yesterdayUnits);
        r.addProperty("totalMonthInterceptions", monthRows.size());
        r.addProperty("totalProductUnitCount", monthUnits);
        r.addProperty("dayProductivity", percent(productiveOn.getOrDefault(today, Set.of()).size(), rowsOn.getOrDefault(today, Set.of()).size()));
        LocalDate y = today.minusDays(1);
        r.addProperty("yesterdayProductivity", percent(productiveOn.getOrDefault(y, Set.of()).size(), rowsOn.getOrDefault(y, Set.of()).size()));
        JsonArray targets = new JsonArray();
        double assigned = 0, achieved = 0;
        for (JsonElement e : seed.getAsJsonArray("targets")) {
            JsonObject t = e.getAsJsonObject();
            if (!str(t, "username").equals(name)) continue;
            double as = t.get("assigned").getAsDouble(), ac = bySku.getOrDefault(str(t, "sku"), 0);
            targets.add(targetRow(str(t, "sku"), as, ac));
            assigned += as;
            achieved += ac;
        }
        r.add("targets", targets);
        if (targets.size() > 0) r.add("totals", targetRow(null, assigned, achieved));
        JsonArray ranges = new JsonArray();
        byRange.forEach((k, v) -> {
            JsonObject o = obj("_id", k);
            o.addProperty("Count", v);
            ranges.add(o);
        });
        r.add("rangeWiseUnitCount", ranges);
        return json(r);
    }

    /** Store-wide targets of the user's store for one range (or "All"), in units or in kilograms. */
    private static Reply storeTargets(Map<String, String> p, boolean kg) {
        JsonObject u = find("users", "username", trim(p.get("username")));
        if (u == null) return json(obj("error", "No user found with this username"));
        String store = str(u, "store"), range = trim(p.get("range"));
        YearMonth month = YearMonth.now();
        Map<String, Double> assigned = new LinkedHashMap<>(), achieved = new LinkedHashMap<>();
        for (JsonElement e : seed.getAsJsonArray("targets")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject owner = find("users", "username", str(t, "username"));
            String sku = str(t, "sku");
            if (owner == null || !str(owner, "store").equals(store)) continue;
            if (!range.equalsIgnoreCase("All") && !range.equals(rangeOf(sku))) continue;
            assigned.merge(sku, t.get("assigned").getAsDouble() * (kg ? kilos(sku) : 1), Double::sum);
            achieved.putIfAbsent(sku, 0.0);
        }
        for (Sale s : sales()) {
            if (!store.equals(s.store) || !achieved.containsKey(s.sku)) continue;
            if (!YearMonth.from(Instant.ofEpochMilli(s.when).atZone(ZoneId.systemDefault())).equals(month)) continue;
            achieved.merge(s.sku, s.units * (kg ? kilos(s.sku) : 1), Double::sum);
        }
        JsonObject r = new JsonObject();
        JsonArray targets = new JsonArray();
        double as = 0, ac = 0;
        for (String sku : assigned.keySet()) {
            targets.add(targetRow(sku, assigned.get(sku), achieved.get(sku)));
            as += assigned.get(sku);
            ac += achieved.get(sku);
        }
        if (targets.size() == 0) r.addProperty("error", "No target is assigned for " + range + " at this store");
        r.add("targets", targets);
        if (targets.size() > 0) r.add("totals", targetRow(null, as, ac));
        return json(r);
    }

    private static JsonObject targetRow(String name, double assigned, double achieved) {
        JsonObject o = new JsonObject();
        if (name != null) o.addProperty("displayName", name);
        o.add("Assigned", num(assigned));
        o.add("Achieved", num(achieved));
        if (assigned == 0) o.add("Percentage", achieved == 0 ? new JsonPrimitive(0) : new JsonPrimitive("Infinity"));
        else o.addProperty("Percentage", Math.round(achieved * 100 / assigned));
        return o;
    }

    private static long percent(int part, int whole) {
        return whole == 0 ? 0 : Math.round(part * 100.0 / whole);
    }

    private static String rangeOf(String sku) {
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("catalog").getAsJsonObject("skus").entrySet()) {
            if (e.getValue().getAsJsonArray().contains(new JsonPrimitive(sku))) return e.getKey();
        }
        return "";
    }

    /** Pack weight in kg from the trailing "95gms" / "290ml" of a SKU name (ml counted as g). */
    private static double kilos(String sku) {
        Matcher m = Pattern.compile("([0-9.]+)\\s*(gms|ml)$").matcher(sku.trim());
        return m.find() ? Double.parseDouble(m.group(1)) / 1000 : 0;
    }

    // ------------------------------------------------------------------ small helpers

    /** [sku, range, count] for each item of an order JSON ({"items":[{"itemList":[...],"productCategory":..}]}). */
    private static List<String[]> items(String order) {
        List<String[]> out = new ArrayList<>();
        try {
            for (JsonElement cat : JsonParser.parseString(order).getAsJsonObject().getAsJsonArray("items")) {
                JsonObject c = cat.getAsJsonObject();
                if (!c.has("itemList")) continue;
                for (JsonElement it : c.getAsJsonArray("itemList")) {
                    JsonObject i = it.getAsJsonObject();
                    out.add(new String[]{str(i, "ItemName"), str(c, "productCategory"), str(i, "count")});
                }
            }
        } catch (RuntimeException e) {
            // placeholder such as "emptyJson": no items
        }
        return out;
    }

    /** When the uploaded row was made: its own "time" if that is plausible, else when it arrived. */
    private static long when(JsonObject line) {
        long t = line.get("t").getAsLong();
        Date d = parseTime(str(line.getAsJsonObject("params"), "time"));
        return d != null && d.getTime() > t - 60L * 86_400_000 && d.getTime() < t + 86_400_000 ? d.getTime() : t;
    }

    /** The app's date-time texts: "Jan 5, 2024 3:04:05 PM" (device), with a second ", " (JDK) or none (location). */
    static Date parseTime(String s) {
        if (s == null) return null;
        String n = s.replace('\u202f', ' ').replace('\u00a0', ' ').replaceFirst("(\\d{4}),? ", "$1 ").replaceFirst("^(\\w{3} \\d{1,2}),? ", "$1, ").trim();
        for (String f : new String[]{"MMM d, yyyy h:mm:ss a", "EEE MMM dd HH:mm:ss zzz yyyy"}) {
            try {
                SimpleDateFormat df = new SimpleDateFormat(f, Locale.US);
                df.setLenient(false);
                return df.parse(n);
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }

    private static double[] latLng(Map<String, String> p) {
        Double lat = number(p.get("xcoordinate")), lng = number(p.get("ycoordinate"));
        return lat == null || lng == null ? null : new double[]{lat, lng};
    }

    private static double limit(JsonObject store) {
        double allowed = store.get("allowedDistance").getAsDouble();
        return allowed > 0 ? allowed : seed.getAsJsonObject("settings").get("defaultDistance").getAsDouble();
    }

    /** Haversine distance in metres from the store to a position. */
    static double distance(JsonObject store, double[] at) {
        double la1 = Math.toRadians(store.get("latitude").getAsDouble()), la2 = Math.toRadians(at[0]);
        double dla = la2 - la1, dlo = Math.toRadians(at[1] - store.get("longitude").getAsDouble());
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 2 * 6_371_000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static JsonObject find(String list, String key, String value) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    private static JsonObject obj(String k, String v) {
        JsonObject o = new JsonObject();
        o.addProperty(k, v);
        return o;
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static Double number(String s) {
        try {
            double d = Double.parseDouble(trim(s));
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonPrimitive num(double v) {
        return v == Math.rint(v) ? new JsonPrimitive((long) v) : new JsonPrimitive(Math.round(v * 100) / 100.0);
    }
}
