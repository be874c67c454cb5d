// Stand-in for the app's server: its invoice endpoints (backend.md §2.14), added by StandInServer.start.
package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.*;
import java.util.function.BiFunction;

/**
 * Invoices are kept per user. The invoiceable amount is what the user paid for finished orders (an
 * OrderApi order once paid, a chartered order's deposit once settled) less every invoice not
 * cancelled; an invoice may not pass it.
 */
final class InvoiceEndpoints {
    /** The content types an invoice may name, served by /getInvoiceType. */
    static final List<String> CONTENT_TYPES = List.of("客运服务费", "交通费", "代驾服务费");
    private static final int PENDING = 0, CANCELLED = 2, PAPER = 2;

    private final StandInServer s;
    private final Map<String, List<Map<String, Object>>> invoices = new HashMap<>();
    private int nextId = 1;

    private InvoiceEndpoints(StandInServer s) { this.s = s; }

    static void add(StandInServer s) {
        InvoiceEndpoints e = new InvoiceEndpoints(s);
        s.on("/getInvoiceType", f -> {
            List<Object> types = new ArrayList<>();
            for (String t : CONTENT_TYPES) types.add(Json.obj("typeName", t));
            return Json.obj("returnCode", "0", "typeList", types);
        });
        e.onUser("/invoiceAmountStrV_4_0", (u, f) -> Json.obj("returnCode", "0", "amount", money(e.available(u))));
        e.onUser("/passenger/applyInvoiceTip", (u, f) ->
                Json.obj("returnCode", "0", "msg", "本次最多可开" + money(e.available(u)) + "元，开票金额不能超过可开发票额度"));
        e.onUser("/passenger/applyInvoice", e::apply);
        e.onUser("/passenger/queryInvoice", e::query);
        e.onUser("/passenger/updateInvoice", (u, f) -> {
            for (Map<String, Object> inv : e.of(u)) {
                if (!String.valueOf(inv.get("invoiceId")).equals(f.get("invoiceId"))) continue;
                if ((Integer) inv.get("status") != PENDING) return StandInServer.err("199", "该发票已处理，不能取消");
                inv.put("status", CANCELLED);
                return StandInServer.ok();
            }
            return StandInServer.err("199", "发票不存在");
        });
    }

    private void onUser(String path, BiFunction<StandInServer.User, Map<String, String>, Map<String, Object>> h) {
        s.on(path, f -> {
            StandInServer.User u = s.auth(f);
            return u == null ? StandInServer.err("-100", "登录已失效，请重新登录") : h.apply(u, f);
        });
    }

    private List<Map<String, Object>> of(StandInServer.User u) {
        return invoices.computeIfAbsent(u.customerId, k -> new ArrayList<>());
    }

    private BigDecimal available(StandInServer.User u) {
        BigDecimal sum = BigDecimal.ZERO;
        for (OrderApi.Trip t : OrderApi.of(s).trips(u.phone)) if (t.paidDate != null) sum = sum.add(BigDecimal.valueOf(t.due()));
        for (DailyApi.Order o : DailyApi.of(s).orders(u.phone)) if (o.status >= 45 && o.status != 60) sum = sum.add(BigDecimal.valueOf(o.deposit));
        for (Map<String, Object> inv : of(u))
            if ((Integer) inv.get("status") != CANCELLED) sum = sum.subtract(new BigDecimal((String) inv.get("amountString")));
        return sum;
    }

    private Map<String, Object> apply(StandInServer.User u, Map<String, String> f) {
        BigDecimal amount;
        int num;
        try {
            amount = new BigDecimal(f.getOrDefault("amount", "")).setScale(2, RoundingMode.DOWN);
            num = Integer.parseInt(f.getOrDefault("invoiceNum", "1"));
        } catch (NumberFormatException e) {
            return StandInServer.err("106", "请求参数错误");
        }
        int type = "2".equals(f.get("invoiceType")) ? PAPER : 1;
        String title = f.getOrDefault("invoiceTitle", "").trim(), content = f.getOrDefault("invoiceContent", "");
        String email = given(f, "invoiceEmail"), address = given(f, "address");
        if (amount.signum() <= 0) return StandInServer.err("199", "开票金额必须大于0");
        if (amount.compareTo(available(u)) > 0) return StandInServer.err("199", "开票金额超过可开发票额度");
        if (title.isEmpty()) return StandInServer.err("199", "请填写发票抬头");
        if (!CONTENT_TYPES.contains(content)) return StandInServer.err("199", "发票内容无效");
        if (type == PAPER && (address.isEmpty() || given(f, "addressee").isEmpty())) return StandInServer.err("199", "请填写收件人和邮寄地址");
        if (type != PAPER && email.isEmpty()) return StandInServer.err("199", "请填写邮箱");
        Map<String, Object> inv = Json.obj("invoiceId", nextId++, "invoiceTitle", title, "phone", f.getOrDefault("phone", ""),
                "status", PENDING, "createDate", String.valueOf(System.currentTimeMillis() / 1000), "customerId", u.customerId,
                "amountString", money(amount), "invoiceContent", content, "address", address,
                "areaAddress", f.getOrDefault("areaAddress", ""), "postCode", given(f, "postCode"), "addressee", given(f, "addressee"),
                "theRestAmountString", money(available(u).subtract(amount)), "invoiceType", type, "invoiceEmail", email,
                "express", "", "expressNo", "", "invoiceNum", num);
        for (String k : List.of("taxpayerIdentificationNumber", "registAddress", "registPhone", "openBank", "bankAccount"))
            inv.put(k, f.getOrDefault(k, ""));
        of(u).add(0, inv);
        return StandInServer.ok();
    }

    /** Newest first; allCount is the number of pages, which the app reads as its page total. */
    private Map<String, Object> query(StandInServer.User u, Map<String, String> f) {
        int page, limit;
        try {
            page = Math.max(1, Integer.parseInt(f.getOrDefault("page", "1")));
            limit = Math.max(1, Integer.parseInt(f.getOrDefault("limit", "20")));
        } catch (NumberFormatException e) {
            return StandInServer.err("106", "请求参数错误");
        }
        List<Map<String, Object>> all = of(u);
        int from = (int) Math.min((long) (page - 1) * limit, all.size());
        return Json.obj("returnCode", "0", "allCount", (all.size() + limit - 1) / limit,
                "list", new ArrayList<>(all.subList(from, Math.min(from + limit, all.size()))));
    }

    /** A field's value, or "" where the app sent its "1" that stands for blank. */
    private static String given(Map<String, String> f, String k) {
        String v = f.getOrDefault(k, "").trim();
        return v.equals("1") ? "" : v;
    }

    static String money(BigDecimal a) { return a.setScale(2, RoundingMode.HALF_UP).toPlainString(); }
}
