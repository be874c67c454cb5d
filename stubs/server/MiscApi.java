// Stand-in for the app's server, used by tests and by the README's run command: feedback and the
// version check.
package server;

import java.util.*;

/**
 * Feedback texts are kept per user, in the order sent. The version check compares the client's
 * versionCode with the newest published build: a newer one comes back with its memo, download
 * address and forcedUpdate "1" (must update) or "0" (may update); otherwise forcedUpdate is "".
 */
public final class MiscApi {
    private static final Map<StandInServer, MiscApi> ALL = Collections.synchronizedMap(new WeakHashMap<>());
    private final StandInServer s;
    private final Map<String, List<String>> feedback = new HashMap<>();
    private int latestVersion = 1, checks;
    private boolean forced;
    private String memo = "", downloadUrl = "";

    private MiscApi(StandInServer s) { this.s = s; }

    public static MiscApi of(StandInServer s) { return ALL.get(s); }

    public static void register(StandInServer s) {
        MiscApi m = new MiscApi(s);
        ALL.put(s, m);
        s.on("/feedBack/saveFeedBack", m::saveFeedback);
        s.on("/passenger/checkUpdate", m::checkUpdate);
    }

    // ---- test hooks (thread-safe against the server's handlers) ----

    /** Publishes build versionCode as the newest, forced or not, with its release note and APK address. */
    public void publish(int versionCode, boolean forced, String memo, String downloadUrl) {
        synchronized (s) {
            latestVersion = versionCode;
            this.forced = forced;
            this.memo = memo;
            this.downloadUrl = downloadUrl;
        }
    }

    /** How many version checks have been answered. */
    public int checks() {
        synchronized (s) { return checks; }
    }

    /** The feedback texts the user with this phone has sent. */
    public List<String> feedback(String phone) {
        synchronized (s) { return new ArrayList<>(feedback.getOrDefault(phone, List.of())); }
    }

    // ---- endpoints ----

    private Map<String, Object> saveFeedback(Map<String, String> f) {
        StandInServer.User u = s.auth(f);
        if (u == null) return StandInServer.err("-100", "登录已失效，请重新登录");
        String content = f.getOrDefault("content", "").trim();
        if (content.isEmpty()) return StandInServer.err("199", "请输入您的意见或建议");
        feedback.computeIfAbsent(u.phone, k -> new ArrayList<>()).add(content);
        return StandInServer.ok();
    }

    private Map<String, Object> checkUpdate(Map<String, String> f) {
        int version;
        try {
            version = Integer.parseInt(f.getOrDefault("version", ""));
        } catch (NumberFormatException e) {
            return StandInServer.err("199", "版本号有误");
        }
        checks++;
        boolean newer = latestVersion > version;
        return Json.obj("returnCode", "0", "forcedUpdate", newer ? (forced ? "1" : "0") : "",
                "memo", newer ? memo : "", "downloadUrl", newer ? downloadUrl : "");
    }
}
