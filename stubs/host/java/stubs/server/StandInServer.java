/*
 * Stands in for every remote service the app calls (one HTTPS server, routed by the Host header
 * through data/hosts.properties):
 *   s3        the S3 token file            GET  /app-tokens/{name}
 *   consul    Consul config and discovery  GET  /v1/kv/{key}[?raw=true], /v1/catalog/service/{name}[?tag=]
 *   papi      auth + PAPI + cloud content  POST /ValidateCredentials, /SignIn, /GetUser, /SetUser, /RegisterDevice,
 *             (Authorization: Basic             /ResetPassword, /GetCatalogue, /tasks/GetTask, /LearnerCertificates,
 *              base64(scope.credentials))       /GetAttachments, /LearnerCertificate, /SetUserEventInterest, /EnrolLearner,
 *                                               /UnenrolLearner, /SetUserSessionEnrollment, /DownloadRequest
 *                                          GET  /status/{id}, /ProfileFields
 *   content   cloud content hosts          GET  /{ref}/{path}?access_token= (token from DownloadRequest), /public/{path}
 *   lrs       the LRS of SignIn's lrsConfig POST /statements; GET, POST /agent/states?agent= (Authorization: authToken)
 *   avatars   avatar images                GET  /avatar/{email}?d=&default=&size=
 *   postcodes postcode lookup              GET  /postcodes?lon=&lat= -> {"results":[entry...]} (nearest first, within 2 km)
 *                                          GET  /postcodes/{code}    -> {"results":entry}; 404 when unknown
 *             entry = {postcode, latitude, longitude, admin_district, ccg}, latitude/longitude as strings
 *   auth0     the SSO tenant               GET  /userinfo (Authorization: Bearer token) -> {sub, nickname, name, email[, upn]}
 *             (the authorize page is a WebView page: a test or the start takes a token from issueSsoToken and hands the
 *              app the callback URL https://<tenant>.auth0.com/<callback>#access_token=<token>&token_type=Bearer)
 * Data is loaded once from the folder given to start() and kept in memory; calls change that state. The folder holds
 * hosts.properties, app-tokens/<name>, consul/kv/<key>.json, consul/catalog/<service>.json, users.json, catalogue.json
 * ("now+30d[+3h]" strings become dates), profile-fields.json, tasks.json, certifications.json, postcodes.csv, content/.
 * Content files: a missing X is generated from X.gen ("png W H #RRGGBBAA" or "wav SECONDS HZ"); a missing
 * X.zip is the folder X zipped ("package.zip" zips its own folder); a missing X.sha is the SHA-256 hex of X.zip.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.*;

/**
 * Answers every HTTPS request through one handler: handle drops the port from the Host header,
 * lower-cases it, looks it up in hosts.properties to pick a service, and runs that service's
 * method while holding the server's lock. It then logs "METHOD host/path?query -> code" and writes
 * the Reply. The constructor loads the data folder once into in-memory maps, and the service
 * methods read and change only those maps. Sign-in tokens, enrolments, statements, devices and
 * registrations therefore last only as long as this server object. Replies are built by text,
 * json, ok and bytes, and an exception thrown by a service method becomes a 500 whose body is the
 * exception's text.
 */
public final class StandInServer implements HttpHandler {

    /** One received xAPI statement and the user (ref) whose LRS token sent it. */
    public record Statement(String userRef, JsonObject body) {}

    private record Req(String method, String path, Map<String, String> query, Map<String, List<String>> headers, byte[] body) {
        String header(String name) {
            List<String> v = headers.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }
        JsonObject json() {
            JsonElement e = body.length == 0 ? null : JsonParser.parseString(new String(body, UTF_8));
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
        JsonObject params() { return child(json(), "params"); }
    }

    private record Reply(int code, String type, byte[] body, Map<String, String> headers) {}

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern RELATIVE_DATE = Pattern.compile("now([+-]\\d+)d(?:([+-]\\d+)h)?");
    private static final Set<String> HOLDING = Set.of("Enrolled", "PendingAdminApproval");

    private final Path data;
    private final Path contentRoot;
    private final Properties hosts = new Properties();
    private final Map<String, String> kv = new LinkedHashMap<>();
    private final Map<String, JsonArray> catalog = new LinkedHashMap<>();
    private final Set<String> consulTokens = new TreeSet<>();
    private final JsonObject scope;
    private final JsonObject profileFields;
    private final JsonArray categories;
    private final Map<String, JsonObject> items = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final JsonObject tasks;
    private final JsonArray certifications;
    private final List<String[]> postcodes = new ArrayList<>();

    private final Map<String, String> lrsTokens = new HashMap<>();      // authToken -> user ref
    private final Map<String, String> ssoTokens = new HashMap<>();      // access token -> username
    private final Map<String, String> contentTokens = new HashMap<>();  // access_token -> "/{ref}/"
    private final Map<String, JsonObject> registrations = new HashMap<>();
    private final Map<String, JsonObject> states = new HashMap<>();     // user ref -> LRS state document
    private final List<Statement> statements = new ArrayList<>();
    private final List<JsonObject> devices = new ArrayList<>();
    private final List<String> mails = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    private HttpsServer server;
    private ExecutorService executor;

    // ------------------------------------------------------------------------------------ API

