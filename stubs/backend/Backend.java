// Stand-in for the app's backend: one HTTPS server on 127.0.0.1:443 that answers every host the
// app calls (a hosts file maps them here), with in-memory state (the factory test host's plain
// HTTP calls reach the same routes on port 80). This class holds the server, the
// routing table, the JSON helpers and the sessions; each area registers its paths (AccountApi, ...).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final Object LOCK = new Object();// one request at a time touches the state
    private static final SecureRandom RANDOM = new SecureRandom();

    // path -> host -> handler; a path ending in "/" takes every file under it
    private static final Map<String, Map<String, Function<Call, Object>>> ROUTES = new HashMap<>();
    private static final Map<String, Session> BY_PASS_TOKEN = new HashMap<>();
    private static final Map<String, Session> BY_EXPERIENCE_TOKEN = new HashMap<>();

    static AccountApi accounts;
    static RideApi rides;
    static HomeApi home;
    static MineApi mine;
    static RecordApi records;
    static DeviceApi devices;
    static FollowApi follows;
    private static HttpsServer server;

    private Backend() {
    }

    /** Starts the server once per JVM; its threads are daemons. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        FutureTask<HttpsServer> task = new FutureTask<>(Backend::listen);
        Thread starter = new Thread(task, "backend-start");
        starter.setDaemon(true);// the server's own threads inherit this
        starter.start();
        try {
            server = task.get();
        } catch (Exception e) {
            throw new IllegalStateException("backend did not start", e);
        }
    }

    /** The last SMS code "sent" to the phone, or null. */
    public static String smsCode(String phone) {
        synchronized (LOCK) {
            return accounts == null ? null : accounts.lastSmsCode(phone);
        }
    }

    /** Binds the bike to the rider with that phone, as a scan of its code would (for tests). */
    public static void bindBike(String phone, String imei) {
        synchronized (LOCK) {
            devices.bind(accounts.userByPhone(phone), imei);
        }
    }

    /** Stores a bike's codes as the factory line uploads them: serial (IMEI), Bluetooth address (12 hex digits), SIM (for tests). */
    public static void bikeCodes(String esn, String bleAddr, String iccid) {
        synchronized (LOCK) {
            devices.codes(esn, bleAddr, iccid);
        }
    }

    /** Sets the latest bike firmware the server offers (for tests). */
    public static void firmware(String version) {
        synchronized (LOCK) {
            DeviceApi.firmware = version;
        }
    }

    /** Sets the release the version check offers (for tests; the run sets -Dbackend.release). */
    public static void release(String version) {
        synchronized (LOCK) {
            SettingApi.release = version;
        }
    }

    /** What a rider's bike reports to the server (an alarm): a warning in the rider's message centre. */
    public static void deviceWarning(String userId, String content) {
        synchronized (LOCK) {
            mine.deviceWarning(userId, content);
        }
    }

    /** A position the bike reports to the server (lat, lng); published to its topic while followed. */
    public static void devicePosition(String imei, double lat, double lng) {
        synchronized (LOCK) {
            follows.report(imei, lat, lng);
        }
    }

    /** Whether a rider follows the bike now (its positions are published). */
    public static boolean following(String imei) {
        synchronized (LOCK) {
            return follows.following(imei);
        }
    }

    private static HttpsServer listen() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/stub.p12"))) {
            keyStore.load(in, password);
        }
        // The JDK's own TLS, set up now: once Robolectric has put Conscrypt first among the
        // providers, the JDK's TLS classes can no longer initialise (their EC curve setup fails).
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        ssl.createSSLEngine();

        accounts = new AccountApi();
        accounts.routes();
        new SettingApi().routes();
        new FileApi().routes();
        new WeChatApi().routes();
        home = new HomeApi();
        home.routes();
        new AreaApi().routes();
        rides = new RideApi();
        rides.routes();
        mine = new MineApi(home);
        mine.routes();
        new RankApi().routes();
        new ChatApi().routes();
        Broker.start();
        records = new RecordApi();
        records.routes();
        devices = new DeviceApi();
        devices.routes();
        follows = new FollowApi();
        follows.routes();

        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", Backend::dispatch);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        // The factory line's test host (HttpConstant.HOST_STR_TEST) is called over plain HTTP:
        // the same routes on port 80.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        plain.createContext("/", Backend::dispatch);
        plain.setExecutor(s.getExecutor());
        plain.start();
        return s;
    }

    /** Registers a handler for the path of url; the host counts only where two hosts share a path. */
    static void on(String url, Function<Call, Object> handler) {
        URI uri = URI.create(url);
        ROUTES.computeIfAbsent(uri.getPath(), k -> new HashMap<>()).put(uri.getHost(), handler);
    }

    private static Function<Call, Object> route(String host, String path) {
        Map<String, Function<Call, Object>> byHost = ROUTES.get(path);
        if (byHost == null) {
            byHost = ROUTES.get(path.substring(0, path.lastIndexOf('/') + 1));
        }
        if (byHost == null) {
            return null;
        }
        return byHost.size() == 1 ? byHost.values().iterator().next() : byHost.get(host);
    }

    private static void dispatch(HttpExchange exchange) {
        try {
            Call call = new Call(exchange);
            Function<Call, Object> handler = route(call.host, call.path);
            if (handler == null) {
                System.out.println("[backend] no handler for " + call.path);
                call.json(404, obj("code", -1));
                return;
            }
            Object answer;
            synchronized (LOCK) {
                try {
                    answer = handler.apply(call);
                } catch (Reject r) {
                    answer = obj("code", r.code);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    answer = obj("code", 700);
                }
            }
            if (answer != null) {// null: the handler has sent its own answer
                call.json(200, answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    // ---- JSON helpers

    /** An ordered JSON object from name, value pairs; null values are left out. */
    static Map<String, Object> obj(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    /** {"code":1} */
    static Map<String, Object> ok() {
        return obj("code", 1);
    }

    /** {"code":1,"data":data} */
    static Map<String, Object> ok(Object data) {
        return obj("code", 1, "data", data);
    }

    static String token() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static int random(int bound) {
        return RANDOM.nextInt(bound);
    }

    // ---- sessions

    /** A new login for the user: the answer carries its PassToken cookie and BikeToken header. */
    static Session openSession(Call call, String userId) {
        Session s = new Session(userId, token(), token(), null);
        BY_PASS_TOKEN.put(s.passToken, s);
        call.header("Set-Cookie", "PassToken=" + s.passToken + "; Path=/");
        call.header("BikeToken", s.bikeToken);
        return s;
    }

    /** A new demo login: the answer carries its ExperienceToken header. */
    static Session openExperience(Call call, String userId) {
        Session s = new Session(userId, null, null, token());
        BY_EXPERIENCE_TOKEN.put(s.experienceToken, s);
        call.header("ExperienceToken", s.experienceToken);
        return s;
    }

    static void closeSession(Session s) {
        if (s.passToken != null) {
            BY_PASS_TOKEN.remove(s.passToken);
        }
        if (s.experienceToken != null) {
            BY_EXPERIENCE_TOKEN.remove(s.experienceToken);
        }
    }

    /**
     * The caller's session, from the Cookie header; without a valid one the request is rejected:
     * 703 no Bike token, 704 Bike token not of this login, 705 no PassToken, 706 unknown PassToken,
     * 708 unknown experience token.
     */
    static Session session(Call call) {
        String pass = call.cookie("PassToken");
        String bike = call.cookie("BikeToken");
        if (!empty(pass)) {
            Session s = BY_PASS_TOKEN.get(pass);
            if (s == null) {
                throw new Reject(706);
            }
            if (empty(bike)) {
                throw new Reject(703);
            }
            if (!bike.equals(s.bikeToken)) {
                throw new Reject(704);
            }
            return s;
        }
        if (!empty(bike)) {
            throw new Reject(705);
        }
        return experienceSession(call);
    }

    /** The caller's demo session, from its ExperienceToken cookie (703 none, 708 unknown). */
    static Session experienceSession(Call call) {
        String exp = call.cookie("ExperienceToken");
        if (empty(exp)) {
            throw new Reject(703);
        }
        Session s = BY_EXPERIENCE_TOKEN.get(exp);
        if (s == null) {
            throw new Reject(708);
        }
        return s;
    }

    /** The user login whose BikeToken this is, or null. */
    static Session byBikeToken(String bike) {
        for (Session s : BY_PASS_TOKEN.values()) {
            if (s.bikeToken.equals(bike)) {
                return s;
            }
        }
        return null;
    }

    /** The caller's session, or null when it has no valid one. */
    static Session sessionOrNull(Call call) {
        try {
            return session(call);
        } catch (Reject r) {
            return null;
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
