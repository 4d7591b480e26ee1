// Stand-in for the app's servers (the tips feed, the VIP account API, the install tracker), run on this machine by the tests and the start.
package com.lorvebex.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A minimal HTTP/1.1 server on plain sockets (one request per connection). The JDK's
 * com.sun.net.httpserver rejects request lines that are not valid URIs with 400 before any
 * handler runs, and the app's tracker sends raw JSON ({, ") in its query string.
 * Ports can be moved with -Dappservers.https.port / -Dappservers.http.port (defaults 443 / 80).
 */
public final class AppServers {
    static final String PRIMARY_FEED = "/syndicate/app/api.php", MIRROR_FEED = "/apps/syndicate/feed.json";

    /** Test knobs: the next feedFailures feed and vipFailures VIP requests answer 500; feedBody replaces the data file. */
    public static volatile int feedFailures;
    public static volatile String feedBody;
    public static volatile int vipFailures;
    public static final List<String> trackerLog = new CopyOnWriteArrayList<>();
    public static final List<String> requestLog = new CopyOnWriteArrayList<>();

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Set<String> receipts = new HashSet<>();
    private static boolean started;

    private AppServers() {}

    private static final class User {
        final String name;
        String pass, token = UUID.randomUUID().toString();
        int credits;
        long lastPurchaseTime, expireDelta;
        final Set<Long> transactions = new LinkedHashSet<>();

        User(String name, String pass) { this.name = name; this.pass = pass; }

        JSONObject json() throws Exception {
            return new JSONObject().put("username", name).put("token", token).put("credits", credits)
                    .put("last_purchase_time", lastPurchaseTime).put("expire_delta", expireDelta)
                    .put("transactions", new JSONArray(transactions));
        }
    }

    private record Reply(int code, String type, byte[] body) {
        static Reply of(int code, String type, String body) { return new Reply(code, type, body.getBytes(UTF_8)); }
    }

