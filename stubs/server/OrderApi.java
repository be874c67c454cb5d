// Stand-in for the app's server, used by tests and by the README's run command: calling a car now or booking one.
package server;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.LongStream;

/**
 * The one store of single orders: normal ones (serviceType "1" now, "2" booked) placed here, airport
 * ones (3, 5) and the day trips (10) of multi-day orders placed by AirportApi; every area reads them
 * (my trips, the home prompt, after the trip, post-pay, invoices). Here the calls around them
 * (backend.md §2.3-2.7): fee estimate, boarding points, placing, car selection, the pending poll,
 * the trip's status and driver position, cancel; the assigned-driver picker (history, plate and
 * name search, the check before ordering: the assigned-driver fee needs that much balance or a bound
 * card), the pay-way hint and saved addresses. Placing is refused while the user has an unpaid bill
 * (219), a balance below zero (136), an order now with a driver (190; one still waiting is
 * replaced) or a booking (212); a doorman's order waits for the pay way (166, then
 * /passenger/doormanPay). State lives in memory per server. An order waits for a driver (10) until
 * {@link #advance} assigns one (20); further calls make the driver arrive (25), drive (30) and
 * finish: the balance pays the fare when it covers it (45), else the bill waits for post-pay (44).
 * A cancel before the ride makes it 60, once a driver set out at the cost of the start fare. One
 * fare rule per car group ({@link #FARES}) makes the estimate and the fare. Register after
 * DailyApi, whose cancel handler hands these orders on.
 */
public final class OrderApi {
    /** Per car group (ids of DailyApi.GROUPS): start fare, per km, per minute, assigned-driver fee. */
    static final double[][] FARES = {{13, 2.3, 0.4, 5}, {18, 3.2, 0.6, 10}, {28, 4.5, 0.9, 20}};
    static final String[] MODELS = {"大众帕萨特", "别克GL8", "奔驰S级"}, SURNAMES = {"王", "李", "张", "刘"};
    /** Booked orders must start this many minutes ahead; a user keeps at most this many addresses. */
    static final int BOOKING_LEAD_MINUTES = 30, MAX_ADDRESSES = 20;
    private static final Map<StandInServer, OrderApi> ALL = Collections.synchronizedMap(new WeakHashMap<>());

    /** A driver of the roster: four per car group. */
    public static final class Driver {
        public final String id, name, plate, phone, groupId, groupName, model;

        Driver(int group, int n) {
            id = "8" + group + "0" + n;
            name = SURNAMES[n - 1] + "师傅";
            plate = String.format("京B%d000%d", group, n);
            phone = String.format("1380000%d0%d", group, n);
            groupId = String.valueOf(group);
            groupName = DailyApi.GROUPS[group - 1][1];
            model = MODELS[group - 1];
        }

        Map<String, Object> info() {
            return Json.obj("driverId", id, "driverName", name, "driverLicense", plate, "licensePlates", plate,
                    "driverGroupId", groupId, "driverGroupName", groupName, "groupName", groupName, "photoSrct", "",
                    "modelDetail", model);
        }
    }

    /** An order: its TheOrder fields and where it stands. */
    public static final class Trip {
        public final Map<String, Object> order;
        /** The booker's phone; type "1" personal, "2" business (placed on the organisation's path). */
        public final String phone, type, created = time(System.currentTimeMillis());
        final long at = System.nanoTime();
        final double[] start, end;
        /** What the fare counts: the straight distance and its minutes at 30 km/h, as estimated. */
        public final double km;
        public final int minutes;
        public int status = 10;
        public Driver driver;
        public String groupIds, doormanPayMethod, cancelType, cancelTime = "", cancelMemo = "", updateTime = "", paidDate;
        public double penalty;
        /** The rating: 0 until rated. */
        public int score;
        public String ratedTags = "", ratedMemo = "";
        public PayApi.Coupon coupon;
        /** A fee objection: null when none was filed; settled once reductionType is set. */
        public String dissentType, dissentMemo, reductionType, reductionMemo = "";
        public double reduction;
        final List<String> wantedDrivers = new ArrayList<>();
        boolean onlyWanted;

