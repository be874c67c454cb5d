// Stand-in for the app's server, used by tests and by the README's run command: what comes after a trip.
package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

/**
 * After the trip (backend.md §2.7, §2.9, §2.10): cancel reasons, a finished or cancelled order's
 * detail, booking data and fee lines, the driver's data, rating tags and the rating itself,
 * sharing an order, and the result of a fee objection, each of the user's OrderApi orders. Settled
 * chartered cars of {@link DailyApi} can be rated and shared too (found by their order number).
 */
public final class AfterApi {
    static final String[][] REASONS = {{"1", "行程有变，暂不需要用车"}, {"2", "等待时间太长"}, {"3", "司机要求取消"},
            {"4", "选错上车地点"}};
    static final String[][] TAGS = {{"车内整洁", "better"}, {"驾驶平稳", "better"}, {"服务热情", "better"},
            {"准时到达", "better"}, {"路线不熟", "normal"}, {"车内有异味", "normal"}, {"态度不好", "bad"}};
    private static final Map<StandInServer, AfterApi> ALL = Collections.synchronizedMap(new WeakHashMap<>());

    private final StandInServer s;
    private final Map<String, List<String>> shares = new HashMap<>();

    private AfterApi(StandInServer s) { this.s = s; }

    /** The state behind a server's after-trip endpoints (register first). */
    public static AfterApi of(StandInServer s) { return ALL.get(s); }

    public static void register(StandInServer s) {
        AfterApi a = new AfterApi(s);
        ALL.put(s, a);
        s.on("/passenger/cancelReason/queryList", f -> {
            List<Object> list = new ArrayList<>();
            for (String[] r : REASONS) list.add(Json.obj("reasonId", Integer.parseInt(r[0]), "reason", r[1]));
            return Json.obj("returnCode", "0", "list", list);
        });
        s.on("/passenger/myTrip/getTripInfo_V3_0", a::tripInfo);
        s.on("/passenger/myTrip/getTripBooking_V3_0", a::tripBooking);
        s.on("/passenger/costDetails", a::costDetails);
        s.on("/passenger/myTrip/driverInfo", a::driverInfo);
        s.on("/passenger/myTrip/driverDetail", a::driverDetail);
        s.on("/passenger/contentEvaluation", f -> {
            List<Object> list = new ArrayList<>();
            for (String[] t : TAGS) list.add(Json.obj("text", t[0], "type", t[1]));
            return Json.obj("returnCode", "0", "evaluate", list);
        });
        s.on("/customerAppraisalV301", a::appraise);
        s.on("/passenger/share/shareInfoFromPost", a::shareInfo);
        s.on("/order/orderdissent", a::dissent);
    }

    // ---- test hooks (thread-safe against the server's handlers) ----

    /** Platform types ("1" WeChat, "2" Moments, "3" QQ) the order with this number was shared to. */
    public List<String> shares(String orderNo) {
        synchronized (s) { return new ArrayList<>(shares.getOrDefault(orderNo, List.of())); }
    }

    /** The passenger objects to the fee of the order (to customer service). */
    public void fileDissent(String orderNo, String type, String memo) {
        synchronized (s) {
            OrderApi.Trip t = OrderApi.of(s).trip(orderNo);
            t.dissentType = type;
            t.dissentMemo = memo;
        }
    }

    /** Customer service settles the objection: reduction off the fee (0: the fee stands). */
    public void settleDissent(String orderNo, double reduction, String memo) {
        synchronized (s) {
            OrderApi.Trip t = OrderApi.of(s).trip(orderNo);
            t.reduction = reduction;
            t.reductionType = reduction > 0 ? "减免费用" : "维持原价";
            t.reductionMemo = memo;
        }
    }

    // ---- endpoints ----

    /** The order with this id (or number) that belongs to the caller, or null. */
    private OrderApi.Trip mine(Map<String, String> f, String key) { return OrderApi.of(s).order(s.auth(f), f.getOrDefault(key, "")); }

