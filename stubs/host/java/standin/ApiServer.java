// Stand-in for the app's REST backend (<base>/api/v2/), which can't be had here: a small HTTP server on
// loopback (127.0.0.1, a free port) for the Robolectric tests and the start. It keeps its state in memory,
// filled from a JSON data file (standin/server-data.json), and answers the endpoints the app calls with
// the field names of com.draralio.app.net.Dto.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.*;
import java.security.cert.CertificateFactory;
import java.security.spec.X509EncodedKeySpec;
import java.time.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.ServerData.*;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.ServerData.iso;
import static standin.ServerData.sha256Hex;

/**
 * {@code ApiServer.fromClasspath().start()}; the app's API base URL is {@link #apiUrl()}. Every path under
 * {@code /api/v2/} except {@code auth/challenge|login|refresh|device-status} needs
 * {@code Authorization: Bearer <access token>}; {@code /files/...} (screenshot images, task media, the update
 * APK) is served without it. Non-2xx answers carry {@code Problem {status, code, detail, deviceId}}.
 */
public final class ApiServer implements AutoCloseable {

    public static final String DATA_RESOURCE = "/standin/server-data.json";
    static final Duration DEFAULT_ACCESS_LIFETIME = Duration.ofMinutes(15);
    static final Duration REFRESH_LIFETIME = Duration.ofDays(30);
    static final Duration CHALLENGE_LIFETIME = Duration.ofMinutes(5);
    static final Duration CLAIM_LIFETIME = Duration.ofHours(2);
    private static final Gson GSON = new Gson();

    /** A device key registered at login; status is approved, pending or rejected. */
    public static final class Device {
        public String id, userId, status, reason, securityLevel, model, osVersion;
        public PublicKey publicKey;
    }

    public record Report(String userId, String title, String message, byte[] image, String imageType) {}

    /** One answered request; header names are kept in lower case. */
    public record LoggedRequest(String method, String path, String query, int status, Map<String, String> headers) {
        public String header(String name) { return headers.get(name.toLowerCase()); }
    }

    private static final class Session {
        String userId, deviceId, refreshToken;
        Instant refreshExpires;
    }

    private record AccessToken(Session session, Instant expires) {}
    private record Challenge(byte[] nonce, Instant expires) {}
    private record StoredFile(String type, byte[] bytes) {}
    private record Route(String method, String[] parts, boolean open, Handler handler) {}

    private interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A non-2xx answer. */
    private static final class Problem extends RuntimeException {
        final int status;
        final String code, deviceId;

        Problem(int status, String code, String detail, String deviceId) {
            super(detail);
            this.status = status;
            this.code = code;
            this.deviceId = deviceId;
        }

        Problem(int status, String code, String detail) { this(status, code, detail, null); }
    }

    /** One request as a handler sees it; user and session are null on the open auth routes. */
    private static final class Call {
        Map<String, String> vars, query = new HashMap<>();
        Headers headers;
        byte[] body;
        User user;
        Session session;

        String q(String name) { return query.get(name); }

        int intParam(String name, int fallback) {
            try {
                return q(name) == null ? fallback : Integer.parseInt(q(name));
            } catch (NumberFormatException e) {
                throw new Problem(400, "invalid_parameter", name + " must be a number.");
            }
        }

        JsonObject json() {
            try {
                return JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Problem(400, "invalid_body", "The request body is not a JSON object.");
            }
        }

        Multipart form() {
            try {
                return Multipart.parse(headers.getFirst("Content-Type"), body);
            } catch (IllegalArgumentException e) {
                throw new Problem(400, "invalid_body", "Expected multipart/form-data: " + e.getMessage());
            }
        }
    }

    private final String dataJson;
    private final SecureRandom random = new SecureRandom();
    private final byte[] secret = new byte[32];
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;

    private ServerData data;
    private final Map<String, Challenge> challenges = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>(); // by refresh token
    private final Map<String, AccessToken> accessTokens = new HashMap<>();
    private final List<JsonObject> telemetry = new ArrayList<>();
    private final List<Report> reports = new ArrayList<>();
    private final List<LoggedRequest> requests = new ArrayList<>();
    private Duration accessLifetime;
    private boolean reattestationRequired;
    private int refreshCount, nextId;

