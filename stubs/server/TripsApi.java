// Stand-in for the app's server, used by tests and by the README's run command: my trips and the bus charter line.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.*;

/**
 * My trips on the main API (backend.md §2.9): a user's current and history trips, personal (type
 * "1") or business (type "2"), the history count, paged history and hiding a finished trip
 * (displayOrder), read from the orders as they were placed: OrderApi's single orders, DailyApi's
 * chartered ones and AirportApi's multi-day ones. The bus charter API (§2.16) on its own contexts
 * at the server root ({@link #serveBus}): order groups a business user books with cars of some
 * models, their cars and drivers once dispatched, deposit, cancel check and cancel, details,
 * ratings, and two web pages.
 * Bus answers are {"responseCode":100000,"responseMessage":…,"data":…}. A bus request must carry
 * car-sign = MD5 of the sorted "k=v&…" fields + "&key=" + APP_KEY (upper-case hex), as the app's
 * SignUtil makes it; a bad signature is refused. Its user is the one whose token car-token carries.
 * Bus orders are booked outside the app (by the organisation) and kept here; tests add them with
 * the hooks below.
 */
public final class TripsApi {
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final int OK = 100000, BAD_SIGN = 100001, NO_LOGIN = 100002, NO_ORDER = 100003, REFUSED = 100004;
    /** Bus models: id, name, day price, half-day price, included km, included minutes (day; half a day: half). */
    static final String[][] MODELS = {{"1", "19座中巴", "1500", "900", "200", "600"}, {"2", "33座大巴", "2200", "1300", "200", "600"},
            {"3", "53座大巴", "2800", "1700", "200", "600"}};
    /** Part of a paid bus order kept when it is cancelled before the service starts. */
    static final double PENALTY_RATE = 0.2;
    private static final Map<StandInServer, TripsApi> ALL = Collections.synchronizedMap(new WeakHashMap<>());

    /** A bus order group of a user: 10 waiting, 20 dispatched (deposit due), 30 paid … 60+ done, 90 cancelled. */
    public static final class BusOrder {
        public final int orderId;
        public final String orderNoGroup, customerId, phone;
        public final int serviceTypeId;
        public final String bookingDate, startAddr, endAddr, startPoint, endPoint, createDate;
        /** Model id -> number of cars booked. */
        public final Map<String, Integer> booked = new LinkedHashMap<>();
        public final List<BusCar> cars = new ArrayList<>();
        public int status = 10;
        public String factStartAddr = "", updateDate = "", cancelTime = "", cancelReason = "";
        public double penalty;

        BusOrder(int orderId, String orderNoGroup, StandInServer.User u, int serviceTypeId, String bookingDate,
                 String startAddr, String endAddr, String startPoint, String endPoint) {
            this.orderId = orderId;
            this.orderNoGroup = orderNoGroup;
            this.customerId = u.customerId;
            this.phone = u.phone;
            this.serviceTypeId = serviceTypeId;
            this.bookingDate = bookingDate;
            this.startAddr = startAddr;
            this.endAddr = endAddr;
            this.startPoint = startPoint;
            this.endPoint = endPoint;
            createDate = stamp();
        }

        double estimate() {
            double sum = 0;
            for (Map.Entry<String, Integer> e : booked.entrySet()) sum += price(e.getKey(), serviceTypeId) * e.getValue();
            return sum;
        }

        double actual() {
            double sum = 0;
            for (BusCar c : cars) sum += c.actual;
            return sum;
        }
    }

    /** One car of a dispatched bus order, with its driver; it has its own order id. */
    public static final class BusCar {
        public final int orderId;
        public final String model, driverName, plates;
        public final double estimate;
        public int status, evaluation, score;
        public double actual, km, minutes;
        public String factStartPoint = "", factEndPoint = "";

        BusCar(int orderId, String model, String driverName, String plates, double estimate) {
            this.orderId = orderId;
            this.model = model;
            this.driverName = driverName;
            this.plates = plates;
            this.estimate = estimate;
        }
    }

    /** A bus endpoint: the caller and the fields; answers the whole envelope. */
    public interface BusHandler { Map<String, Object> handle(StandInServer.User u, Map<String, String> f); }