    /**
     * The chartered main order of the car with this order number (DailyApi numbers a car "P"/"B" +
     * main id + "-" + n, its main order "M" + main id), or null.
     */
    private DailyApi.Order dailyOrder(String carNo) {
        DailyApi d = DailyApi.of(s);
        if (d == null || carNo == null || !carNo.matches("[PB]\\d+-\\d+")) return null;
        return d.order("M" + carNo.substring(1, carNo.indexOf('-')));
    }

    private DailyApi.Car dailyCar(String carNo) {
        DailyApi.Order o = dailyOrder(carNo);
        if (o != null) for (DailyApi.Car c : o.cars) if (c.orderNo.equals(carNo)) return c;
        return null;
    }

    private static Map<String, Object> none() { return StandInServer.err("106", "订单不存在"); }

    /** A point as the trip calls give it: "lng,lat". */
    private static String point(double[] p) { return p == null ? "" : p[1] + "," + p[0]; }

    private Map<String, Object> tripInfo(Map<String, String> f) {
        OrderApi.Trip t = mine(f, "orderId");
        if (t == null) return none();
        Map<String, Object> o = t.order;
        return Json.obj("returnCode", "0", "tripInfo", Json.obj("orderId", t.id(), "orderNo", t.no(),
                "riderName", o.get("riderName"), "driverId", t.driver == null ? "" : t.driver.id,
                "actualPayAmount", DailyApi.money(t.status == 60 ? t.penalty : t.due()),
                "travelTime", String.valueOf(t.minutes), "travelMileage", String.valueOf(t.km),
                "carModelDetail", t.driver == null ? "" : t.driver.model,
                // no end point is sent as null: the finished-order screen splits any non-null one
                "bookingStartPoint", point(t.start), "bookingEndPoint", t.end == null ? null : point(t.end),
                "bookingStartAddr", o.get("bookingStartAddr"), "bookingEndAddr", o.get("bookingEndAddr"),
                "cancelTime", t.cancelTime, "cancelMemo", t.cancelMemo, "cancelOrderPenalty", DailyApi.money(t.penalty),
                "designatedDriverFee", DailyApi.money(t.fare()[3])));
    }

    private Map<String, Object> tripBooking(Map<String, String> f) {
        OrderApi.Trip t = mine(f, "orderId");
        if (t == null) return none();
        Map<String, Object> o = t.order;
        return Json.obj("returnCode", "0", "tripBooking", Json.obj("bookingDate", OrderApi.time(Long.parseLong((String) o.get("bookingDate")) * 1000),
                "createDate", t.created, "bookingStartAddr", o.get("bookingStartAddr"), "bookingEndAddr", o.get("bookingEndAddr"),
                "bookingStartPoint", point(t.start), "bookingEndPoint", point(t.end), "carModelDetail", t.driver == null ? "" : t.driver.model,
                "groupName", DailyApi.GROUPS[t.group()][1], "payFlag", o.get("payFlag"), "riderPhone", o.get("riderPhone"), "userPhone", t.phone));
    }

    private Map<String, Object> costDetails(Map<String, String> f) {
        OrderApi.Trip t = mine(f, "orderId");
        if (t == null || t.status == 60) return none();
        return Json.obj("returnCode", "0", "actualPayAmount", DailyApi.money(t.due()), "detail", t.lines());
    }

    private Map<String, Object> driverInfo(Map<String, String> f) {
        OrderApi.Trip t = mine(f, "orderNo");
        if (t != null && t.driver != null)
            return Json.obj("returnCode", "0", "driverId", Integer.parseInt(t.driver.id), "driverName", t.driver.name, "licensePlates", t.driver.plate);
        DailyApi.Car c = dailyCar(f.get("orderNo"));
        if (c != null)
            return Json.obj("returnCode", "0", "driverId", Integer.parseInt(c.driverId), "driverName", c.driverName, "licensePlates", c.plate);
        return none();
    }

