// Stand-in for the app's server, used by tests and by the README's run command: wallet, credit card, coupons, post-pay.
package server;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * The wallet and what pays (backend.md §2.11-2.13, §2.15): binding and unbinding a credit card
 * (number check, bank SMS code, bind), the wallet, the account's recharges and consumption, the
 * user's coupons (list, those usable on an order, choosing one) and their presented/used details,
 * paying a finished order's bill (post-pay: an OrderApi order at 44), and the friends the user
 * invited. Per user (phone); the balance and the bound card are DailyApi's account (register
 * DailyApi first), so the chartered deposit, the wallet, the fare at a trip's end and the post-pay
 * all draw on one balance. Nothing takes real money: paying charges the balance only when it covers
 * the amount due ("300" otherwise); WeChat/Alipay requests are refused ("199").
 */
public final class PayApi {
    /** A coupon of a user: type 1 takes amount yuan off, type 2 is a discount in tenths (85 = 8.5折). */
    public static final class Coupon {
        public final String id, phone;
        public final int type, amount;
        /** 1 used, 2 usable, 3 expired. */
        public int status = 2;
        public String sourceName = "平台赠送", activateDate, expiresDate, minScope = "不限", maxScope = "不限";
        public List<String> remarks = new ArrayList<>();
        /** The order it paid, and when. */
        public String usedOrderNo, usedDate;

        Coupon(String id, String phone, int type, int amount) {
            this.id = id;
            this.phone = phone;
            this.type = type;
            this.amount = amount;
        }

        String name() { return type == 1 ? amount + "元代金券" : (amount % 10 == 0 ? amount / 10 + "" : amount / 10.0 + "") + "折折扣券"; }
    }

    private static final Map<StandInServer, PayApi> ALL = Collections.synchronizedMap(new WeakHashMap<>());
    private static final String REFUSED = "测试服务器不收款，请使用余额支付";

    private final StandInServer s;
    private final SecureRandom random = new SecureRandom();
    private final List<Coupon> coupons = new ArrayList<>();
    /** Recharges and gifts to the balance, per phone: rechargeAmount, rechargeTime, rechargeWay, type. */
    private final Map<String, List<Map<String, Object>>> charges = new HashMap<>();
    /** phone -> bound card number; card number -> phone. */
    private final Map<String, String> cards = new HashMap<>(), owners = new HashMap<>();
    /** bankToken -> the card fields and the SMS code sent for them. */
    private final Map<String, Map<String, String>> pending = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    /** Invitations per inviter phone: inviteePhone, createDate, reward. */
    private final Map<String, List<Map<String, Object>>> invitations = new HashMap<>();
    private int nextCoupon = 1;

    private PayApi(StandInServer s) { this.s = s; }

    public static PayApi of(StandInServer s) { return ALL.get(s); }

    public static void register(StandInServer s) {
        PayApi p = new PayApi(s);
        ALL.put(s, p);
        s.on("/passenger/pay/checkCreditCardNo", p::checkCardNo);
        s.on("/getDynCodePost", p::dynCode);
        s.on("/passenger/pay/bindCreditCard", p::bind);
        s.on("/passenger/pay/unbindCreditCard_V3_2", p::unbind);
        s.on("/passenger/mywallet", p::wallet);
        s.on("/getAccountDetil", f -> Json.obj("returnCode", "0", "detilList", page(f, p.charges.getOrDefault(p.phone(f), List.of()))));
        s.on("/getConsumptionDetil", f -> Json.obj("returnCode", "0", "orderList", page(f, p.consumption(p.phone(f)))));
        s.on("/coupons/queryCouponPresentedDetail", f -> Json.obj("returnCode", "0", "list", page(f, p.presented(p.phone(f)))));
        s.on("/coupons/queryCouponConsumerDetail", f -> Json.obj("returnCode", "0", "list", page(f, p.used(p.phone(f)))));
        s.on("/coupons/queryCouponsList", p::couponList);
        s.on("/coupons/queryCouponsListByOrder", p::couponsForOrder);
        s.on("/order/changeCoupons_V4_0", p::changeCoupon);
        s.on("/postpay", p::postPay);
        s.on("/dueInRecheck", p::recheck);
        for (String path : List.of("/passenger/pay/wechatForDelayInpayment", "/passenger/pay/aliPayForDelayInpayment",
                "/wxpay/zhuanche/pay", "/passenger/wxpay/partner/prepay", "/passenger/alipay/partner/prepay"))
            s.on(path, f -> Json.obj("returnCode", "199", "returnMsg", REFUSED, "msg", REFUSED));
        s.on("/cancelOtherPay", f -> StandInServer.ok());
        s.on("/passenger/carBizCustomerActivityInvitation/getCarBizCustomerActivityInvitationRecords",
                f -> Json.obj("returnCode", "0", "invitationRecords", new ArrayList<>(p.invitations.getOrDefault(p.phone(f), List.of()))));
    }

