// Stand-in for the app's server, used by tests and by the README's run command: the city list with its
// airports, flight lookup, airport pickup/drop-off orders, and multi-day orders with their day trips.
package server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;

/**
 * Cities and flights are a fixed table. Times are "yyyy-MM-dd HH:mm:ss", booking times epoch
 * seconds. Airport orders tell pickup (serviceType 3) from drop-off (5) by which end lies on an
 * airport, and carry a connecting-flight offer when the timetable has a flight back; they are kept
 * with the other orders in OrderApi. Multi-day orders check days and daily time against the limits
 * that /passenger/severalDays/orderLimit hands out, are kept here, and make one day trip (an
 * OrderApi order) per date, which a driver takes and serves as any other order. Placing one takes
 * its deposit (the estimate's PRICE_RATE percent) as a chartered order's is taken, and cancelling it
 * gives the deposit back.
 */
public final class AirportApi {
    /** Paths: the city list (the app's C.K$.citys()), the order paths, and the several-days limits and prompt. */
    public static final String CITYS = "/passenger/citys", SERVICE_ORDER = "/passenger/serviceOrder",
            BUSINESS_SERVICE_ORDER = "/passenger/businessServiceOrder", MULTI_LIMITS = "/passenger/severalDays/orderLimit",
            MULTI_PROMPT = "/passenger/severalDays/orderPrompt", MULTI_ORDER = "/passenger/bookingOrder";
    /** Multi-day limits: daily time window, days ahead that can be chosen, most days in one order. */
    public static final String TIME_START = "07:00", TIME_END = "22:00";
    public static final int DAY_SIZE = 30, ORDER_SIZE = 15, MIN_DAYS = 3, PRICE_RATE = 30;
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    record Airport(String id, String name, String code, double lat, double lng) {}

    record City(String id, String name, String spell, String multiStatus, List<Airport> airports) {}

    /** A timetable leg: departs at dep (HH:mm) every day, takes minutes. */
    record Flight(String no, String from, String to, String dep, int minutes) {}

    static final List<City> CITIES = List.of(
            new City("1", "北京", "beijing", "0", List.of(new Airport("101", "北京首都国际机场", "PEK", 40.0799, 116.6031),
                    new Airport("102", "北京大兴国际机场", "PKX", 39.5098, 116.4105))),
            new City("2", "上海", "shanghai", "0", List.of(new Airport("201", "上海浦东国际机场", "PVG", 31.1443, 121.8083),
                    new Airport("202", "上海虹桥国际机场", "SHA", 31.1979, 121.3363))),
            new City("3", "广州", "guangzhou", "1", List.of(new Airport("301", "广州白云国际机场", "CAN", 23.3924, 113.2988))),
            new City("4", "杭州", "hangzhou", "0", List.of()));
    static final List<Flight> FLIGHTS = List.of(new Flight("CA1501", "PEK", "SHA", "08:00", 135),
            new Flight("CA1502", "SHA", "PEK", "18:00", 140), new Flight("MU5101", "SHA", "PEK", "07:00", 140),
            new Flight("CZ3101", "CAN", "PKX", "09:30", 190), new Flight("CZ3102", "PKX", "CAN", "17:40", 200),
            new Flight("HU7601", "PEK", "SHA", "21:30", 130), new Flight("HU7601", "SHA", "CAN", "00:30", 150));

    private static final Map<StandInServer, AirportApi> APIS = new WeakHashMap<>();
    private final StandInServer s;
    private final Map<String, Map<String, Object>> multiOrders = new LinkedHashMap<>();
    private final Map<String, Deque<String>> commonCities = new HashMap<>();

    private AirportApi(StandInServer s) { this.s = s; }

    public static void register(StandInServer s) {
        AirportApi a = new AirportApi(s);
        synchronized (APIS) { APIS.put(s, a); }
        s.on(CITYS, f -> cityList());
        s.on("/passenger/getCommonCity", a::commonCity);
        s.on("/plane/flightInfoV301", AirportApi::flightInfo);
        s.on(SERVICE_ORDER, a::placeAirportOrder);
        s.on(BUSINESS_SERVICE_ORDER, OrderApi.business(a::placeAirportOrder));
        s.on(MULTI_LIMITS, f -> Json.obj("returnCode", "0", "timeStart", TIME_START, "timeEnd", TIME_END,
                "daySize", String.valueOf(DAY_SIZE), "orderSize", String.valueOf(ORDER_SIZE)));
        s.on(MULTI_PROMPT, f -> Json.obj("returnCode", "0", "multiParam", Json.obj("priceRate", String.valueOf(PRICE_RATE),
                "pricePrompt", "多日接送需预付车费的" + PRICE_RATE + "%作为订金，行程结束后多退少补")));
        s.on(MULTI_ORDER, a::placeMultiOrder);
        s.on("/multiReservationOrder/queryMultiOrderStatus", a::multiOrderStatus);
        s.on("/passenger/myTrip/subOfMultipleOrders", a::subOrders);
    }

