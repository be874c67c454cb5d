// Stand-in for the app's server, used by tests and by the README's run command: the main API over HTTP.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Keeps users, SMS codes, captchas and sessions in memory and answers the app's form POSTs under
 * /car-rest/webservice with flat JSON whose returnCode is a string (backend.md §1.5). Loopback only.
 * An endpoint is one call to {@link #on}; a request carrying a token the server doesn't know gets
 * returnCode "-100" before its handler runs; an empty token is a user not logged in.
 */
public class StandInServer {
    /** One endpoint: gets the decoded form fields (query and body), answers the JSON object to send. */
    public interface Handler { Map<String, Object> handle(Map<String, String> form); }

    /** A passenger account, keyed by phone. */
    public static final class User {
        public final String phone, customerId;
        public String token, name = "", cityId = "0", cityName = "";
        public int orderCount;
        /** A business (enterprise) account, whose organisation pays: its login answer has isBizAuth "1". */
        public boolean business;
        /** 1: a doorman account, who books for guests and settles each order by balance or cash. */
        public int doorman;

        User(String phone, String customerId) { this.phone = phone; this.customerId = customerId; }
    }

    public static final String BASE = "/car-rest/webservice";
    static final String CAR_ICON = "/images/car.png";
    static final String CAPTCHA = "/car-rest/graphValidateCode/createValidateCodeImage";
    /** Fields the app URL-encodes before the form encoding (backend.md §1.4): decoded twice. */
    public static final Set<String> DOUBLE_ENCODED = Set.of("riderName", "bookingStartAddr", "bookingEndAddr",
            "bookingCurrentAddr", "bookingDateStr", "bookingStartCityName", "bookingEndCityName", "drivers", "cityName",
            "addrName", "address", "addDistrict", "invoiceTitle", "invoiceContent", "addressee", "cardHolderName",
            "content", "paramDriver", "reason");
    private static final int MAX_BODY = 1 << 16, MAX_ENTRIES = 10000;
    /** 3x5 digit glyphs, rows top to bottom, for the captcha picture (no fonts needed). */
    private static final String[] GLYPHS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, User> users = bounded(), sessions = bounded();
    private final Map<String, String> codes = bounded(), lastCodes = bounded(), captchas = bounded();
    private final Map<String, Integer> getValCalls = bounded();
    /** The returnCode loginV30 gives with the user's fields: "0", or "117" (account locked) / "136" (balance too low). */
    private final Map<String, String> accountStates = bounded();
    private final SecureRandom random = new SecureRandom();
    private int nextCustomerId = 10001;
    private HttpServer http;
    private ExecutorService pool;
    private SocketHub hub;

    public static StandInServer start(int httpPort, int socketPort) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StandInServer s = new StandInServer();
        s.hub = new SocketHub(s, socketPort);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.createContext(CAR_ICON, ex -> reply(ex, 200, "image/png", carIcon()));
        s.addLoginEndpoints();
        InvoiceEndpoints.add(s);
        HomeApi.register(s);
        DailyApi.register(s);
        AirportApi.register(s);
        OrderApi.register(s);
        AfterApi.register(s);
        PayApi.register(s);
        TripsApi.register(s);
        MiscApi.register(s);
        PayApi.servePages(s, s.http);
        TripsApi.serveBus(s, s.http);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8088);
        System.out.println(s.baseUrl());
        System.out.println("socket 127.0.0.1:" + s.socketPort());
        Thread.currentThread().join();
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public int socketPort() { return hub.port(); }

    public String baseUrl() { return "http://127.0.0.1:" + httpPort() + BASE; }

    /** The car icon that nearby-car messages name. */
    public String carIconUrl() { return "http://127.0.0.1:" + httpPort() + CAR_ICON; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        hub.close();
    }

    /** Adds or replaces the endpoint at BASE + path, e.g. on("/passenger/logOut", f -> ok()). Handlers run one at a time. */
    public synchronized void on(String path, Handler h) { routes.put(path, h); }

    public synchronized String smsCode(String phone) { return lastCodes.get(phone); }

    /** Makes loginV30 answer this returnCode (e.g. "117", "136") with the fields of that phone's user; "0" is the default. */
    public synchronized void setAccountState(String phone, String returnCode) { accountStates.put(phone, returnCode); }

    /** The text of the last captcha picture made for that phone, or null. */
    public synchronized String captchaText(String phone) { return captchas.get(phone); }

    /** The account of that phone, made on first use as the SMS login makes it. */
    public synchronized User user(String phone) { return users.computeIfAbsent(phone, p -> new User(p, String.valueOf(nextCustomerId++))); }

    public synchronized User userByToken(String token) { return token == null ? null : sessions.get(token); }

    /** The user whose token the form carries (null when the form has no token or an empty one). */
    public synchronized User auth(Map<String, String> form) { return userByToken(form.get("token")); }

    public void redirectNext(String host, int port) { hub.redirectNext(host, port); }

    public void setHeartbeatSpeed(int ms) { hub.speed = ms; }

    /** Whether heartbeats get an answer (a server that stops answering makes the app reconnect). */
    public void answerHeartbeats(boolean answer) { hub.answering = answer; }

    /** How many times a socket logged in with this token. */
    public int socketConnections(String token) { return hub.connections(token); }

    /** Opens one more socket port on this server (another node's address, for redirects); returns it. */
    public int openSocketPort() throws IOException { return hub.listen(0); }

    public int heartbeats(String token) { return hub.heartbeats(token); }

    /** The data of the last heartbeat on this token's socket (lat, lon, token, version, date…), or null. */
    public Map<String, Object> lastHeartbeat(String token) { return hub.lastHeartbeat(token); }

    public List<String> acks() { return hub.acks(); }

    /** Writes one frame (JSON beginning {"cmd":<digits>,) to the user's open socket; false if none. */
    public boolean sendToUser(String token, String json) { return hub.sendToUser(token, json); }

    /** A fresh msgId for pushed frames. */
    public String nextMsgId() { return hub.nextMsgId(); }

    public static Map<String, Object> ok() { return Json.obj("returnCode", "0"); }

    public static Map<String, Object> err(String code, String msg) { return Json.obj("returnCode", code, "msg", msg); }

    /** The login answer: returnCode "0" and the UserBean fields at the top level. */
    public synchronized Map<String, Object> userFields(User u) {
        return Json.obj("returnCode", "0", "customerId", u.customerId, "token", u.token, "userName", u.phone,
                "name", u.name, "cityId", u.cityId, "cityName", u.cityName, "status", "1", "isBizAuth", u.business ? "1" : "0",
                "clientType", "0", "doorman", u.doorman, "orderCount", u.orderCount, "pushStatus", 0,
                "socketHosts", List.of("127.0.0.1:" + socketPort()));
    }

    private void addLoginEndpoints() {
        on("/login/getVal", f -> {
            String phone = f.getOrDefault("phoneNumber", "").trim();
            if (phone.isEmpty()) return err("101", "请输入手机号");
            if (getValCalls.merge(phone, 1, Integer::sum) > 3) return err("202", "请输入图形验证码");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            lastCodes.put(phone, code);
            System.out.println("SMS code for " + phone + ": " + code);
            return ok();
        });
        on("/passenger/validateCodeImage", f -> {
            String phone = f.getOrDefault("phone", ""), want = captchas.get(phone);
            if (want == null || !want.equalsIgnoreCase(f.getOrDefault("code", "").trim())) return err("201", "图形验证码错误");
            captchas.remove(phone);
            getValCalls.remove(phone);
            return ok();
        });
        on("/passenger/loginV30", f -> {
            String phone = f.getOrDefault("username", "").trim(), code = f.get("code");
            if (phone.isEmpty() || code == null || !code.equals(codes.get(phone))) return err("104", "验证码错误");
            codes.remove(phone);
            getValCalls.remove(phone);
            User u = user(phone);
            if (!f.getOrDefault("cityId", "").isEmpty()) u.cityId = f.get("cityId");
            if (!f.getOrDefault("cityName", "").isEmpty()) u.cityName = f.get("cityName");
            if (u.token != null) {
                sessions.remove(u.token);
                hub.forceOffline(u.token);
            }
            byte[] t = new byte[16];
            random.nextBytes(t);
            u.token = HexFormat.of().formatHex(t);
            sessions.put(u.token, u);
            Map<String, Object> fields = userFields(u);
            fields.put("returnCode", accountStates.getOrDefault(phone, "0"));
            return fields;
        });
        on("/passenger/relogin", f -> {
            User u = auth(f);
            return u != null && u.phone.equals(f.get("username")) ? userFields(u) : err("-100", "登录已失效，请重新登录");
        });
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readNBytes(MAX_BODY + 1);
            if (body.length > MAX_BODY) { reply(ex, 413, "text/plain", new byte[0]); return; }
            Map<String, String> form = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            parseForm(new String(body, StandardCharsets.UTF_8), form);
            String path = ex.getRequestURI().getPath();
            if (path.equals(CAPTCHA)) { captcha(ex, form.getOrDefault("uid", "")); return; }
            Map<String, Object> answer;
            synchronized (this) {
                Handler h = path.startsWith(BASE + "/") ? routes.get(path.substring(BASE.length())) : null;
                if (h == null) { reply(ex, 404, "text/plain", new byte[0]); return; }
                // An empty token is a user not logged in: public data still answers.
                boolean unknown = !form.getOrDefault("token", "").isEmpty() && auth(form) == null;
                answer = unknown ? err("-100", "登录已失效，请重新登录") : h.handle(form);
            }
            reply(ex, 200, "application/json;charset=UTF-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** uid = "c" + phone + phone.substring(6), so its length is 2n-5 for an n-digit phone. */
    private void captcha(HttpExchange ex, String uid) throws IOException {
        int n = (uid.length() + 5) / 2;
        boolean valid = uid.startsWith("c") && uid.length() % 2 == 1 && n >= 6 && uid.substring(1 + n).equals(uid.substring(7, 1 + n));
        if (!valid) { reply(ex, 400, "text/plain", new byte[0]); return; }
        String text = String.format("%04d", random.nextInt(10000));
        synchronized (this) { captchas.put(uid.substring(1, 1 + n), text); }
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        for (int k = 0; k < 6; k++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)).brighter());
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.setColor(new Color(30, 60, 150));
        for (int d = 0; d < 4; d++) {
            String glyph = GLYPHS[text.charAt(d) - '0'];
            int x0 = 10 + d * 22, y0 = 6 + random.nextInt(6);
            for (int b = 0; b < 15; b++) if (glyph.charAt(b) == '1') g.fillRect(x0 + b % 3 * 5, y0 + b / 3 * 5, 5, 5);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        reply(ex, 200, "image/png", png.toByteArray());
    }

    /** A small dark blue car seen from above, 24 x 48. */
    private static byte[] carIcon() throws IOException {
        BufferedImage img = new BufferedImage(24, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(20, 40, 120));
        g.fillRoundRect(2, 2, 20, 44, 8, 8);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    /** Adds a=b&c=d pairs, URL-decoded as UTF-8 (twice for DOUBLE_ENCODED names), to the map. */
    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!k.isEmpty()) into.put(k, DOUBLE_ENCODED.contains(k) ? decode(v) : v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static <V> Map<String, V> bounded() {
        return new LinkedHashMap<>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, V> e) { return size() > MAX_ENTRIES; }
        };
    }
}