    public ApiServer(String dataJson) {
        this.dataJson = dataJson;
        random.nextBytes(secret);
        reset();
        open("POST", "auth/challenge", c -> challenge());
        open("POST", "auth/login", this::login);
        open("POST", "auth/refresh", this::refresh);
        open("GET", "auth/device-status", this::deviceStatus);
        auth("POST", "auth/logout", this::logout);
        auth("GET", "jobs", this::jobs);
        auth("GET", "jobs/{job}", c -> jobJson(job(c), c.user));
        auth("GET", "jobs/{job}/stats", this::jobStats);
        auth("GET", "jobs/{job}/links", this::links);
        auth("GET", "jobs/{job}/links/next", this::nextLink);
        auth("GET", "jobs/{job}/links/{link}", c -> linkJson(job(c), link(job(c), c.vars.get("link")), c.user));
        auth("POST", "screenshots", c -> upload(c, null));
        auth("GET", "screenshots", this::screenshots);
        auth("GET", "screenshots/{id}", c -> shotJson(ownShot(c)));
        auth("DELETE", "screenshots/{id}", this::deleteScreenshot);
        auth("GET", "seeding/tasks", this::tasks);
        auth("GET", "seeding/tasks/{id}", c -> taskJson(task(c), c.user));
        auth("POST", "seeding/tasks/{id}/claim", this::claim);
        auth("POST", "seeding/tasks/{id}/release", this::release);
        auth("POST", "seeding/tasks/{id}/screenshot", c -> upload(c, task(c)));
        auth("GET", "feedback", this::feedback);
        auth("POST", "feedback/seen", this::feedbackSeen);
        auth("GET", "profiles", this::profiles);
        auth("POST", "profiles", this::addProfile);
        auth("PATCH", "profiles/{id}", this::hideProfile);
        auth("PUT", "devices/current/push-token", this::pushToken);
        auth("GET", "app/latest", c -> latestApp());
        auth("GET", "stats/summary", c -> stats(shotsOf(c.user)));
        auth("POST", "telemetry", this::saveTelemetry);
        auth("POST", "reports", this::report);
    }

    public ApiServer(Reader dataJson) {
        this(new BufferedReader(dataJson).lines().collect(Collectors.joining("\n")));
    }

