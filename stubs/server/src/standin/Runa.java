/*
 * Stand-in for the app's remote API, login service and search service, which can't be had.
 * A plain stand-in for the login service ("Runa", under /idm/): register, login, user data, subscribe
 * to the application, logout, token refresh and password reset, with users and sessions in memory. It
 * answers only to the provider keys that the app's native-lib stand-in hands over, and gives the error
 * codes that the app maps to messages.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static standin.Json.obj;
import static standin.Json.of;
import static standin.Json.str;

final class Runa {

    static final Set<String> PROVIDER_KEYS = Set.of("standin-runa-key-prod", "standin-runa-key-stage");

    private final StandInServer server;
    /** Users by lower-case e-mail; each keeps its password hash and the application ids it is subscribed to. */
    private final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> resetTokens = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    Runa(StandInServer server) {
        this.server = server;
    }

    private static final class Failure extends RuntimeException {
        final String code;

        Failure(String code, String description) {
            super(description);
            this.code = code;
        }
    }

    /** Sessions whose time has run out: they read nothing; the refresh link gives each a new session. */
    final Set<String> expired = ConcurrentHashMap.newKeySet();

    Map<String, Object> userOfSession(String sessionId) {
        String email = sessionId == null || expired.contains(sessionId) ? null : sessions.get(sessionId);
        return email == null ? null : users.get(email);
    }

    Map<String, Object> userById(String idUser) {
        for (Map<String, Object> u : users.values()) if (str(u.get("idUser")).equals(idUser)) return u;
        return null;
    }

    private static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Map<String, Object> m, String key) {
        String v = str(m.get(key));
        return v == null ? "" : v.trim();
    }

    private Map<String, Object> link(String path, String desc) {
        return of("href", server.base + "idm/" + path, "desc", desc);
    }

    private Map<String, Object> userLinks() {
        return of("getUserData", link("user", "Dati utente"), "logoutUser", link("logout", "Logout"),
                "subscribeAndUpdateUserData", link("subscribe", "Iscrizione all'applicazione"),
                "refreshToken", link("refresh", "Rinnovo della sessione"));
    }

    /** What the app may see of a user: no password, the applications as subscriptions. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> visible(Map<String, Object> u) {
        Map<String, Object> out = new LinkedHashMap<>(u);
        out.remove("passwordHash");
        List<Object> subs = new ArrayList<>();
        ((Map<String, Long>) u.get("applications")).forEach((app, since) ->
                subs.add(of("applicationId", app, "subscriptionDate", since, "subscriptionLastLogin", u.get("lastLogin"))));
        out.remove("applications");
        out.remove("lastLogin");
        out.put("subscriptions", subs);
        return out;
    }

    private String newSession(Map<String, Object> u) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, str(u.get("email")).toLowerCase(Locale.ROOT));
        return id;
    }

    /** The request's session: its sessionId field, else its bearer token, else "". */
    private static String sessionId(StandInServer.Req r) {
        String sid = text(r.json, "sessionId");
        return !sid.isEmpty() ? sid : r.bearer == null ? "" : r.bearer;
    }

    private Map<String, Object> sessionUser(StandInServer.Req r) {
        String sid = sessionId(r);
        if (sid.isEmpty()) throw new Failure("2.7", "Dati mancanti: sessionId");
        Map<String, Object> u = userOfSession(sid);
        if (u == null) throw new Failure("5.6", "Sessione non valida o scaduta");
        return u;
    }

    StandInServer.Res route(StandInServer.Req r) {
        try {
            java.util.regex.Matcher sso = java.util.regex.Pattern.compile("/idm/sso/([^/]+)").matcher(r.path);
            if (r.method.equals("GET") && sso.matches()) {
                if (!PROVIDER_KEYS.contains(java.net.URLDecoder.decode(sso.group(1), StandardCharsets.UTF_8)))
                    throw new Failure("5.5", "ProviderId non valido");
                return StandInServer.Res.json(200, of("status", 0, "links", of("login", link("login", "Login"),
                        "register", link("register", "Registrazione"), "resetPassword", link("reset", "Recupero password"),
                        "resetPasswordConfirm", link("reset-confirm", "Nuova password"),
                        "isMailPresent", link("mail-present", "Verifica e-mail"))));
            }
            if (!r.method.equals("POST")) return null;
            if (!PROVIDER_KEYS.contains(text(r.json, "providerId"))) throw new Failure("5.5", "ProviderId non valido");
            switch (r.path) {
                case "/idm/login": return login(r);
                case "/idm/register": return register(r);
                case "/idm/user":
                    return StandInServer.Res.json(200, of("status", 0, "user", visible(sessionUser(r))));
                case "/idm/subscribe": return subscribe(r);
                case "/idm/logout": {
                    sessionUser(r);
                    sessions.remove(sessionId(r));
                    return StandInServer.Res.json(200, of("status", 0));
                }
                case "/idm/refresh": {
                    // a known session is renewed even when another refresh renewed it first; the old id stays expired
                    Map<String, Object> u = users.get(sessions.getOrDefault(sessionId(r), ""));
                    if (u == null) throw new Failure("5.6", "Sessione non valida o scaduta");
                    expired.add(sessionId(r));
                    return StandInServer.Res.json(200, of("status", 0, "sessionId", newSession(u), "user", visible(u)));
                }
                case "/idm/reset": return reset(r);
                case "/idm/reset-confirm": return resetConfirm(r);
                case "/idm/mail-present": {
                    String email = text(r.json, "email").toLowerCase(Locale.ROOT);
                    if (email.isEmpty()) throw new Failure("2.7", "Dati mancanti: email");
                    return StandInServer.Res.json(200, users.containsKey(email) ? of("status", 0)
                            : of("status", 1, "error", of("errorCode", "5.1", "errorDescription", "Utente non presente")));
                }
                default: throw new Failure("5.7", "End Point del servizio non valido");
            }
        } catch (Failure f) {
            Map<String, Object> e = of("errorCode", f.code, "errorDescription", f.getMessage());
            Map<String, Object> error = new LinkedHashMap<>(e);
            error.put("errorList", List.of(e));
            return StandInServer.Res.json(400, of("status", 1, "error", error));
        }
    }

    private StandInServer.Res login(StandInServer.Req r) {
        Map<String, Object> auth = obj(r.json.get("stdAuth"));
        String username = text(auth, "username").toLowerCase(Locale.ROOT), password = str(auth.get("password"));
        if (username.isEmpty()) throw new Failure("5.9", "Username non valida");
        if (password == null || password.isEmpty()) throw new Failure("5.10", "Password non valida");
        String app = text(r.json, "applicationId");
        if (app.isEmpty()) throw new Failure("2.7", "Dati mancanti: applicationId");
        Map<String, Object> u = users.get(username);
        if (u == null || !hash(password).equals(u.get("passwordHash"))) throw new Failure("5.1", "Utente non presente o password errata");
        Map<String, Object> out = of("status", 0, "sessionId", newSession(u), "links", userLinks(), "user", null,
                "isFirstLoginUser", u.get("lastLogin") == null, "applicationId", app, "expiryDate", 86400);
        u.put("lastLogin", System.currentTimeMillis());
        out.put("user", visible(u));
        if (!obj(u.get("applications")).containsKey(app)) {
            out.put("status", 1);
            out.put("error", of("errorCode", "5.3", "errorDescription", "Utente presente ma non sottoscritto al codice applicativo passato"));
        }
        return StandInServer.Res.json(200, out);
    }

    private StandInServer.Res register(StandInServer.Req r) {
        Map<String, Object> in = obj(r.json.get("user"));
        String email = text(in, "email").toLowerCase(Locale.ROOT), password = str(in.get("password")), app = text(r.json, "applicationId");
        if (email.isEmpty() || password == null || password.isEmpty() || app.isEmpty()) throw new Failure("2.7", "Dati mancanti");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Failure("2.7", "Dati mancanti: e-mail non valida");
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("idUser", ids.incrementAndGet());
        u.put("email", email);
        u.put("userType", in.getOrDefault("userType", "F"));
        u.put("privacy", in.get("privacy"));
        u.put("userDetails", in.get("userDetails"));
        u.put("birthDate", in.get("birthDate"));
        u.put("registrationDate", System.currentTimeMillis());
        u.put("lastModifiedDate", System.currentTimeMillis());
        u.put("passwordHash", hash(password));
        u.put("applications", new ConcurrentHashMap<>(Map.of(app, System.currentTimeMillis())));
        if (users.putIfAbsent(email, u) != null) throw new Failure("6.1", "L'utente risulta gia' registrato");
        return StandInServer.Res.json(200, of("status", 0, "sessionId", newSession(u), "links", userLinks(), "user", visible(u),
                "isFirstLoginUser", true, "applicationId", app));
    }

    @SuppressWarnings("unchecked")
    private StandInServer.Res subscribe(StandInServer.Req r) {
        Map<String, Object> u = sessionUser(r);
        String app = text(r.json, "applicationId");
        if (app.isEmpty()) throw new Failure("2.7", "Dati mancanti: applicationId");
        ((Map<String, Object>) u.get("applications")).putIfAbsent(app, System.currentTimeMillis());
        Map<String, Object> in = obj(r.json.get("user"));
        for (String k : new String[]{"privacy", "userDetails", "birthDate"}) if (in.get(k) != null) u.put(k, in.get(k));
        u.put("lastModifiedDate", System.currentTimeMillis());
        return StandInServer.Res.json(200, of("status", 0));
    }

    private StandInServer.Res reset(StandInServer.Req r) {
        String email = text(r.json, "email").toLowerCase(Locale.ROOT);
        if (email.isEmpty()) throw new Failure("2.7", "Dati mancanti: email");
        if (!users.containsKey(email)) throw new Failure("5.1", "Utente non presente");
        // the token would go out by e-mail; here it stays in memory
        resetTokens.put(UUID.randomUUID().toString(), email);
        return StandInServer.Res.json(200, of("status", 0));
    }

    private StandInServer.Res resetConfirm(StandInServer.Req r) {
        String token = text(r.json, "token"), password = str(r.json.get("newPassword")), repeat = str(r.json.get("repeatPassword"));
        if (token.isEmpty() || password == null || password.isEmpty()) throw new Failure("2.7", "Dati mancanti");
        if (!password.equals(repeat)) throw new Failure("5.10", "Le password non coincidono");
        String email = resetTokens.remove(token);
        if (email == null) throw new Failure("5.6", "Token non valido o gia' usato");
        users.get(email).put("passwordHash", hash(password));
        return StandInServer.Res.json(200, of("status", 0));
    }
}