        Trip(Map<String, Object> order, String phone, String type, double[] start, double[] end, String groupIds) {
            this.order = order;
            this.phone = phone;
            this.type = type;
            this.start = start;
            this.end = end;
            this.groupIds = groupIds;
            km = start == null || end == null ? 0 : Math.round(metres(start, end) / 100) / 10.0;
            minutes = (int) Math.ceil(km * 2);
        }

        public String no() { return String.valueOf(order.get("orderNo")); }

        String id() { return String.valueOf(order.get("orderId")); }

        boolean active() { return status < 44; }

        boolean finished() { return status >= 44 && status != 60; }

        /** The car group that serves it (index into FARES): the driver's, else the first asked for. */
        int group() { return Integer.parseInt(driver != null ? driver.groupId : groupIds.split(",")[0]) - 1; }

        /** The fare rule's parts: start fare, distance, time, and the fee of a driver the rider named. */
        long[] fare() {
            long[] p = parts(group(), km, minutes);
            return new long[]{p[0], p[1], p[2], driver != null && wantedDrivers.contains(driver.id) ? (long) FARES[group()][3] : 0};
        }

        double total() { return LongStream.of(fare()).sum(); }

        /** What the chosen coupon takes off the fare. */
        public double couponAmount() {
            if (coupon == null) return 0;
            return coupon.type == 1 ? Math.min(total(), coupon.amount) : Math.round(total() * (100 - coupon.amount)) / 100.0;
        }

        /** What the rider pays: the fare less the coupon and any objection reduction. */
        public double due() { return Math.max(0, total() - couponAmount() - reduction); }

        /** The fee lines: the fare's parts, then any reduction. */
        List<Object> lines() {
            List<Object> lines = OrderApi.lines(fare(), km, minutes);
            if (reduction > 0) lines.add(line("异议减免", -reduction));
            return lines;
        }
    }

    private final StandInServer s;
    private final List<Driver> roster = new ArrayList<>();
    private final Map<String, Trip> trips = new LinkedHashMap<>();
    private final Map<String, String[]> estimates = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> addresses = new HashMap<>();
    private int nextOrder = 3001, nextEstimate = 1, nextAddress = 1, nearbyPushes;

    private OrderApi(StandInServer s) {
        this.s = s;
        for (int g = 1; g <= DailyApi.GROUPS.length; g++) for (int n = 1; n <= SURNAMES.length; n++) roster.add(new Driver(g, n));
    }

    public static OrderApi of(StandInServer s) { return ALL.get(s); }

    public static void register(StandInServer s) {
        OrderApi o = new OrderApi(s);
        ALL.put(s, o);
        s.on("/passenger/orderEstimatedAmount", o::estimate);
        s.on("/passenger/gaode/recommendBoardingPoint", OrderApi::boardingPoints);
        StandInServer.Handler place = AirportApi.dropOffs(s, o::place);
        s.on("/passenger/order", place);
        s.on("/passenger/otherOrder", place);
        s.on("/passenger/businessOrder", business(place));
        s.on("/order/asynSelectCarV_4_0", AirportApi.multiSelectCar(s, o::selectCar));
        s.on("/order/pollServicePost", o::poll);
        s.on("/customerOrderStatus", o::status);
        s.on("/driverCurrentAddr", o::driverPosition);
        s.on("/passenger/order/asynCancelOrder", DailyApi.asynCancelOrder(s, AirportApi.cancels(s, o::cancel)));
        s.on("/passenger/orderOptions", o::checkDriver);
        s.on("/passenger/doormanPay", o::doormanPay);
        s.on("/passenger/placeAnOrderPayTips", f -> Json.obj("returnCode", "0", "msg", "选择乘车人支付时，车费由乘车人在行程结束后支付"));
        s.on("/passenger/chartered/selectHistoryDriver", o::historyDrivers);
        s.on("/passenger/chartered/selectDriver", o::driverByPlate);
        s.on("/passenger/chartered/selectVagueDriver", o::searchDrivers);
        s.on("/passenger/queryFrequentlyUsedAddrs", o::savedAddresses);
        s.on("/passenger/addFrequentlyUsedAddrs", o::saveAddress);
        s.on("/passenger/deleteFrequentlyUsedAddrs", o::deleteAddress);
    }

