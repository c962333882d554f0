// A stand-in for the school's REST server (the app's /display-rest/ API) for tests and the start command; not the real server.
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Serves the endpoints of FamilyApi from the data in school.json (schools, grades, classes with invite
 * codes, students, notices, photos, news, safety notices, menus, version) plus what clients register at
 * run time (users, device tokens, student bindings). Endpoints match on the path's suffix, so any prefix
 * works; parameters come from the query string (or a form body). Files named by the data are served
 * under /media/&lt;name&gt;, and every media URL in an answer is absolute (http://127.0.0.1:PORT/media/...).
 */
public final class SchoolServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final String JSON = "application/json; charset=UTF-8";

    private final HttpServer http;
    private final String origin;
    private final Map<String, Function<Map<String, String>, Object>> routes = new LinkedHashMap<>();

    // Loaded from school.json.
    private final Map<String, String> schoolNames = new HashMap<>();
    private final Map<String, Clazz> classes = new LinkedHashMap<>();
    private final Map<String, Pupil> students = new LinkedHashMap<>();
    private final List<JsonObject> notices, photos, news, safety, menus;
    private final JsonObject version;

    // Registered by clients.
    private final Map<String, Map<String, String>> users = new HashMap<>();
    private final Map<String, Map<String, String>> tokens = new HashMap<>();
    private final Map<String, List<Binding>> bindings = new HashMap<>();

    private static final class Clazz {
        String id, name, invitecode, gradeid, gradename, schoolid, schoolname;
    }

    private static final class Pupil {
        String guid, name, classid;
    }

    private static final class Binding {
        String guid, relation, phone;
    }

    private SchoolServer(int port) throws IOException {
        JsonObject data;
        try (InputStream in = SchoolServer.class.getResourceAsStream("school.json")) {
            if (in == null) throw new IOException("school.json is not on the class path next to SchoolServer");
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        for (JsonElement e : data.getAsJsonArray("schools")) {
            schoolNames.put(str(e, "id"), str(e, "name"));
        }
        Map<String, JsonObject> grades = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("grades")) grades.put(str(e, "id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("classes")) {
            Clazz c = new Clazz();
            c.id = str(e, "id");
            c.name = str(e, "name");
            c.invitecode = str(e, "invitecode");
            c.gradeid = str(e, "gradeid");
            c.gradename = str(grades.get(c.gradeid), "name");
            c.schoolid = str(grades.get(c.gradeid), "schoolid");
            c.schoolname = schoolNames.get(c.schoolid);
            classes.put(c.id, c);
        }
        for (JsonElement e : data.getAsJsonArray("students")) {
            Pupil p = new Pupil();
            p.guid = str(e, "guid");
            p.name = str(e, "name");
            p.classid = str(e, "classid");
            students.put(p.guid, p);
        }
        notices = dated(data, "notices");
        news = dated(data, "news");
        safety = dated(data, "safety");
        photos = list(data, "photos");
        menus = list(data, "menus");
        version = data.getAsJsonObject("version");

        routes.put("ThirdLogin/login.json", this::login);
        routes.put("ThirdLogin/saveToken.json", this::saveToken);
        routes.put("bindStudent/getBindInfo.json", this::bindInfo);
        routes.put("bindStudent/getClass.json", this::classOfInviteCode);
        routes.put("bindStudent/bind.json", this::bind);
        routes.put("bindStudent/unbind.json", this::unbind);
        routes.put("getInfo/getNotice.json", this::notices);
        routes.put("getInfo/schoolnews.json", q -> schoolPage(news, q));
        routes.put("getInfo/getSafeList.json", q -> schoolPage(safety, q));
        routes.put("getInfo/getGalleryList.json", this::gallery);
        routes.put("appcenter/getQueryList.json", this::menus);
        routes.put("sys/checkVersion.json", q -> ok("", mapOf("version", str(version, "version"), "url", media(str(version, "file")))));

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "school-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        origin = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free port) with fresh state from school.json. */
    public static SchoolServer start(int port) throws IOException {
        SchoolServer server = new SchoolServer(port);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return origin + "/display-rest/";
    }

    /** The profile last registered through login.json for this unionid (a copy), or null. */
    public synchronized Map<String, String> user(String unionid) {
        Map<String, String> u = users.get(unionid);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    /** The device tokens saved for this unionid by phone type (a copy; empty if none). */
    public synchronized Map<String, String> deviceTokens(String unionid) {
        return new LinkedHashMap<>(tokens.getOrDefault(unionid, Collections.<String, String>emptyMap()));
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int media = path.indexOf("/media/");
            if (media >= 0) {
                serveMedia(ex, path.substring(media + "/media/".length()));
                return;
            }
            Map<String, String> q = params(ex);
            Object answer = null;
            synchronized (this) {
                for (Map.Entry<String, Function<Map<String, String>, Object>> r : routes.entrySet()) {
                    if (path.endsWith(r.getKey())) {
                        answer = r.getValue().apply(q);
                        break;
                    }
                }
            }
            if (answer == null) {
                send(ex, 404, JSON, GSON.toJson(fail("unknown endpoint: " + path, null)));
            } else {
                send(ex, 200, JSON, GSON.toJson(answer));
            }
        } catch (RuntimeException e) {
            send(ex, 500, JSON, GSON.toJson(fail("server error: " + e, null)));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), q);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), q);
        }
        return q;
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private void serveMedia(HttpExchange ex, String name) throws IOException {
        InputStream in = name.matches("[A-Za-z0-9._-]+") ? SchoolServer.class.getResourceAsStream("media/" + name) : null;
        if (in == null) {
            send(ex, 404, "text/plain", "no such file: " + name);
            return;
        }
        byte[] body;
        try (InputStream stream = in) {
            body = readAll(stream);
        }
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = ext.equals("png") ? "image/png" : ext.equals("wav") ? "audio/wav" : ext.equals("mp4") ? "video/mp4"
                : ext.equals("apk") ? "application/vnd.android.package-archive"
                : ext.equals("html") ? "text/html; charset=UTF-8" : "application/octet-stream";
        send(ex, 200, type, body);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // ---- endpoints ----

    private Object login(Map<String, String> q) {
        String unionid = p(q, "unionid");
        if (unionid.isEmpty()) return fail("unionid is required", "");
        boolean known = users.containsKey(unionid);
        users.put(unionid, mapOf("unionid", unionid, "imgurl", p(q, "imgurl"), "nickname", p(q, "nickname"),
                "sex", p(q, "sex"), "source", p(q, "source")));
        return ok(known ? "user updated" : "user registered", unionid);
    }

    private Object saveToken(Map<String, String> q) {
        String unionid = p(q, "unionid");
        String token = p(q, "phonetoken");
        if (unionid.isEmpty() || token.isEmpty()) return fail("unionid and phonetoken are required", "");
        tokens.computeIfAbsent(unionid, k -> new LinkedHashMap<>()).put(p(q, "phonetype"), token);
        return ok("token saved", token);
    }

    private Object bindInfo(Map<String, String> q) {
        String unionid = p(q, "unionid");
        if (unionid.isEmpty()) return fail("unionid is required", new ArrayList<>());
        List<Object> list = new ArrayList<>();
        for (Binding b : bindings.getOrDefault(unionid, Collections.<Binding>emptyList())) {
            Pupil pupil = students.get(b.guid);
            list.add(student(pupil.guid, pupil.name, classes.get(pupil.classid)));
        }
        return ok("", list);
    }

    private Object classOfInviteCode(Map<String, String> q) {
        String code = p(q, "invitecode");
        for (Clazz c : classes.values()) {
            if (!code.isEmpty() && c.invitecode.equalsIgnoreCase(code)) {
                return ok("", Collections.singletonList(student("", "", c)));
            }
        }
        return fail("no class has the invite code '" + code + "'", new ArrayList<>());
    }

    private Object bind(Map<String, String> q) {
        for (String field : new String[]{"unionid", "name", "classid", "gradeid", "schoolid", "relationname", "phone"}) {
            if (p(q, field).isEmpty()) return fail(field + " is required", "");
        }
        Clazz c = classes.get(p(q, "classid"));
        if (c == null) return fail("unknown class " + p(q, "classid"), "");
        if (!c.gradeid.equals(p(q, "gradeid")) || !c.schoolid.equals(p(q, "schoolid"))) {
            return fail("class " + c.id + " is not in that grade and school", "");
        }
        Pupil pupil = null;
        for (Pupil s : students.values()) {
            if (s.classid.equals(c.id) && s.name.equals(p(q, "name"))) pupil = s;
        }
        if (pupil == null) {
            pupil = new Pupil();
            pupil.guid = "s-" + UUID.randomUUID().toString().substring(0, 8);
            pupil.name = p(q, "name");
            pupil.classid = c.id;
            students.put(pupil.guid, pupil);
        }
        List<Binding> mine = bindings.computeIfAbsent(p(q, "unionid"), k -> new ArrayList<>());
        Binding binding = null;
        for (Binding b : mine) {
            if (b.guid.equals(pupil.guid)) binding = b;
        }
        String msg = binding == null ? "student bound" : "binding updated";
        if (binding == null) {
            binding = new Binding();
            binding.guid = pupil.guid;
            mine.add(binding);
        }
        binding.relation = p(q, "relationname");
        binding.phone = p(q, "phone");
        return ok(msg, pupil.guid);
    }

    private Object unbind(Map<String, String> q) {
        List<Binding> mine = bindings.get(p(q, "unionid"));
        String guid = p(q, "guid");
        if (mine != null && mine.removeIf(b -> b.guid.equals(guid))) return ok("student unbound", guid);
        return fail("no binding of student '" + guid + "' for this user", "");
    }

    private Object notices(Map<String, String> q) {
        String classid = p(q, "classid");
        if (!classes.containsKey(classid)) return fail("unknown class " + classid, new ArrayList<>());
        List<Object> list = new ArrayList<>();
        for (JsonObject n : page(filter(notices, "classid", classid), q)) {
            String videoimg = nullIfEmpty(media(str(n, "videoimg")));
            list.add(mapOf("guid", str(n, "guid"), "notice", urlEncode(str(n, "notice")),
                    "pic", media(str(n, "pic")), "picsmall", media(str(n, "pic")),
                    "voice", nullIfEmpty(media(str(n, "voice"))), "volicelen", nullIfEmpty(str(n, "volicelen")),
                    "video", nullIfEmpty(media(str(n, "video"))), "videoimg", videoimg, "videosmallimg", videoimg,
                    "addusername", str(n, "addusername"), "adduser", str(n, "adduser"), "addtime", str(n, "addtime")));
        }
        return ok("", list);
    }

    private Object schoolPage(List<JsonObject> items, Map<String, String> q) {
        String schoolid = p(q, "schoolid");
        String schoolname = schoolNames.get(schoolid);
        if (schoolname == null) return fail("unknown school " + schoolid, new ArrayList<>());
        List<Object> list = new ArrayList<>();
        for (JsonObject n : page(filter(items, "schoolid", schoolid), q)) {
            list.add(mapOf("guid", str(n, "guid"), "schoolname", schoolname, "title", str(n, "title"),
                    "addtime", str(n, "addtime"), "addusername", str(n, "addusername")));
        }
        return ok("", list);
    }

    private Object gallery(Map<String, String> q) {
        String classid = p(q, "classid");
        if (!classes.containsKey(classid)) return fail("unknown class " + classid, new ArrayList<>());
        List<Object> list = new ArrayList<>();
        for (JsonObject ph : filter(photos, "classid", classid)) {
            list.add(mapOf("guid", str(ph, "guid"), "pic", media(str(ph, "pic")), "picsmall", media(str(ph, "pic"))));
        }
        return ok("", list);
    }

    private Object menus(Map<String, String> q) {
        List<Object> list = new ArrayList<>();
        for (JsonObject m : filter(menus, "schoolid", p(q, "schoolid"))) {
            list.add(mapOf("logo", media(str(m, "logo")), "url", media(str(m, "url")), "appname", str(m, "appname")));
        }
        return list;
    }

    // ---- helpers ----

    private static Map<String, Object> ok(String msg, Object data) {
        return result(true, msg, data);
    }

    private static Map<String, Object> fail(String msg, Object data) {
        return result(false, msg, data);
    }

    private static Map<String, Object> result(boolean success, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static Map<String, String> student(String guid, String name, Clazz c) {
        return mapOf("guid", guid, "name", name, "schoolid", c.schoolid, "schoolname", c.schoolname,
                "classid", c.id, "classname", c.name, "gradeid", c.gradeid, "gradename", c.gradename);
    }

    /** Pages a newest-first list: pageno counts from 1, length defaults to 10. */
    private static List<JsonObject> page(List<JsonObject> items, Map<String, String> q) {
        int pageno = Math.max(1, num(q, "pageno", 1));
        int length = num(q, "length", 10);
        if (length <= 0) length = 10;
        long from = (long) (pageno - 1) * length;
        if (from >= items.size()) return Collections.emptyList();
        return items.subList((int) from, (int) Math.min(items.size(), from + length));
    }

    private static List<JsonObject> filter(List<JsonObject> items, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) {
            if (str(o, key).equals(value)) out.add(o);
        }
        return out;
    }

    private static List<JsonObject> list(JsonObject data, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    /** Items with "day" (days before today) and "time" get addtime "yyyy-MM-dd HH:mm:ss", newest first. */
    private static List<JsonObject> dated(JsonObject data, String key) {
        List<JsonObject> out = list(data, key);
        LocalDate today = LocalDate.now();
        for (JsonObject o : out) {
            o.addProperty("addtime", today.minusDays(o.get("day").getAsLong()) + " " + str(o, "time"));
        }
        out.sort((a, b) -> str(b, "addtime").compareTo(str(a, "addtime")));
        return out;
    }

    /** The absolute URL of a file (optionally with a query) served under /media/, or "" for none. */
    private String media(String name) {
        return name.isEmpty() ? "" : origin + "/media/" + name;
    }

    private static String str(JsonElement e, String key) {
        JsonElement v = e == null ? null : e.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static String p(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v.trim();
    }

    private static int num(Map<String, String> q, String key, int fallback) {
        try {
            return Integer.parseInt(p(q, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String nullIfEmpty(String s) {
        return s.isEmpty() ? null : s;
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> mapOf(String... keysAndValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put(keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}
