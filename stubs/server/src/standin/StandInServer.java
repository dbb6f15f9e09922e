/*
 * Stand-in for the app's remote API, login service and search service, which can't be had.
 * One HTTP server on localhost (JDK com.sun.net.httpserver): the main API under /api/, the files under
 * /deploy/, the configuration documents under /cfg/, search, newsletters, cookies and the login
 * service under /idm/. Every answer is computed from the files under stubs/server/data and from what
 * the app sends; every URL it hands out points back at this server. Nobody has a subscription: only a
 * test may add one, through addSubscription.
 */
package standin;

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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static standin.Json.obj;
import static standin.Json.of;
import static standin.Json.str;

public final class StandInServer {

    public static final int DEFAULT_PORT = 8976;
    static final int MAX_DEVICES = 3;
    private static final long DAY = 24L * 3600 * 1000;
    private static final String[] MONTHS = {"Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio", "Giugno", "Luglio",
            "Agosto", "Settembre", "Ottobre", "Novembre", "Dicembre"};

    final String base;
    final Path data;
    private final HttpServer http;
    final Issues issues;
    final Runa runa;
    private final List<Map<String, Object>> contents = new ArrayList<>();
    /** What search and autocomplete look through: the issues' articles and the contents, made once. */
    private final List<Map<String, Object>> documents;
    private final Set<String> subscribers = ConcurrentHashMap.newKeySet();
    private final Map<String, Long> subscriptionStart = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> devices = new ConcurrentHashMap<>();
    private final Map<String, Long> latestReset = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> personalArchive = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> newsletterSubscriptions = new ConcurrentHashMap<>();
    final List<Map<String, Object>> purchases = Collections.synchronizedList(new ArrayList<>());
    final List<Map<String, Object>> callRequests = Collections.synchronizedList(new ArrayList<>());

    private StandInServer(int port) throws IOException {
        base = "http://localhost:" + port + "/";
        data = dataFolder();
        issues = new Issues(this);
        runa = new Runa(this);
        for (Object o : Json.list(obj(read("contents.json")).get("items"))) contents.add(obj(o));
        documents = loadDocuments();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot start on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stand-in server at " + s.base + " with data from " + s.data.toAbsolutePath());
    }

    /**
     * For tests only: gives a subscription to a login session id, a user's e-mail or id, or a device
     * id. Nothing in the server or the app calls it.
     */
    public void addSubscription(String sessionOrUser) {
        subscribers.add(sessionOrUser);
        subscriptionStart.putIfAbsent(sessionOrUser, System.currentTimeMillis());
    }

    /** For tests only: takes back a subscription that addSubscription gave. */
    public void removeSubscription(String sessionOrUser) {
        subscribers.remove(sessionOrUser);
        subscriptionStart.remove(sessionOrUser);
    }

    /** For tests only: lets a login session run out of time, as a token does; its refresh link still renews it. */
    public void expireSession(String sessionId) {
        runa.expired.add(sessionId);
    }

    private static Path dataFolder() {
        String p = System.getProperty("standin.data");
        if (p != null) return Paths.get(p);
        for (String c : new String[]{"stubs/server/data", "data", "../data"}) {
            if (Files.isDirectory(Paths.get(c))) return Paths.get(c);
        }
        throw new IllegalStateException("stand-in data folder not found (set -Dstandin.data)");
    }