    private final StandInServer s;
    /** Orders deleted from the user's lists: kind + orderId (see {@link Row}). */
    private final Set<String> hidden = new HashSet<>();
    private final Map<String, BusOrder> bus = new LinkedHashMap<>();
    private final Map<String, BusHandler> busRoutes = new HashMap<>();
    /** This server's copy of the app's key, which car-sign is checked with. */
    private String appKey = APP_KEY;
    private int nextBus = 3001, nextDriver = 1;

    private TripsApi(StandInServer s) { this.s = s; }

    /** The state behind a server's trip and bus endpoints (register first). */
    public static TripsApi of(StandInServer s) { return ALL.get(s); }

    public static void register(StandInServer s) {
        TripsApi t = new TripsApi(s);
        ALL.put(s, t);
        s.on("/passenger/myTrip/getCurrentTripList_V3_0", t::currentList);
        s.on("/passenger/myTrip/getHistoryTripCount_V3_0", f -> Json.obj("returnCode", "0", "recordCount", t.history(f).size()));
        s.on("/passenger/myTrip/getHistoryTripList_V3_0", t::historyList);
        s.on("/passenger/displayOrder", t::hide);
        t.busRoutes.put("/passenger/order/current/list", (u, f) -> t.busList(u, f, false));
        t.busRoutes.put("/passenger/order/user/history/num", (u, f) -> ok(Json.obj("orderNum", t.busOrders(u, true).size())));
        t.busRoutes.put("/passenger/order/history/list", (u, f) -> t.busList(u, f, true));
        t.busRoutes.put("/passenger/order/booking/detail", t::bookingDetail);
        t.busRoutes.put("/passenger/order/info", t::cars);
        t.busRoutes.put("/passenger/paying/booking", t::pay);
        t.busRoutes.put("/passenger/cancel/order/send", t::cancelCheck);
        t.busRoutes.put("/order/cancel/reasons", (u, f) -> {
            List<Object> list = new ArrayList<>();
            for (String[] r : AfterApi.REASONS) list.add(Json.obj("id", Integer.parseInt(r[0]), "season", r[1]));
            return ok(list);
        });
        t.busRoutes.put("/passenger/cancel/order", t::cancel);
        t.busRoutes.put("/passenger/cancel/order/detail", t::cancelDetail);
        t.busRoutes.put("/passenger/order/detail", t::carDetail);
        t.busRoutes.put("/passenger/contentEvaluation", (u, f) -> {
            List<Object> list = new ArrayList<>();
            for (String[] tag : AfterApi.TAGS) list.add(Json.obj("text", tag[0], "type", tag[1]));
            return ok(list);
        });
        t.busRoutes.put("/passenger/orderAppraisal", t::appraise);
    }

    /**
     * The bus API's contexts (/passenger and /order at the root, next to the main API's "/") on the
     * stand-in's HTTP server; StandInServer.start calls it after register.
     */
    public static void serveBus(StandInServer s, HttpServer http) {
        TripsApi t = of(s);
        http.createContext("/passenger", t::serve);
        http.createContext("/order", t::serve);
    }

    /** Adds or replaces the bus endpoint at path (from the root), e.g. onBus("/passenger/cities", …). */
    public void onBus(String path, BusHandler h) { synchronized (s) { busRoutes.put(path, h); } }

    // ---- test hooks (thread-safe against the server's handlers) ----

    /**
     * A bus order of the user (status 10): serviceTypeId 10 a day, 20 half a day; models "id:count"
     * (e.g. "1:2"); points "lng,lat".
     */
    public BusOrder addBusOrder(StandInServer.User u, int serviceTypeId, String bookingDate, String startAddr,
                                String endAddr, String startPoint, String endPoint, String... models) {
        synchronized (s) {
            int id = nextBus++;
            BusOrder o = new BusOrder(id, "BG" + id, u, serviceTypeId, bookingDate, startAddr, endAddr, startPoint, endPoint);
            for (String m : models) {
                String[] p = m.split(":");
                o.booked.merge(p[0], Integer.parseInt(p[1]), Integer::sum);
            }
            bus.put(o.orderNoGroup, o);
            return o;
        }
    }

