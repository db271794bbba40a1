/* Stand-in service: the actions of the app's order screens. */
package standin;

import com.google.gson.*;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.*;

class OrderActions {
    /** An order's states: name, and the buttons (ShowOrderButton flags) it offers. */
    static final String[] STATES = {"待付款", "待发货", "待收货", "已完成", "已取消", "退款审核中", "退货审核中",
            "退货已同意", "退货寄回中", "申请被拒绝", "已退款"};
    static final String[][] BUTTONS = {
            {"IsCancel", "IsPay", "IsDetail"},
            {"IsDetail", "IsRefundMoney"},
            {"IsDetail", "IsSeeLogistics", "IsCinfirmReceipt"},
            {"IsDetail", "IsSeeLogistics", "IsSalesReturn"},
            {"IsDetail"},
            {"IsDetail"},
            {"IsDetail", "IsSeeLogistics"},
            {"IsDetail", "IsSeeLogistics", "IsReturnGoods"},
            {"IsDetail", "IsSeeLogistics"},
            {"IsDetail", "IsSeeLogistics", "IsShowReject"},
            {"IsDetail"}};
    static final String[] FLAGS = {"IsCancel", "IsPay", "IsDetail", "IsRefundMoney", "IsSalesReturn", "IsSeeLogistics",
            "IsCinfirmReceipt", "IsReturnGoods", "IsShowReject"};
    private static int serial;

