// Stand-in for the app's server, used by tests and by the README's run command: its long-lived socket side.
package server;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.*;

/**
 * Plain TCP on 127.0.0.1 (backend.md §3). The client writes one text header ending in a blank line,
 * {@code GET /socket?token=<url-encoded>&version=<v> HTTP/1.1}; the server answers a text header and
 * then frames of a 4-byte big-endian length plus UTF-8 JSON that begins {"cmd":<digits>,.
 */
final class SocketHub implements Closeable {
    private static final int MAX_CONNS = 64, MAX_HEADER = 8192, MAX_FRAME = 1 << 20, KEEP = 1000;
    private final StandInServer server;
    private final List<ServerSocket> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Conn> open = new ConcurrentHashMap<>();
    private final Map<String, Integer> beats = new ConcurrentHashMap<>(), connections = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> lastBeat = new ConcurrentHashMap<>();
    private final List<String> acks = new ArrayList<>();
    private final Semaphore slots = new Semaphore(MAX_CONNS);
    private final AtomicLong msgIds = new AtomicLong();
    private final AtomicReference<String> redirect = new AtomicReference<>();
    private final List<Thread> acceptors = new CopyOnWriteArrayList<>();
    volatile int speed = 3000;
    volatile boolean answering = true;

    SocketHub(StandInServer server, int port) throws IOException {
        this.server = server;
        listen(port);
    }

    int port() { return listeners.get(0).getLocalPort(); }

    /** Opens one more port on the same hub (another node's address, for redirects); returns it. */
    int listen(int port) throws IOException {
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        listeners.add(listener);
        acceptors.add(daemon(() -> acceptLoop(listener)));
        return listener.getLocalPort();
    }

    /** How many times a socket logged in with this token. */
    int connections(String token) { return connections.getOrDefault(token, 0); }

    String nextMsgId() { return String.valueOf(msgIds.incrementAndGet()); }

    void redirectNext(String host, int port) { redirect.set(host + ":" + port); }

    int heartbeats(String token) { return beats.getOrDefault(token, 0); }

    Map<String, Object> lastHeartbeat(String token) { return lastBeat.get(token); }

    List<String> acks() { synchronized (acks) { return new ArrayList<>(acks); } }

    boolean sendToUser(String token, String json) {
        if (json.getBytes(StandardCharsets.UTF_8).length < 12 || !json.matches("(?s)\\{\"cmd\":\\d+,.*"))
            throw new IllegalArgumentException("a frame must begin {\"cmd\":<digits>, and be at least 12 bytes");
        Conn c = token == null ? null : open.get(token);
        return c != null && c.send(json);
    }

    /** Tells the open socket of a replaced session it is forced offline (5007); drops it on its ack or after 5 s. */
    void forceOffline(String token) {
        Conn c = open.remove(token);
        if (c == null) return;
        c.closeOnAck = nextMsgId();
        c.send(frame(5007, Json.obj("msgId", c.closeOnAck, "body",
                Json.write(Json.obj("type", "forceOffline", "msg", "您的账号已在其他设备登录")))));
        c.dead = true;
        try {
            c.socket.setSoTimeout(5000);
        } catch (IOException e) {
            c.close();
        }
    }

    @Override
    public void close() {
        try {
            for (ServerSocket l : listeners) l.close();
            for (Thread t : acceptors) t.join(2000); // the port is free only once the blocked accept has returned
        } catch (IOException | InterruptedException ignored) { }
        for (Conn c : open.values()) c.close();
        open.clear();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in-socket");
        t.setDaemon(true);
        t.start();
        return t;
    }

    static String frame(int cmd, Object data) { return Json.write(Json.obj("cmd", cmd, "data", data)); }