    static AirportApi of(StandInServer s) { synchronized (APIS) { return APIS.get(s); } }

    /**
     * The normal order paths, on which the drop-off page sends its orders (tagServ false): a form
     * with airlineNum (only that page sends one, "-1" without a flight) ending on an airport is
     * placed as an airport order; any other goes on to {@code other}.
     */
    public static StandInServer.Handler dropOffs(StandInServer s, StandInServer.Handler other) {
        return f -> f.containsKey("airlineNum") && airportAt(f.get("bookingEndPointLa"), f.get("bookingEndPointLo")) != null
                ? of(s).placeAirportOrder(f) : other.handle(f);
    }

    /** The pending screen's car-group call: for the booker's multi-day order it is taken as it is; any other goes on. */
    public static StandInServer.Handler multiSelectCar(StandInServer s, StandInServer.Handler other) {
        return f -> {
            Map<String, Object> m = of(s).multiOrders.get(f.getOrDefault("orderNo", ""));
            return m == null ? other.handle(f) : m.get("booker").equals(s.auth(f).phone) ? StandInServer.ok() : StandInServer.err("199", "订单已失效");
        };
    }

    /** The cancel call: the booker's multi-day order is cancelled here; any other goes on. */
    public static StandInServer.Handler cancels(StandInServer s, StandInServer.Handler other) {
        return f -> {
            Map<String, Object> m = of(s).multiOrders.get(f.getOrDefault("orderNo", ""));
            return m == null ? other.handle(f) : of(s).cancelMulti(m, f);
        };
    }

    /**
     * Each day not yet under way is cancelled as a single order is; none is while a day is under way
     * (113). The deposit goes back to the balance.
     */
    private Map<String, Object> cancelMulti(Map<String, Object> m, Map<String, String> f) {
        List<OrderApi.Trip> days = dayTrips(s, m), open = new ArrayList<>();
        for (OrderApi.Trip t : days) {
            if (t.status >= 30 && t.status < 44) return StandInServer.err("113", "该订单无法取消");
            if (t.status < 30) open.add(t);
        }
        if (open.isEmpty() || !m.get("booker").equals(s.auth(f).phone)) return StandInServer.err("113", "该订单无法取消");
        for (OrderApi.Trip t : open) OrderApi.of(s).cancel(t, f);
        DailyApi.of(s).accountOf((String) m.get("booker")).balance += (Double) m.get("deposit");
        return StandInServer.ok();
    }

    /** The multi-day order by multiOrderNo (fields as sent, plus booker, multiOrderId and its trips' orderNos), or null. */
    public static Map<String, Object> multiOrder(StandInServer s, String multiOrderNo) {
        synchronized (s) { return of(s).multiOrders.get(multiOrderNo); }
    }