    /** The handler for an organisation's order path: the order is placed as a business one (type "2"). */
    static StandInServer.Handler business(StandInServer.Handler h) {
        return f -> {
            f.put("type", "2");
            return h.handle(f);
        };
    }

    // ---- test hooks (thread-safe against the server's handlers) ----

    public Trip trip(String orderNo) { synchronized (s) { return trips.get(orderNo); } }

    /** The user's latest order (by the phone it was placed with), or null. */
    public Trip lastTrip(String phone) {
        synchronized (s) {
            Trip last = null;
            for (Trip t : trips.values()) if (phone.equals(t.phone)) last = t;
            return last;
        }
    }

    /**
     * Moves the order on: a driver takes it (one the rider named, else a free driver of its first
     * car group), arrives, starts the ride, finishes (then it is paid, 45, or waits for post-pay,
     * 44). Returns the new status; a finished or cancelled order stays as it is.
     */
    public int advance(String orderNo) {
        synchronized (s) {
            Trip t = trips.get(orderNo);
            if (t.status == 10) {
                t.driver = freeDriver(t);
                if (t.driver != null) t.status = 20;
            } else if (t.status == 20 || t.status == 25) {
                t.status += 5;
            } else if (t.status == 30) {
                t.status = 44;
                t.updateTime = time(System.currentTimeMillis());
                PayApi.of(s).pay(t);
            }
            return t.status;
        }
    }

    /**
     * Sends the user's socket the free drivers around its last heartbeat (cmd 5001), each with the
     * server's car icon; false without one. The cars drive: each push finds them further round.
     */
    public boolean pushNearbyCars(String token) {
        Map<String, Object> beat = s.lastHeartbeat(token);
        if (beat == null) return false;
        double lat = ((Number) beat.get("lat")).doubleValue(), lon = ((Number) beat.get("lon")).doubleValue();
        List<Object> cars = new ArrayList<>();
        synchronized (s) {
            int k = 0, turn = nearbyPushes++;
            for (Driver d : roster) {
                if (busy(d)) continue;
                k++;
                double dLat = 0.002 * Math.cos(k + 0.3 * turn), dLon = 0.002 * Math.sin(k + 0.3 * turn);
                cars.add(Json.obj("driverId", Integer.parseInt(d.id), "lat", lat + dLat, "lon", lon + dLon, "gaode_lat", lat + dLat,
                        "gaode_lon", lon + dLon, "bearing", (k * 45) % 360, "imageUrl", s.carIconUrl(), "serviceStatus", 0));
            }
        }
        String body = Json.write(Json.obj("userId", 0, "userType", 1, "driverList", cars));
        return s.sendToUser(token, Json.write(Json.obj("cmd", 5001, "data", Json.obj("msgId", s.nextMsgId(), "body", body))));
    }

    // ---- endpoints ----

    Collection<Trip> trips() { return trips.values(); }

    /** The user's orders, oldest first. */
    List<Trip> trips(String phone) {
        List<Trip> list = new ArrayList<>();
        for (Trip t : trips.values()) if (t.phone.equals(phone)) list.add(t);
        return list;
    }

    /** The user's order with this id or number, or null. */
    Trip order(StandInServer.User u, String idOrNo) {
        if (u != null) for (Trip t : trips.values()) if (t.phone.equals(u.phone) && (t.no().equals(idOrNo) || t.id().equals(idOrNo))) return t;
        return null;
    }

    private Trip mine(Map<String, String> f) { return order(s.auth(f), f.get("orderNo")); }