    /** Checks car-sign with another key from now on (APP_KEY is the app's). */
    public void setAppKey(String key) { synchronized (s) { appKey = key; } }

    public BusOrder busOrder(String orderNoGroup) { synchronized (s) { return bus.get(orderNoGroup); } }

    /** Drivers take the booked cars (one car order each) and the deposit becomes due (status 20). */
    public void dispatch(String orderNoGroup) {
        synchronized (s) {
            BusOrder o = bus.get(orderNoGroup);
            for (Map.Entry<String, Integer> e : o.booked.entrySet())
                for (int k = 0; k < e.getValue(); k++) {
                    int n = nextDriver++;
                    o.cars.add(new BusCar(nextBus++, model(e.getKey())[1], "巴士司机" + n, String.format("京B%05d", n),
                            price(e.getKey(), o.serviceTypeId)));
                }
            setStatus(o, 20);
        }
    }

    /** Moves the order and its cars on (30 paid … 60 done); from 60 on each car is charged its estimate. */
    public void setBusStatus(String orderNoGroup, int status) {
        synchronized (s) {
            BusOrder o = bus.get(orderNoGroup);
            setStatus(o, status);
            if (status >= 60 && status != 90) {
                o.factStartAddr = o.startAddr;
                o.updateDate = stamp();
                for (BusCar c : o.cars) {
                    c.actual = c.estimate;
                    c.factStartPoint = o.startPoint;
                    c.factEndPoint = o.endPoint;
                }
            }
        }
    }

    // ---- my trips ----

    /**
     * One order as my trips list it: when it was placed, its kind as displayOrder names it ("0"
     * single, "1" chartered, "2" multi-day), whether it is current, and its fields.
     */
    record Row(long at, String kind, boolean current, Map<String, Object> fields) {}

    /**
     * The user's orders of that type ("1" personal, "2" business), oldest first, deleted ones left
     * out. Post-pay pending (44) single orders wait in history with a pay button; chartered ones
     * stay current until settled; a multi-day order is current until each day is done or cancelled,
     * and is cancelled (60) once every day is.
     */
    List<Row> rows(StandInServer.User u, String type) {
        List<Row> rows = new ArrayList<>();
        for (OrderApi.Trip t : OrderApi.of(s).trips(u.phone)) {
            if (!t.type.equals(type) || t.order.containsKey("multiOrderId")) continue;
            boolean cancelled = t.status == 60;
            rows.add(new Row(t.at, "0", t.active(), Json.obj("orderId", t.id(), "orderNo", t.no(), "serviceType", t.order.get("serviceTypeId"),
                    "status", String.valueOf(t.status), "bookingTime", bookingTime(t.order.get("bookingDate")), "updateTime", t.updateTime,
                    "bookingStartAddr", t.order.get("bookingStartAddr"), "bookingEndAddr", t.order.get("bookingEndAddr"),
                    "driverId", t.driver == null ? "" : t.driver.id, "actualPayAmount", DailyApi.money(cancelled ? t.penalty : t.due()),
                    "designatedDriverFee", DailyApi.money(t.fare()[3]), "cancelOrderPenalty", DailyApi.money(t.penalty),
                    "appraisalTag", t.finished() && t.score == 0 ? "0" : "1", "balance", DailyApi.money(t.due()))));
        }
        for (DailyApi.Order o : DailyApi.of(s).orders(u.phone)) {
            if (!o.type.equals(type)) continue;
            boolean done = o.status >= 45 && o.status != 60, rated = true;
            for (DailyApi.Car c : o.cars) rated &= c.rated;
            rows.add(new Row(o.at, "1", o.status < 45, Json.obj("orderId", String.valueOf(o.id), "orderNo", o.no, "serviceType", o.serviceType,
                    "status", String.valueOf(o.status), "bookingTime", bookingTime(o.bookingDate), "bookingStartAddr", o.startAddr,
                    "bookingEndAddr", o.endAddr, "driverId", "", "actualPayAmount", DailyApi.money(done ? o.deposit : o.penalty),
                    "cancelOrderPenalty", DailyApi.money(o.penalty), "appraisalTag", done && !rated ? "0" : "1")));
        }
        for (Map<String, Object> m : AirportApi.multiOrders(s, u.phone)) {
            if (!type.equals(m.getOrDefault("type", "1"))) continue;
            int done = 0, cancelled = 0, status = 50;
            boolean rated = true;
            List<OrderApi.Trip> days = AirportApi.dayTrips(s, m);
            for (OrderApi.Trip t : days) {
                if (t.status >= 45) done++;
                else status = Math.min(status, t.status);
                if (t.status == 60) cancelled++;
                rated &= !t.finished() || t.score > 0;
            }
            if (cancelled == days.size()) status = 60;
            Map<String, Object> fields = Json.obj("orderId", m.get("multiOrderId"), "orderNo", m.get("multiOrderNo"), "serviceType", "10",
                    "status", String.valueOf(status), "driverId", "", "appraisalTag", rated ? "1" : "0", "multiOrderId", m.get("multiOrderId"),
                    "serviceTypeId", "10", "finish_order_num", String.valueOf(done), "orderTotalNum", String.valueOf(days.size()));
            for (String k : List.of("bookingDateStr", "bookingTime", "bookingStartAddr", "bookingEndAddr", "createDate", "riderName", "riderPhone"))
                fields.put(k, m.getOrDefault(k, ""));
            rows.add(new Row((Long) m.get("at"), "2", done < days.size(), fields));
        }
        rows.removeIf(r -> hidden.contains(r.kind + r.fields.get("orderId")));
        rows.sort(Comparator.comparingLong(Row::at));
        return rows;
    }