    static void register(Map<String, ServiceServer.Action> m) {
        // The caller's orders, newest first, paged (UserOrderActivity 33, field orderCreateTime).
        m.put("GetOrderByCreateTime", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject o : orders(r.str("userName"), "")) a.add(listRow(o));
            return Reply.ok(Reply.page(a, r.integer("currentPage", 1), r.integer("pageSize", 10)));
        });
        // The caller's orders whose number, goods or shop hold the words typed (UserOrderSearchActivity 36, StrTxt).
        m.put("SelectOrdersBySearch", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject o : orders(r.str("userName"), r.str("Key").trim())) a.add(listRow(o));
            return Reply.ok(Reply.page(a, r.integer("currentPage", 1), r.integer("pageSize", 10)));
        });
        // One order with its goods, address, money and buttons (UserOrderDetailActivity 34, field OrderNum).
        m.put("GetOrderByOrderNum", r -> {
            JsonObject o = Store.find("orders", "OrderNum", r.str("orderNum"));
            if (o == null) return Reply.fail("订单不存在");
            JsonObject d = new JsonObject();
            int status = o.get("Status").getAsInt();
            JsonObject pay = Store.find("payTypes", "Id", Rows.str(o, "PayTypeId"));
            d.add("OrderNum", o.get("OrderNum"));
            d.addProperty("OrderStatus", STATES[status]);
            d.add("CreateTime", o.get("CreateTime"));
            d.add("Consignee", o.get("Consignee"));
            d.add("Tel", o.get("Tel"));
            d.add("Address", o.get("Address"));
            d.add("PayTypeId", o.get("PayTypeId"));
            d.addProperty("PayTypeStr", pay == null ? "" : Rows.str(pay, "Name"));
            d.addProperty("PayStatus", status == 0 || status == 4 ? "未支付" : status == 10 ? "已退款" : "已支付");
            d.add("Remark", o.get("Remark"));
            d.add("ProTotalMoney", o.get("ProTotalMoney"));
            d.add("Freight", o.get("Freight"));
            d.add("CouponDiscount", o.get("CouponDiscount"));
            d.add("RealTotal", o.get("RealTotal"));
            d.add("OrderDetailVOList", goods(o, true));
            d.add("ShowOrderButton", buttons(status));
            return Reply.one(d);
        });
        // Cancels an unpaid order: its stock and coupon come back (what 35).
        m.put("UpdateOrdersbyOrderNum", r -> change(r, 0, 4, o -> {
            for (JsonElement e : o.getAsJsonArray("Lines")) {
                JsonObject l = e.getAsJsonObject();
                JsonObject p = Store.find("products", "Id", Rows.str(l, "ProductId"));
                JsonObject spec = p == null ? null : ProductActions.spec(p, Rows.str(l, "SpecId"));
                if (spec != null) spec.addProperty("Stock", spec.get("Stock").getAsInt() + l.get("Amount").getAsInt());
            }
            JsonObject coupon = Store.find("coupons", "Id", Rows.str(o, "CouponItemId"));
            if (coupon != null) coupon.addProperty("IsUsed", false);
        }));
        // Confirms receipt of a shipped order (what 44).
        m.put("ConfirmOrdersByOrderNum", r -> change(r, 2, 3, o -> o.addProperty("ReceiveTime", Rows.now("yyyy-MM-dd HH:mm:ss"))));
        // Asks for a refund of a paid order not yet shipped, or a return of a received one, with a reason (what 42).
        m.put("ReturnGoodsByOrderNum", r -> {
            JsonObject o = Store.find("orders", "OrderNum", r.str("orderNum"));
            if (o == null) return Reply.fail("订单不存在");
            int status = o.get("Status").getAsInt();
            return change(r, status == 3 ? 3 : 1, status == 3 ? 6 : 5, x -> x.addProperty("ReturnReason", r.str("reason")));
        });
        // The courier and waybill of goods sent back after a return was agreed (DoReturnGoodsActivity 45).
        m.put("ReturnSaleGoods", r -> {
            if (r.str("expressName").trim().isEmpty() || r.str("waybillNo").trim().isEmpty()) return Reply.fail("请填写快递公司和运单号");
            return change(r, 7, 8, o -> {
                o.addProperty("ReturnExpressName", r.str("expressName").trim());
                o.addProperty("ReturnWaybillNo", r.str("waybillNo").trim());
            });
        });
        // Where a shop takes returned goods (DoReturnGoodsActivity 134).
        m.put("GetReturnAddress", r -> {
            JsonObject v = Store.find("vendors", "Id", r.str("vendorId"));
            if (v == null) return Reply.fail("店铺不存在");
            if (!v.has("ReturnAddress")) return Reply.ok(new JsonArray()); // the service lists none
            JsonObject a = v.getAsJsonObject("ReturnAddress"), o = new JsonObject();
            for (String f : new String[]{"ssq", "LinkMan", "Phone", "Tel"}) o.add(f, a.get(f));
            return Reply.one(o);
        });
        // Why the shop refused a refund or return (ScanRejectReasonActivity 133, field OrderNum).
        m.put("GetUserRefundApplicationReject", r -> {
            JsonObject o = Store.find("orders", "OrderNum", r.str("orderNum"));
            if (o == null || Rows.str(o, "RejectReason").isEmpty()) return Reply.fail("没有拒绝原因");
            JsonObject one = new JsonObject();
            one.add("One", o.get("RejectReason"));
            return Reply.one(one);
        });
        // The tracking page of an order's parcel, or of the goods sent back (UrlWebviewActivity 43); "&amp;" as the
        // service writes it, which the app takes out.
        m.put("QueryLogisticsByOrderNum", r -> {
            JsonObject o = Store.find("orders", "OrderNum", r.str("orderNum"));
            if (o == null) return Reply.fail("订单不存在");
            boolean back = o.has("ReturnWaybillNo");
            String company = Rows.str(o, back ? "ReturnExpressName" : "ExpressName");
            String number = Rows.str(o, back ? "ReturnWaybillNo" : "WaybillNo");
            if (number.isEmpty()) return Reply.fail("暂无物流信息");
            JsonObject u = new JsonObject();
            u.addProperty("Url", "http://m.shop.example/Logistics/Index?orderNum=" + Rows.str(o, "OrderNum")
                    + "&amp;company=" + enc(company) + "&amp;waybillNo=" + enc(number));
            return Reply.one(u);
        });
    }

    interface Step {
        void apply(JsonObject order);
    }

    /** Moves the caller's order from one state to the next, doing the step on the way; else fails. */
    static String change(Req r, int from, int to, Step step) {
        JsonObject o = Store.find("orders", "OrderNum", r.str("orderNum"));
        if (o == null) return Reply.fail("订单不存在");
        JsonObject u = Store.find("users", "Id", r.str("UserInfoId"));
        if (!r.str("UserInfoId").isEmpty() && (u == null || !Rows.str(u, "UserName").equals(Rows.str(o, "UserName")))) {
            return Reply.fail("订单不存在");
        }
        if (o.get("Status").getAsInt() != from) return Reply.fail("订单当前为" + STATES[o.get("Status").getAsInt()] + "，不能进行该操作");
        step.apply(o);
        o.addProperty("Status", to);
        return Reply.ok("操作成功", new JsonArray());
    }

    /** A new order number: the time and a serial. */
    static synchronized String newOrderNum() {
        serial = (serial + 1) % 1000;
        return Rows.now("yyyyMMddHHmmss") + String.format("%03d", serial);
    }

    /** An account's orders, newest first; with words, only those whose number, goods or shop hold them. */
    static List<JsonObject> orders(String account, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : Store.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (account.isEmpty() || !Rows.str(o, "UserName").equals(account)) continue;
            if (!key.isEmpty()) {
                StringBuilder text = new StringBuilder(Rows.str(o, "OrderNum")).append(shopNames(o));
                for (JsonElement l : o.getAsJsonArray("Lines")) text.append(Rows.str(l.getAsJsonObject(), "ProductName"));
                if (!text.toString().contains(key)) continue;
            }
            list.add(o);
        }
        list.sort((a, b) -> Rows.str(b, "CreateTime").compareTo(Rows.str(a, "CreateTime")));
        return list;
    }

    /** The shops an order's goods come from, "A、B". */
    static String shopNames(JsonObject o) {
        Set<String> names = new LinkedHashSet<>();
        for (JsonElement e : o.getAsJsonArray("Lines")) {
            JsonObject p = Store.find("products", "Id", Rows.str(e.getAsJsonObject(), "ProductId"));
            if (p != null) names.add(Rows.str(ProductActions.vendor(p), "ShopName"));
        }
        return String.join("、", names);
    }

    /** An order as the order list shows it (UserOrderAdapter). */
    static JsonObject listRow(JsonObject o) {
        JsonObject row = new JsonObject();
        row.add("OrderNum", o.get("OrderNum"));
        row.add("VendorId", o.get("VendorId"));
        row.addProperty("VendorName", shopNames(o));
        row.add("RealTotal", o.get("RealTotal"));
        row.addProperty("StrOrderStatus", STATES[o.get("Status").getAsInt()]);
        row.add("OrderdetailList", goods(o, false));
        row.add("ShowOrderButton", buttons(o.get("Status").getAsInt()));
        return row;
    }

    /** An order's goods (ItemOrderAdapter); the detail page also opens each one by ProductId. */
    static JsonArray goods(JsonObject o, boolean withId) {
        JsonArray a = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("Lines")) {
            JsonObject l = e.getAsJsonObject(), g = new JsonObject();
            g.addProperty("Path", Rows.url(Rows.str(l, "Pic")));
            g.add("ProductName", l.get("ProductName"));
            g.add("speStrName", l.get("speStrName"));
            g.add("FactPrice", l.get("Price"));
            g.add("Amount", l.get("Amount"));
            if (withId) g.add("ProductId", l.get("ProductId"));
            a.add(g);
        }
        return a;
    }

    static JsonObject buttons(int status) {
        JsonObject b = new JsonObject();
        List<String> on = Arrays.asList(BUTTONS[status]);
        for (String f : FLAGS) b.addProperty(f, on.contains(f));
        return b;
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