    public static synchronized void start() {
        if (started) return;
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pw = "changeit".toCharArray();
            try (InputStream in = AppServers.class.getResourceAsStream("/stubs/server.p12")) {
                if (in == null) throw new IOException("classpath resource /stubs/server.p12 missing");
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
            ssl.init(kmf.getKeyManagers(), null, null);
            InetAddress lo = InetAddress.getByName("127.0.0.1");
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "app-servers");
                t.setDaemon(true);
                return t;
            });
            listen(ssl.getServerSocketFactory().createServerSocket(Integer.getInteger("appservers.https.port", 443), 50, lo), pool);
            listen(new ServerSocket(Integer.getInteger("appservers.http.port", 80), 50, lo), pool);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the stand-in app servers", e);
        }
        started = true;
    }

    public static synchronized void reset() {
        synchronized (users) {
            users.clear();
            receipts.clear();
        }
        trackerLog.clear();
        requestLog.clear();
        feedFailures = 0;
        feedBody = null;
        vipFailures = 0;
    }

    public static JSONObject user(String username) {
        synchronized (users) {
            User u = users.get(username);
            try {
                return u == null ? null : u.json();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void listen(ServerSocket server, ExecutorService pool) {
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void serve(Socket s) {
        try (s) {
            s.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                int i = h.indexOf(':');
                if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
            }
            // Only Content-Length bytes are read, none when it is absent, so a chunked body is
            // left unread.
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String target = line[1];
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q), query = q < 0 ? "" : target.substring(q + 1);
            String host = headers.getOrDefault("host", "").replaceFirst(":\\d+$", "");
            requestLog.add(line[0] + " " + host + " " + path);
            Reply r;
            try {
                r = route(line[0], host, path, query, new String(body, UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                r = Reply.of(500, "text/plain", "error");
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + r.code + (r.code == 200 ? " OK" : r.code == 404 ? " Not Found" : " Error")
                    + "\r\nContent-Type: " + r.type + "\r\nContent-Length: " + r.body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
            out.write(r.body);
            out.flush();
        } catch (Exception e) {
            // broken or empty connection: nothing to answer
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) break;
            if (c != '\r') b.write(c);
        }
        return b.toString(ISO_8859_1);
    }

    private static Reply route(String method, String host, String path, String query, String body) throws Exception {
        if (path.equals(PRIMARY_FEED) || path.equals(MIRROR_FEED)) {
            synchronized (users) {
                if (feedFailures > 0) {
                    feedFailures--;
                    return Reply.of(500, "text/plain", "feed unavailable");
                }
            }
            String feed = feedBody != null ? feedBody : new String(resource("/stubs/feed.json"), UTF_8);
            DateTimeFormatter f = DateTimeFormatter.ofPattern("dd-MM-yyyy");
            for (int i = 0; i <= 6; i++) feed = feed.replace("{d" + i + "}", LocalDate.now().minusDays(i).format(f));
            return Reply.of(200, "application/json", feed);
        }
        if (method.equals("POST") && path.endsWith("/vip_api.php")) {
            synchronized (users) {
                if (vipFailures > 0) {
                    vipFailures--;
                    return Reply.of(500, "text/plain", "VIP API unavailable");
                }
            }
            return Reply.of(200, "application/json", vip(body).toString());
        }
        if (path.equals("/tracker/tracker.php")) {
            String data = query.startsWith("data=") ? query.substring(5) : query;
            trackerLog.add(data.contains("%") ? URLDecoder.decode(data, UTF_8) : data);
            return Reply.of(200, "text/plain", "ok");
        }
        if (path.endsWith(".png")) return new Reply(200, "image/png", resource("/stubs/banner.png"));
        if (path.endsWith(".html")) return Reply.of(200, "text/html", "<html><body><h1>" + path + "</h1></body></html>");
        return Reply.of(404, "text/plain", "not found");
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = AppServers.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("classpath resource " + name + " missing");
            return in.readAllBytes();
        }
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("status_code", code).put("message", message);
    }

    private static JSONObject vip(String form) throws Exception {
        String data = "{}";
        for (String kv : form.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0 && URLDecoder.decode(kv.substring(0, i), UTF_8).equals("data"))
                data = URLDecoder.decode(kv.substring(i + 1), UTF_8);
        }
        JSONObject req;
        try {
            req = new JSONObject(data);
        } catch (Exception e) {
            return error(400, "Bad request");
        }
        String function = req.optString("function");
        synchronized (users) {
            User u;
            if (function.equals("register")) {
                if (users.containsKey(req.optString("user"))) return error(409, "Username already taken");
                u = new User(req.optString("user"), req.optString("pass"));
                users.put(u.name, u);
            } else if (function.equals("signin")) {
                u = users.get(req.optString("user"));
                if (u == null || !u.pass.equals(req.optString("pass"))) return error(401, "Wrong username or password");
            } else if (List.of("checkin", "consume", "add", "resetpass").contains(function)) {
                String token = req.optString("token");
                u = users.values().stream().filter(x -> x.token.equals(token)).findFirst().orElse(null);
                if (u == null) return error(401, "Session expired. Please login again");
                if (function.equals("consume")) {
                    JSONArray games = req.optJSONArray("game_ids");
                    int total = 0;
                    for (int i = 0; games != null && i < games.length(); i++) total += games.getJSONObject(i).optInt("price");
                    if (u.credits < total) return error(402, "Not enough credits");
                    u.credits -= total;
                    for (int i = 0; games != null && i < games.length(); i++) u.transactions.add(games.getJSONObject(i).optLong("id"));
                } else if (function.equals("add") && receipts.add(req.optString("receipt"))) {
                    u.credits += req.optInt("nocredits");
                    u.lastPurchaseTime = System.currentTimeMillis() / 1000;
                    u.expireDelta = 30L * 24 * 60 * 60;
                } else if (function.equals("resetpass")) {
                    u.pass = req.optString("pass");
                    u.token = UUID.randomUUID().toString();
                }
            } else {
                return error(400, "Unknown function");
            }
            return new JSONObject().put("status_code", 200).put("user", u.json());
        }
    }
}