    private static String bookingTime(Object epochSeconds) { return OrderApi.time(Long.parseLong(String.valueOf(epochSeconds)) * 1000); }

    private List<Row> rows(Map<String, String> f) {
        StandInServer.User u = s.auth(f);
        return u == null ? new ArrayList<>() : rows(u, f.getOrDefault("type", "1"));
    }

    /** History newest first. */
    private List<Map<String, Object>> history(Map<String, String> f) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Row r : rows(f)) if (!r.current) out.add(0, r.fields);
        return out;
    }

    private Map<String, Object> currentList(Map<String, String> f) {
        List<Object> list = new ArrayList<>(), multi = new ArrayList<>();
        for (Row r : rows(f)) if (r.current) (r.kind.equals("2") ? multi : list).add(r.fields);
        return Json.obj("returnCode", "0", "currentTripList", list, "multi", multi);
    }

    /** Page numbers start at 1; a page past the end is an empty list. */
    private Map<String, Object> historyList(Map<String, String> f) {
        int page, limit;
        try {
            page = Integer.parseInt(f.getOrDefault("page", "1"));
            limit = Integer.parseInt(f.getOrDefault("limit", "10"));
        } catch (NumberFormatException e) {
            return StandInServer.err("199", "分页参数错误");
        }
        if (page < 1 || limit < 1) return StandInServer.err("199", "分页参数错误");
        List<Map<String, Object>> all = history(f);
        List<Object> list = new ArrayList<>(all.subList(Math.min(all.size(), (page - 1) * limit), Math.min(all.size(), page * limit)));
        return Json.obj("returnCode", "0", "historyTripList", list);
    }

    /** orderType is the kind the app sends: "1" chartered (6, 7), "2" multi-day (10), "0" any other. */
    private Map<String, Object> hide(Map<String, String> f) {
        StandInServer.User u = s.auth(f);
        for (String type : new String[]{"1", "2"}) {
            for (Row r : u == null ? List.<Row>of() : rows(u, type)) {
                if (!r.kind.equals(f.get("orderType")) || !r.fields.get("orderId").equals(f.get("orderId"))) continue;
                if (r.current) return StandInServer.err("113", "行程未结束，不能删除");
                hidden.add(r.kind + f.get("orderId"));
                return StandInServer.ok();
            }
        }
        return StandInServer.err("106", "订单不存在");
    }

    // ---- bus ----

    static String[] model(String id) {
        for (String[] m : MODELS) if (m[0].equals(id)) return m;
        throw new IllegalArgumentException("no bus model " + id);
    }

    static double price(String modelId, int serviceTypeId) {
        return Double.parseDouble(model(modelId)[serviceTypeId == 20 ? 3 : 2]);
    }

    static Map<String, Object> ok(Object data) { return Json.obj("responseCode", OK, "responseMessage", "成功", "data", data); }

    static Map<String, Object> fail(int code, String msg) { return Json.obj("responseCode", code, "responseMessage", msg, "data", null); }

    private static String stamp() { return LocalDateTime.now().format(AirportApi.STAMP); }

    private static void setStatus(BusOrder o, int status) {
        o.status = status;
        for (BusCar c : o.cars) c.status = status;
    }

    /** The caller's groups, history (60 and on) or current, newest first. */
    private List<BusOrder> busOrders(StandInServer.User u, boolean history) {
        List<BusOrder> out = new ArrayList<>();
        for (BusOrder o : bus.values()) if (o.customerId.equals(u.customerId) && (o.status >= 60) == history) out.add(0, o);
        return out;
    }

    private Map<String, Object> busList(StandInServer.User u, Map<String, String> f, boolean history) {
        if (!u.customerId.equals(f.get("bookingUserId"))) return fail(REFUSED, "无权查看该用户的订单");
        List<BusOrder> all = busOrders(u, history);
        int from = 0, to = all.size();
        if (history) {
            int page, size;
            try {
                page = Integer.parseInt(f.getOrDefault("pageNum", "1"));
                size = Integer.parseInt(f.getOrDefault("pageSize", "10"));
            } catch (NumberFormatException e) {
                return fail(REFUSED, "分页参数错误");
            }
            if (page < 1 || size < 1) return fail(REFUSED, "分页参数错误");
            from = Math.min(all.size(), (page - 1) * size);
            to = Math.min(all.size(), page * size);
        }
        List<Object> list = new ArrayList<>();
        for (BusOrder o : all.subList(from, to)) {
            boolean rated = !o.cars.isEmpty();
            for (BusCar c : o.cars) rated &= c.evaluation != 0;
            list.add(Json.obj("orderId", o.orderId, "orderNoGroup", o.orderNoGroup, "serviceTypeId", o.serviceTypeId,
                    "status", o.status, "bookingStartAddr", o.startAddr, "bookingDate", o.bookingDate,
                    "factStartAddr", o.factStartAddr, "updateDate", o.updateDate, "cancelTime", o.cancelTime,
                    "cancelorderPenalty", o.penalty, "actualPayAmount", o.actual(), "evaluation", rated ? 1 : 0));
        }
        return ok(Json.obj("list", list));
    }

    private BusOrder group(StandInServer.User u, Map<String, String> f) {
        BusOrder o = bus.get(f.getOrDefault("orderNoGroup", ""));
        return o != null && o.customerId.equals(u.customerId) ? o : null;
    }

    /** The caller's group with this orderId, or the group of the caller's car with this orderId. */
    private BusOrder byId(StandInServer.User u, Map<String, String> f) {
        String id = f.getOrDefault("orderId", "");
        for (BusOrder o : bus.values()) {
            if (!o.customerId.equals(u.customerId)) continue;
            if (String.valueOf(o.orderId).equals(id)) return o;
            for (BusCar c : o.cars) if (String.valueOf(c.orderId).equals(id)) return o;
        }
        return null;
    }

    private static BusCar car(BusOrder o, Map<String, String> f) {
        if (o != null) for (BusCar c : o.cars) if (String.valueOf(c.orderId).equals(f.get("orderId"))) return c;
        return null;
    }

    private Map<String, Object> bookingDetail(StandInServer.User u, Map<String, String> f) {
        BusOrder o = group(u, f);
        if (o == null) return fail(NO_ORDER, "订单不存在");
        List<Object> fact = new ArrayList<>();
        for (Map.Entry<String, Integer> e : o.booked.entrySet())
            fact.add(Json.obj("busCarPrice", price(e.getKey(), o.serviceTypeId), "busCarNum", e.getValue()));
        return ok(Json.obj("bookingDate", o.bookingDate, "bookingStartAddr", o.startAddr, "bookingEndAddr", o.endAddr,
                "status", o.status, "factOrderList", fact));
    }

    private Map<String, Object> cars(StandInServer.User u, Map<String, String> f) {
        BusOrder o = group(u, f);
        if (o == null) return fail(NO_ORDER, "订单不存在");
        List<Object> list = new ArrayList<>();
        for (BusCar c : o.cars)
            list.add(Json.obj("orderId", c.orderId, "driverName", c.driverName, "licensePlates", c.plates,
                    "busCarModel", c.model, "bookingDate", o.bookingDate, "factStartAddr", o.factStartAddr,
                    "status", c.status, "evaluation", c.evaluation, "estimatedAmount", c.estimate, "actualPayAmount", c.actual));
        return ok(list);
    }

    private Map<String, Object> pay(StandInServer.User u, Map<String, String> f) {
        BusOrder o = byId(u, f);
        if (o == null || !String.valueOf(o.orderId).equals(f.get("orderId"))) return fail(NO_ORDER, "订单不存在");
        if (o.status != 20) return fail(REFUSED, o.status == 90 ? "订单已取消" : "订单当前无需预付");
        setStatus(o, 30);
        return ok(null);
    }

    /** What cancelling costs now: nothing before the deposit, a part of the estimate after; null once it can't be cancelled. */
    private static Double penalty(BusOrder o) {
        if (o.status < 30) return 0.0;
        return o.status < 40 ? Math.round(o.estimate() * PENALTY_RATE * 100) / 100.0 : null;
    }

    private Map<String, Object> cancelCheck(StandInServer.User u, Map<String, String> f) {
        BusOrder o = byId(u, f);
        if (o == null) return fail(NO_ORDER, "订单不存在");
        if (o.status == 90) return fail(REFUSED, "订单已取消");
        Double p = penalty(o);
        if (p == null) return fail(REFUSED, "行程已开始，无法取消订单");
        return ok(p > 0 ? Json.obj("isSend", 1, "content", "订单已预付，现在取消将扣除违约金" + DailyApi.money(p) + "元，是否继续？")
                : Json.obj("isSend", 0, "content", ""));
    }

    private Map<String, Object> cancel(StandInServer.User u, Map<String, String> f) {
        BusOrder o = byId(u, f);
        if (o == null) return fail(NO_ORDER, "订单不存在");
        if (o.status == 90) return fail(REFUSED, "订单已取消");
        Double p = penalty(o);
        if (p == null) return fail(REFUSED, "行程已开始，无法取消订单");
        String reason = f.getOrDefault("reason", "");
        if (reason.isEmpty() || reason.equals("null")) return fail(REFUSED, "请选择取消原因");
        o.penalty = p;
        o.cancelReason = reason;
        o.cancelTime = stamp();
        setStatus(o, 90);
        return ok(null);
    }

    private Map<String, Object> cancelDetail(StandInServer.User u, Map<String, String> f) {
        BusOrder o = byId(u, f);
        if (o == null || o.status != 90) return fail(NO_ORDER, "订单不存在");
        return ok(Json.obj("bookingStartAddr", o.startAddr, "bookingEndAddr", o.endAddr, "bookingStartPoint", o.startPoint,
                "bookingEndPoint", o.endPoint, "cancelDate", o.cancelTime, "cancelReason", o.cancelReason,
                "deductPrice", DailyApi.money(o.penalty)));
    }

    private Map<String, Object> carDetail(StandInServer.User u, Map<String, String> f) {
        BusOrder o = byId(u, f);
        BusCar c = car(o, f);
        if (c == null) return fail(NO_ORDER, "订单不存在");
        return ok(Json.obj("actualPayAmount", c.actual, "bookingDate", o.bookingDate, "createDate", o.createDate,
                "bookingStartAddr", o.startAddr, "bookingEndAddr", o.endAddr, "bookingStartPoint", o.startPoint,
                "bookingEndPoint", o.endPoint, "factStartPoint", c.factStartPoint, "factEndPoint", c.factEndPoint,
                "bookingUserPhone", o.phone, "busCarModel", c.model, "travelMileage", c.km, "travelTime", c.minutes));
    }

    private Map<String, Object> appraise(StandInServer.User u, Map<String, String> f) {
        BusCar c = car(byId(u, f), f);
        if (c == null) return fail(NO_ORDER, "订单不存在");
        int score;
        try {
            score = Integer.parseInt(f.getOrDefault("evaluateScore", ""));
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (score < 1 || score > 5) return fail(REFUSED, "请为师傅服务添加星级评价");
        if (c.status < 60 || c.status == 90) return fail(REFUSED, "行程未完成，暂不能评价");
        if (c.evaluation != 0) return fail(REFUSED, "您已评价，请勿重复评价");
        c.evaluation = 1;
        c.score = score;
        return ok(null);
    }

    /** The bus models and their prices, as the price plan page shows them. */
    private String pricePlan() {
        StringBuilder b = new StringBuilder("<h3>价格说明</h3><table><tr><th>车型</th><th>日租</th><th>半日租</th><th>含里程/时长（日租）</th></tr>");
        for (String[] m : MODELS)
            b.append("<tr><td>").append(m[1]).append("</td><td>￥").append(m[2]).append("</td><td>￥").append(m[3])
                    .append("</td><td>").append(m[4]).append("公里/").append(m[5]).append("分钟</td></tr>");
        return b.append("</table>").toString();
    }

    /** One car order's fee page, or null when there is no such car. */
    private String costDetail(String carOrderId) {
        for (BusOrder o : bus.values())
            for (BusCar c : o.cars)
                if (String.valueOf(c.orderId).equals(carOrderId))
                    return "<h3>费用详情</h3><p>" + c.model + " " + c.plates + "</p><p>预估费用：￥" + DailyApi.money(c.estimate)
                            + "</p><p>实付金额：￥" + DailyApi.money(c.actual) + "</p>";
        return null;
    }

    // ---- the bus contexts ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/passenger/price/plan") || path.startsWith("/passenger/order/cost/detail/")) {
                String page;
                synchronized (s) { page = path.startsWith("/passenger/price/plan") ? pricePlan() : costDetail(path.substring(path.lastIndexOf('/') + 1)); }
                if (page == null) reply(ex, 404, "text/plain", "");
                else reply(ex, 200, "text/html;charset=UTF-8", "<html><head><meta charset=\"utf-8\"></head><body>" + page + "</body></html>");
                return;
            }
            BusHandler h;
            synchronized (s) { h = busRoutes.get(path); }
            if (h == null || !ex.getRequestMethod().equals("POST")) { reply(ex, 404, "text/plain", ""); return; }
            byte[] body = ex.getRequestBody().readNBytes((1 << 16) + 1);
            if (body.length > 1 << 16) { reply(ex, 413, "text/plain", ""); return; }
            Map<String, String> form = new HashMap<>();
            for (String raw : new String[]{ex.getRequestURI().getRawQuery(), new String(body, StandardCharsets.UTF_8)}) {
                if (raw == null || raw.isEmpty()) continue;
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                    if (!k.isEmpty()) form.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            Map<String, Object> answer;
            String key;
            synchronized (s) { key = appKey; }
            if (!sign(form, key).equals(ex.getRequestHeaders().getFirst("car-sign"))) {
                answer = fail(BAD_SIGN, "签名校验失败");
            } else {
                StandInServer.User u = s.userByToken(ex.getRequestHeaders().getFirst("car-token"));
                if (u == null) answer = fail(NO_LOGIN, "登录已失效，请重新登录");
                else synchronized (s) { answer = h.handle(u, form); }
            }
            reply(ex, 200, "application/json;charset=UTF-8", Json.write(answer));
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** The app's SignUtil rule with this server's copy of the key. */
    static String sign(Map<String, String> form, String appKey) {
        StringBuilder b = new StringBuilder();
        for (String k : new TreeMap<>(form).keySet()) {
            if (k.equals("sign") && form.get(k).isEmpty()) continue;
            b.append(b.length() == 0 ? "" : "&").append(k).append('=').append(form.get(k));
        }
        b.append(b.length() == 0 ? "" : "&").append("key=").append(appKey);
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(b.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String v) {
        try {
            return URLDecoder.decode(v, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