    /** A server on the project's data file, {@value #DATA_RESOURCE} on the class path. */
    public static ApiServer fromClasspath() {
        try (InputStream in = ApiServer.class.getResourceAsStream(DATA_RESOURCE)) {
            if (in == null) throw new IllegalStateException(DATA_RESOURCE + " is not on the class path");
            return new ApiServer(new String(in.readAllBytes(), UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- lifecycle, test controls and accessors ----

    public synchronized ApiServer start() {
        if (http != null) return this;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.setExecutor(executor = Executors.newCachedThreadPool());
        http.createContext("/", this::exchange);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        executor.shutdownNow();
        http = null;
    }

    @Override
    public void close() { stop(); }

    /** {@code http://127.0.0.1:PORT/} */
    public synchronized String baseUrl() {
        if (http == null) throw new IllegalStateException("not started");
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The app's API base, {@code baseUrl() + "api/v2/"}. */
    public String apiUrl() { return baseUrl() + "api/v2/"; }

    /** Back to the data file's state; forgets devices, sessions, uploads, logs and test settings. */
    public synchronized void reset() {
        data = ServerData.parse(dataJson, Instant.now());
        Stream.of(challenges, devices, sessions, accessTokens).forEach(Map::clear);
        Stream.of(telemetry, reports, requests).forEach(List::clear);
        accessLifetime = DEFAULT_ACCESS_LIFETIME;
        reattestationRequired = false;
        refreshCount = 0;
        nextId = 1000;
    }

    /** Lifetime of the access tokens issued from now on; the JWT's exp - iat is at least one second. */
    public synchronized void setAccessTokenLifetime(Duration lifetime) { accessLifetime = lifetime; }
    /** Every access token issued so far stops working: the next authorized call answers 401. */
    public synchronized void expireAccessTokens() { accessTokens.clear(); }
    /** Refreshes answer 401 reattestation_required until one comes with a challenge and a chain. */
    public synchronized void requireReattestation() { reattestationRequired = true; }

    /** Publishes another release: its version code and the oldest version code still supported. */
    public synchronized void setLatestApp(int versionCode, int minSupportedVersionCode) {
        data.latestApp.versionCode = versionCode;
        data.latestApp.minSupportedVersionCode = minSupportedVersionCode;
    }

    /** E.g. approve a device that waits: {@code setDeviceStatus(problem.deviceId, "approved", null)}. */
    public synchronized void setDeviceStatus(String deviceId, String status, String reason) {
        Device d = Objects.requireNonNull(devices.get(deviceId), deviceId);
        d.status = status;
        d.reason = reason;
    }

    /** All screenshots, from the data file and uploaded, with their fields and bytes. */
    public synchronized List<Shot> screenshots() { return new ArrayList<>(data.screenshots); }
    public synchronized List<JsonObject> telemetry() { return new ArrayList<>(telemetry); }
    public synchronized String pushToken(String email) { return userByEmail(email).pushToken; }
    public synchronized List<Report> reports() { return new ArrayList<>(reports); }
    /** How many auth/refresh requests arrived, whatever their answer. */
    public synchronized int refreshCount() { return refreshCount; }
    public synchronized List<LoggedRequest> requests() { return new ArrayList<>(requests); }

    // ---- HTTP plumbing ----

    private void open(String method, String path, Handler h) { routes.add(new Route(method, path.split("/"), true, h)); }
    private void auth(String method, String path, Handler h) { routes.add(new Route(method, path.split("/"), false, h)); }

    private void exchange(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
        int status = 200;
        byte[] out = new byte[0];
        String type = null;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Object result;
            synchronized (this) {
                result = dispatch(method, path, query, ex.getRequestHeaders(), body);
            }
            if (result == null) {
                status = 204;
            } else if (result instanceof StoredFile file) {
                out = file.bytes();
                type = file.type();
            } else {
                out = GSON.toJson(result).getBytes(UTF_8);
                type = "application/json; charset=utf-8";
            }
        } catch (Exception e) {
            Problem p = e instanceof Problem problem ? problem : new Problem(500, "internal_error", e.toString());
            status = p.status;
            out = GSON.toJson(json("status", p.status, "code", p.code, "detail", p.getMessage(), "deviceId", p.deviceId))
                    .getBytes(UTF_8);
            type = "application/problem+json";
        }
        Map<String, String> headers = new HashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        synchronized (this) {
            requests.add(new LoggedRequest(method, path, query, status, headers));
        }
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    private Object dispatch(String method, String path, String query, Headers headers, byte[] body) throws Exception {
        if (path.startsWith("/files/") && method.equals("GET")) return file(path.substring("/files/".length()));
        if (!path.startsWith("/api/v2/")) throw new Problem(404, "not_found", "No such path: " + path);
        String[] parts = path.substring("/api/v2/".length()).split("/");
        Call call = new Call();
        call.headers = headers;
        call.body = body;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            call.query.putIfAbsent(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> vars = match(route.parts(), parts);
            if (vars == null) continue;
            pathKnown = true;
            if (!route.method().equals(method)) continue;
            call.vars = vars;
            if (!route.open()) authorize(call);
            return route.handler().handle(call);
        }
        if (pathKnown) throw new Problem(405, "method_not_allowed", method + " is not allowed on " + path);
        throw new Problem(404, "not_found", "No such path: " + path);
    }

    /** The {name} segments of a matching path, or null. The first matching route wins. */
    private static Map<String, String> match(String[] pattern, String[] parts) {
        if (pattern.length != parts.length) return null;
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i < parts.length; i++) {
            if (pattern[i].startsWith("{")) vars.put(pattern[i].substring(1, pattern[i].length() - 1), parts[i]);
            else if (!pattern[i].equals(parts[i])) return null;
        }
        return vars;
    }

    private void authorize(Call call) {
        String header = call.headers.getFirst("Authorization");
        AccessToken token = header != null && header.startsWith("Bearer ")
                ? accessTokens.get(header.substring(7).trim()) : null;
        if (token == null) throw new Problem(401, "unauthorized", "Sign in again.");
        if (!Instant.now().isBefore(token.expires())) throw new Problem(401, "token_expired", "The session has expired.");
        call.session = token.session();
        call.user = find(data.users, u -> u.id.equals(token.session().userId));
    }

    private StoredFile file(String key) {
        for (Shot s : data.screenshots) {
            if (key.equals("screenshots/" + s.id)) return new StoredFile(s.contentType, s.bytes);
        }
        for (Task t : data.seedingTasks) {
            for (Media m : t.media) {
                if (key.equals("media/" + m.id)) return new StoredFile(m.contentType, m.bytes);
            }
        }
        if (key.startsWith("app/") && data.latestApp != null) {
            return new StoredFile("application/vnd.android.package-archive", data.latestApp.bytes);
        }
        throw new Problem(404, "not_found", "No such file: " + key);
    }

    private String fileUrl(String key) { return baseUrl() + "files/" + key; }

    // ---- auth ----

    private JsonObject challenge() {
        byte[] nonce = new byte[32];
        random.nextBytes(nonce);
        String id = randomToken(16);
        Instant expires = Instant.now().plus(CHALLENGE_LIFETIME);
        challenges.put(id, new Challenge(nonce, expires));
        return json("challengeId", id, "nonce", Base64.getEncoder().encodeToString(nonce), "expiresAt", iso(expires));
    }

    /** The challenge's nonce; a challenge serves once, whatever follows. */
    private byte[] useChallenge(String id) {
        Challenge c = id == null ? null : challenges.remove(id);
        if (c == null || !Instant.now().isBefore(c.expires())) {
            throw new Problem(401, "invalid_challenge", "The sign-in challenge is unknown or expired. Try again.");
        }
        return c.nonce();
    }

    private JsonObject login(Call c) {
        JsonObject body = c.json(), dev = body.get("device") instanceof JsonObject o ? o : new JsonObject();
        User user = text(body, "email") == null ? null : userByEmail(text(body, "email"));
        if (user == null || !user.password.equals(text(body, "password"))) {
            throw new Problem(401, "invalid_credentials", "Wrong email or password.");
        }
        byte[] nonce = useChallenge(text(body, "challengeId"));
        PublicKey key;
        List<String> chain = strings(dev, "attestationChain");
        if (!chain.isEmpty()) {
            key = leafKey(chain); // the key was made with the nonce as attestation challenge
        } else if (text(dev, "publicKey") != null) {
            key = publicKey(text(dev, "publicKey"));
            if (!verify(key, nonce, text(dev, "signature"))) {
                throw new Problem(401, "invalid_signature", "The device could not prove its key.");
            }
        } else {
            throw new Problem(400, "device_key_required", "The device sent neither an attestation chain nor a public key.");
        }
        Device device = find(devices.values(), d -> d.userId.equals(user.id)
                && Arrays.equals(d.publicKey.getEncoded(), key.getEncoded()));
        if (device == null) {
            device = new Device();
            device.id = "dev-" + HexFormat.of().formatHex(randomBytes(6));
            device.userId = user.id;
            device.publicKey = key;
            device.securityLevel = chain.isEmpty() ? "Software" : "TrustedEnvironment";
            device.status = user.approveNewDevices ? "approved" : "pending";
            devices.put(device.id, device);
        }
        device.model = text(dev, "model");
        device.osVersion = text(dev, "osVersion");
        if (device.status.equals("pending")) {
            throw new Problem(403, "device_pending_approval",
                    "This device is waiting for approval by your team lead.", device.id);
        }
        if (!device.status.equals("approved")) {
            throw new Problem(403, "device_rejected",
                    device.reason != null ? device.reason : "This device was not approved.", device.id);
        }
        Session session = new Session();
        session.userId = user.id;
        session.deviceId = device.id;
        return issueTokens(session);
    }

    private JsonObject refresh(Call c) {
        refreshCount++;
        JsonObject body = c.json();
        String refreshToken = text(body, "refreshToken");
        Session session = refreshToken == null ? null : sessions.get(refreshToken);
        if (session == null || !Instant.now().isBefore(session.refreshExpires)) {
            throw new Problem(401, "invalid_refresh_token", "Sign in again.");
        }
        String signed = "refresh\n" + refreshToken + "\n" + text(body, "timestamp");
        if (!verify(devices.get(session.deviceId).publicKey, signed.getBytes(UTF_8), text(body, "signature"))) {
            throw new Problem(401, "invalid_signature", "Sign in again.");
        }
        if (reattestationRequired) {
            if (text(body, "challengeId") == null) {
                throw new Problem(401, "reattestation_required", "The device must attest its key again.");
            }
            useChallenge(text(body, "challengeId"));
            List<String> chain = strings(body, "reattestationChain");
            if (chain.isEmpty()) throw new Problem(401, "reattestation_failed", "No attestation chain was sent.");
            leafKey(chain); // a readable chain made for the new nonce is enough here
            reattestationRequired = false;
        }
        sessions.remove(refreshToken); // access tokens already issued stay valid until they expire
        return issueTokens(session);
    }

    /** Tokens: a JWT-shaped access token (HS256, claims sub, iat, exp) and a new opaque refresh token. */
    private JsonObject issueTokens(Session session) {
        Instant now = Instant.now();
        long iat = now.getEpochSecond(), exp = iat + Math.max(1, accessLifetime.toSeconds());
        JsonObject claims = json("sub", session.userId, "iat", iat, "exp", exp, "jti", randomToken(8));
        String unsigned = base64Url(GSON.toJson(json("alg", "HS256", "typ", "JWT")).getBytes(UTF_8)) + "."
                + base64Url(GSON.toJson(claims).getBytes(UTF_8));
        String access = unsigned + "." + base64Url(hmac(unsigned));
        Instant accessExpires = now.plus(accessLifetime.isZero() ? Duration.ofSeconds(1) : accessLifetime);
        accessTokens.put(access, new AccessToken(session, accessExpires));
        session.refreshToken = randomToken(32);
        session.refreshExpires = now.plus(REFRESH_LIFETIME);
        sessions.put(session.refreshToken, session);
        User u = find(data.users, x -> x.id.equals(session.userId));
        Device d = devices.get(session.deviceId);
        Team team = find(data.teams, t -> t.id.equals(u.teamId));
        return json("accessToken", access, "accessTokenExpiresAt", iso(accessExpires),
                "refreshToken", session.refreshToken, "refreshTokenExpiresAt", iso(session.refreshExpires),
                "user", json("id", u.id, "fullName", u.fullName, "email", u.email, "teamId", u.teamId,
                        "teamName", team == null ? null : team.name, "role", u.role, "isVerified", u.isVerified),
                "device", json("id", d.id, "status", d.status, "securityLevel", d.securityLevel));
    }

    private Object logout(Call c) {
        sessions.remove(c.session.refreshToken);
        accessTokens.values().removeIf(t -> t.session() == c.session);
        return null;
    }

    private JsonObject deviceStatus(Call c) {
        User user = c.q("email") == null ? null : userByEmail(c.q("email"));
        Device d = devices.get(String.valueOf(c.q("deviceId")));
        if (user == null || d == null || !d.userId.equals(user.id)) return json("status", "unknown");
        return json("status", d.status, "reason", d.reason);
    }

    // ---- jobs, links, stats ----

    private JsonObject jobs(Call c) {
        boolean activeOnly = "active".equals(c.q("status"));
        return paged(data.jobs.stream().filter(j -> !activeOnly || !(j.finished || j.archived))
                .map(j -> jobJson(j, c.user)), c, 20);
    }

    /** The stored job with todayCount, remainingToday and activeLinks counted for this user. */
    private JsonObject jobJson(Job j, User me) {
        JsonObject o = GSON.toJsonTree(j).getAsJsonObject();
        o.remove("links");
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        int todayCount = (int) shotsOf(me).filter(s -> j.jobId.equals(s.jobId)
                && instant(s.createDate).atOffset(ZoneOffset.UTC).toLocalDate().equals(today)).count();
        o.addProperty("todayCount", todayCount);
        if (j.dailyLimit != null) o.addProperty("remainingToday", Math.max(0, j.dailyLimit - todayCount));
        o.addProperty("activeLinks", j.links.stream().filter(l -> !full(j, l)).count());
        return o;
    }

    /** This user's screenshots of the job created in [from, to) when given (ISO-8601 with offset). */
    private JsonObject jobStats(Call c) {
        Job job = job(c);
        Instant from = bound(c.q("from")), to = bound(c.q("to"));
        return stats(shotsOf(c.user).filter(s -> job.jobId.equals(s.jobId)
                && (from == null || !instant(s.createDate).isBefore(from))
                && (to == null || instant(s.createDate).isBefore(to))));
    }

    private static JsonObject stats(Stream<Shot> shots) {
        Map<String, Long> counts = shots.collect(Collectors.groupingBy(s -> s.review, Collectors.counting()));
        long approved = counts.getOrDefault("approved", 0L), rejected = counts.getOrDefault("rejected", 0L);
        long pending = counts.getOrDefault("pending", 0L), reviewed = approved + rejected;
        return json("pending", pending, "approved", approved, "rejected", rejected, "total", pending + reviewed,
                "rejectionRatio", reviewed == 0 ? 0.0 : (double) rejected / reviewed);
    }

    private JsonObject links(Call c) {
        Job job = job(c);
        Stream<Link> links = job.links.stream();
        if (c.q("q") != null && !c.q("q").isEmpty()) {
            String needle = c.q("q").toLowerCase();
            links = links.filter(l -> Stream.of(l.text, l.link, l.description)
                    .anyMatch(t -> t != null && t.toLowerCase().contains(needle)));
        }
        if ("true".equals(c.q("notUsed"))) links = links.filter(l -> myCount(job, l, c.user) == 0);
        if ("true".equals(c.q("hideDone"))) links = links.filter(l -> !done(job, l, c.user));
        if ("most_left".equals(c.q("sort"))) {
            links = links.sorted(Comparator.comparingInt(
                    (Link l) -> l.limit > 0 ? l.limit - comments(job, l) : Integer.MAX_VALUE).reversed());
        }
        return paged(links.map(l -> linkJson(job, l, c.user)), c, 20);
    }

    /** The first link after {@code after} (or the first link) that this user can still post on. */
    private JsonObject nextLink(Call c) {
        Job job = job(c);
        int start = 0;
        for (int i = 0; i < job.links.size(); i++) {
            if (job.links.get(i).id.equals(c.q("after"))) start = i + 1;
        }
        for (Link l : job.links.subList(start, job.links.size())) {
            if (!done(job, l, c.user)) return linkJson(job, l, c.user);
        }
        throw new Problem(404, "no_next_link", "No more links in this job.");
    }

    private JsonObject linkJson(Job job, Link l, User me) {
        JsonObject o = GSON.toJsonTree(l).getAsJsonObject();
        o.addProperty("comments", comments(job, l));
        o.addProperty("myCount", myCount(job, l, me));
        if (l.limit > 0) o.addProperty("remaining", Math.max(0, l.limit - comments(job, l)));
        return o;
    }

    /** Screenshots that count on a link: everyone's, except rejected ones. */
    private Stream<Shot> countedOn(Job job, Link l) {
        return data.screenshots.stream()
                .filter(s -> job.jobId.equals(s.jobId) && l.id.equals(s.linkId) && !"rejected".equals(s.review));
    }

    private int comments(Job job, Link l) { return (int) countedOn(job, l).count(); }
    private int myCount(Job job, Link l, User me) {
        return (int) countedOn(job, l).filter(s -> me.id.equals(s.userId)).count();
    }
    private boolean full(Job job, Link l) { return l.limit > 0 && comments(job, l) >= l.limit; }

    private boolean done(Job job, Link l, User me) {
        return full(job, l) || (l.perAgentLimit > 0 && myCount(job, l, me) >= l.perAgentLimit);
    }

    // ---- screenshots ----

    private JsonObject screenshots(Call c) {
        return paged(shotsOf(c.user).filter(s -> c.q("jobId") == null || c.q("jobId").equals(s.jobId))
                .sorted(Comparator.comparing((Shot s) -> instant(s.createDate)).reversed()).map(this::shotJson), c, 10);
    }

    private JsonObject shotJson(Shot s) {
        Job job = find(data.jobs, j -> j.jobId.equals(s.jobId));
        Link link = job == null ? null : find(job.links, l -> l.id.equals(s.linkId));
        return json("id", s.id, "message", s.message, "link", s.link != null || link == null ? s.link : link.link,
                "channel", s.channel, "clientId", s.clientId, "capturedAt", s.capturedAt,
                "imageUrl", fileUrl("screenshots/" + s.id), "createDate", s.createDate,
                "approved", s.review.equals("approved"), "rejected", s.review.equals("rejected"),
                "jobId", s.jobId, "jobTitle", job == null ? null : job.title, "linkId", s.linkId, "postLink", s.postLink,
                "screenshotType", s.screenshotType, "profileName", s.profileName, "feedback", s.feedback,
                "canDelete", s.review.equals("pending"));
    }

    private Object deleteScreenshot(Call c) {
        Shot s = ownShot(c);
        if (!s.review.equals("pending")) {
            throw new Problem(409, "screenshot_reviewed", "A reviewed screenshot can't be deleted.");
        }
        data.screenshots.remove(s);
        return null;
    }

    /** POST screenshots (task null) and POST seeding/tasks/{id}/screenshot; the file part may have any name. */
    private JsonObject upload(Call c, Task task) {
        Multipart form = c.form();
        Multipart.Part file = form.file();
        if (file == null || file.bytes().length == 0) throw new Problem(400, "image_required", "The screenshot is missing.");
        List<String> required = task == null
                ? List.of("clientId", "jobId", "linkId", "screenshotType", "capturedAt", "signature", "integrity")
                : List.of("clientId", "capturedAt", "postLink", "signature", "integrity");
        for (String name : required) {
            if (form.field(name) == null) throw new Problem(400, "missing_field", "The field " + name + " is missing.");
        }
        String sha = sha256Hex(file.bytes()), postLink = form.field("postLink");
        String signed = task == null
                ? String.join("\n", "screenshot", sha, form.field("clientId"), form.field("jobId"), form.field("linkId"),
                        form.field("screenshotType"), form.field("capturedAt"), form.field("integrity"))
                : String.join("\n", "seeding-screenshot", sha, form.field("clientId"), task.id, postLink,
                        form.field("capturedAt"), form.field("integrity"));
        if (!verify(devices.get(c.session.deviceId).publicKey, signed.getBytes(UTF_8), form.field("signature"))) {
            throw new Problem(403, "invalid_signature", "The screenshot's signature does not match this device.");
        }
        Shot same = find(data.screenshots, s -> s.sha256.equals(sha));
        if (same != null && same.userId.equals(c.user.id)) return json("id", same.id, "status", "duplicate");
        if (same != null) throw new Problem(409, "duplicate_image", "This screenshot was already uploaded by someone else.");

        Shot shot = new Shot();
        if (task == null) {
            Job job = need(find(data.jobs, j -> j.jobId.equals(form.field("jobId"))), "job_not_found");
            Link link = link(job, form.field("linkId"));
            if (job.finished || job.archived || job.rejected || !job.approved || Boolean.TRUE.equals(job.paused)) {
                throw new Problem(409, "job_closed", "This job does not take screenshots now.");
            }
            if ("Post".equalsIgnoreCase(form.field("screenshotType"))) checkPostLink(postLink);
            String profile = form.field("profileId") != null ? form.field("profileId") : form.field("profileName");
            long byProfile = profile == null ? 0
                    : countedOn(job, link).filter(s -> profile.equals(s.profileId) || profile.equals(s.profileName)).count();
            if (done(job, link, c.user) || (link.perProfileLimit > 0 && byProfile >= link.perProfileLimit)) {
                throw new Problem(409, "link_limit_reached", "This link has reached its limit.");
            }
            JsonObject counts = jobJson(job, c.user);
            if (counts.has("remainingToday") && counts.get("remainingToday").getAsInt() == 0) {
                throw new Problem(409, "daily_limit_reached", "Today's limit for this job is reached.");
            }
            shot.jobId = job.jobId;
            shot.linkId = link.id;
            shot.screenshotType = form.field("screenshotType");
        } else {
            if (task.status != null) throw new Problem(409, "task_closed", "This task is already " + task.status + ".");
            if (!c.user.id.equals(task.claimedBy)) throw new Problem(409, "task_not_claimed", "Claim this task first.");
            if (!Instant.now().isBefore(instant(task.claimExpiresAt))) {
                throw new Problem(409, "task_claim_expired", "Your claim on this task has expired.");
            }
            checkPostLink(postLink);
            shot.jobId = task.jobId;
            shot.taskId = task.id;
            shot.screenshotType = "Post";
        }
        shot.id = "sc-" + nextId++;
        shot.userId = c.user.id;
        shot.createDate = iso(Instant.now());
        shot.clientId = form.field("clientId");
        shot.capturedAt = form.field("capturedAt");
        shot.channel = form.field("type");
        shot.integrity = form.field("integrity");
        shot.postLink = postLink;
        shot.profileId = form.field("profileId");
        shot.profileName = form.field("profileName");
        shot.profileUrl = form.field("profileUrl");
        shot.link = form.field("link");
        shot.message = form.field("message");
        shot.mainCommentLink = form.field("mainCommentLink");
        shot.bytes = file.bytes();
        shot.sha256 = sha;
        if (file.contentType() != null) shot.contentType = file.contentType();
        data.screenshots.add(shot);
        if (task != null) {
            task.status = "pending";
            task.postLink = postLink;
            task.screenshotId = shot.id;
        }
        return json("id", shot.id, "status", "pending");
    }

    private static void checkPostLink(String postLink) {
        if (postLink == null || postLink.isBlank()) throw new Problem(422, "post_link_required", "Add the link of your post.");
        if (!postLink.matches("https?://.+")) {
            throw new Problem(422, "post_link_invalid", "The post link must be a web address.");
        }
    }

    // ---- seeding tasks ----

    private JsonObject tasks(Call c) {
        boolean mine = "mine".equals(c.q("scope"));
        return paged(data.seedingTasks.stream()
                .filter(t -> mine ? c.user.id.equals(t.claimedBy) : taskStatus(t, c.user).equals("open"))
                .map(t -> taskJson(t, c.user)), c, 20);
    }

    /** A stored status (pending, approved, rejected, cancelled), else open, reserved, expired or taken from the claim. */
    private static String taskStatus(Task t, User me) {
        if (t.status != null) return t.status;
        if (t.claimedBy == null) return "open";
        boolean active = Instant.now().isBefore(instant(t.claimExpiresAt));
        if (t.claimedBy.equals(me.id)) return active ? "reserved" : "expired";
        return active ? "taken" : "open";
    }

    private JsonObject taskJson(Task t, User me) {
        JsonArray media = new JsonArray();
        for (Media m : t.media) {
            media.add(json("id", m.id, "url", fileUrl("media/" + m.id), "contentType", m.contentType,
                    "sizeBytes", m.bytes.length, "sha256", sha256Hex(m.bytes)));
        }
        Job job = find(data.jobs, j -> j.jobId.equals(t.jobId));
        boolean mine = me.id.equals(t.claimedBy);
        return json("id", t.id, "jobId", t.jobId, "jobTitle", job == null ? null : job.title,
                "platformType", t.platformType, "platformUrl", t.platformUrl, "platformName", t.platformName,
                "contentTitle", t.contentTitle, "caption", t.caption, "media", media, "instructions", t.instructions,
                "status", taskStatus(t, me), "postLink", mine ? t.postLink : null, "feedback", mine ? t.feedback : null,
                "screenshotId", mine ? t.screenshotId : null, "platformMemberCount", t.platformMemberCount,
                "claimExpiresAt", mine ? t.claimExpiresAt : null, "claimedByMe", mine);
    }

    private JsonObject claim(Call c) {
        Task t = task(c);
        String status = taskStatus(t, c.user);
        if (status.equals("taken")) throw new Problem(409, "task_taken", "Someone else is doing this task.");
        if (!List.of("open", "expired", "reserved").contains(status)) {
            throw new Problem(409, "task_closed", "This task is already " + status + ".");
        }
        if (!status.equals("reserved")) {
            t.claimedBy = c.user.id;
            t.claimExpiresAt = iso(Instant.now().plus(CLAIM_LIFETIME));
        }
        return json("claimExpiresAt", t.claimExpiresAt, "platformUrl", t.platformUrl);
    }

    private Object release(Call c) {
        Task t = task(c);
        if (t.status != null || !c.user.id.equals(t.claimedBy)) {
            throw new Problem(409, "task_not_claimed", "This task is not claimed by you.");
        }
        t.claimedBy = null;
        t.claimExpiresAt = null;
        return null;
    }

    // ---- feedback, profiles, push token, app, reports ----

    /** Feedback on this user's screenshots, newest first; status all, seen or unseen. */
    private JsonObject feedback(Call c) {
        List<JsonObject> items = new ArrayList<>();
        for (Feedback f : data.feedback) {
            Shot s = find(data.screenshots, x -> x.id.equals(f.screenshotId));
            if (s == null || !s.userId.equals(c.user.id) || (c.q("jobId") != null && !c.q("jobId").equals(s.jobId))) continue;
            if (("unseen".equals(c.q("status")) && f.seen) || ("seen".equals(c.q("status")) && !f.seen)) continue;
            Job job = find(data.jobs, j -> j.jobId.equals(s.jobId));
            items.add(json("id", f.id, "message", f.message, "createDate", f.createDate, "screenshotId", s.id,
                    "imageUrl", fileUrl("screenshots/" + s.id), "jobTitle", job == null ? null : job.title,
                    "seen", f.seen, "jobId", s.jobId));
        }
        items.sort(Comparator.comparing((JsonObject o) -> instant(o.get("createDate").getAsString())).reversed());
        return paged(items.stream(), c, 20);
    }

    private Object feedbackSeen(Call c) {
        List<String> ids = strings(c.json(), "ids");
        for (Feedback f : data.feedback) {
            Shot s = find(data.screenshots, x -> x.id.equals(f.screenshotId));
            if (ids.contains(f.id) && s != null && s.userId.equals(c.user.id)) f.seen = true;
        }
        return null;
    }

    private JsonArray profiles(Call c) {
        JsonArray out = new JsonArray();
        for (Profile p : c.user.profiles) {
            if (c.q("hidden") == null || Boolean.parseBoolean(c.q("hidden")) == p.hidden) out.add(GSON.toJsonTree(p));
        }
        return out;
    }

    private JsonElement addProfile(Call c) {
        JsonObject body = c.json();
        Profile p = new Profile();
        p.name = text(body, "name");
        p.link = text(body, "link");
        if (p.name == null || p.name.isBlank() || p.link == null || p.link.isBlank()) {
            throw new Problem(400, "invalid_profile", "A profile needs a name and a link.");
        }
        p.id = "pf-" + nextId++;
        p.createDate = iso(Instant.now());
        c.user.profiles.add(p);
        return GSON.toJsonTree(p);
    }

    private Object hideProfile(Call c) {
        JsonObject body = c.json();
        Profile p = need(find(c.user.profiles, x -> x.id.equals(c.vars.get("id"))), "profile_not_found");
        if (body.has("hidden") && !body.get("hidden").isJsonNull()) p.hidden = body.get("hidden").getAsBoolean();
        return null;
    }

    private Object pushToken(Call c) {
        String token = text(c.json(), "fcmToken");
        if (token == null || token.isBlank()) throw new Problem(400, "invalid_body", "fcmToken is missing.");
        c.user.pushToken = token;
        return null;
    }

    private JsonObject latestApp() {
        LatestApp app = data.latestApp;
        if (app == null) throw new Problem(404, "no_release", "No release is published.");
        return json("version", app.version, "versionCode", app.versionCode,
                "minSupportedVersionCode", app.minSupportedVersionCode,
                "url", fileUrl("app/draralio-" + app.version + ".apk"), "sha256", sha256Hex(app.bytes),
                "releaseNotes", app.releaseNotes, "releaseDate", app.releaseDate);
    }

    private Object saveTelemetry(Call c) {
        telemetry.add(c.json());
        return null;
    }

    /** POST reports: multipart title, message and an optional image file part. */
    private Object report(Call c) {
        Multipart form = c.form();
        if (form.field("title") == null || form.field("title").isBlank()) {
            throw new Problem(400, "title_required", "The report needs a title.");
        }
        Multipart.Part image = form.file();
        reports.add(new Report(c.user.id, form.field("title"), form.field("message"),
                image == null ? null : image.bytes(), image == null ? null : image.contentType()));
        return null;
    }

    // ---- lookups and helpers ----

    private static <T> T find(Collection<T> items, Predicate<T> test) {
        return items.stream().filter(test).findFirst().orElse(null);
    }

    /** 404 with this code when the value is null. */
    private static <T> T need(T value, String code) {
        if (value == null) throw new Problem(404, code, "Not found.");
        return value;
    }

    private User userByEmail(String email) { return find(data.users, u -> u.email.equalsIgnoreCase(email.trim())); }
    private Job job(Call c) { return need(find(data.jobs, j -> j.jobId.equals(c.vars.get("job"))), "job_not_found"); }
    private static Link link(Job job, String id) { return need(find(job.links, l -> l.id.equals(id)), "link_not_found"); }
    private Task task(Call c) { return need(find(data.seedingTasks, t -> t.id.equals(c.vars.get("id"))), "task_not_found"); }

    private Shot ownShot(Call c) {
        Shot shot = find(data.screenshots, s -> s.id.equals(c.vars.get("id")) && s.userId.equals(c.user.id));
        return need(shot, "screenshot_not_found");
    }

    private Stream<Shot> shotsOf(User user) { return data.screenshots.stream().filter(s -> s.userId.equals(user.id)); }

    /** Paged {items, totalItems, page, pageSize, totalPages}; page counts from 1. */
    private static JsonObject paged(Stream<? extends JsonElement> all, Call c, int defaultSize) {
        List<? extends JsonElement> list = all.collect(Collectors.toList());
        int page = Math.max(1, c.intParam("page", 1)), size = c.intParam("pageSize", defaultSize);
        if (size < 1) size = defaultSize;
        JsonArray items = new JsonArray();
        list.stream().skip((long) (page - 1) * size).limit(size).forEach(items::add);
        return json("items", items, "totalItems", list.size(), "page", page, "pageSize", size,
                "totalPages", (list.size() + size - 1) / size);
    }

    /** A JSON object from name, value pairs; null values are left out of the answer. */
    private static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return o;
    }

    private static String text(JsonObject o, String name) {
        return o.get(name) != null && o.get(name).isJsonPrimitive() ? o.get(name).getAsString() : null;
    }

    private static List<String> strings(JsonObject o, String name) {
        List<String> out = new ArrayList<>();
        if (o.get(name) instanceof JsonArray array) array.forEach(e -> { if (e.isJsonPrimitive()) out.add(e.getAsString()); });
        return out;
    }

    private static Instant instant(String iso) { return OffsetDateTime.parse(iso).toInstant(); }

    private static Instant bound(String value) {
        try {
            return value == null || value.isEmpty() ? null : instant(value);
        } catch (DateTimeException e) {
            throw new Problem(400, "invalid_date", "Not an ISO-8601 date-time with offset: " + value);
        }
    }

    private static PublicKey publicKey(String base64) {
        try {
            return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(base64)));
        } catch (Exception e) {
            throw new Problem(400, "invalid_public_key", "The device key is not an EC public key.");
        }
    }

    /** The key of the chain's first (leaf) certificate; every entry must be a Base64 DER X.509 certificate. */
    private static PublicKey leafKey(List<String> chain) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            List<PublicKey> keys = new ArrayList<>();
            for (String cert : chain) {
                byte[] der = Base64.getMimeDecoder().decode(cert);
                keys.add(factory.generateCertificate(new ByteArrayInputStream(der)).getPublicKey());
            }
            return keys.get(0);
        } catch (Exception e) {
            throw new Problem(400, "invalid_attestation", "The attestation chain can't be read.");
        }
    }

    /** SHA256withECDSA over the message, the signature DER in Base64. */
    private static boolean verify(PublicKey key, byte[] message, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(key);
            verifier.update(message);
            return verifier.verify(Base64.getMimeDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return mac.doFinal(text.getBytes(UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private String randomToken(int bytes) { return base64Url(randomBytes(bytes)); }
    private static String base64Url(byte[] bytes) { return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes); }
}
