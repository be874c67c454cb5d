// Stand-in for the app's server, used by tests and by the README's run command: daily and half-day rental (chartered orders).
package server;

import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Chartered (daily "6" / half-day "7") booking and its orders, kept in memory per server
 * (backend.md §2.4, §2.8). A main order waits for drivers (10), is accepted (14, deposit due), paid
 * (15), served (20–44), settled (45) and done (50), or cancelled (60). Drivers answer only through
 * {@link #respond}; later statuses move through {@link #setStatus}. Also the rider history, the
 * user's balance and credit card that the deposit is paid from.
 */
public final class DailyApi {
    /** Car groups offered in every city: id, name, daily price, half-day price. */
    static final String[][] GROUPS = {{"1", "舒适型", "800", "450"}, {"2", "商务型", "1200", "700"}, {"3", "豪华型", "2000", "1100"}};
    static final int MAX_CARS = 10, ROUNDS = 2, WAIT_SECONDS = 300;
    private static final Map<StandInServer, DailyApi> ALL = Collections.synchronizedMap(new WeakHashMap<>());

    /** A main order; cars exist once drivers are accepted. */
    public static final class Order {
        public final int id;
        public final String no, phone, serviceType, type, riderName, riderPhone, startAddr, endAddr, startPoint, endPoint, otherDrivers;
        public final long bookingDate, at = System.nanoTime();
        public final int driversCount;
        final Map<String, Integer> wanted = new LinkedHashMap<>(), had = new LinkedHashMap<>();
        public final List<Car> cars = new ArrayList<>();
        public int status = 10, remaining = ROUNDS;
        public double deposit, penalty;
        public String cancelTime = "", cancelReason = "";

        Order(int id, String no, Map<String, String> f, String phone, long bookingDate, int driversCount) {
            this.id = id;
            this.no = no;
            this.phone = phone;
            this.bookingDate = bookingDate;
            this.driversCount = driversCount;
            serviceType = f.get("serviceTypeId");
            type = f.getOrDefault("type", "1");
            riderName = f.getOrDefault("riderName", "");
            riderPhone = f.getOrDefault("riderPhone", "");
            startAddr = f.getOrDefault("bookingStartAddr", "");
            endAddr = f.getOrDefault("bookingEndAddr", "");
            startPoint = f.getOrDefault("bookingStartPointLo", "") + "," + f.getOrDefault("bookingStartPointLa", "");
            // an order placed with no end point sends both parts empty: it has none ("")
            endPoint = f.getOrDefault("bookingEndPointLo", "").isEmpty() ? ""
                    : f.getOrDefault("bookingEndPointLo", "") + "," + f.getOrDefault("bookingEndPointLa", "");
            otherDrivers = f.getOrDefault("otherDrivers", "1");
        }
    }

    /** One car of a main order, with its driver. */
    public static final class Car {
        public final String orderId, orderNo, groupId, driverId, driverName, driverPhone, plate;
        public final double amount;
        public int status;
        public boolean rated;

        Car(String orderId, String orderNo, String groupId, int n, double amount) {
            this.orderId = orderId;
            this.orderNo = orderNo;
            this.groupId = groupId;
            this.amount = amount;
            driverId = String.valueOf(5000 + n);
            driverName = "司机" + n;
            driverPhone = String.format("139%08d", n);
            plate = String.format("京A%05d", n);
        }
    }

    /** What a user pays the deposit from. */
    static final class Account {
        double balance;
        String cardNo, expiry;
        boolean cardAuthFails;
    }

    private final StandInServer s;
    private final Map<String, Order> byNo = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> riders = new HashMap<>();
    private int nextOrder = 100, nextCar = 1, nextRider = 1;
    /** Booking lead time in hours, as the server sends it. */
    public String timeLimitHours = "2";

    private DailyApi(StandInServer s) { this.s = s; }

    /** The state behind a server's chartered endpoints (register first). */
    public static DailyApi of(StandInServer s) { return ALL.get(s); }

    public static void register(StandInServer s) {
        DailyApi d = new DailyApi(s);
        ALL.put(s, d);
        s.on("/passenger/chartered/group", f -> {
            List<Object> groups = new ArrayList<>();
            for (String[] g : GROUPS)
                groups.add(Json.obj("groupId", g[0], "groupName", g[1], "imgUrl", "", "selectedImgUrl", "", "memo", "",
                        "defaultSelection", g[0].equals("1") ? "1" : "0"));
            return Json.obj("returnCode", "0", "charteredgroup", groups);
        });
        s.on("/passenger/chartered/setMeal", f -> Json.obj("returnCode", "0", "allDayTitle", "单天套餐 10小时/100公里",
                "halfDayTitle", "半天套餐 5小时/50公里"));
        s.on("/passenger/chartered/getCharteredOrderTimeLimit", f -> Json.obj("returnCode", "0", "time", d.timeLimitHours));
        s.on("/passenger/chartered/orderEstimatedAmount", d::estimate);
        s.on("/passenger/chartered/placeAnOrder", d::place);
        s.on("/passenger/chartered/pollOrderStatus", d::poll);
        s.on("/passenger/chartered/continueFindDriver", d::continueFind);
        s.on("/passenger/chartered/acceptingOrder", d::accept);
        s.on("/passenger/chartered/cancelOrderApticipation", d::cancelCheck);
        s.on("/passenger/chartered/cancelOrder", f -> d.cancel(d.byNo.get(f.get("charteredNo")), f.getOrDefault("reason", "")));
        s.on("/passenger/order/asynCancelOrder", asynCancelOrder(s, null));
        s.on("/passenger/chartered/charteredPayAdvance", d::payAdvance);
        s.on("/passenger/chartered/getCharteredOrderList_V3_0", d::orderList);
        s.on("/passenger/myTrip/getCharteredTripInfo_V3_0", d::tripInfo);
        s.on("/passenger/chartered/appraisalShow_V3_0", d::toRate);
        s.on("/passenger/historyRider/list", f -> Json.obj("returnCode", "0", "data", d.riders(f)));
        s.on("/passenger/historyRider/add", d::addRider);
        s.on("/passenger/historyRider/del", f -> d.riders(f).removeIf(r -> r.get("id").toString().equals(f.get("id")))
                ? StandInServer.ok() : StandInServer.err("199", "乘车人不存在"));
        s.on("/passenger/getCreditCardInfoV40", d::cardInfo);
        s.on("/passenger/pay/updateCreditCard", d::updateCard);
    }

    /**
     * The handler for /passenger/order/asynCancelOrder: cancels a chartered order (orderNo a main
     * order number) and hands any other order to {@code other} (none: code 113).
     */
    public static StandInServer.Handler asynCancelOrder(StandInServer s, StandInServer.Handler other) {
        return f -> {
            DailyApi d = of(s);
            Order o = d == null ? null : d.byNo.get(f.get("orderNo"));
            if (o != null) return d.cancel(o, "cancelType " + f.getOrDefault("cancelType", ""));
            return other != null ? other.handle(f) : StandInServer.err("113", "该订单无法取消");
        };
    }

    // ---- test hooks (thread-safe against the server's handlers) ----

    public Order order(String mainOrderNo) { synchronized (s) { return byNo.get(mainOrderNo); } }

    /** The user's latest main order, or null. */
    public Order lastOrder(String token) {
        synchronized (s) {
            List<Order> list = orders(s.userByToken(token).phone);
            return list.isEmpty() ? null : list.get(list.size() - 1);
        }
    }

    /** count more drivers of the group answer the order (no more than it asks for). */
    public void respond(String mainOrderNo, String groupId, int count) {
        synchronized (s) {
            Order o = byNo.get(mainOrderNo);
            int want = o.wanted.getOrDefault(groupId, 0);
            o.had.put(groupId, Math.min(want, o.had.getOrDefault(groupId, 0) + count));
        }
    }

    /** Moves the order and its cars to status (20 departed … 45 settled, 50 done). */
    public void setStatus(String mainOrderNo, int status) {
        synchronized (s) {
            Order o = byNo.get(mainOrderNo);
            o.status = status;
            for (Car c : o.cars) c.status = status;
        }
    }

    public void setBalance(String token, double balance) { synchronized (s) { account(token).balance = balance; } }

    /** A bound card; expiry null when it still lacks one; authFails makes its pre-authorisation fail. */
    public void setCard(String token, String cardNo, String expiry, boolean authFails) {
        synchronized (s) {
            Account a = account(token);
            a.cardNo = cardNo;
            a.expiry = expiry;
            a.cardAuthFails = authFails;
        }
    }

    public String cardExpiry(String token) { synchronized (s) { return account(token).expiry; } }

    public double balance(String token) { synchronized (s) { return account(token).balance; } }

    /** Marks a car's driver as rated. */
    public void rated(String carOrderNo) {
        synchronized (s) {
            for (Order o : byNo.values()) for (Car c : o.cars) if (c.orderNo.equals(carOrderNo)) c.rated = true;
        }
    }

    // ---- endpoints ----

    /** The user's main orders, oldest first. */
    List<Order> orders(String phone) {
        List<Order> list = new ArrayList<>();
        for (Order o : byNo.values()) if (o.phone.equals(phone)) list.add(o);
        return list;
    }

    static String[] group(String id) {
        for (String[] g : GROUPS) if (g[0].equals(id)) return g;
        return null;
    }

    static double price(String groupId, String serviceType) {
        String[] g = group(groupId);
        return g == null ? 0 : Double.parseDouble("7".equals(serviceType) ? g[3] : g[2]);
    }

    static String money(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.2f", v); }

    private Map<String, Object> estimate(Map<String, String> f) {
        String type = f.getOrDefault("serviceType", "");
        if (!type.equals("6") && !type.equals("7")) return StandInServer.err("199", "不支持的服务类型");
        String combo = type.equals("6") ? "单天套餐(10小时/100公里)" : "半天套餐(5小时/50公里)";
        List<Object> list = new ArrayList<>();
        for (String[] g : GROUPS) {
            String amount = money(price(g[0], type));
            List<Object> detail = List.of(Json.obj("desc", combo, "para", "￥" + amount, "isRed", "0", "subDetail", List.of(
                    Json.obj("subDesc", "超时费", "subPara", "￥" + money(price(g[0], type) / 10) + "/小时"),
                    Json.obj("subDesc", "超里程费", "subPara", "￥" + money(price(g[0], type) / 200) + "/公里"))));
            list.add(Json.obj("groupId", g[0], "groupName", g[1], "amount", amount,
                    "estimatedId", type + "-" + g[0] + "-" + f.getOrDefault("bookingDate", ""), "designatedDriverFee", "0",
                    "couponAmount", "0", "extraFree", "0", "detail", detail));
        }
        return Json.obj("returnCode", "0", "costTime", type.equals("6") ? "600" : "300",
                "mileage", type.equals("6") ? "100" : "50", "estimated", list);
    }

    private Map<String, Object> place(Map<String, String> f) {
        String type = f.getOrDefault("serviceTypeId", "");
        if (!type.equals("6") && !type.equals("7")) return StandInServer.err("199", "不支持的服务类型");
        if (f.getOrDefault("bookingStartAddr", "").isEmpty()) return StandInServer.err("199", "请选择上车地点");
        long bookingDate;
        try {
            bookingDate = Long.parseLong(f.getOrDefault("bookingDate", ""));
        } catch (NumberFormatException e) {
            return StandInServer.err("199", "请选择用车时间");
        }
        long earliest = System.currentTimeMillis() / 1000 + (long) (Double.parseDouble(timeLimitHours) * 3600) - 120;
        if (bookingDate < earliest) return StandInServer.err("195", "请预约" + timeLimitHours + "小时以后的用车时间");
        Map<String, Integer> wanted = new LinkedHashMap<>();
        int cars = 0;
        for (String pair : f.getOrDefault("groups", "").split(",")) {
            String[] kv = pair.split(":");
            if (kv.length != 2 || group(kv[0]) == null) continue;
            int n = Integer.parseInt(kv[1].trim());
            if (n > 0) wanted.merge(kv[0], n, Integer::sum);
            cars += Math.max(n, 0);
        }
        if (wanted.isEmpty()) return StandInServer.err("199", "请选择车型");
        if (cars > MAX_CARS) return StandInServer.err("195", "一次最多预订" + MAX_CARS + "辆车");
        int drivers = 0;
        try {
            drivers = ((List<?>) Json.parse(f.getOrDefault("drivers", "[]"))).size();
        } catch (RuntimeException ignored) {
        }
        int id = nextOrder++;
        Order o = new Order(id, "M" + id, f, s.auth(f).phone, bookingDate, drivers);
        o.wanted.putAll(wanted);
        byNo.put(o.no, o);
        return Json.obj("returnCode", "0", "mainOrderId", id, "mainOrderNo", o.no, "msg", "");
    }

    private Order find(Map<String, String> f) {
        Order o = byNo.get(f.getOrDefault("mainOrderNo", ""));
        if (o == null) for (Order x : byNo.values()) if (String.valueOf(x.id).equals(f.get("mainOrderId"))) o = x;
        return o;
    }

    private static List<Object> groups(Map<String, Integer> counts) {
        List<Object> list = new ArrayList<>();
        counts.forEach((g, n) -> list.add(Json.obj("groupCount", n, "driverGroupId", g, "driverGroupName", group(g)[1])));
        return list;
    }

    private Map<String, Object> poll(Map<String, String> f) {
        Order o = find(f);
        if (o == null || o.status == 60) return StandInServer.err("164", "订单已取消");
        boolean enough = o.status == 10 && o.wanted.equals(o.had);
        return Json.obj("returnCode", enough ? "154" : "111", "waitTimes", String.valueOf(WAIT_SECONDS),
                "groups", groups(o.wanted), "hadGroups", groups(o.had), "driversCount", String.valueOf(o.driversCount),
                "otherDrivers", o.otherDrivers, "remainingTimes", String.valueOf(o.remaining));
    }

    private Map<String, Object> continueFind(Map<String, String> f) {
        Order o = find(f);
        if (o == null || o.status == 60) return StandInServer.err("164", "订单已取消");
        if (o.remaining <= 0) return StandInServer.err("157", "继续找超出次数");
        o.remaining--;
        return StandInServer.ok();
    }

    private Map<String, Object> accept(Map<String, String> f) {
        Order o = find(f);
        if (o == null || o.status == 60) return StandInServer.err("164", "订单已取消");
        if (o.status != 10) return StandInServer.err("162", "订单已受理");
        int had = 0;
        for (int n : o.had.values()) had += n;
        if (had == 0) return StandInServer.err("161", "未筛选到司机");
        String prefix = "2".equals(o.type) ? "B" : "P";
        for (Map.Entry<String, Integer> e : o.had.entrySet()) {
            for (int k = 0; k < e.getValue(); k++) {
                int n = nextCar++;
                Car c = new Car(String.valueOf(9000 + n), prefix + o.id + "-" + n, e.getKey(), n, price(e.getKey(), o.serviceType));
                c.status = 14;
                o.cars.add(c);
                o.deposit += c.amount;
            }
        }
        o.status = 14;
        return StandInServer.ok();
    }

    private Map<String, Object> cancelCheck(Map<String, String> f) {
        Order o = byNo.get(f.getOrDefault("charteredNo", ""));
        if (o == null || o.status == 60) return StandInServer.err("164", "订单已取消");
        if (o.status >= 20) return StandInServer.err("113", "该订单无法取消");
        if (o.status == 15 && o.bookingDate - System.currentTimeMillis() / 1000 < 2 * 3600) {
            return Json.obj("returnCode", "153", "cause", "距用车时间不足2小时，现在取消将扣除违约金￥" + money(o.deposit * 0.2));
        }
        return StandInServer.ok();
    }

    private Map<String, Object> cancel(Order o, String reason) {
        if (o == null || o.status == 60) return StandInServer.err("164", "订单已取消");
        if (o.status >= 20) return StandInServer.err("113", "该订单无法取消");
        if (o.status == 15) {
            o.penalty = o.bookingDate - System.currentTimeMillis() / 1000 < 2 * 3600 ? o.deposit * 0.2 : 0;
            accountOf(o.phone).balance += o.deposit - o.penalty;
        }
        o.status = 60;
        for (Car c : o.cars) c.status = 60;
        o.cancelTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        o.cancelReason = reason;
        return StandInServer.ok();
    }

    private Map<String, Object> payAdvance(Map<String, String> f) {
        Order o = find(f);
        if (o == null || o.status == 60) return StandInServer.err("159", "订单已取消");
        if (o.status != 14) return StandInServer.err("159", "订单状态已变化");
        Map<String, Object> refused = takeDeposit(f.get("token"), o.deposit);
        if (refused != null) return refused;
        o.status = 15;
        for (Car c : o.cars) c.status = 15;
        return StandInServer.ok();
    }

    /** Takes a deposit from the balance when it covers it, else from the bound card; gives the refusal, or null once taken. */
    Map<String, Object> takeDeposit(String token, double deposit) {
        Account a = account(token);
        if (a.balance >= deposit) {
            a.balance -= deposit;
        } else if (a.cardNo == null) {
            return StandInServer.err("151", "余额不足");
        } else if (a.expiry == null) {
            return StandInServer.err("165", "信用卡信息不全");
        } else if (a.cardAuthFails) {
            return StandInServer.err("152", "信用卡预授权失败");
        }
        return null;
    }

    private Map<String, Object> orderList(Map<String, String> f) {
        Order o = find(f);
        if (o == null) return StandInServer.err("199", "订单不存在");
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.bookingDate * 1000));
        List<Object> cars = new ArrayList<>();
        for (Car c : o.cars)
            cars.add(Json.obj("orderId", c.orderId, "orderNo", c.orderNo, "driverId", c.driverId, "driverName", c.driverName,
                    "driverPhone", c.driverPhone, "groupName", group(c.groupId)[1], "licensePlates", c.plate,
                    "status", String.valueOf(c.status), "amount", money(c.amount), "isAppraisal", c.rated ? "1" : "0",
                    "bookingTime", time, "orderType", o.serviceType));
        double paid = o.status >= 45 && o.status != 60 ? o.deposit : o.penalty;
        return Json.obj("returnCode", "0", "charteredOrder", Json.obj("orderNo", o.no, "bookingTime", time,
                "depositTotal", o.status >= 15 ? money(o.deposit) : "0", "orderType", o.serviceType,
                "status", String.valueOf(o.status), "actualPayAmount", money(paid), "bookingStartAddr", o.startAddr,
                "amount", money(o.deposit)), "charteredCarList", cars);
    }

    private Map<String, Object> tripInfo(Map<String, String> f) {
        Order o = find(f);
        if (o == null) return StandInServer.err("199", "订单不存在");
        return Json.obj("returnCode", "0", "charteredTripInfoVO", Json.obj("bookingStartAddr", o.startAddr,
                "bookingEndAddr", o.endAddr, "bookingStartPoint", o.startPoint, "bookingEndPoint", o.endPoint,
                "cancelTime", o.cancelTime, "cancelOrderPenalty", money(o.penalty), "memo", o.cancelReason));
    }

    private Map<String, Object> toRate(Map<String, String> f) {
        Order o = find(f);
        if (o == null) return StandInServer.err("199", "订单不存在");
        List<Object> list = new ArrayList<>();
        for (Car c : o.cars)
            if (c.status >= 45 && c.status != 60 && !c.rated)
                list.add(Json.obj("orderNo", c.orderNo, "driverName", c.driverName, "licensePlates", c.plate));
        return Json.obj("returnCode", "0", "listResult", list);
    }

    private List<Map<String, Object>> riders(Map<String, String> f) {
        return riders.computeIfAbsent(f.getOrDefault("token", ""), t -> new ArrayList<>());
    }

    private Map<String, Object> addRider(Map<String, String> f) {
        String name = f.getOrDefault("psnName", "").trim(), phone = f.getOrDefault("psnPhone", "").trim();
        if (name.isEmpty() || !phone.matches("1\\d{10}")) return StandInServer.err("199", "请输入乘车人姓名和正确的手机号");
        List<Map<String, Object>> list = riders(f);
        list.removeIf(r -> r.get("psnPhone").equals(phone));
        list.add(0, Json.obj("id", nextRider++, "psnName", name, "psnPhone", phone));
        return StandInServer.ok();
    }

    private Account account(String token) {
        StandInServer.User u = s.userByToken(token);
        return accountOf(u != null ? u.phone : String.valueOf(token));
    }

    Account accountOf(String phone) { return accounts.computeIfAbsent(phone, k -> new Account()); }

    private Map<String, Object> cardInfo(Map<String, String> f) {
        Account a = account(f.get("token"));
        if (a.cardNo == null) return StandInServer.err("106", "未绑定信用卡");
        return Json.obj("returnCode", "0", "bankIoc", "", "bankName", "招商银行",
                "cardNo", "**** **** **** " + a.cardNo.substring(Math.max(0, a.cardNo.length() - 4)));
    }

    private Map<String, Object> updateCard(Map<String, String> f) {
        Account a = account(f.get("token"));
        if (a.cardNo == null) return StandInServer.err("106", "未绑定信用卡");
        String exp = f.getOrDefault("expiredDate", "");
        if (!exp.matches("(0[1-9]|1[0-2])\\d\\d")) return StandInServer.err("199", "请选择正确的有效期");
        Calendar now = Calendar.getInstance();
        int yy = Integer.parseInt(exp.substring(2)), mm = Integer.parseInt(exp.substring(0, 2));
        if (yy * 100 + mm < now.get(Calendar.YEAR) % 100 * 100 + now.get(Calendar.MONTH) + 1) return StandInServer.err("199", "信用卡已过期");
        a.expiry = exp;
        return StandInServer.ok();
    }
}