    private void acceptLoop(ServerSocket listener) {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                if (!slots.tryAcquire()) { s.close(); continue; }
                daemon(() -> { try { session(s); } finally { slots.release(); } });
            } catch (IOException e) {
                // closed by close(), or one failed accept
            }
        }
    }

    private void session(Socket s) {
        Conn c = null;
        String token = null;
        try (s) {
            s.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            Map<String, String> q = query(readHeader(in));
            c = new Conn(s);
            c.raw("HTTP/1.1 200 OK\r\n\r\n");
            String to = redirect.getAndSet(null);
            if (to != null) { c.send(frame(57, to)); return; }
            token = q.getOrDefault("token", "");
            if (server.userByToken(token) == null) { c.send(frame(13, "login fail")); return; }
            c.send(frame(54, "ok"));
            connections.merge(token, 1, Integer::sum);
            Conn old = open.put(token, c);
            if (old != null) old.close();
            s.setSoTimeout(60000);
            DataInputStream din = new DataInputStream(in);
            while (true) {
                int len = din.readInt();
                if (len < 0 || len > MAX_FRAME) return;
                byte[] b = new byte[len];
                din.readFully(b);
                try {
                    onFrame(token, c, new String(b, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    // a frame that is not the JSON we expect is skipped
                }
            }
        } catch (IOException e) {
            // connection over
        } finally {
            if (token != null && c != null) open.remove(token, c);
        }
    }

    private void onFrame(String token, Conn c, String text) {
        Map<?, ?> m = (Map<?, ?>) Json.parse(text);
        Object cmd = m.get("cmd"), d = m.get("data");
        if (d instanceof String) {
            try { d = Json.parse((String) d); } catch (IllegalArgumentException e) { /* plain text */ }
        }
        int n = cmd instanceof Number ? ((Number) cmd).intValue() : Integer.parseInt(String.valueOf(cmd));
        if (n == 14) {
            if (d instanceof Map) {
                Map<String, Object> beat = new LinkedHashMap<>();
                ((Map<?, ?>) d).forEach((k, v) -> beat.put(String.valueOf(k), v));
                lastBeat.put(token, beat);
            }
            beats.merge(token, 1, Integer::sum);
            if (answering) c.send(frame(14, Json.obj("msgId", nextMsgId(), "speed", String.valueOf(speed))));
        } else if (n == 313 && d instanceof Map && ((Map<?, ?>) d).get("msgId") != null) {
            String id = String.valueOf(((Map<?, ?>) d).get("msgId"));
            synchronized (acks) {
                acks.add(id);
                if (acks.size() > KEEP) acks.remove(0);
            }
            if (id.equals(c.closeOnAck)) c.close();
        }
    }

    /** Reads the client's text header up to the blank line. */
    private static String readHeader(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch; (ch = in.read()) >= 0; ) {
            b.write(ch);
            String t = b.toString(StandardCharsets.UTF_8);
            if (t.endsWith("\r\n\r\n") || t.endsWith("\n\n")) return t;
            if (b.size() > MAX_HEADER) break;
        }
        throw new IOException("no header");
    }

    /** Query parameters of the request line, e.g. GET /socket?token=a%2Bb&version=1 HTTP/1.1. */
    private static Map<String, String> query(String header) {
        Map<String, String> q = new HashMap<>();
        String[] line = header.split("\r?\n", 2)[0].split(" ");
        String target = line.length > 1 ? line[1] : "";
        int at = target.indexOf('?');
        if (at >= 0) StandInServer.parseForm(target.substring(at + 1), q);
        return q;
    }

    private static final class Conn {
        final Socket socket;
        final OutputStream out;
        volatile boolean dead;
        volatile String closeOnAck;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = new BufferedOutputStream(socket.getOutputStream());
        }

        synchronized void raw(String text) throws IOException {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }

        synchronized boolean send(String json) {
            if (dead) return false;
            try {
                byte[] b = json.getBytes(StandardCharsets.UTF_8);
                out.write(new byte[] {(byte) (b.length >>> 24), (byte) (b.length >>> 16), (byte) (b.length >>> 8), (byte) b.length});
                out.write(b);
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            dead = true;
            try { socket.close(); } catch (IOException ignored) { }
        }
    }
}
