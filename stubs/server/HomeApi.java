// Stand-in for the app's server, used by tests and by the README's run command: the home screen's endpoints.
package server;

import java.util.*;

/**
 * The home screen's calls (backend.md §2.3, §2.6): navigation groups, system params, the taxi H5
 * link, daily-charter availability, home ads and the current-trip count. Each server gets one
 * HomeApi ({@link #of}); its settings start at the defaults below and tests change them. The
 * current trips are the user's orders as my trips lists them (TripsApi) while 10 <= status < 45
 * (backend.md §1.6).
 */
public final class HomeApi {
    private static final Map<StandInServer, HomeApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final String[] GROUP_NAMES = {"", "专车", "接送机", "多日用车", "包天用车", "出租车", "海外用车"};

    private final StandInServer server;
    private final List<Map<String, Object>> groups = new ArrayList<>(), ads = new ArrayList<>();
    private String overseasSwitch = "0", overseasUrl = "", overseasListUrl = "", overseasMsg = "海外服务暂未开通，敬请期待";
    private String taxiLink;
    private int dailyMark = 0;
    private String dailyMsg = "";

    private HomeApi(StandInServer server) {
        this.server = server;
        setGroups(1, 2, 3, 4, 5, 6);
    }

    public static void register(StandInServer s) {
        HomeApi api = new HomeApi(s);
        APIS.put(s, api);
        s.on("/passenger/navigation/group", f -> Json.obj("returnCode", "0", "navigationgroup", new ArrayList<>(api.groups)));
        s.on("/carsys/params/query/5.0.8", f -> Json.obj("returnCode", "0", "sysParams", Json.obj("paramCategory", "abroad",
                "switch", api.overseasSwitch, "abroadOrderPageUrl", api.overseasUrl,
                "abroadOrderListPageUrl", api.overseasListUrl, "abroadKeyMsg", api.overseasMsg)));
        s.on("/h5link", f -> Json.obj("returnCode", "0", "taxiLink",
                api.taxiLink != null ? api.taxiLink : "http://127.0.0.1:" + s.httpPort() + "/h5/taxi/index.html"));
        // getDailyCharter reads mark and msg; getDailyCharterByCity (same path, with cityId) reads sjsdTime.
        s.on("/dailycharter", f -> Json.obj("returnCode", "0", "mark", api.dailyMark, "msg", api.dailyMsg, "sjsdTime", 30));
        s.on("/passenger/queryAdByType", f -> Json.obj("returnCode", "0", "imgList", new ArrayList<>(api.ads), "pollAds", List.of()));
        s.on("/passenger/myTrip/getCurrentTripCount", api::currentTripCount);
    }

    /** The home endpoints' settings of this server (registered by StandInServer.start). */
    public static HomeApi of(StandInServer s) { return APIS.get(s); }

    /** The groups the home tabs come from, in this order; names are the usual ones for ids 1-6. */
    public void setGroups(int... groupIds) {
        synchronized (server) {
            groups.clear();
            for (int id : groupIds) {
                String name = id > 0 && id < GROUP_NAMES.length ? GROUP_NAMES[id] : "服务" + id;
                groups.add(Json.obj("imgUrl", "", "groupId", id, "groupName", name, "groupSort", groups.size() + 1));
            }
        }
    }

    public void addAd(String imgSrc, String href, String title) {
        synchronized (server) { ads.add(Json.obj("imgSrc", imgSrc, "href", href, "title", title)); }
    }

    public void clearAds() {
        synchronized (server) { ads.clear(); }
    }

    /** The overseas switch ("1" on), its order page and list URLs, and the notice shown while it is off. */
    public void setOverseas(String switchValue, String pageUrl, String listUrl, String message) {
        synchronized (server) {
            overseasSwitch = switchValue;
            overseasUrl = pageUrl;
            overseasListUrl = listUrl;
            overseasMsg = message;
        }
    }

    /** The taxi H5 link; "" means the taxi service is under maintenance, null goes back to the default page. */
    public void setTaxiLink(String link) {
        synchronized (server) { taxiLink = link; }
    }

    /** mark 1 keeps the daily-charter tab closed and shows msg; 0 opens it. */
    public void setDailyCharter(int mark, String msg) {
        synchronized (server) {
            dailyMark = mark;
            dailyMsg = msg;
        }
    }

    /** One current order is named with its id, number and status; several are only counted. */
    private Map<String, Object> currentTripCount(Map<String, String> f) {
        StandInServer.User u = server.auth(f);
        List<Map<String, Object>> current = new ArrayList<>();
        int institution = 0;
        for (String type : u == null ? new String[0] : new String[]{"1", "2"}) {
            for (TripsApi.Row r : TripsApi.of(server).rows(u, type)) {
                int status = Integer.parseInt((String) r.fields().get("status"));
                if (status < 10 || status >= 45) continue;
                current.add(r.fields());
                if (type.equals("2")) institution++;
            }
        }
        Map<String, Object> one = current.size() == 1 ? current.get(0) : Json.obj("serviceType", "0", "orderId", "", "orderNo", "", "status", "0");
        int status = Integer.parseInt((String) one.get("status"));
        String words = current.isEmpty() ? "" : current.size() > 1 ? "您有" + current.size() + "个未完成的行程"
                : status == 44 ? "您有一笔订单待支付" : status >= 20 && status < 40 ? "您有一个正在进行的行程" : "您有一个未完成的订单";
        return Json.obj("returnCode", "0", "count", current.size(), "personalOrderCount", current.size() - institution,
                "institutionOrderCount", institution, "serviceTypeId", Integer.parseInt((String) one.get("serviceType")),
                "orderId", one.get("orderId"), "orderNo", one.get("orderNo"), "status", status, "markedWords", words);
    }
}