    /**
     * Keeps a new order of the form's user: numbered prefix + a new id, of that service type and car
     * groups, between the form's points, with the riders and drivers the form names.
     */
    Trip add(String prefix, String serviceType, Map<String, String> f, String groupIds, String bookingDate, String amount) {
        String orderId = String.valueOf(nextOrder++);
        Map<String, Object> order = Json.obj("orderId", orderId, "orderNo", prefix + orderId, "serviceTypeId", serviceType,
                "riderName", f.getOrDefault("riderName", ""), "riderPhone", f.get("riderPhone"), "amount", amount,
                "bookingDate", bookingDate, "serviceCityId", f.getOrDefault("cityId", ""), "groupId", groupIds.split(",")[0],
                "bookingStartAddr", f.get("bookingStartAddr"), "bookingEndAddr", f.get("bookingEndAddr"), "connectingFlightFlag", "0",
                "payFlag", f.getOrDefault("payFlag", ""), "bookingCurrentPointLa", f.getOrDefault("bookingCurrentPointLa", ""), "bookingCurrentPointLo", f.getOrDefault("bookingCurrentPointLo", ""));
        Trip t = new Trip(order, s.auth(f).phone, f.getOrDefault("type", "1"),
                point(f, "bookingStartPointLa", "bookingStartPointLo"), point(f, "bookingEndPointLa", "bookingEndPointLo"), groupIds);
        for (String id : f.getOrDefault("bookingDrivers", "").split(",")) if (!id.isEmpty()) t.wantedDrivers.add(id);
        t.onlyWanted = !t.wantedDrivers.isEmpty() && "2".equals(f.get("isOtherDrivers"));
        trips.put(t.no(), t);
        return t;
    }