    /**
     * The JD and UnionPay recharge pages (AdWebViewActivity) on the stand-in's HTTP server: they take
     * no money, say so, and close through the page's JS bridge. StandInServer.start calls it.
     */
    public static void servePages(StandInServer s, HttpServer http) {
        page(http, "/car-rest/jdpay/wap/recharge", "AndroidFunction.jsCallAndroid()");
        page(http, "/car-rest/unionPay/wap/unionRecharge", "unionPayAction.closeView()");
    }

    private static void page(HttpServer http, String path, String close) {
        http.createContext(path, ex -> {
            byte[] html = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>充值</title></head><body>"
                    + "<p>充值未完成：" + REFUSED + "。</p><button onclick=\"" + close + "\">返回</button></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
            ex.sendResponseHeaders(200, html.length);
            ex.getResponseBody().write(html);
            ex.close();
        });
    }

    // ---- test hooks (thread-safe against the server's handlers) ----

    /** A usable coupon of the user, active from today for 30 days. */
    public Coupon addCoupon(String phone, int type, int amount, String... remarks) {
        synchronized (s) {
            Coupon c = new Coupon(String.valueOf(nextCoupon++), phone, type, amount);
            c.activateDate = day(0);
            c.expiresDate = day(30);
            c.remarks.addAll(Arrays.asList(remarks));
            coupons.add(c);
            return c;
        }
    }

    /** A recharge (type 0) or gift (other types) of amount yuan: recorded and added to the balance. */
    public void addCharge(String token, double amount, String way, int type) {
        synchronized (s) {
            charges.computeIfAbsent(s.userByToken(token).phone, k -> new ArrayList<>()).add(0, Json.obj("rechargeAmount",
                    DailyApi.money(amount), "rechargeTime", now("yyyy-MM-dd HH:mm"), "rechargeWay", way, "type", type));
            DailyApi d = DailyApi.of(s);
            d.setBalance(token, d.balance(token) + amount);
        }
    }

    /** The user with this phone invited inviteePhone today, rewarded with reward yuan. */
    public void addInvitation(String phone, String inviteePhone, double reward) {
        synchronized (s) {
            invitations.computeIfAbsent(phone, k -> new ArrayList<>()).add(0, Json.obj("inviteePhone", inviteePhone,
                    "createDate", day(0), "reward", DailyApi.money(reward) + "元"));
        }
    }

    /** The user's first finished order not yet paid, or null. */
    OrderApi.Trip unpaid(String phone) {
        for (OrderApi.Trip t : OrderApi.of(s).trips(phone)) if (t.status == 44) return t;
        return null;
    }

    /** Charges the owner's balance for what the finished order is due, when it covers it; then the order is settled (45). */
    boolean pay(OrderApi.Trip t) {
        DailyApi.Account a = DailyApi.of(s).accountOf(t.phone);
        if (a.balance < t.due()) return false;
        a.balance -= t.due();
        t.status = 45;
        t.paidDate = now("yyyy-MM-dd HH:mm");
        if (t.coupon != null) {
            t.coupon.status = 1;
            t.coupon.usedOrderNo = t.no();
            t.coupon.usedDate = t.paidDate;
        }
        return true;
    }

    /** The last SMS code the bank sent to bind a card of the user with this phone, or null. */
    public String dynCode(String phone) { synchronized (s) { return lastCodes.get(phone); } }

    /** The user's bound card number, or null. */
    public String card(String phone) { synchronized (s) { return cards.get(phone); } }

    // ---- endpoints ----

    private String phone(Map<String, String> f) { return s.auth(f).phone; }