    /** The user's multi-day orders, oldest first. */
    static List<Map<String, Object>> multiOrders(StandInServer s, String phone) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : of(s).multiOrders.values()) if (m.get("booker").equals(phone)) list.add(m);
        return list;
    }

    /** The day trips of a multi-day order, by date. */
    static List<OrderApi.Trip> dayTrips(StandInServer s, Map<String, Object> multi) {
        List<OrderApi.Trip> list = new ArrayList<>();
        for (Object no : (List<?>) multi.get("trips")) list.add(OrderApi.of(s).trip((String) no));
        return list;
    }

    private static Map<String, Object> cityList() {
        List<Object> list = new ArrayList<>();
        for (City c : CITIES) {
            List<Object> airports = new ArrayList<>();
            for (Airport a : c.airports) {
                String lat = String.valueOf(a.lat), lng = String.valueOf(a.lng);
                airports.add(Json.obj("airportId", a.id, "airportName", a.name, "airportCode", a.code, "latitude", lat,
                        "longitude", lng, "location", lng + "," + lat, "latitudeBD", lat, "longitudeBD", lng, "locationBD", lng + "," + lat));
            }
            list.add(Json.obj("cityId", c.id, "cityName", c.name, "citySpell", c.spell, "multiStatus", c.multiStatus, "airports", airports));
        }
        return Json.obj("returnCode", "0", "list", list);
    }

    /** The cities of the user's orders, latest first; none before the first order. */
    private Map<String, Object> commonCity(Map<String, String> f) {
        List<Object> list = new ArrayList<>();
        for (String name : commonCities.getOrDefault(s.auth(f).phone, new ArrayDeque<>())) list.add(Json.obj("cityName", name));
        return Json.obj("returnCode", "0", "commonCity", list);
    }

    /** Test hook: the user with this phone has used the city, as an order there does. */
    public static void useCity(StandInServer s, String phone, String cityName) {
        synchronized (s) {
            for (City c : CITIES) if (c.name.equals(cityName)) of(s).usedCity(phone, c);
        }
    }

    private void usedCity(StandInServer.User u, City c) { usedCity(u.phone, c); }

    private void usedCity(String phone, City c) {
        Deque<String> d = commonCities.computeIfAbsent(phone, k -> new ArrayDeque<>());
        d.remove(c.name);
        d.addFirst(c.name);
    }

    /** type "1" (pickup) gives each leg's arrival airport, "0" (drop-off) its departure airport. */
    private static Map<String, Object> flightInfo(Map<String, String> f) {
        String no = f.getOrDefault("planeNumber", "").trim().toUpperCase(), type = f.getOrDefault("type", "");
        LocalDate date;
        try {
            date = LocalDate.parse(f.getOrDefault("date", ""));
        } catch (DateTimeParseException e) {
            return StandInServer.err("199", "航班日期有误");
        }
        if (no.isEmpty() || !type.equals("0") && !type.equals("1")) return StandInServer.err("199", "请输入航班号");
        List<Object> legs = new ArrayList<>();
        LocalDateTime landed = null;
        for (Flight fl : FLIGHTS) {
            if (!fl.no.equals(no)) continue;
            LocalDateTime dep = departure(fl, landed == null ? date : landed.toLocalDate());
            // A later leg leaving before the last one landed leaves the next day.
            if (landed != null && dep.isBefore(landed)) dep = dep.plusDays(1);
            landed = dep.plusMinutes(fl.minutes);
            Airport a = airport(type.equals("1") ? fl.to : fl.from);
            legs.add(Json.obj("planeNumber", fl.no, "planDate", dep.format(STAMP), "arrDate", landed.format(STAMP),
                    "depCode", fl.from, "arrCode", fl.to, "state", "计划", "airportId", a.id, "airportName", a.name,
                    "locationLa", String.valueOf(a.lat), "locationLo", String.valueOf(a.lng), "cityName", cityOf(a).name));
        }
        return Json.obj("returnCode", "0", "flightMapList", legs);
    }

    private static LocalDateTime departure(Flight fl, LocalDate date) { return date.atTime(LocalTime.parse(fl.dep)); }

    static Airport airport(String code) {
        for (City c : CITIES) for (Airport a : c.airports) if (a.code.equals(code)) return a;
        return null;
    }

    static City cityOf(Airport a) {
        for (City c : CITIES) if (c.airports.contains(a)) return c;
        return null;
    }

    /** The airport within about 1 km of the point "la","lo", or null. */
    static Airport airportAt(String la, String lo) {
        try {
            double lat = Double.parseDouble(la), lng = Double.parseDouble(lo);
            for (City c : CITIES) for (Airport a : c.airports) if (Math.abs(a.lat - lat) < 0.01 && Math.abs(a.lng - lng) < 0.01) return a;
        } catch (RuntimeException e) {
            // no point sent
        }
        return null;
    }

    private static boolean blank(Map<String, String> f, String... keys) {
        for (String k : keys) if (f.getOrDefault(k, "").trim().isEmpty()) return true;
        return false;
    }

    private Map<String, Object> placeAirportOrder(Map<String, String> f) {
        if (blank(f, "riderPhone", "groupIds", "estimatedAmount", "bookingDate", "bookingStartAddr", "bookingEndAddr"))
            return StandInServer.err("199", "订单信息不完整");
        Airport start = airportAt(f.get("bookingStartPointLa"), f.get("bookingStartPointLo")),
                end = airportAt(f.get("bookingEndPointLa"), f.get("bookingEndPointLo"));
        if (start == null && end == null) return StandInServer.err("199", "接送机订单的起点或终点须为机场");
        boolean pickup = start != null;
        Airport airport = pickup ? start : end;
        City city = cityOf(airport);
        if (!f.get("bookingDate").matches("\\d{1,12}")) return StandInServer.err("199", "用车时间有误");
        OrderApi.Trip t = OrderApi.of(s).add("A", pickup ? "3" : "5", f, f.get("groupIds"), f.get("bookingDate"), f.get("estimatedAmount"));
        Map<String, Object> o = t.order;
        o.putAll(Json.obj("serviceCityId", city.id, "airlineNum", f.getOrDefault("airlineNum", "-1"), "flightState", f.getOrDefault("airlineStatus", ""),
                "depCode", f.getOrDefault("depCode", ""), "arrCode", f.getOrDefault("arrCode", "")));
        if (!"1".equals(f.get("connectingFlightFlag"))) offerConnectingFlight(o, f, pickup, airport);
        usedCity(s.auth(f), city);
        return Json.obj("returnCode", "0", "orderId", t.id(), "orderNo", t.no(), "serviceType", o.get("serviceTypeId"), "msg", "");
    }

    /**
     * A pickup off flight F offers the drop-off for the first flight back to F's origin after F lands
     * (from the rider's destination to that flight's airport, two hours before it leaves); a drop-off
     * onto F offers the pickup off the first flight back (from its airport to the rider's start).
     */
    private static void offerConnectingFlight(Map<String, Object> o, Map<String, String> f, boolean pickup, Airport airport) {
        Flight booked = null;
        for (Flight fl : FLIGHTS) if (fl.no.equals(f.get("airlineNum")) && (pickup ? fl.to : fl.from).equals(airport.code)) booked = fl;
        if (booked == null) return;
        LocalDateTime after;
        try {
            after = LocalDateTime.parse(pickup ? f.get("airlineDate") : f.get("planDate"), STAMP);
        } catch (RuntimeException e) {
            return;
        }
        if (!pickup) after = after.plusMinutes(booked.minutes);
        City home = cityOf(airport), away = cityOf(airport(pickup ? booked.from : booked.to));
        City backFrom = pickup ? home : away, backTo = pickup ? away : home;
        LocalDateTime best = null;
        Flight back = null;
        for (Flight fl : FLIGHTS) {
            if (cityOf(airport(fl.from)) != backFrom || cityOf(airport(fl.to)) != backTo) continue;
            LocalDateTime dep = departure(fl, after.toLocalDate());
            if (!dep.isAfter(after)) dep = dep.plusDays(1);
            if (best == null || dep.isBefore(best)) { best = dep; back = fl; }
        }
        if (back == null) return;
        Airport at = airport(pickup ? back.from : back.to);
        String atPoint = at.lng + "," + at.lat;
        String riderPoint = pickup ? f.get("bookingEndPointLo") + "," + f.get("bookingEndPointLa")
                : f.get("bookingStartPointLo") + "," + f.get("bookingStartPointLa");
        String riderAddr = pickup ? f.get("bookingEndAddr") : f.get("bookingStartAddr");
        LocalDateTime arr = best.plusMinutes(back.minutes);
        o.putAll(Json.obj("connectingFlightFlag", "1", "connectingFlightNo", back.no, "connectingFlightDepartDate", best.format(STAMP),
                "connectingFlightArrDate", arr.format(STAMP),
                "connectingFlightBookingDate", String.valueOf((pickup ? best.minusHours(2) : arr).atZone(ZoneId.systemDefault()).toEpochSecond()),
                "connectingFlightBookingStartAddr", pickup ? riderAddr : at.name, "connectingFlightBookingEndAddr", pickup ? at.name : riderAddr,
                "connectingFlightBookingStartGpsPoint", pickup ? riderPoint : atPoint,
                "connectingFlightBookingEndGpsPoint", pickup ? atPoint : riderPoint));
    }

    /** bookingDate is the comma list of days (yyyy-MM-dd), bookingTime the daily start (HH:mm:ss). */
    private Map<String, Object> placeMultiOrder(Map<String, String> f) {
        if (blank(f, "bookingDate", "bookingTime", "riderPhone", "bookingGroupids", "estimatedAmount", "bookingStartAddr", "bookingEndAddr"))
            return StandInServer.err("199", "订单信息不完整");
        if (!"10".equals(f.get("serviceTypeId"))) return StandInServer.err("199", "服务类型有误");
        City city = null;
        for (City c : CITIES) if (c.id.equals(f.get("cityId"))) city = c;
        if (city != null && !city.multiStatus.equals("0")) return StandInServer.err("199", "抱歉" + city.name + "暂未开通多日接送服务");
        TreeSet<LocalDate> days = new TreeSet<>();
        LocalTime time;
        try {
            for (String d : f.get("bookingDate").split(",")) days.add(LocalDate.parse(d.trim()));
            time = LocalTime.parse(f.get("bookingTime"));
        } catch (DateTimeParseException e) {
            return StandInServer.err("199", "行程日期有误");
        }
        LocalDate today = LocalDate.now();
        if (days.size() < MIN_DAYS) return StandInServer.err("199", "请选择" + MIN_DAYS + "天及以上日期");
        if (days.size() > ORDER_SIZE) return StandInServer.err("199", "抱歉，当前最多支持" + ORDER_SIZE + "天以内行程。");
        if (!days.first().isAfter(today) || days.last().isAfter(today.plusDays(DAY_SIZE)))
            return StandInServer.err("199", "请选择明天起" + DAY_SIZE + "天内的日期");
        if (time.isBefore(LocalTime.parse(TIME_START)) || time.isAfter(LocalTime.parse(TIME_END)))
            return StandInServer.err("199", "每日出发时间须在" + TIME_START + "至" + TIME_END + "之间");
        double estimate = Double.parseDouble(f.get("estimatedAmount")), deposit = Math.floor(estimate * PRICE_RATE / 100);
        Map<String, Object> refused = DailyApi.of(s).takeDeposit(f.get("token"), deposit);
        if (refused != null) return "151".equals(refused.get("returnCode")) ? StandInServer.err("136", "余额不足，请充值") : refused;
        String multiOrderId = String.valueOf(multiOrders.size() + 9001), multiOrderNo = "M" + multiOrderId;
        List<String> tripNos = new ArrayList<>();
        String perDay = DailyApi.money(Math.round(estimate * 100 / days.size()) / 100.0);
        for (LocalDate d : days) {
            long at = d.atTime(time).atZone(ZoneId.systemDefault()).toEpochSecond();
            OrderApi.Trip t = OrderApi.of(s).add("D", "10", f, f.get("bookingGroupids"), String.valueOf(at), perDay);
            t.order.putAll(Json.obj("multiOrderId", multiOrderId, "date", d.toString(), "week", WEEK[d.getDayOfWeek().getValue() - 1], "time", time.toString()));
            tripNos.add(t.no());
        }
        Map<String, Object> m = new LinkedHashMap<>(f);
        m.remove("token");
        m.putAll(Json.obj("booker", s.auth(f).phone, "multiOrderId", multiOrderId, "multiOrderNo", multiOrderNo, "trips", tripNos, "deposit", deposit,
                "at", System.nanoTime(), "createDate", String.valueOf(System.currentTimeMillis())));
        multiOrders.put(multiOrderNo, m);
        if (city != null) usedCity(s.auth(f), city);
        return Json.obj("returnCode", "0", "multiOrderId", multiOrderId, "multiOrderNo", multiOrderNo, "msg", "");
    }

    /** Dispatching (111) until a driver takes one of its days; then that driver. */
    private Map<String, Object> multiOrderStatus(Map<String, String> f) {
        Map<String, Object> m = multiOrders.get(f.getOrDefault("multiOrderNo", ""));
        if (m == null || !m.get("booker").equals(s.auth(f).phone)) return StandInServer.err("199", "订单不存在");
        for (OrderApi.Trip t : dayTrips(s, m))
            if (t.driver != null) return Json.obj("returnCode", "0", "groupName", t.driver.groupName, "driverName", t.driver.name,
                    "driverPhone", t.driver.phone, "licensePlates", t.driver.plate);
        return StandInServer.err("111", "正在为您派车");
    }

    private Map<String, Object> subOrders(Map<String, String> f) {
        Map<String, Object> m = multiOrders.get("M" + f.getOrDefault("multiOrderId", ""));
        if (m == null || !m.get("booker").equals(s.auth(f).phone)) return StandInServer.err("199", "订单不存在");
        List<Object> info = new ArrayList<>();
        for (OrderApi.Trip t : dayTrips(s, m))
            info.add(Json.obj("orderId", Integer.parseInt(t.id()), "orderNo", t.no(), "status", t.status, "type", 10, "date", t.order.get("date"),
                    "week", t.order.get("week"), "time", t.order.get("time"), "appraisalTag", t.score > 0 ? "1" : "0"));
        return Json.obj("returnCode", "0", "info", info);
    }
}