    Object read(String name) {
        try {
            return Json.parse(new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    /** Replaces the {base} mark of the data files with this server's root URL. */
    Object withBase(Object o) {
        return Json.parse(Json.write(o).replace("{base}", base));
    }

    // ------------------------------------------------------------------------------------------
    // Requests and answers

    static final class Req {
        String method, path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        Map<String, Object> json = new LinkedHashMap<>();
        String bearer;
        Matcher m;

        /** A value from the query string, else from the form body. */
        String p(String name) {
            String v = query.get(name);
            return v != null ? v : form.get(name);
        }

        String g(int group) { return m.group(group); }
    }

    static final class Res {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Res json(int code, Object o) {
            Res r = new Res();
            r.code = code;
            r.body = Json.write(o).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Res bytes(String type, byte[] b) {
            Res r = new Res();
            r.type = type;
            r.body = b;
            return r;
        }

        static Res html(int code, String s) {
            Res r = bytes("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
            r.code = code;
            return r;
        }
    }

    static Map<String, Object> ok(Object data) {
        return of("status", "OK", "result", of("code", "0", "msg", "", "data", data));
    }

    static Map<String, Object> ko(String code, String msg) {
        return of("status", "KO", "result", of("code", code, "msg", msg, "data", null));
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        parseForm(ex.getRequestURI().getRawQuery(), r.query);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) r.bearer = auth.substring(7).trim();
        byte[] in;
        try (InputStream is = ex.getRequestBody()) {
            in = is.readAllBytes();
        }
        String body = new String(in, StandardCharsets.UTF_8);
        String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Res res;
        try {
            if (ctype.contains("x-www-form-urlencoded")) parseForm(body, r.form);
            else if (ctype.contains("json") && !body.isBlank()) r.json = obj(Json.parse(body));
            res = route(r);
            if (res == null) {
                System.err.println("stand-in: no route for " + r.method + " " + ex.getRequestURI() + " body=" + body);
                res = Res.json(404, ko("NOT_FOUND", "No such resource: " + r.path));
            }
        } catch (IllegalArgumentException e) {
            res = Res.json(400, ko("BAD_REQUEST", String.valueOf(e.getMessage())));
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(500, ko("ERROR", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        res.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        boolean head = r.method.equals("HEAD");
        ex.sendResponseHeaders(res.code, head ? -1 : res.body.length == 0 ? -1 : res.body.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(res.body);
            }
        }
        ex.close();
    }

    private static boolean at(Req r, String method, String regex) {
        if (!r.method.equals(method) && !(method.equals("GET") && r.method.equals("HEAD"))) return false;
        Matcher m = Pattern.compile(regex).matcher(r.path);
        if (!m.matches()) return false;
        r.m = m;
        return true;
    }

    private Res route(Req r) throws Exception {
        if (r.path.startsWith("/idm/")) return runa.route(r);
        if (r.bearer != null && runa.expired.contains(r.bearer)) return Res.json(401, ko("SESSION_EXPIRED", "Sessione scaduta"));
        if (at(r, "GET", "/api/services")) return Res.json(200, withBase(read("services.json")));
        if (at(r, "GET", "/api/menu")) return Res.json(200, ok(read("menus.json")));
        if (at(r, "GET", "/api/newsstands")) return Res.json(200, ok(issues.newsstands()));
        if (at(r, "GET", "/api/archives")) return Res.json(200, ok(issues.archives(r.p("year"), r.p("limit"))));
        if (at(r, "GET", "/api/archives/index")) return Res.json(200, ok(issues.archiveIndex()));
        if (at(r, "GET", "/api/notifications"))
            return Res.json(200, ok(of("notifications", withBase(read("notifications.json")))));
        if (at(r, "GET", "/api/device/status")) return Res.json(200, ok(deviceStatus(r)));
        if (at(r, "GET", "/api/user/devices")) return userDevices(r);
        if (at(r, "POST", "/api/user/devices/reset")) return resetDevices(r);
        if (at(r, "POST", "/api/callme")) return callMe(r);
        if (at(r, "POST", "/api/purchase")) return purchase(r);
        if (at(r, "GET", "/api/personal-archive")) return Res.json(200, ok(of("saved_items", archiveOf(r))));
        if (at(r, "POST", "/api/personal-archive/save") || at(r, "GET", "/api/personal-archive/save")) return archiveSave(r);
        if (at(r, "POST", "/api/personal-archive/delete")) return archiveDelete(r);
        if (at(r, "GET", "/api/timone/([^/]+)/([^/]+)/([^/]+)")) return issues.timone(r, denied(r));
        if (at(r, "GET", "/api/edition/(\\d+)/articles")) return issues.articles(Integer.parseInt(r.g(1)));
        if (at(r, "GET", "/api/paywall")) return paywall(r);
        if (at(r, "GET", "/cfg/feed.json")) return Res.json(200, feed());
        if (at(r, "GET", "/cfg/boxpromo.json")) return Res.json(200, boxPromo());
        if (at(r, "GET", "/cfg/(originals|contents)/index.json")) return Res.json(200, contentIndex(r.g(1)));
        if (at(r, "GET", "/cfg/(originals|contents)/(\\d{4})-(\\d{2}).json"))
            return Res.json(200, contentMonth(r.g(1), r.g(2) + "-" + r.g(3)));
        if (at(r, "GET", "/deploy/zip/assets.zip")) return zip(data.resolve("zips/assets"), "assets/");
        if (at(r, "GET", "/deploy/assets/([\\w-]+\\.(css|js))")) return asset(r.g(1));
        // search results open daily themes and originals under their kind's folder
        if (at(r, "GET", "/deploy/(contents|temi|originals)/([0-9-]{10})/([0-9a-f-]{36})\\.(zip|html)")) return content(r.g(2), r.g(3), r.g(4));
        if (at(r, "GET", "/deploy/img/([\\w-]+)\\.(jpg|png)")) return Res.bytes("image/" + (r.g(2).equals("png") ? "png" : "jpeg"),
                Issues.image(Issues.colourOf(r.g(1)), 640, 360, r.g(2)));
        if (at(r, "GET", "/deploy/sites/([\\w-]+)\\.zip") && Files.isDirectory(data.resolve("sites/" + r.g(1))))
            return zip(data.resolve("sites/" + r.g(1)), "");
        if (at(r, "GET", "/deploy/video/([\\w-]+)\\.mp4")) return Res.bytes("video/mp4", Issues.video(Issues.colourOf(r.g(1))));
        if (at(r, "GET", "/deploy/issues/([^/]+)/([^/]+)/([^/]+)/(\\d+)/(.+)")) return issues.file(r);
        if (at(r, "GET", "/pages/([\\w-]+)\\.html")) return page(r.g(1));
        if (at(r, "POST", "/search")) return Res.json(200, search(r));
        if (at(r, "GET", "/suggest")) return Res.json(200, suggest(null, r.p("keyword")));
        if (at(r, "GET", "/suggest-field")) return Res.json(200, suggest(r.p("field"), r.p("keyword")));
        if (at(r, "GET", "/nl/list/([^/]*)")) return newsletterList(r.g(1));
        if (at(r, "GET", "/nl/(subscribe|unsubscribe)") || at(r, "POST", "/nl/(subscribe|unsubscribe)"))
            return newsletterChange(r, r.g(1).equals("subscribe"));
        if (at(r, "GET", "/cookies/?")) return cookies(r);
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // Session, subscription and devices

    /** The signed-in user of the request's Bearer token, if any. */
    Map<String, Object> user(Req r) {
        return runa.userOfSession(r.bearer);
    }

    /** Whose state a request touches: the signed-in user, else the device. */
    private String owner(Req r) {
        Map<String, Object> u = user(r);
        if (u != null) return "user:" + u.get("idUser");
        String d = r.p("deviceid");
        if (d == null || d.isBlank()) throw new IllegalArgumentException("deviceid missing and no session");
        return "device:" + d;
    }

    /** The key under which a subscription was added for this request, or null. */
    private String subscriptionKey(Req r) {
        Map<String, Object> u = user(r);
        List<String> keys = new ArrayList<>();
        if (r.bearer != null) keys.add(r.bearer);
        if (u != null) {
            keys.add(str(u.get("email")));
            keys.add(str(u.get("idUser")));
        }
        if (r.p("deviceid") != null) keys.add(r.p("deviceid"));
        for (String k : keys) if (subscribers.contains(k)) return k;
        return null;
    }

    /** Why the request may not read an issue: null for a subscriber whose device is within the binding limit. */
    String denied(Req r) {
        if (subscriptionKey(r) == null) return "SUBSCRIPTION_REQUIRED";
        Map<String, Object> s = obj(Json.list(deviceStatus(r).get("subscribed_list")).get(0));
        return Boolean.TRUE.equals(s.get("canaccess")) ? null : "BINDING_LIMIT_EXCEEDED";
    }

    private static String httpDate(long t) {
        return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(new Date(t));
    }

    private Map<String, Object> deviceStatus(Req r) {
        Map<String, Object> u = user(r);
        String key = subscriptionKey(r);
        List<Object> list = new ArrayList<>();
        // a signed-in user's devices are bound to the account, up to MAX_DEVICES
        boolean canAccess = true;
        String device = r.p("deviceid");
        if (u != null && device != null) {
            Set<String> ds = devices.computeIfAbsent("user:" + u.get("idUser"), k -> Collections.synchronizedSet(new LinkedHashSet<>()));
            synchronized (ds) {
                if (!ds.contains(device)) {
                    if (ds.size() < MAX_DEVICES) ds.add(device);
                    else canAccess = false;
                }
            }
        }
        if (key != null) {
            long start = subscriptionStart.get(key);
            Map<String, Object> s = of("canaccess", canAccess, "pid", "STANDIN-DIGITALE", "desc", "Abbonamento digitale",
                    "fulldesc", "Abbonamento digitale annuale", "start", httpDate(start), "end", httpDate(start + 365 * DAY),
                    "recursionstatus", "active");
            if (!canAccess) {
                s.put("accessforbiddencode", "532");
                s.put("accessforbiddenreason", "Raggiunto il numero massimo di dispositivi");
            }
            list.add(s);
        }
        return of("user_id", u == null ? null : str(u.get("idUser")), "subscribed", key != null,
                "subscribed_list", list, "subscriptions_purchasable", key == null);
    }

    private Map<String, Object> devicesOf(String owner) {
        Long last = latestReset.get(owner);
        return of("can_reset", last == null || System.currentTimeMillis() - last > DAY,
                "latest_reset", last == null ? null : httpDate(last),
                "associated_devices", devices.getOrDefault(owner, Collections.emptySet()).size(), "max_devices", MAX_DEVICES);
    }

    private Res userDevices(Req r) {
        if (user(r) == null) return Res.json(403, ko("NOT_LOGGED", "Accesso richiesto"));
        return Res.json(200, ok(devicesOf(owner(r))));
    }

    private Res resetDevices(Req r) {
        if (user(r) == null) return Res.json(403, ko("NOT_LOGGED", "Accesso richiesto"));
        String owner = owner(r);
        if (!Boolean.TRUE.equals(devicesOf(owner).get("can_reset")))
            return Res.json(409, ko("RESET_NOT_ALLOWED", "Il reset dei dispositivi e' gia' stato fatto nelle ultime 24 ore"));
        devices.remove(owner);
        latestReset.put(owner, System.currentTimeMillis());
        return Res.json(200, ok(devicesOf(owner)));
    }

    // ------------------------------------------------------------------------------------------
    // Forms: call me back, purchase save

    private static String need(Req r, String field) {
        String v = r.p(field);
        if (v == null || v.isBlank()) throw new IllegalArgumentException("missing field " + field);
        return v.trim();
    }

    private Res callMe(Req r) {
        Map<String, Object> c = of("nome", need(r, "nome"), "cognome", need(r, "cognome"), "telefono", need(r, "telefono"),
                "email", need(r, "email"));
        if (!str(c.get("telefono")).matches("\\+?[0-9 ]{6,20}")) throw new IllegalArgumentException("invalid telefono");
        if (!str(c.get("email")).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new IllegalArgumentException("invalid email");
        callRequests.add(c);
        return Res.json(200, ok(of("id", callRequests.size())));
    }

    /**
     * Records a purchase after checking its fields. A store purchase can't be verified here, so it
     * grants nothing: the device status stays unsubscribed.
     */
    private Res purchase(Req r) {
        String code = need(r, "marketplace_code"), hash = need(r, "hash"), signed = need(r, "signed_data");
        need(r, "signature");
        if (!hash.matches("[0-9a-fA-F]{32}")) throw new IllegalArgumentException("invalid hash");
        Map<String, Object> p = obj(Json.parse(signed));
        if (p.get("productId") == null || p.get("purchaseToken") == null)
            throw new IllegalArgumentException("signed_data lacks productId or purchaseToken");
        purchases.add(of("marketplace_code", code, "productId", p.get("productId"), "deviceid", r.p("deviceid"), "verified", false));
        return Res.json(200, of("status", "OK", "result", of("code", "NOT_VERIFIED", "msg", "Acquisto registrato, in attesa di verifica", "data", null)));
    }

    // ------------------------------------------------------------------------------------------
    // Personal archive

    private List<Map<String, Object>> archiveOf(Req r) {
        return personalArchive.computeIfAbsent(owner(r), k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** The saved page, "" for the whole issue (no page, or page 0). */
    private static String archivePage(Req r) {
        return r.p("page") == null || r.p("page").equals("0") ? "" : r.p("page");
    }

    private static String archiveCode(String n, String e, String i, String page) {
        return n + "-" + e + "-" + i + "-" + (page.isEmpty() ? "0" : page);
    }

    private Res archiveSave(Req r) {
        String n = need(r, "newspaper"), e = need(r, "edition"), i = need(r, "issue");
        String page = archivePage(r);
        Issues.Entry issue = issues.find(n, e, i);
        if (issue == null) return Res.json(404, ko("NOT_FOUND", "Numero inesistente"));
        if (!page.isEmpty() && (!page.matches("[1-9]\\d*") || Integer.parseInt(page) > issue.pages().size()))
            return Res.json(404, ko("NOT_FOUND", "Pagina inesistente"));
        String code = archiveCode(n, e, i, page);
        List<Map<String, Object>> list = archiveOf(r);
        synchronized (list) {
            list.removeIf(m -> code.equals(m.get("primaryCode")));
            list.add(0, of("downloaded", false, "newspaper", n, "edition", e, "issue", i,
                    "image", issues.filePath(issue, "cover_low.jpg"),
                    "description", issue.description() + (page.isEmpty() ? "" : " - pagina " + page),
                    "date", Issues.isoDate(i), "type", page.isEmpty() ? "edition" : "page", "page", page.isEmpty() ? null : page, "progress", 0,
                    "primaryCode", code));
        }
        return Res.json(200, ok(of("primaryCode", code)));
    }

    private Res archiveDelete(Req r) {
        String code = archiveCode(need(r, "newspaper"), need(r, "edition"), need(r, "issue"), archivePage(r));
        boolean removed = archiveOf(r).removeIf(m -> code.equals(m.get("primaryCode")));
        return removed ? Res.json(200, ok(null)) : Res.json(404, ko("NOT_FOUND", "Elemento non presente in archivio"));
    }

    // ------------------------------------------------------------------------------------------
    // Paywall and pages

    private Res paywall(Req r) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Abbonati</title></head><body>");
        b.append("<h1>Abbonati all'edizione digitale</h1>");
        String email = r.p("email");
        if (email != null && !email.isBlank()) b.append("<p>Account: ").append(escape(email)).append(" (<a href=\"dsh://changeaccount\">cambia account</a>)</p>");
        else b.append("<p><a href=\"dsh://login\">Sei gia' abbonato? Accedi</a></p>");
        b.append("<p><a href=\"dsh://buy?product=standin.digitale.mensile\">Abbonamento mensile</a></p>");
        b.append("<p><a href=\"dsh://buy?product=standin.digitale.annuale\">Abbonamento annuale</a></p>");
        b.append("<p><a href=\"dsh://restore\">Ripristina acquisti</a></p>");
        b.append("<p><a href=\"dsh://open.tc\">Termini</a> - <a href=\"dsh://open.pp\">Privacy</a></p></body></html>");
        return Res.html(200, b.toString());
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Res page(String name) throws IOException {
        Path p = data.resolve("pages/" + name + ".html");
        if (!Files.isRegularFile(p)) return Res.html(404, "<h1>Pagina non trovata</h1>");
        return Res.bytes("text/html; charset=utf-8", Files.readAllBytes(p));
    }

    // ------------------------------------------------------------------------------------------
    // Contents: home feed, box promo, daily themes and originals, zips

    private Map<String, Object> contentItem(Map<String, Object> c) {
        String uuid = str(c.get("uuid")), date = str(c.get("date")), url = base + "deploy/contents/" + date + "/" + uuid;
        return of("titolo", c.get("titolo"), "foto", of("url", base + "deploy/img/" + uuid + ".jpg"), "data", date,
                "price_type", 1, "registered", true, "content_url", url + ".html", "type", c.get("kind"), "pids", "STANDIN-DIGITALE",
                "uuid", uuid, "firma", c.get("firma"), "prodotto", c.get("kind"), "titolo_landscape", c.get("titolo"),
                "titolo_mobile", c.get("titolo"), "content_url_zip", url + ".zip");
    }

    private Stream<Map<String, Object>> contentsOf(String kind) {
        String k = kind.equals("contents") ? "temadelgiorno" : kind;
        return contents.stream().filter(c -> k.equals(c.get("kind")))
                .sorted(Comparator.comparing((Map<String, Object> c) -> str(c.get("date"))).reversed());
    }

    private Map<String, Object> feed() {
        List<Object> items = contentsOf("temadelgiorno").limit(10).map(this::contentItem).collect(Collectors.toList());
        return of("homescreen", of("foto", true, "blocco", List.of(of("content", items))));
    }

    private Map<String, Object> boxPromo() {
        String today = LocalDate.now().toString();
        List<Object> offers = new ArrayList<>();
        for (Object o : Json.list(withBase(read("promos.json")))) {
            Map<String, Object> p = obj(o);
            if (today.compareTo(str(p.get("start_date"))) < 0 || today.compareTo(str(p.get("end_date"))) > 0) continue;
            String img = base + "deploy/img/" + p.remove("image");
            p.put("assets", of("smartphone", img + ".jpg", "tablet_portrait", img + "-tp.jpg", "tablet_landscape", img + "-tl.jpg"));
            offers.add(p);
        }
        offers.sort(Comparator.comparingLong(o -> ((Number) obj(o).get("priority")).longValue()));
        return of("offers", offers);
    }

    private List<Object> contentIndex(String kind) {
        TreeMap<String, TreeMap<String, Object>> years = new TreeMap<>(Comparator.reverseOrder());
        contentsOf(kind).forEach(c -> {
            String d = str(c.get("date"));
            years.computeIfAbsent(d.substring(0, 4), y -> new TreeMap<>()).put(d.substring(5, 7),
                    of("label", MONTHS[Integer.parseInt(d.substring(5, 7)) - 1], "order", d.substring(5, 7),
                            "url", base + "cfg/" + kind + "/" + d.substring(0, 7) + ".json"));
        });
        List<Object> out = new ArrayList<>();
        years.forEach((y, months) -> out.add(of("label", y, "order", y, "months", new ArrayList<>(months.values()))));
        return out;
    }

    private Map<String, Object> contentMonth(String kind, String month) {
        List<Object> items = contentsOf(kind).filter(c -> str(c.get("date")).startsWith(month)).map(this::contentItem)
                .collect(Collectors.toList());
        return of("vetrina", of("blocco", List.of(of("content", items))));
    }

    private Res content(String date, String uuid, String ext) throws Exception {
        boolean known = contents.stream().anyMatch(c -> uuid.equals(c.get("uuid")) && date.equals(c.get("date")));
        Path dir = data.resolve("zips/" + uuid);
        if (!known || !Files.isDirectory(dir)) return Res.json(404, ko("NOT_FOUND", "Contenuto inesistente"));
        if (ext.equals("html")) {
            String html = new String(Files.readAllBytes(dir.resolve("index.html")), StandardCharsets.UTF_8)
                    .replace("../assets/", base + "deploy/assets/").replace("{base}", base);
            return Res.html(200, html);
        }
        return zip(dir, "");
    }

    private Res asset(String name) throws IOException {
        Path p = data.resolve("zips/assets/" + name);
        if (!Files.isRegularFile(p)) return Res.json(404, ko("NOT_FOUND", "File inesistente"));
        return Res.bytes(name.endsWith(".css") ? "text/css" : "application/javascript", Files.readAllBytes(p));
    }

    /**
     * Zips a data folder ({base} in its pages becomes this server's root URL); the ETag is a hash of the
     * files' names and bytes, so it changes with them.
     */
    private Res zip(Path dir, String prefix) throws Exception {
        List<Path> files;
        try (Stream<Path> s = Files.walk(dir)) {
            files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            for (Path f : files) {
                String name = prefix + dir.relativize(f).toString().replace('\\', '/');
                byte[] b = Files.readAllBytes(f);
                if (name.endsWith(".html")) b = new String(b, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
                sha.update(name.getBytes(StandardCharsets.UTF_8));
                sha.update(b);
                ZipEntry e = new ZipEntry(name);
                e.setTime(1704067200000L);
                z.putNextEntry(e);
                z.write(b);
                z.closeEntry();
            }
        }
        StringBuilder etag = new StringBuilder();
        for (byte x : sha.digest()) etag.append(String.format("%02x", x));
        Res r = Res.bytes("application/zip", bytes.toByteArray());
        r.headers.put("ETag", "\"" + etag.substring(0, 32) + "\"");
        return r;
    }

    // ------------------------------------------------------------------------------------------
    // Search and autocomplete over the issues' articles and the contents

    private List<Map<String, Object>> loadDocuments() throws IOException {
        List<Map<String, Object>> docs = new ArrayList<>(issues.searchDocuments());
        for (Map<String, Object> c : contents) {
            String date = str(c.get("date")), uuid = str(c.get("uuid"));
            Path index = data.resolve("zips/" + uuid + "/index.html");
            String text = Files.isRegularFile(index) ? new String(Files.readAllBytes(index), StandardCharsets.UTF_8) : "";
            Matcher m = Pattern.compile("<p>([^<]*)</p>").matcher(text);
            String summary = m.find() ? m.group(1) : "";
            Map<String, Object> d = of("docid", c.get("kind") + "-" + uuid, "TITLE_B", c.get("titolo"), "SUMMARY_B", summary,
                    "AUTHOR", c.get("firma"), "PEOPLE1", c.get("people"),
                    "DOCTYPOLOGY", c.get("kind").equals("originals") ? "Originals" : "Tema del giorno",
                    "PUBLICDATE_N", Long.parseLong(date.replace("-", "") + "000000"),
                    "LINK", base + "deploy/contents/" + date + "/" + uuid + ".html",
                    "THUMBNAILS", base + "deploy/img/" + uuid + ".jpg");
            docs.add(d);
        }
        return docs;
    }

    static String fold(String s) {
        return java.text.Normalizer.normalize(s == null ? "" : s, java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static List<String> words(String s) {
        List<String> out = new ArrayList<>();
        for (String w : fold(s).split("[^\\p{L}\\p{N}]+")) if (!w.isEmpty()) out.add(w);
        return out;
    }

    private static long day(String ddMMyyyy) {
        LocalDate d = LocalDate.parse(ddMMyyyy, DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        return Long.parseLong(d.format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    private Map<String, Object> search(Req r) throws IOException {
        List<String> keys = words(r.p("keywords"));
        long from = r.p("dateFrom") == null || r.p("dateFrom").isBlank() ? 0 : day(r.p("dateFrom"));
        long to = r.p("dateTo") == null || r.p("dateTo").isBlank() ? Long.MAX_VALUE : day(r.p("dateTo"));
        Set<String> excluded = new LinkedHashSet<>();
        if (r.p("notDocs") != null) for (String d : r.p("notDocs").split(",")) excluded.add(d.trim());
        // filterMeta: (FIELD = "value") clauses joined by AND; a field that the documents don't carry
        // (the publication and supplement of the default filter) does not restrict.
        Map<String, String> filters = new LinkedHashMap<>();
        Matcher fm = Pattern.compile("\\((\\w+)\\s*=?\\s*\"([^\"]*)\"\\)").matcher(String.valueOf(r.p("filterMeta")));
        while (fm.find()) filters.put(fm.group(1), fm.group(2));
        List<Map<String, Object>> hits = new ArrayList<>();
        Map<Map<String, Object>, Integer> score = new HashMap<>();
        for (Map<String, Object> d : documents) {
            if (excluded.contains(str(d.get("docid")))) continue;
            long date = ((Number) d.get("PUBLICDATE_N")).longValue() / 1000000;
            if (date < from || date > to) continue;
            boolean pass = true;
            for (Map.Entry<String, String> f : filters.entrySet()) {
                if (!d.containsKey(f.getKey())) continue;
                if (!fold(str(d.get(f.getKey()))).equals(fold(f.getValue()))) pass = false;
            }
            if (!pass) continue;
            List<String> title = words(str(d.get("TITLE_B"))), all = words(d.get("TITLE_B") + " " + d.get("SUMMARY_B") + " "
                    + d.get("AUTHOR") + " " + d.get("PEOPLE1"));
            int s = 0;
            for (String k : keys) {
                long n = all.stream().filter(w -> w.startsWith(k)).count();
                if (n == 0) { pass = false; break; }
                s += n + 2 * title.stream().filter(w -> w.startsWith(k)).count();
            }
            if (!pass) continue;
            score.put(d, s);
            hits.add(d);
        }
        Comparator<Map<String, Object>> byDate = Comparator.comparingLong(d -> ((Number) d.get("PUBLICDATE_N")).longValue());
        String order = r.p("orderBy") == null ? (keys.isEmpty() ? "data-descending" : "ranked") : r.p("orderBy");
        if (order.equals("data-ascending")) hits.sort(byDate);
        else if (order.equals("data-descending")) hits.sort(byDate.reversed());
        else hits.sort(Comparator.comparingInt((Map<String, Object> d) -> score.get(d)).reversed().thenComparing(byDate.reversed()));
        int start = r.p("startArticle") == null ? 0 : Integer.parseInt(r.p("startArticle"));
        int num = r.p("numArticles") == null ? 10 : Integer.parseInt(r.p("numArticles"));
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> d : hits.subList(Math.min(start, hits.size()), Math.min(start + num, hits.size()))) {
            Map<String, Object> out = new LinkedHashMap<>();
            d.forEach((k, v) -> {
                if (v == null) return;
                if (k.equals("docid") || k.equals("THUMBNAILS") || k.equals("PDF")) out.put(k, v);
                else out.put(k, List.of(v));
            });
            page.add(out);
        }
        return of("success", true, "data", of("resultcount", hits.size(), "visiblecount", page.size(), "documents", page));
    }

    private List<Object> suggest(String field, String keyword) throws IOException {
        String k = fold(keyword).trim();
        if (k.isEmpty()) return new ArrayList<>();
        Set<String> found = new java.util.TreeSet<>();
        for (Map<String, Object> d : documents) {
            if (field == null) {
                for (String w : (d.get("TITLE_B") + " " + d.get("SUMMARY_B")).split("[^\\p{L}\\p{N}']+"))
                    if (w.length() > 2 && fold(w).startsWith(k)) found.add(w.toLowerCase(Locale.ROOT));
            } else if (field.equals("AUTHOR") || field.equals("PEOPLE1")) {
                String v = str(d.get(field));
                if (v != null && fold(v).contains(k)) found.add(v);
            } else throw new IllegalArgumentException("unknown field " + field);
        }
        List<Object> out = new ArrayList<>();
        for (String s : found) {
            int i = fold(s).indexOf(k);
            out.add(of("text", List.of(s.substring(0, i) + "<b>" + s.substring(i, i + k.length()) + "</b>" + s.substring(i + k.length()))));
            if (out.size() == 10) break;
        }
        return out;
    }

    // ------------------------------------------------------------------------------------------
    // Newsletters and cookies

    private Res newsletterList(String idUser) {
        if (runa.userById(idUser) == null) return Res.json(404, of("code", 1, "errorMessage", "Utente sconosciuto"));
        Set<String> active = newsletterSubscriptions.getOrDefault(idUser, Collections.emptySet());
        List<Object> out = new ArrayList<>();
        for (Object o : Json.list(read("newsletters.json"))) {
            Map<String, Object> n = obj(o);
            n.put("isActive", String.valueOf(active.contains(str(n.get("id")))));
            out.add(n);
        }
        return Res.json(200, out);
    }

    private Res newsletterChange(Req r, boolean subscribe) {
        String id = need(r, "idNewsletter"), idUser = need(r, "runaUserId");
        Map<String, Object> u = runa.userById(idUser);
        if (u == null) return Res.json(200, of("code", 1, "errorMessage", "Utente sconosciuto"));
        boolean exists = Json.list(read("newsletters.json")).stream().anyMatch(o -> id.equals(str(obj(o).get("id"))));
        if (!exists) return Res.json(200, of("code", 2, "errorMessage", "Newsletter inesistente"));
        if (subscribe && !fold(need(r, "email")).equals(fold(str(u.get("email")))))
            return Res.json(200, of("code", 3, "errorMessage", "L'e-mail non corrisponde all'utente"));
        Set<String> s = newsletterSubscriptions.computeIfAbsent(idUser, k -> ConcurrentHashMap.newKeySet());
        if (subscribe) s.add(id); else s.remove(id);
        return Res.json(200, of("code", 0));
    }

    private Res cookies(Req r) {
        Map<String, Object> u = runa.userOfSession(r.p("sessionId"));
        List<Object> list = new ArrayList<>();
        if (u != null && str(u.get("idUser")).equals(r.p("idUser"))) {
            list.add(of("name", "standin_session", "value", r.p("sessionId"), "path", "/", "domain", "localhost"));
            list.add(of("name", "standin_user", "value", str(u.get("idUser")), "path", "/", "domain", "localhost"));
        }
        return Res.json(200, of("cookies", list));
    }
}