    /** The driver's data; his score is the mean of his rated orders. */
    private Map<String, Object> driverDetail(Map<String, String> f) {
        OrderApi.Driver d = OrderApi.of(s).driver(f.getOrDefault("driverId", ""));
        if (d == null) return StandInServer.err("106", "司机不存在");
        int rated = 0, sum = 0;
        for (OrderApi.Trip t : OrderApi.of(s).trips())
            if (t.driver == d && t.score > 0) {
                rated++;
                sum += t.score;
            }
        return Json.obj("returnCode", "0", "driverId", d.id, "driverName", d.name, "licensePlates", d.plate,
                "modelDetail", d.model, "score", rated == 0 ? "暂无评分" : String.format("%.1f", (double) sum / rated));
    }

    /** A rating: score 1–5, tags and memo as the app sends them (URL-encoded by the app, "" marks none). */
    private Map<String, Object> appraise(Map<String, String> f) {
        int score;
        try {
            score = Integer.parseInt(f.getOrDefault("evaluateScore", ""));
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (score < 1 || score > 5) return StandInServer.err("199", "请为师傅服务添加星级评价");
        OrderApi.Trip t = mine(f, "orderNo");
        if (t != null) {
            if (!t.finished()) return none();
            if (t.score > 0) return StandInServer.err("123", "您已评价，请勿重复评价");
            t.score = score;
            t.ratedTags = text(f.get("evaluate"));
            t.ratedMemo = text(f.get("memo"));
            return StandInServer.ok();
        }
        DailyApi.Car c = dailyCar(f.get("orderNo"));
        if (c == null || c.status < 45 || c.status == 60) return none();
        if (c.rated) return StandInServer.err("123", "您已评价，请勿重复评价");
        DailyApi.of(s).rated(c.orderNo);
        return StandInServer.ok();
    }

    private static String text(String sent) {
        String v = sent == null ? "" : URLDecoder.decode(sent, StandardCharsets.UTF_8);
        return "\"\"".equals(v) ? "" : v;
    }

    /** The text, link and icon for sharing an order; the ask is kept on the order as a share. */
    private Map<String, Object> shareInfo(Map<String, String> f) {
        String type = f.getOrDefault("type", "");
        if (!type.equals("1") && !type.equals("2") && !type.equals("3")) return StandInServer.err("199", "不支持的分享平台");
        OrderApi.Trip t = mine(f, "orderNo");
        String from, to;
        if (t != null) {
            if (!t.finished()) return none();
            from = (String) t.order.get("bookingStartAddr");
            to = (String) t.order.get("bookingEndAddr");
        } else {
            DailyApi.Car c = dailyCar(f.get("orderNo"));
            DailyApi.Order o = dailyOrder(f.get("orderNo"));
            if (c == null || c.status < 45 || c.status == 60) return none();
            from = o.startAddr;
            to = o.endAddr;
        }
        shares.computeIfAbsent(f.get("orderNo"), k -> new ArrayList<>()).add(type);
        return Json.obj("returnCode", "0", "title", "我的行程", "desc", "我刚刚完成了一次行程：" + from + (to.isEmpty() ? "" : " → " + to),
                "url", "http://127.0.0.1:" + s.httpPort() + "/share/trip?orderNo=" + f.get("orderNo"), "icon", "");
    }

    private Map<String, Object> dissent(Map<String, String> f) {
        OrderApi.Trip t = mine(f, "orderId");
        if (t == null || t.dissentType == null) return StandInServer.err("106", "暂无异议信息");
        boolean settled = t.reductionType != null;
        return Json.obj("returnCode", "0", "dissentType", t.dissentType, "dissentMemo", t.dissentMemo,
                "reductionAmount", settled ? "￥" + DailyApi.money(t.reduction) : "", "reductionType", settled ? t.reductionType : "处理中",
                "reductionMemo", t.reductionMemo);
    }
}