    static String time(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis)); }

    /** Start fare, distance and time of the car group's fare rule (yuan, each rounded). */
    static long[] parts(int group, double km, int minutes) {
        double[] fare = FARES[group];
        return new long[]{Math.round(fare[0]), Math.round(km * fare[1]), Math.round(minutes * fare[2])};
    }

    /** The fee lines of fare parts (a fourth part: an assigned-driver fee, listed when there is one). */
    static List<Object> lines(long[] p, double km, int minutes) {
        List<Object> lines = new ArrayList<>(List.of(line("起步价", p[0]), line("里程费（" + km + "公里）", p[1]), line("时长费（" + minutes + "分钟）", p[2])));
        if (p.length > 3 && p[3] > 0) lines.add(line("指定司机费", p[3]));
        return lines;
    }

    static Map<String, Object> line(String desc, double amount) {
        return Json.obj("desc", desc, "para", (amount < 0 ? "-￥" : "￥") + DailyApi.money(Math.abs(amount)), "isRed", amount < 0 ? "1" : "0", "subDetail", List.of());
    }

    private boolean busy(Driver d) {
        for (Trip t : trips.values()) if (t.driver == d && t.active()) return true;
        return false;
    }

    private Driver freeDriver(Trip t) {
        for (Driver d : roster) if (t.wantedDrivers.contains(d.id) && !busy(d)) return d;
        if (t.onlyWanted) return null;
        String group = t.groupIds.split(",")[0];
        for (Driver d : roster) if (d.groupId.equals(group) && !busy(d)) return d;
        return null;
    }

    Driver driver(String id) {
        for (Driver d : roster) if (d.id.equals(id)) return d;
        return null;
    }

    static double[] point(Map<String, String> f, String la, String lo) {
        try {
            return new double[]{Double.parseDouble(f.getOrDefault(la, "")), Double.parseDouble(f.getOrDefault(lo, ""))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    static double metres(double[] a, double[] b) {
        double p1 = Math.toRadians(a[0]), p2 = Math.toRadians(b[0]), dp = p2 - p1, dl = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Each car group's fare for the straight distance at 30 km/h: start fare + km + minutes. */
    private Map<String, Object> estimate(Map<String, String> f) {
        double[] a = point(f, "bookingStartPointLa", "bookingStartPointLo"), b = point(f, "bookingEndPointLa", "bookingEndPointLo");
        if (a == null || b == null) return StandInServer.err("199", "请选择上下车地点");
        Trip trip = new Trip(null, null, null, a, b, "1");
        List<Object> estimated = new ArrayList<>();
        for (int g = 0; g < DailyApi.GROUPS.length; g++) {
            long[] p = parts(g, trip.km, trip.minutes);
            long amount = LongStream.of(p).sum();
            String id = "E" + nextEstimate++, groupId = DailyApi.GROUPS[g][0];
            estimates.put(id, new String[]{groupId, String.valueOf(amount)});
            estimated.add(Json.obj("groupId", groupId, "groupName", DailyApi.GROUPS[g][1], "amount", String.valueOf(amount),
                    "estimatedId", id, "designatedDriverFee", String.valueOf((long) FARES[g][3]), "couponAmount", "0", "extraFree", "0",
                    "detail", lines(p, trip.km, trip.minutes)));
        }
        return Json.obj("returnCode", "0", "costTime", String.valueOf(trip.minutes), "mileage", String.valueOf(trip.km), "estimated", estimated);
    }

    /** Three spots around the point (north-east, south-east, west), each with its distance in metres. */
    private static Map<String, Object> boardingPoints(Map<String, String> f) {
        double[] at = point(f, "lat", "lng");
        if (at == null) return StandInServer.err("199", "位置有误");
        double[][] offsets = {{0.0004, 0.0003}, {-0.0003, 0.0004}, {0.0001, -0.0005}};
        String[] names = {"东北口", "东南口", "西口"};
        List<Object> spots = new ArrayList<>();
        for (int i = 0; i < offsets.length; i++) {
            double[] p = {at[0] + offsets[i][0], at[1] + offsets[i][1]};
            spots.add(Json.obj("name", "推荐上车点·" + names[i], "location", p[1] + "," + p[0], "distance", (int) Math.round(metres(at, p))));
        }
        return Json.obj("returnCode", "0", "spotList", spots);
    }

    private Map<String, Object> place(Map<String, String> f) {
        StandInServer.User u = s.auth(f);
        double[] a = point(f, "bookingStartPointLa", "bookingStartPointLo"), b = point(f, "bookingEndPointLa", "bookingEndPointLo");
        if (a == null || b == null || f.getOrDefault("groupIds", "").isEmpty() || f.getOrDefault("riderPhone", "").isEmpty()
                || f.getOrDefault("bookingStartAddr", "").isEmpty() || f.getOrDefault("bookingEndAddr", "").isEmpty())
            return StandInServer.err("199", "订单信息不完整");
        String[] est = estimates.get(f.get("estimatedId"));
        if (est == null || !f.get("groupIds").split(",")[0].equals(est[0])) return StandInServer.err("199", "费用预估已失效，请重新预估");
        String type = f.getOrDefault("serviceTypeId", "1");
        long bookingDate;
        try {
            bookingDate = Long.parseLong(f.getOrDefault("bookingDate", ""));
        } catch (NumberFormatException e) {
            return StandInServer.err("199", "用车时间有误");
        }
        if ("2".equals(type) && bookingDate < System.currentTimeMillis() / 1000 + BOOKING_LEAD_MINUTES * 60L)
            return StandInServer.err("199", "预约用车需提前" + BOOKING_LEAD_MINUTES + "分钟");
        Trip unpaid = PayApi.of(s).unpaid(u.phone);
        if (unpaid != null)
            return Json.obj("returnCode", "219", "msg", "您有一笔未支付的订单，请先支付", "orderNo", unpaid.no(), "orderId", unpaid.id());
        double balance = DailyApi.of(s).balance(f.get("token"));
        if (balance < 0) return StandInServer.err("136", "账户余额不足，请及时充值");
        Trip waiting = null;
        for (Trip t : trips.values()) {
            if (!u.phone.equals(t.phone) || !t.active() || !type.equals(t.order.get("serviceTypeId"))) continue;
            if ("2".equals(type)) return Json.obj("returnCode", "212", "msg", "您已有预约订单", "orderNo", t.no(), "orderId", t.order.get("orderId"));
            if (t.status > 10) return StandInServer.err("190", "您已有未完成的订单");
            waiting = t;
        }
        // Asking again (other car types after no driver came) replaces the order still waiting.
        if (waiting != null) waiting.status = 60;
        Trip t = add("N", type, f, est[0], String.valueOf(bookingDate), f.getOrDefault("estimatedAmount", est[1]));
        String orderId = t.id(), orderNo = t.no();
        u.orderCount++;
        if (u.doorman == 1) return Json.obj("returnCode", "166", "orderId", orderId, "orderNo", orderNo, "serviceType", type,
                "doormanAmount", DailyApi.money(balance), "msg", "请选择本次订单的支付方式");
        return Json.obj("returnCode", "0", "orderId", orderId, "orderNo", orderNo, "serviceType", type, "msg", "");
    }

    /** The car groups the order asks for; a waiting order only. */
    private Map<String, Object> selectCar(Map<String, String> f) {
        Trip t = mine(f);
        if (t == null || t.status != 10 || f.getOrDefault("groupIds", "").isEmpty()) return StandInServer.err("199", "订单已失效");
        t.groupIds = f.get("groupIds");
        return StandInServer.ok();
    }

    /** 111 while an order now waits, 120 for a booking without a driver yet, 0 with the order once taken. */
    private Map<String, Object> poll(Map<String, String> f) {
        Trip t = mine(f);
        if (t == null) return StandInServer.err("199", "订单不存在");
        if (t.status == 60) return StandInServer.err("164", "订单已取消");
        if (t.status == 10) return "2".equals(t.order.get("serviceTypeId"))
                ? Json.obj("returnCode", "120", "groupId", t.groupIds) : StandInServer.err("111", "正在为您派车");
        Map<String, Object> order = new LinkedHashMap<>(t.order);
        order.putAll(Json.obj("driverId", t.driver.id, "driverName", t.driver.name, "licensePlates", t.driver.plate));
        return Json.obj("returnCode", "0", "groupId", t.driver.groupId, "order", order);
    }

    private Map<String, Object> status(Map<String, String> f) {
        Trip t = mine(f);
        if (t == null) return StandInServer.err("199", "订单不存在");
        Map<String, Object> answer = Json.obj("returnCode", "0", "orderId", t.order.get("orderId"), "orderNo", t.no(),
                "status", String.valueOf(t.status));
        if (t.driver != null) answer.putAll(Json.obj("driverId", t.driver.id, "driverName", t.driver.name,
                "driverPhone", t.driver.phone, "licensePlates", t.driver.plate, "modelDetail", t.driver.model));
        return answer;
    }

    /** Coming (about 700 m off the pickup), at the pickup, half-way, at the destination. */
    private Map<String, Object> driverPosition(Map<String, String> f) {
        Trip t = mine(f);
        if (t == null || t.driver == null) return StandInServer.err("199", "暂无司机位置");
        double[] p;
        if (t.status == 20) p = new double[]{t.start[0] + 0.005, t.start[1] + 0.005};
        else if (t.status == 25) p = t.start;
        else if (t.status == 30) p = new double[]{(t.start[0] + t.end[0]) / 2, (t.start[1] + t.end[1]) / 2};
        else p = t.end;
        return Json.obj("returnCode", "0", "latitude", String.valueOf(p[0]), "longitude", String.valueOf(p[1]));
    }

    private Map<String, Object> cancel(Map<String, String> f) { return cancel(mine(f), f); }

    /** Before the ride starts only; once a driver set out, the start fare is taken from the balance. */
    Map<String, Object> cancel(Trip t, Map<String, String> f) {
        if (t == null || t.status >= 30) return StandInServer.err("113", "该订单无法取消");
        if (t.driver != null) {
            t.penalty = t.fare()[0];
            DailyApi.of(s).accountOf(t.phone).balance -= t.penalty;
        }
        t.status = 60;
        t.cancelType = f.getOrDefault("cancelType", "");
        t.cancelTime = time(System.currentTimeMillis());
        return StandInServer.ok();
    }

    /** The named driver must exist, drive the chosen car group and be free. */
    private Map<String, Object> checkDriver(Map<String, String> f) {
        Driver d = driver(f.get("bookingDriverId"));
        if (d == null) return StandInServer.err("200", "未找到该司机");
        if (!d.groupId.equals(f.get("groupId"))) return StandInServer.err("200", "该司机不属于所选车型");
        if (busy(d)) return StandInServer.err("200", "该司机正在服务中，请选择其他司机");
        String token = f.get("token"), phone = s.auth(f).phone;
        boolean card = PayApi.of(s).card(phone) != null;
        if (!card && !"-1".equals(f.get("payFlag")) && DailyApi.of(s).balance(token) < FARES[Integer.parseInt(d.groupId) - 1][3])
            return StandInServer.err("201", "指定司机需支付指派费，请充值或绑定信用卡");
        return Json.obj("returnCode", "0", "msg", "");
    }

    private Map<String, Object> doormanPay(Map<String, String> f) {
        Trip t = mine(f);
        if (t == null) return StandInServer.err("199", "订单不存在");
        t.doormanPayMethod = f.get("doormanPayMethod");
        return StandInServer.ok();
    }

    /** page counts from 1; limit rows a page. */
    private static Map<String, Object> page(List<Driver> drivers, Map<String, String> f) {
        int page = Math.max(1, intOf(f.get("page"), 1)), limit = Math.max(1, intOf(f.get("limit"), 15));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * limit; i < drivers.size() && i < page * limit; i++) list.add(drivers.get(i).info());
        return Json.obj("returnCode", "0", "driverList", list);
    }

    private static int intOf(String v, int otherwise) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The drivers of the user's finished orders in the car group, latest first. */
    private Map<String, Object> historyDrivers(Map<String, String> f) {
        String phone = s.auth(f).phone, group = f.getOrDefault("carGroup", "");
        List<Driver> drivers = new ArrayList<>();
        List<Trip> all = new ArrayList<>(trips.values());
        Collections.reverse(all);
        for (Trip t : all)
            if (phone.equals(t.phone) && t.finished() && t.driver.groupId.equals(group) && !drivers.contains(t.driver)) drivers.add(t.driver);
        return page(drivers, f);
    }

    private Map<String, Object> driverByPlate(Map<String, String> f) {
        List<Object> list = new ArrayList<>();
        for (Driver d : roster)
            if (d.plate.equalsIgnoreCase(f.getOrDefault("paramDriver", "").trim()) && d.groupId.equals(f.get("carGroup"))) list.add(d.info());
        return Json.obj("returnCode", "0", "driverList", list);
    }

    /** Drivers of the car group whose name or plate holds the text. */
    private Map<String, Object> searchDrivers(Map<String, String> f) {
        String text = f.getOrDefault("paramDriver", "").trim().toUpperCase();
        List<Driver> drivers = new ArrayList<>();
        for (Driver d : roster)
            if (d.groupId.equals(f.get("carGroup")) && (d.name.contains(text) || d.plate.toUpperCase().contains(text))) drivers.add(d);
        return page(drivers, f);
    }

    private List<Map<String, Object>> addressesOf(Map<String, String> f) {
        return addresses.computeIfAbsent(s.auth(f).phone, k -> new ArrayList<>());
    }

    private Map<String, Object> savedAddresses(Map<String, String> f) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> a : addressesOf(f)) if (a.get("type").equals(f.getOrDefault("type", ""))) list.add(a);
        return Json.obj("returnCode", "0", "list", list);
    }

    private Map<String, Object> saveAddress(Map<String, String> f) {
        List<Map<String, Object>> mine = addressesOf(f);
        String type = f.getOrDefault("type", ""), poiId = f.getOrDefault("poiId", "");
        for (Map<String, Object> a : mine)
            if (a.get("type").equals(type) && !poiId.isEmpty() && a.get("poiId").equals(poiId)) return StandInServer.err("199", "该地址已收藏");
        if (mine.size() >= MAX_ADDRESSES) return StandInServer.err("179", "收藏地址已达上限");
        int id = nextAddress++;
        mine.add(Json.obj("addrId", id, "addrName", f.getOrDefault("addrName", ""), "address", f.getOrDefault("address", ""),
                "addressPointLo", f.getOrDefault("addressPointLo", ""), "addressPointLa", f.getOrDefault("addressPointLa", ""),
                "cityId", f.getOrDefault("cityId", ""), "poiId", poiId, "type", type));
        return Json.obj("returnCode", "0", "addrId", id);
    }

    private Map<String, Object> deleteAddress(Map<String, String> f) {
        String id = f.getOrDefault("addrId", "");
        return addressesOf(f).removeIf(a -> a.get("addrId").toString().equals(id)) ? StandInServer.ok() : StandInServer.err("180", "地址不存在");
    }
}