    private static List<Object> page(Map<String, String> f, List<? extends Object> all) {
        int page = Math.max(1, Integer.parseInt(f.getOrDefault("page", "1"))), limit = Integer.parseInt(f.getOrDefault("limit", "20"));
        int from = Math.min(all.size(), (page - 1) * limit);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    private String token() {
        byte[] t = new byte[8];
        random.nextBytes(t);
        return HexFormat.of().formatHex(t);
    }

    private static Map<String, Object> cardError(String msg) { return Json.obj("returnCode", "109", "returnTextMessage", msg); }

    private static String masked(String cardNo) { return "**** **** **** " + cardNo.substring(cardNo.length() - 4); }

    private Map<String, Object> checkCardNo(Map<String, String> f) {
        String cardNo = f.getOrDefault("cardNo", "");
        if (!cardNo.matches("\\d{13,19}")) return cardError("信用卡卡号不正确");
        String owner = owners.get(cardNo);
        return Json.obj("returnCode", "0", "cardNoCount", owner == null || owner.equals(phone(f)) ? 0 : 1);
    }

    /** Checks the card fields; on success the bank "sends" a code to phoneNO (printed, and kept for tests). */
    private Map<String, Object> dynCode(Map<String, String> f) {
        String error = cardFieldsError(f);
        if (error != null) return cardError(error);
        String code = String.format("%06d", random.nextInt(1000000)), bankToken = token();
        String cardNo = f.get("cardNo");
        Map<String, String> card = new HashMap<>(f);
        card.put("code", code);
        card.put("phone", phone(f));
        pending.put(bankToken, card);
        lastCodes.put(phone(f), code);
        System.out.println("Bank SMS code for card " + masked(cardNo) + ": " + code);
        return Json.obj("returnCode", "0", "bankToken", bankToken, "storablePan", cardNo.substring(0, 6) + cardNo.substring(cardNo.length() - 4));
    }

    private static String cardFieldsError(Map<String, String> f) {
        if (!f.getOrDefault("cardNo", "").matches("\\d{13,19}")) return "信用卡卡号不正确";
        if (f.getOrDefault("cardHolderName", "").trim().isEmpty()) return "请输入持卡人姓名";
        if (!f.getOrDefault("cardHolderId", "").matches("\\d{17}[\\dXx]|\\d{15}")) return "身份证号码不正确";
        String exp = f.getOrDefault("expiredDate", "");
        if (!exp.matches("(0[1-9]|1[0-2])\\d\\d")) return "信用卡有效期不正确";
        Calendar now = Calendar.getInstance();
        if (Integer.parseInt(exp.substring(2)) * 100 + Integer.parseInt(exp.substring(0, 2))
                < now.get(Calendar.YEAR) % 100 * 100 + now.get(Calendar.MONTH) + 1) return "信用卡已过期";
        if (!f.getOrDefault("cvv2", "").matches("\\d{3}")) return "CVV2不正确";
        if (!f.getOrDefault("phoneNO", "").matches("1\\d{10}")) return "手机号码不正确";
        return null;
    }

    private Map<String, Object> bind(Map<String, String> f) {
        Map<String, String> card = pending.get(f.getOrDefault("bankToken", ""));
        String phone = phone(f);
        if (card == null || !card.get("phone").equals(phone) || !card.get("cardNo").equals(f.get("cardNo"))) return cardError("请先获取验证码");
        if (!card.get("code").equals(f.getOrDefault("validCode", "").trim())) return cardError("验证码错误");
        String owner = owners.get(card.get("cardNo"));
        if (owner != null && !owner.equals(phone)) return cardError("该信用卡已与其他账号绑定");
        pending.remove(f.get("bankToken"));
        String old = cards.put(phone, card.get("cardNo"));
        if (old != null) owners.remove(old);
        owners.put(card.get("cardNo"), phone);
        DailyApi.of(s).setCard(f.get("token"), card.get("cardNo"), card.get("expiredDate"), false);
        return Json.obj("returnCode", "0", "bankIoc", "", "bankName", "招商银行", "cardNo", masked(card.get("cardNo")));
    }

    private Map<String, Object> unbind(Map<String, String> f) {
        String cardNo = cards.remove(phone(f));
        if (cardNo == null) return Json.obj("returnCode", "106", "returnTextMessage", "您还没有绑定信用卡");
        owners.remove(cardNo);
        DailyApi.of(s).setCard(f.get("token"), null, null, false);
        return Json.obj("returnCode", "0", "returnTextMessage", "信用卡已解除绑定");
    }

    private Map<String, Object> wallet(Map<String, String> f) {
        String phone = phone(f);
        int usable = 0;
        for (Coupon c : coupons) if (c.phone.equals(phone) && c.status == 2) usable++;
        return Json.obj("returnCode", "0", "amount", DailyApi.of(s).balance(f.get("token")), "allCount", usable,
                "creditStatus", cards.containsKey(phone) ? "已绑定" : "未绑定", "balanceName", "余额", "balanceUrl", "",
                "creditName", "信用卡", "creditUrl", "", "invitationName", "邀请好友", "invitationUrl", "",
                "couponName", "优惠券", "couponUrl", "", "specialTime", "", "activeTime", "", "realName", "", "realNameUrl", "",
                "realStatus", 1, "switchStatus", 1);
    }

    /** Paid orders, latest first: what the balance paid for each. */
    private List<Object> consumption(String phone) {
        List<Object> list = new ArrayList<>();
        for (OrderApi.Trip t : OrderApi.of(s).trips(phone))
            if (t.paidDate != null) list.add(0, Json.obj("orderNo", t.no(), "consumeAmount", DailyApi.money(t.due()), "consumeTime", t.paidDate));
        return list;
    }

    private List<Object> presented(String phone) {
        List<Object> list = new ArrayList<>();
        for (Coupon c : coupons)
            if (c.phone.equals(phone)) list.add(0, Json.obj("amount", String.valueOf(c.amount), "name", c.name(), "presentedDate", c.activateDate, "sourceName", c.sourceName));
        return list;
    }

    private List<Object> used(String phone) {
        List<Object> list = new ArrayList<>();
        for (Coupon c : coupons)
            if (c.phone.equals(phone) && c.status == 1)
                list.add(0, Json.obj("orderNo", c.usedOrderNo, "name", c.name(), "amount", String.valueOf(c.amount), "consumeDate", c.usedDate));
        return list;
    }

    /** status 0: every coupon of the user; 1, 2, 3: only those used, usable, expired. */
    private Map<String, Object> couponList(Map<String, String> f) {
        String phone = phone(f);
        int status = Integer.parseInt(f.getOrDefault("status", "0"));
        List<Object> all = new ArrayList<>();
        for (Coupon c : coupons)
            if (c.phone.equals(phone) && (status == 0 || c.status == status))
                all.add(Json.obj("couponsType", c.type, "amount", c.amount, "status", c.status, "sourceName", c.sourceName,
                        "activateDate", c.activateDate, "expiresDate", c.expiresDate, "remarkArray", c.remarks));
        return Json.obj("returnCode", "0", "list", page(f, all));
    }

    private OrderApi.Trip order(Map<String, String> f, String key) { return OrderApi.of(s).order(s.auth(f), f.getOrDefault(key, "")); }

    /** The user's usable coupons; the one chosen for this order is status "4". */
    private Map<String, Object> couponsForOrder(Map<String, String> f) {
        OrderApi.Trip b = order(f, "orderId");
        if (b == null) return StandInServer.err("106", "订单不存在");
        List<Object> list = new ArrayList<>();
        for (Coupon c : coupons)
            if (c.phone.equals(b.phone) && c.status == 2)
                list.add(Json.obj("couponsId", c.id, "amount", String.valueOf(c.amount), "couponsType", c.type,
                        "sourceName", c.sourceName, "activateDate", c.activateDate, "expiresDate", c.expiresDate,
                        "minScope", c.minScope, "maxScope", c.maxScope, "memo", c.name(), "remarkArray", c.remarks,
                        "status", c == b.coupon ? "4" : "2"));
        return Json.obj("returnCode", "0", "list", list);
    }

    /** couponsId "-1" takes the coupon off; a paid order keeps its coupon ("116"). */
    private Map<String, Object> changeCoupon(Map<String, String> f) {
        OrderApi.Trip b = order(f, "orderNo");
        if (b == null) return StandInServer.err("106", "订单不存在");
        if (b.paidDate != null) return StandInServer.err("116", "该订单已被确认，不支持修改优惠券");
        String id = f.getOrDefault("couponsId", "");
        Coupon chosen = null;
        for (Coupon c : coupons) if (c.id.equals(id) && c.phone.equals(b.phone) && c.status == 2) chosen = c;
        if (chosen == null && !id.equals("-1")) return StandInServer.err("106", "优惠券不可用");
        b.coupon = chosen;
        return StandInServer.ok();
    }

    private Map<String, Object> postPay(Map<String, String> f) {
        OrderApi.Trip b = order(f, "orderNo");
        if (b == null) return StandInServer.err("106", "订单不存在");
        List<Object> ways = List.of(Json.obj("payType", "1"), Json.obj("payType", "2"));
        return Json.obj("returnCode", "0", "balance", DailyApi.money(DailyApi.of(s).balance(f.get("token"))),
                "minute", String.valueOf(b.minutes), "mileage", DailyApi.money(b.km), "serviceType", b.order.get("serviceTypeId"),
                "totalAmount", DailyApi.money(b.total()), "couponAmount", DailyApi.money(b.couponAmount()),
                "prepaid", "0", "derate", DailyApi.money(b.reduction), "payInfo", ways);
    }

    /** Charges the balance for what a finished order is due: status 1 paid, else "300" (balance too low) with status 0. */
    private Map<String, Object> recheck(Map<String, String> f) {
        OrderApi.Trip b = order(f, "orderNo");
        if (b == null) return StandInServer.err("106", "订单不存在");
        String balance = DailyApi.money(DailyApi.of(s).balance(f.get("token")));
        if (b.status == 44 && !pay(b)) return Json.obj("returnCode", "300", "balance", balance, "orderNo", b.no(), "status", 0);
        return Json.obj("returnCode", "0", "balance", DailyApi.money(DailyApi.of(s).balance(f.get("token"))), "orderNo", b.no(),
                "status", b.paidDate != null ? 1 : 0);
    }

    private static String day(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    private static String now(String pattern) { return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date()); }
}