    /** Loads the data folder and listens on 127.0.0.1 (or the loopback address -Dstandin.ip names):port (0 = any free port) with the given TLS context. */
    public static StandInServer start(Path dataDir, SSLContext ctx, int port) throws IOException {
        StandInServer s = new StandInServer(dataDir);
        s.server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("standin.ip", "127.0.0.1")), port), 0);
        s.server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        s.server.createContext("/", s);
        s.executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    /** A server SSLContext from a PKCS12 key store. */
    public static SSLContext sslContext(Path keyStore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** First host name that data/hosts.properties maps to the service (s3, consul, papi, content, lrs, ...). */
    public String host(String service) { return hostsOf(service).stream().findFirst().orElse(null); }

    /** The users by lower-case username: the live objects (username, password, state, ref, profile, enrolments, ...). */
    public synchronized Map<String, JsonObject> users() { return users; }

    public synchronized List<Statement> statements() { return new ArrayList<>(statements); }

    /** Registered push devices: {uid (user ref), platform, name, token}. */
    public synchronized List<JsonObject> devices() { return new ArrayList<>(devices); }

    /** Mails the service sent (password resets, welcome mails), as "To: ..\nSubject: ..\n\nbody". */
    public synchronized List<String> mails() { return new ArrayList<>(mails); }

    /** "METHOD host/path?query -> code", in arrival order. */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    /** An Auth0 access token for the user (any state), as the tenant's authorize page hands out after a sign-in. */
    public synchronized String issueSsoToken(String username) {
        JsonObject u = user(username);
        if (u == null) throw new IllegalArgumentException("no user " + username);
        String token = randomToken();
        ssoTokens.put(token, str(u, "username"));
        return token;
    }

    // ------------------------------------------------------------------------------------ loading

    private StandInServer(Path dataDir) throws IOException {
        data = dataDir.toAbsolutePath().normalize();
        contentRoot = data.resolve("content");
        try (InputStream in = Files.newInputStream(data.resolve("hosts.properties"))) {
            hosts.load(in);
        }
        for (Path f : walk(data.resolve("app-tokens"))) consulTokens.add(Files.readString(f).trim());
        Path kvRoot = data.resolve("consul/kv");
        for (Path f : walk(kvRoot)) kv.put(kvRoot.relativize(f).toString().replace('\\', '/').replaceFirst("\\.json$", ""), Files.readString(f));
        for (Path f : walk(data.resolve("consul/catalog")))
            catalog.put(f.getFileName().toString().replaceFirst("\\.json$", ""), read(f).getAsJsonArray());
        scope = JsonParser.parseString(kv.entrySet().stream().filter(e -> e.getKey().endsWith("/scope"))
                .findFirst().orElseThrow().getValue()).getAsJsonObject();
        profileFields = read(data.resolve("profile-fields.json")).getAsJsonObject();
        JsonObject cat = resolveDates(read(data.resolve("catalogue.json"))).getAsJsonObject();
        categories = cat.getAsJsonArray("Categories");
        for (JsonElement e : cat.getAsJsonArray("Items")) items.put(str(e.getAsJsonObject(), "Id"), e.getAsJsonObject());
        for (JsonElement e : read(data.resolve("users.json")).getAsJsonArray()) addUser(e.getAsJsonObject());
        tasks = read(data.resolve("tasks.json")).getAsJsonObject();
        certifications = read(data.resolve("certifications.json")).getAsJsonArray();
        List<String> lines = Files.readAllLines(data.resolve("postcodes.csv"));
        for (String line : lines.subList(1, lines.size())) if (!line.isBlank()) postcodes.add(line.split(",", -1));
    }

    private void addUser(JsonObject u) {
        for (String k : new String[]{"profile", "enrolments", "sessions", "completions"}) if (!u.has(k)) u.add(k, new JsonObject());
        if (!u.has("certificates")) u.add("certificates", new JsonArray());
        users.put(str(u, "username").toLowerCase(Locale.ROOT), u);
    }

    private static List<Path> walk(Path root) throws IOException {
        try (Stream<Path> s = Files.walk(root)) {
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private static JsonElement read(Path f) throws IOException { return JsonParser.parseString(Files.readString(f)); }

    /** Replaces "now+30d", "now-2d+3h" strings by ISO-8601 instants, so deadlines stay relative to the run. */
    private static JsonElement resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (String k : e.getAsJsonObject().keySet()) e.getAsJsonObject().add(k, resolveDates(e.getAsJsonObject().get(k)));
        } else if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, resolveDates(e.getAsJsonArray().get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE_DATE.matcher(e.getAsString());
            if (m.matches()) {
                Instant t = Instant.now().truncatedTo(ChronoUnit.SECONDS).plus(Duration.ofDays(Long.parseLong(m.group(1))));
                return GSON.toJsonTree(t.plus(Duration.ofHours(m.group(2) == null ? 0 : Long.parseLong(m.group(2)))).toString());
            }
        }
        return e;
    }

    // ------------------------------------------------------------------------------------ dispatch

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply r;
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String raw = ex.getRequestURI().getRawQuery();
        try {
            Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), parseForm(raw),
                    ex.getRequestHeaders(), ex.getRequestBody().readAllBytes());
            synchronized (this) {
                r = switch (hosts.getProperty(host, "")) {
                    case "s3" -> s3(req);
                    case "consul" -> consul(req);
                    case "papi" -> papi(req);
                    case "content" -> content(req);
                    case "lrs" -> lrs(req);
                    case "avatars" -> avatar(req);
                    case "postcodes" -> postcode(req);
                    case "auth0" -> userInfo(req);
                    default -> text(404, "unknown host " + host);
                };
            }
        } catch (Exception e) {
            r = text(500, e.toString());
        }
        synchronized (this) {
            requests.add(ex.getRequestMethod() + " " + host + ex.getRequestURI().getRawPath() + (raw == null ? "" : "?" + raw) + " -> " + r.code());
        }
        if (r.type() != null) ex.getResponseHeaders().set("Content-Type", r.type());
        r.headers().forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        if (r.body().length > 0) ex.getResponseBody().write(r.body());
        ex.close();
    }

    private static Reply text(int code, String s) { return new Reply(code, "text/plain; charset=utf-8", s.getBytes(UTF_8), Map.of()); }

    private static Reply json(int code, JsonElement e) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(e).getBytes(UTF_8), Map.of());
    }

    private static Reply ok() { return new Reply(204, null, new byte[0], Map.of()); }

    private static Reply bytes(String type, byte[] b) { return new Reply(200, type, b, Map.of()); }

    // ------------------------------------------------------------------------------------ S3, Consul

    private Reply s3(Req req) throws IOException {
        Path dir = data.resolve("app-tokens"), f = dir.resolve(req.path().replaceFirst("^/app-tokens/", "")).normalize();
        if (!req.path().startsWith("/app-tokens/") || !f.startsWith(dir) || !Files.isRegularFile(f))
            return new Reply(404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(UTF_8), Map.of());
        return bytes("text/plain", Files.readAllBytes(f));
    }

    private Reply consul(Req req) {
        // This stub reads the token only from the X-Consul-Token header. Consul also accepts it in
        // an Authorization: Bearer header or a token query parameter.
        if (req.headers().getOrDefault("X-Consul-Token", List.of()).stream().noneMatch(t -> consulTokens.contains(t.trim())))
            return text(403, "ACL not found");
        if (req.path().startsWith("/v1/kv/")) {
            String key = req.path().substring("/v1/kv/".length()), value = kv.get(key);
            if (value == null) return text(404, "");
            if (req.query().containsKey("raw")) return bytes("application/json", value.getBytes(UTF_8));
            // For a key read, Consul answers with an array of entries that also carry CreateIndex,
            // ModifyIndex and LockIndex. Here each entry has only Key, Flags and Value.
            return json(200, wrap(obj("Key", key, "Flags", 0, "Value", Base64.getEncoder().encodeToString(value.getBytes(UTF_8)))));
        }
        if (!req.path().startsWith("/v1/catalog/service/")) return text(404, "");
        String tag = req.query().get("tag");
        JsonArray out = new JsonArray();
        for (JsonElement e : catalog.getOrDefault(req.path().substring("/v1/catalog/service/".length()), new JsonArray()))
            if (tag == null || e.getAsJsonObject().getAsJsonArray("ServiceTags").contains(GSON.toJsonTree(tag))) out.add(e);
        return json(200, out);
    }

    // ------------------------------------------------------------------------------------ papi

    private Reply papi(Req req) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString(str(scope, "credentials").getBytes(UTF_8));
        if (!expected.equals(req.header("Authorization"))) return text(401, "bad credentials");
        JsonObject p = req.params();
        String path = req.path();
        if (path.startsWith("/status/")) {
            JsonObject status = registrations.get(path.substring("/status/".length()));
            return status == null ? text(404, "no such request") : json(200, status);
        }
        return switch (path) {
            case "/ProfileFields" -> json(200, profileFields);
            case "/ValidateCredentials" -> json(200, obj("status", credentialStatus(p)));
            case "/SignIn" -> signIn(p);
            case "/GetUser" -> getUser(p);
            case "/SetUser" -> setUser(req.json());
            case "/RegisterDevice" -> registerDevice(p);
            case "/ResetPassword" -> resetPassword(p);
            case "/GetCatalogue" -> getCatalogue(p);
            case "/tasks/GetTask" -> getTask(p);
            case "/GetAttachments" -> getAttachments(p);
            case "/LearnerCertificates" -> learnerCertificates(p);
            case "/LearnerCertificate" -> learnerCertificate(p);
            case "/EnrolLearner", "/UnenrolLearner" -> enrol(p, path.equals("/EnrolLearner"));
            case "/SetUserEventInterest" -> eventInterest(p);
            case "/SetUserSessionEnrollment" -> sessionEnrolment(p);
            case "/DownloadRequest" -> downloadRequest(p);
            default -> text(404, "no such endpoint");
        };
    }

    /** The user whose username (any case) or ref is uid; null if none. */
    private JsonObject user(String uid) {
        if (uid == null) return null;
        JsonObject u = users.get(uid.trim().toLowerCase(Locale.ROOT));
        return u != null ? u : users.values().stream().filter(x -> uid.equals(str(x, "ref"))).findFirst().orElse(null);
    }

    /** NotFound, Locked, InvalidPassword, else the account state (Success or RequiresApproval). */
    private String credentialStatus(JsonObject p) {
        JsonObject u = user(str(p, "username"));
        if (u == null) return "NotFound";
        if ("Locked".equals(str(u, "state"))) return "Locked";
        return str(u, "password").equals(str(p, "password")) ? str(u, "state") : "InvalidPassword";
    }

    private static String fullName(JsonObject u) {
        return (str(child(u, "profile"), "forename") + " " + str(child(u, "profile"), "surname")).trim();
    }

    private Reply signIn(JsonObject p) {
        JsonObject u = user(str(p, "username"));
        if (u == null) return text(404, "no such user");
        if (!"Success".equals(str(u, "state"))) return text(403, str(u, "state"));
        String token = "Basic " + Base64.getEncoder().encodeToString((str(u, "ref") + ":" + randomToken()).getBytes(UTF_8));
        lrsTokens.put(token, str(u, "ref"));
        JsonObject agent = obj("objectType", "Agent", "name", fullName(u),
                "account", obj("homePage", "https://" + host("lrs"), "name", str(u, "ref")));
        return json(200, obj("scope", str(scope, "name"), "userId", str(u, "ref"), "userName", str(u, "username"),
                "lrsConfig", obj("agent", GSON.toJson(agent), "authToken", token, "endpoint", "https://" + host("lrs") + "/")));
    }

    private Reply getUser(JsonObject p) {
        JsonObject u = user(str(p, "uid"));
        if (u == null) return text(404, "no such user");
        JsonObject profile = child(u, "profile").deepCopy();
        profile.addProperty("username", str(u, "username"));
        return json(200, obj("profile", profile, "params", obj("uid", str(u, "username"), "ref", str(u, "ref"))));
    }

    /** Directory attribute names (as ProfileFields lists them) are kept under the profile's property names. */
    private static void mergeProfile(JsonObject profile, JsonObject values) {
        for (String k : values.keySet()) {
            String key = switch (k) { case "cn" -> "name"; case "sn" -> "surname"; case "givenName" -> "forename"; default -> k; };
            if (!key.equals("username")) profile.add(key, values.get(k));
        }
    }

    /** params.action "update" (params.uid) merges the profile; "create" stores a new user and answers Location: /status/<id>. */
    private Reply setUser(JsonObject body) {
        JsonObject params = child(body, "params"), values = child(body, "profile");
        if ("update".equals(str(params, "action"))) {
            JsonObject u = user(str(params, "uid"));
            if (u == null) return text(404, "no such user");
            mergeProfile(child(u, "profile"), values);
            return ok();
        }
        if (!"create".equals(str(params, "action"))) return text(400, "unknown action");
        String username = str(values, "username").trim(), password = str(child(body, "password"), "value");
        if (username.isEmpty() || password.isEmpty()) return text(400, "username and password are required");
        String id = UUID.randomUUID().toString();
        boolean verify = "true".equals(str(params, "verify"));
        if (user(username) != null) {
            registrations.put(id, obj("status", 3, "message", "Username already exists"));
        } else {
            JsonObject profile = new JsonObject();
            mergeProfile(profile, values);
            if (!profile.has("mail") && "usernameIsEmail".equals(str(scope, "registration"))) profile.addProperty("mail", username);
            addUser(obj("username", username, "password", password, "state", verify ? "RequiresApproval" : "Success",
                    "ref", "u-" + (1001 + users.size()), "profile", profile));
            registrations.put(id, obj("status", verify ? 2 : 1, "message", verify ? "Pending verification" : "Created"));
            if ("true".equals(str(params, "send_welcome")))
                mails.add("To: " + str(profile, "mail") + "\nSubject: Welcome\n\nYour account " + username + " has been created.");
        }
        return new Reply(201, null, new byte[0], Map.of("Location", "/status/" + id));
    }

    private Reply registerDevice(JsonObject p) {
        JsonObject u = user(str(p, "uid"));
        if (u == null || str(p, "token").isEmpty()) return text(404, "no such user or empty token");
        devices.removeIf(d -> str(d, "token").equals(str(p, "token")));
        devices.add(obj("uid", str(u, "ref"), "platform", str(p, "platform"), "name", str(p, "name"), "token", str(p, "token")));
        return ok();
    }

    private Reply resetPassword(JsonObject p) {
        JsonObject u = user(str(p, "uid"));
        if (u == null) return text(404, "no such user");
        mails.add("To: " + str(child(u, "profile"), "mail") + "\nSubject: Reset your password\n\nhttps://" + host("papi")
                + "/reset?token=" + randomToken());
        return ok();
    }

    // ------------------------------------------------------------------------------------ catalogue

    /** The catalogue with this user's enrolment, completion and session states ("AppUser" = nobody signed in). */
    private Reply getCatalogue(JsonObject p) {
        JsonObject u = user(str(p, "uid"));
        if (u == null && !"AppUser".equals(str(p, "uid"))) return text(404, "no such user");
        JsonArray list = new JsonArray();
        for (JsonObject item : items.values()) {
            JsonObject out = item.deepCopy();
            out.addProperty("Enrolment", u == null ? "NotEnrolled" : strOr(child(u, "enrolments"), str(item, "Id"), "NotEnrolled"));
            out.addProperty("Completion", completion(u, item));
            for (JsonElement e : out.has("Sessions") ? out.getAsJsonArray("Sessions") : new JsonArray()) {
                JsonObject s = e.getAsJsonObject(), mine = u == null ? null : sessionState(u, str(s, "Id"));
                s.addProperty("AvailableSeats", s.get("Seats").getAsInt() - seatsTaken(str(s, "Id")));
                s.addProperty("Enrolment", mine == null ? "NotEnrolled" : str(mine, "Enrolment"));
                s.addProperty("Status", mine == null ? "" : str(mine, "Status"));
            }
            list.add(out);
        }
        return json(200, obj("Categories", categories, "Items", list));
    }

    /** From the user's LRS statements on the item's activity, else the seeded value; curricula from their entries. */
    private String completion(JsonObject u, JsonObject item) {
        if (u == null) return "NotAttempted";
        if (item.has("Entries")) {
            boolean all = true, any = false;
            for (JsonElement e : item.getAsJsonArray("Entries")) {
                JsonObject entry = e.getAsJsonObject(), sub = items.get(str(entry, "ItemId"));
                String c = sub == null ? "NotAttempted" : completion(u, sub);
                any |= !c.equals("NotAttempted");
                all &= c.equals("Completed") || !"true".equals(str(entry, "IsRequiredForCompletion"));
            }
            return all ? "Completed" : any ? "Attempted" : "NotAttempted";
        }
        String result = strOr(child(u, "completions"), str(item, "Id"), "NotAttempted");
        for (Statement s : statements) {
            if (!s.userRef().equals(str(u, "ref")) || !str(child(s.body(), "object"), "id").equals(str(item, "ActivityId"))) continue;
            String verb = str(child(s.body(), "verb"), "id");
            if (verb.endsWith("/completed") || verb.endsWith("/passed")) return "Completed";
            if (result.equals("NotAttempted")) result = "Attempted";
        }
        return result;
    }

    private static JsonObject sessionState(JsonObject u, String sessionId) {
        JsonElement e = child(u, "sessions").get(sessionId);
        return e == null ? null : e.getAsJsonObject();
    }

    private int seatsTaken(String sessionId) {
        return (int) users.values().stream().map(u -> sessionState(u, sessionId)).filter(s -> s != null && HOLDING.contains(str(s, "Enrolment"))).count();
    }

    private Reply enrol(JsonObject p, boolean enrol) {
        // The app sends the ref as "<scope host>:<item id>:<user ref>".
        String[] ref = str(p, "ref").split(":");
        JsonObject u = user(str(p, "uid")), item = items.get(ref.length == 3 ? ref[1] : ref[0]);
        if (u == null || item == null) return text(404, "no such user or item");
        String mode = str(item, "EnrolmentMode");
        if (!enrol) child(u, "enrolments").remove(str(item, "Id"));
        else if (mode.equals("EnrollmentWithoutSelfEnrollment")) return text(403, "self enrolment is not allowed");
        else child(u, "enrolments").addProperty(str(item, "Id"), mode.equals("RequiredWithApproval") ? "PendingAdminApproval" : "Enrolled");
        return ok();
    }

    private Reply eventInterest(JsonObject p) {
        JsonObject u = user(str(p, "uid")), item = items.get(str(p, "ref"));
        if (u == null || item == null || !item.has("Sessions")) return text(404, "no such user or event");
        child(u, "enrolments").addProperty(str(item, "Id"), "PendingAdminApproval");
        return ok();
    }

    /** status Enrolled: before the enrolment deadline and the start, with a seat free; NotEnrolled: before the cancellation deadline. */
    private Reply sessionEnrolment(JsonObject p) {
        JsonObject u = user(str(p, "uid")), item = null, session = null;
        for (JsonObject it : items.values())
            for (JsonElement e : it.has("Sessions") ? it.getAsJsonArray("Sessions") : new JsonArray())
                if (str(e.getAsJsonObject(), "Id").equals(str(p, "ref"))) { item = it; session = e.getAsJsonObject(); }
        if (u == null || session == null) return text(404, "no such user or session");
        Instant now = Instant.now();
        JsonObject mine = sessionState(u, str(session, "Id"));
        boolean holding = mine != null && HOLDING.contains(str(mine, "Enrolment"));
        if (str(p, "status").equals("Enrolled")) {
            if (holding) return text(409, "already enrolled");
            if (!now.isBefore(Instant.parse(str(session, "EnrolmentDeadline"))) || !now.isBefore(Instant.parse(str(session, "StartDate"))))
                return text(409, "enrolment has closed");
            if (seatsTaken(str(session, "Id")) >= session.get("Seats").getAsInt()) return text(409, "no seats left");
            boolean approval = str(session, "EnrolmentMode").equals("RequiredWithApproval");
            child(u, "sessions").add(str(session, "Id"), obj("Enrolment", approval ? "PendingAdminApproval" : "Enrolled",
                    "Status", approval ? "" : "Attending"));
            child(u, "enrolments").addProperty(str(item, "Id"), "Enrolled");
        } else if (str(p, "status").equals("NotEnrolled")) {
            if (!holding) return text(409, "not enrolled");
            if (!now.isBefore(Instant.parse(str(session, "CancellationDeadline")))) return text(409, "cancellation deadline has passed");
            child(u, "sessions").remove(str(session, "Id"));
        } else {
            return text(400, "status must be Enrolled or NotEnrolled");
        }
        return ok();
    }

    /** params {task_id, learner_id}: the task with this learner's comments and attachments (tasks.json). */
    private Reply getTask(JsonObject p) {
        JsonObject u = user(str(p, "learner_id")), item = items.get(str(p, "task_id"));
        if (u == null || item == null || !"Task".equals(str(item, "FriendlyType"))) return text(404, "no such learner or task");
        JsonObject task = child(tasks, str(item, "Id")), sub = child(child(task, "submissions"), str(u, "ref"));
        return json(200, obj("task", child(task, "task"),
                "comments", sub.has("comments") ? sub.get("comments") : new JsonArray(),
                "attachments", sub.has("attachments") ? sub.get("attachments") : new JsonArray()));
    }

    /** params {ref}: the files in content/{ref}/attachments/, as {name, launchPath} with launchPath relative to the ref. */
    private Reply getAttachments(JsonObject p) throws IOException {
        if (!items.containsKey(str(p, "ref"))) return text(404, "no such item: " + str(p, "ref"));
        JsonArray out = new JsonArray();
        Path dir = contentRoot.resolve(str(p, "ref")).resolve("attachments");
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.list(dir)) {
                for (Path f : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    String name = f.getFileName().toString().replaceFirst("\\.gen$", "");
                    out.add(obj("name", name, "launchPath", "attachments/" + name));
                }
            }
        }
        return json(200, out);
    }

    /** Awards the certifications whose item the user has completed, then lists the records and the certifications. */
    private Reply learnerCertificates(JsonObject p) {
        JsonObject u = user(str(p, "uid"));
        if (u == null) return text(404, "no such user");
        JsonArray records = u.getAsJsonArray("certificates"), certs = new JsonArray();
        int next = 501;
        for (JsonObject other : users.values())
            for (JsonElement r : other.getAsJsonArray("certificates")) next = Math.max(next, r.getAsJsonObject().get("id").getAsInt() + 1);
        for (JsonElement e : certifications) {
            JsonObject c = e.getAsJsonObject(), item = items.get(str(c, "itemId"));
            certs.add(obj("id", c.get("id"), "name", c.get("name")));
            boolean held = false;
            for (JsonElement r : records) held |= str(r.getAsJsonObject(), "certificationId").equals(str(c, "id"));
            if (held || item == null || !completion(u, item).equals("Completed")) continue;
            records.add(obj("id", next++, "certificationId", c.get("id"), "timestamp", Instant.now().truncatedTo(ChronoUnit.MILLIS).toString()));
        }
        return json(200, obj("records", records.deepCopy(), "items", certs));
    }

    /** params {uid, ref}: the PDF of one of the user's certificates; ref is the record id (or its certification id). */
    private Reply learnerCertificate(JsonObject p) {
        JsonObject u = user(str(p, "uid"));
        for (JsonElement e : u == null ? new JsonArray() : u.getAsJsonArray("certificates")) {
            JsonObject r = e.getAsJsonObject();
            if (!str(p, "ref").equals(str(r, "id")) && !str(p, "ref").equals(str(r, "certificationId"))) continue;
            String name = "";
            for (JsonElement c : certifications)
                if (str(c.getAsJsonObject(), "id").equals(str(r, "certificationId"))) name = str(c.getAsJsonObject(), "name");
            return bytes("application/pdf", pdf("Certificate of completion", name, "awarded to " + fullName(u),
                    "on " + str(r, "timestamp").substring(0, 10)));
        }
        return text(404, "no such user or certificate");
    }

    // ------------------------------------------------------------------------------------ cloud content

    /** params {ref, launch}: content hosts and a token for the folder content/{ref}; launch comes back as "/{ref}/{launch}". */
    private Reply downloadRequest(JsonObject p) {
        String ref = str(p, "ref"), launch = str(p, "launch");
        Path dir = contentRoot.resolve(ref).normalize();
        if (ref.isEmpty() || launch.isEmpty() || (ref + "/" + launch).contains("..") || launch.startsWith("/")
                || !dir.startsWith(contentRoot) || dir.equals(contentRoot) || !Files.isDirectory(dir))
            return text(404, "no such content: " + ref);
        String token = randomToken();
        contentTokens.put(token, "/" + ref + "/");
        return json(200, obj("hosts", GSON.toJsonTree(hostsOf("content")), "ref", ref, "region", "eu-west-1",
                "launch", "/" + ref + "/" + launch, "token", token));
    }

    /** access_token (query, or the cookie set by the first answer) must be one DownloadRequest gave for this path's ref. */
    private Reply content(Req req) throws Exception {
        String path = req.path();
        Map<String, String> headers = new HashMap<>();
        if (!path.startsWith("/public/")) {
            String token = req.query().containsKey("access_token") ? req.query().get("access_token") : cookie(req, "access_token");
            String prefix = token == null ? null : contentTokens.get(token);
            if (prefix == null || !path.startsWith(prefix)) return text(403, "access denied");
            if (req.query().containsKey("access_token")) headers.put("Set-Cookie", "access_token=" + token + "; Path=" + prefix + "; Secure; HttpOnly");
        }
        byte[] b = file(path.substring(1));
        return b == null ? text(404, "not found") : new Reply(200, contentType(path), b, headers);
    }

    private static String cookie(Req req, String name) {
        for (String header : req.headers().getOrDefault("Cookie", List.of()))
            for (String c : header.split(";\\s*")) if (c.startsWith(name + "=")) return c.substring(name.length() + 1);
        return null;
    }

    /** The bytes at a path under content/: the file, or generated, zipped or digested as described at the top. */
    private byte[] file(String rel) throws Exception {
        Path f = contentRoot.resolve(rel).normalize();
        if (rel.isEmpty() || !f.startsWith(contentRoot) || f.equals(contentRoot)) return null;
        if (Files.isRegularFile(f)) return Files.readAllBytes(f);
        Path gen = f.resolveSibling(f.getFileName() + ".gen");
        if (Files.isRegularFile(gen)) return generate(Files.readString(gen).trim());
        if (rel.endsWith(".zip")) {
            Path dir = f.resolveSibling(f.getFileName().toString().replaceFirst("\\.zip$", ""));
            if (Files.isDirectory(dir)) return zip(dir);
            if (f.getFileName().toString().equals("package.zip") && !f.getParent().equals(contentRoot) && Files.isDirectory(f.getParent()))
                return zip(f.getParent());
        }
        byte[] z = rel.endsWith(".sha") ? file(rel.replaceFirst("\\.sha$", ".zip")) : null;
        return z == null ? null : hex(MessageDigest.getInstance("SHA-256").digest(z)).getBytes(US_ASCII);
    }

    /** Zips a folder with sorted entries and a fixed time, so equal folders give equal bytes (and digests). */
    private static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Path f : walk(dir)) {
                String name = dir.relativize(f).toString().replace('\\', '/');
                boolean gen = name.endsWith(".gen");
                ZipEntry e = new ZipEntry(gen ? name.substring(0, name.length() - 4) : name);
                e.setTime(946684800000L);
                zip.putNextEntry(e);
                zip.write(gen ? generate(Files.readString(f).trim()) : Files.readAllBytes(f));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static String contentType(String path) {
        return switch (path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) {
            case "html", "htm" -> "text/html; charset=utf-8";
            case "xml" -> "application/xml";
            case "json" -> "application/json";
            case "pdf" -> "application/pdf";
            case "png" -> "image/png";
            case "wav" -> "audio/wav";
            case "zip" -> "application/zip";
            case "txt", "sha", "link", "eml", "strings" -> "text/plain";
            default -> "application/octet-stream";
        };
    }

    // ------------------------------------------------------------------------------------ LRS

    /** Authorization must be an authToken SignIn handed out; states are kept per user, for that user's agent only. */
    private Reply lrs(Req req) {
        String ref = lrsTokens.get(req.header("Authorization"));
        // No X-Experience-API-Version header is checked on any LRS request. The xAPI specification
        // has an LRS reject a request that lacks it.
        if (ref == null) return text(401, "unknown LRS token");
        if (req.path().equals("/statements") && req.method().equals("POST")) {
            JsonElement body = JsonParser.parseString(new String(req.body(), UTF_8));
            JsonArray ids = new JsonArray();
            for (JsonElement e : body.isJsonArray() ? body.getAsJsonArray() : wrap(body)) {
                JsonObject s = e.getAsJsonObject().deepCopy();
                // When the id is missing, only id and stored are filled in here. The xAPI
                // specification also has the LRS set timestamp (to the stored time when absent)
                // and authority on each stored statement.
                if (!s.has("id")) s.addProperty("id", UUID.randomUUID().toString());
                // A statement whose id is already stored is skipped, and its id is left out of the
                // answer, whatever its content. This includes an id repeated within the same
                // batch, where the first copy is kept. The xAPI specification instead has an LRS
                // reject a batch with repeated ids with 400, and answer 409 when a stored
                // statement differs from the one sent.
                if (statements.stream().anyMatch(x -> str(x.body(), "id").equals(str(s, "id")))) continue;
                s.addProperty("stored", Instant.now().toString());
                statements.add(new Statement(ref, s));
                ids.add(str(s, "id"));
            }
            return json(200, ids);
        }
        if (!req.path().equals("/agent/states")) return text(404, "");
        JsonElement agent = JsonParser.parseString(String.valueOf(req.query().get("agent")));
        if (!agent.isJsonObject() || !ref.equals(str(child(agent.getAsJsonObject(), "account"), "name")))
            return text(403, "agent does not belong to this token");
        JsonObject doc = states.computeIfAbsent(ref, k -> new JsonObject());
        if (req.method().equals("GET")) return json(200, doc);
        JsonObject in = req.json();
        for (String activity : in.keySet()) {
            if (!doc.has(activity)) doc.add(activity, new JsonObject());
            for (String state : child(in, activity).keySet()) child(doc, activity).add(state, child(in, activity).get(state));
        }
        return ok();
    }

    // ------------------------------------------------------------------------------------ avatars, postcodes, Auth0

    /** A disc in a colour taken from a known user's e-mail; otherwise, with default=mm, a grey silhouette; else 404. */
    private Reply avatar(Req req) throws IOException {
        String email = req.path().replaceFirst("^/avatar/", "").toLowerCase(Locale.ROOT);
        if (!req.path().startsWith("/avatar/")) return text(404, "");
        int size;
        try {
            size = Integer.parseInt(req.query().getOrDefault("size", "80"));
        } catch (NumberFormatException e) {
            size = 80;
        }
        size = size <= 0 ? 80 : Math.min(512, size); // a view not yet laid out asks for size 0
        boolean known = !email.isEmpty() && users.values().stream().anyMatch(u -> email.equalsIgnoreCase(str(child(u, "profile"), "mail")));
        if (!known && !"mm".equals(req.query().get("default"))) return text(404, "no avatar");
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(known ? Color.getHSBColor((email.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f) : new Color(0xAAAAAA));
        if (known) {
            g.fillOval(0, 0, size, size);
        } else {
            g.fillOval(size * 3 / 10, size / 8, size * 2 / 5, size * 2 / 5);
            g.fillOval(size / 8, size * 6 / 10, size * 3 / 4, size * 3 / 4);
        }
        g.dispose();
        return bytes("image/png", png(img));
    }

    private Reply postcode(Req req) {
        if (req.path().startsWith("/postcodes/")) {
            String code = req.path().substring("/postcodes/".length()).replace(" ", "").toUpperCase(Locale.ROOT);
            return postcodes.stream().filter(r -> r[0].replace(" ", "").equals(code)).findFirst()
                    .map(r -> json(200, obj("results", postcodeEntry(r)))).orElse(text(404, "Postcode not found"));
        }
        if (!req.path().equals("/postcodes")) return text(404, "");
        double lon, lat;
        try {
            lon = Double.parseDouble(req.query().get("lon"));
            lat = Double.parseDouble(req.query().get("lat"));
        } catch (NullPointerException | NumberFormatException e) {
            return text(400, "lon and lat are required");
        }
        JsonArray results = new JsonArray();
        postcodes.stream().filter(r -> distanceKm(lat, lon, r) <= 2.0).sorted(Comparator.comparingDouble(r -> distanceKm(lat, lon, r)))
                .limit(10).forEach(r -> results.add(postcodeEntry(r)));
        return results.size() == 0 ? text(404, "No postcodes near this location") : json(200, obj("results", results));
    }

    private static double distanceKm(double lat, double lon, String[] row) {
        double lat2 = Double.parseDouble(row[1]), dLat = Math.toRadians(lat2 - lat), dLon = Math.toRadians(Double.parseDouble(row[2]) - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static JsonObject postcodeEntry(String[] r) {
        return obj("postcode", r[0], "latitude", r[1], "longitude", r[2], "admin_district", r[3], "ccg", r[4]);
    }

    private Reply userInfo(Req req) {
        if (!req.path().equals("/userinfo")) return text(404, "");
        String auth = String.valueOf(req.header("Authorization"));
        JsonObject u = user(auth.startsWith("Bearer ") ? ssoTokens.get(auth.substring(7).trim()) : null);
        if (u == null) return text(401, "invalid token");
        JsonObject out = obj("sub", "auth0|" + str(u, "ref"), "nickname", str(u, "username"), "name", fullName(u),
                "email", str(child(u, "profile"), "mail"));
        if (u.has("upn")) out.add("upn", u.get("upn"));
        return json(200, out);
    }

    // ------------------------------------------------------------------------------------ generated files

    /** "png W H #RRGGBB[AA]": that colour with a lighter disc; "wav SECONDS HZ": an 8 kHz 16-bit mono sine tone. */
    private static byte[] generate(String recipe) throws IOException {
        String[] a = recipe.split("\\s+");
        if (a[0].equals("png")) {
            int w = Integer.parseInt(a[1]), h = Integer.parseInt(a[2]), d = Math.min(w, h) / 2;
            long v = Long.parseLong((a[3].substring(1) + "FF").substring(0, 8), 16);
            Color c = new Color((int) (v >> 24) & 255, (int) (v >> 16) & 255, (int) (v >> 8) & 255, (int) v & 255);
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(c);
            g.fillRect(0, 0, w, h);
            g.setColor(c.brighter());
            g.fillOval((w - d) / 2, (h - d) / 2, d, d);
            g.dispose();
            return png(img);
        }
        if (!a[0].equals("wav")) throw new IOException("unknown recipe: " + recipe);
        int rate = 8000, n = (int) (Double.parseDouble(a[1]) * rate);
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(US_ASCII)).putInt(36 + n * 2).put("WAVEfmt ".getBytes(US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes(US_ASCII)).putInt(n * 2);
        for (int i = 0; i < n; i++) b.putShort((short) (Math.sin(2 * Math.PI * Double.parseDouble(a[2]) * i / rate) * 8000));
        return b.array();
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF showing the lines, the first one large. */
    private static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 24 Tf 72 760 Td (" + pdfText(lines[0]) + ") Tj /F1 14 Tf");
        for (int i = 1; i < lines.length; i++) text.append(" 0 -28 Td (").append(pdfText(lines[i])).append(") Tj");
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder();
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n").append(xref).append("trailer\n<< /Size ")
                .append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(ISO_8859_1);
    }

    private static String pdfText(String s) {
        return s.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    // ------------------------------------------------------------------------------------ helpers

    private List<String> hostsOf(String service) {
        return hosts.stringPropertyNames().stream().filter(h -> service.equals(hosts.getProperty(h))).sorted().collect(Collectors.toList());
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            out.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return out;
    }

    /** A JSON object from key/value pairs; values are JsonElements, Strings, Numbers or Booleans. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonArray wrap(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    /** The object under key, or an empty (detached) one. */
    private static JsonObject child(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) { return strOr(o, key, ""); }

    private static String strOr(JsonObject o, String key, String fallback) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String randomToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        return HexFormat.of().formatHex(b);
    }
}
