/* Stand-in service: the actions of the app's cart screens. */
package standin;

import com.google.gson.*;

import java.time.LocalDate;
import java.util.*;

class CartActions {
    static void register(Map<String, ServiceServer.Action> m) {
        // Adds a product (of the spec chosen by value ids in speStr) to the caller's cart; Msg is toasted.
        m.put("AddShoppingCart", r -> {
            String account = account(r);
            if (account.isEmpty()) return Reply.fail("请先登录");
            JsonObject p = Store.find("products", "Id", r.str("proId"));
            if (p == null || !ProductActions.shelved(p)) return Reply.fail("商品已下架");
            List<JsonObject> specs = ProductActions.matching(p, r.str("speStr"));
            if (specs.size() != 1) return Reply.fail("请选择颜色和尺码");
            JsonObject spec = specs.get(0);
            int amount = Math.max(1, r.integer("Amount", 1));
            JsonObject line = null;
            for (JsonObject l : lines(account)) {
                if (Rows.str(l, "ProductId").equals(Rows.str(p, "Id")) && Rows.str(l, "SpecId").equals(Rows.str(spec, "Id"))) line = l;
            }
            int had = line == null ? 0 : line.get("Amount").getAsInt();
            if (had + amount > spec.get("Stock").getAsInt()) return Reply.fail("库存不足");
            if (line == null) {
                line = new JsonObject();
                line.addProperty("Id", Store.nextId("cart"));
                line.addProperty("UserName", account);
                line.add("ProductId", p.get("Id"));
                line.add("SpecId", spec.get("Id"));
                line.addProperty("IsCheck", true);
                Store.list("cart").add(line);
            }
            line.addProperty("Amount", had + amount);
            return Reply.ok("加入购物车成功", new JsonArray());
        });
        // How many pieces the cart holds (the badges).
        m.put("GetShoppingCartCount", r -> {
            int n = 0;
            for (JsonObject l : lines(account(r))) n += l.get("Amount").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("Count", n);
            return Reply.one(o);
        });
        // The cart grouped by shop (ShopCartActivity 106); the three changes below answer the same way.
        m.put("ShoppingCartByUserAccountList", r -> Reply.ok(cart(account(r))));
        // One line checked or unchecked (109).
        m.put("UpdateShoppingCartListCheckend", r -> {
            String account = account(r);
            for (JsonObject l : listed(account, r)) l.addProperty("IsCheck", !l.get("IsCheck").getAsBoolean());
            return Reply.ok(cart(account));
        });
        // A shop's lines or all lines: Check is their state now (1 all checked), so they turn to the other (111).
        m.put("UpdateShoppingCartCheckend", r -> {
            String account = account(r);
            boolean check = r.integer("Check", 0) != 1;
            for (JsonObject l : listed(account, r)) l.addProperty("IsCheck", check);
            return Reply.ok(cart(account));
        });
        // A line's amount, 1 up to the stock of its spec (110).
        m.put("UpdateShoppingCartAmountById", r -> {
            String account = account(r);
            String msg = "";
            for (JsonObject l : lines(account)) {
                if (!Rows.str(l, "Id").equals(r.str("Id"))) continue;
                JsonObject spec = spec(l);
                int amount = Math.max(1, Math.min(999, r.integer("Amount", 1)));
                if (spec != null && amount > spec.get("Stock").getAsInt()) {
                    amount = Math.max(1, spec.get("Stock").getAsInt());
                    msg = "库存不足";
                }
                l.addProperty("Amount", amount);
            }
            return Reply.ok(msg, cart(account));
        });
        // Deletes cart lines by id, "id1,id2" (112).
        m.put("DeleteShoppingCart", r -> {
            List<String> ids = Arrays.asList(r.str("SptrId").split(","));
            JsonArray cart = Store.list("cart");
            int n = 0;
            for (int i = cart.size() - 1; i >= 0; i--) {
                if (ids.contains(Rows.str(cart.get(i).getAsJsonObject(), "Id"))) {
                    cart.remove(i);
                    n++;
                }
            }
            return n == 0 ? Reply.fail("没有要删除的商品") : Reply.ok("删除成功", new JsonArray());
        });
        // The order form for the chosen lines: goods, prices, default address, pay type and the caller's points
        // (ShoppingAddOrderActivity 2).
        m.put("AddOrderInformation", r -> {
            String account = account(r);
            List<JsonObject> lines = chosen(account, r.json().get("ShoppingCartList"));
            if (lines.isEmpty()) return Reply.fail("请选择要结算的商品");
            JsonObject info = new JsonObject();
            JsonArray goods = new JsonArray();
            for (JsonObject l : lines) goods.add(lineRow(l));
            info.add("ShoppingCartList", goods);
            JsonObject price = prices(lines, null), head = new JsonObject();
            for (String f : new String[]{"ActualPayPrice", "TotalPrice", "OrderEventDiscountMoney", "FreightPrice"}) head.add(f, price.get(f));
            info.add("ShoppingCartHeaderInfo", head);
            JsonObject address = null, delivery = new JsonObject();
            for (JsonObject a : addresses(account)) if (address == null || a.get("isDefault").getAsBoolean()) address = a;
            delivery.addProperty("consignee", address == null ? "" : Rows.str(address, "consignee"));
            delivery.addProperty("phone", address == null ? "" : Rows.str(address, "phone"));
            delivery.addProperty("consigneeAddress", address == null ? "" : fullAddress(address));
            delivery.addProperty("id", address == null ? "" : Rows.str(address, "Id"));
            info.add("DeliveryAddress", delivery);
            JsonObject pay = null, payType = new JsonObject();
            for (JsonElement e : Store.list("payTypes")) {
                JsonObject t = e.getAsJsonObject();
                if (pay == null || t.get("IsDefault").getAsBoolean() && !pay.get("IsDefault").getAsBoolean()) pay = t;
            }
            payType.addProperty("Name", pay == null ? "" : Rows.str(pay, "Name"));
            payType.addProperty("Id", pay == null ? "" : Rows.str(pay, "Id"));
            info.add("GetpayType", payType);
            info.addProperty("RemainingPoint", points(account));
            return Reply.ok(info);
        });
        // The pay ways (ShoppingZhifuPeisongWayActivity).
        m.put("GetPayType", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : Store.list("payTypes")) {
                JsonObject t = e.getAsJsonObject(), o = new JsonObject();
                for (String f : new String[]{"Id", "Name", "IsDefault"}) o.add(f, t.get(f));
                a.add(o);
            }
            return Reply.ok(a);
        });
        // The caller's coupons that the chosen lines may use (ShoppingRivilegeActivity, from the order form).
        m.put("GetShoppingCartCouponInfoVO", r -> {
            String account = account(r);
            List<JsonObject> lines = chosen(account, r.json().get("ShoppingCartList"));
            JsonArray a = new JsonArray();
            for (JsonElement e : Store.list("coupons")) {
                JsonObject c = e.getAsJsonObject();
                if (!Rows.str(c, "UserName").equals(account) || discount(c, lines) < 0) continue;
                JsonObject o = new JsonObject();
                for (String f : new String[]{"Id", "Name", "DiscountTypeName", "DiscountMoney", "DiscountPercent", "PeriodOfValidity"}) {
                    o.add(f, c.get(f));
                }
                a.add(o);
            }
            return Reply.ok(a);
        });
        // Checks a coupon for the chosen lines and reprices them; couponItemId "0" is none (the coupon cancelled).
        m.put("CheckUseCoupon", r -> {
            String account = account(r);
            List<JsonObject> lines = chosen(account, r.json().get("ShoppingCartList"));
            if (lines.isEmpty()) return Reply.fail("请选择要结算的商品");
            String addressId = r.str("addressId");
            if (!addressId.isEmpty() && !"0".equals(addressId) && address(account, addressId) == null) return Reply.fail("收货地址不存在");
            JsonObject coupon = null;
            String couponId = r.str("couponItemId");
            if (!couponId.isEmpty() && !"0".equals(couponId)) {
                coupon = Store.find("coupons", "Id", couponId);
                if (coupon == null || !Rows.str(coupon, "UserName").equals(account) || discount(coupon, lines) < 0) {
                    return Reply.fail("该优惠券不能用于所选商品");
                }
            }
            JsonObject price = prices(lines, coupon), o = new JsonObject();
            for (String f : new String[]{"ActualPayPrice", "CouponDiscountMoney", "FreightPrice"}) o.add(f, price.get(f));
            return Reply.one(o);
        });
        // Points the caller would use on the order form (ShoppingAddOrderActivity 4): the points left and their money.
        m.put("CheckUsePoint", r -> {
            int have = points(account(r));
            int used = Math.max(0, Math.min(have, r.integer("Point", 0)));
            JsonObject o = new JsonObject();
            o.addProperty("RemainingPoint", have - used);
            o.addProperty("Remainingmoney", pointMoney(used));
            return Reply.ok(o);
        });
        // Submits the order (posted by GetData.doPost, form field addorderdetail): made from the chosen lines,
        // which leave the cart; stock is taken, the coupon used and points spent. Info {OrderNum, ActualPayPrice}.
        m.put("AddOrderDetail", r -> {
            String account = r.str("userName");
            JsonObject user = Store.find("users", "UserName", account);
            List<JsonObject> lines = chosen(account, r.json().get("shoppingCartList"));
            if (account.isEmpty() || lines.isEmpty()) return Reply.fail("请选择要结算的商品");
            JsonObject address = address(account, r.str("addressId"));
            if (address == null) return Reply.fail("请选择收货地址");
            JsonObject payType = Store.find("payTypes", "Id", r.str("payTypeId"));
            if (payType == null) return Reply.fail("请选择支付方式");
            for (JsonObject l : lines) {
                if (!lineRow(l).get("isEnable").getAsBoolean()) return Reply.fail(name(l) + " 库存不足或已下架");
            }
            JsonObject coupon = null;
            String couponId = r.str("couponItemId");
            if (!couponId.isEmpty() && !"0".equals(couponId)) {
                coupon = Store.find("coupons", "Id", couponId);
                if (coupon == null || !Rows.str(coupon, "UserName").equals(account) || discount(coupon, lines) < 0) {
                    return Reply.fail("该优惠券不能用于所选商品");
                }
            }
            int points = (int) MallActions.price(r.str("SubtractPoint"), 0);
            double pointMoney = points > 0 ? pointMoney(points) : 0;
            if (points > 0 && points(account) < points) {
                return Reply.fail("积分不足");
            }
            JsonObject price = prices(lines, coupon);
            double pay = Math.max(0, price.get("ActualPayPrice").getAsDouble() - pointMoney);
            JsonObject order = new JsonObject();
            order.addProperty("OrderNum", OrderActions.newOrderNum());
            order.addProperty("UserName", account);
            order.add("VendorId", ProductActions.vendor(product(lines.get(0))).get("Id"));
            order.addProperty("Status", 0);
            order.addProperty("CreateTime", Rows.now("yyyy-MM-dd HH:mm:ss"));
            order.add("PayTypeId", payType.get("Id"));
            order.addProperty("Consignee", Rows.str(address, "consignee"));
            order.addProperty("Tel", Rows.str(address, "phone"));
            order.addProperty("Address", fullAddress(address));
            order.addProperty("Remark", r.str("remark"));
            order.addProperty("InvoiceTitle", r.str("invoiceTitle"));
            order.addProperty("CouponItemId", coupon == null ? 0 : coupon.get("Id").getAsInt());
            order.addProperty("ProTotalMoney", price.get("TotalPrice").getAsDouble());
            order.addProperty("Freight", price.get("FreightPrice").getAsDouble());
            order.addProperty("CouponDiscount", price.get("CouponDiscountMoney").getAsDouble() + pointMoney);
            order.addProperty("RealTotal", round(pay));
            JsonArray orderLines = new JsonArray();
            for (JsonObject l : lines) {
                JsonObject p = product(l), spec = spec(l), ol = new JsonObject();
                ol.add("ProductId", p.get("Id"));
                ol.add("SpecId", spec.get("Id"));
                ol.add("ProductName", p.get("Name"));
                ol.addProperty("speStrName", specName(spec));
                ol.add("Price", spec.get("Price"));
                ol.add("Amount", l.get("Amount"));
                ol.addProperty("Pic", p.getAsJsonArray("Pics").size() == 0 ? "" : p.getAsJsonArray("Pics").get(0).getAsString());
                orderLines.add(ol);
                spec.addProperty("Stock", spec.get("Stock").getAsInt() - l.get("Amount").getAsInt());
                Store.list("cart").remove(l);
            }
            order.add("Lines", orderLines);
            if (coupon != null) coupon.addProperty("IsUsed", true);
            if (points > 0) user.addProperty("Points", user.get("Points").getAsInt() - points);
            Store.list("orders").add(order);
            JsonObject o = new JsonObject();
            o.add("OrderNum", order.get("OrderNum"));
            o.add("ActualPayPrice", order.get("RealTotal"));
            return Reply.ok("订单提交成功", o);
        });
        // A UnionPay trade number for an unpaid order (CommitOrderActivity 100).
        m.put("GetYinLianPrePayNum", r -> prePay(r, "YinLianPrePayOrderNum", "YL"));
        // A WeChat prepay id for an unpaid order (CommitOrderActivity 101).
        m.put("GetWeiXinPrePayNum", r -> prePay(r, "WeiXinPrePayOrderNum", "wx"));

        // The caller's delivery addresses, the default first (ShoppingUserRecipientActivity).
        m.put("GetAddresslistByUsername", r -> {
            JsonArray a = new JsonArray();
            List<JsonObject> list = addresses(r.str("userName"));
            list.sort((x, y) -> Boolean.compare(y.get("isDefault").getAsBoolean(), x.get("isDefault").getAsBoolean()));
            for (JsonObject ad : list) {
                JsonObject o = new JsonObject();
                o.add("id", ad.get("Id"));
                o.add("consignee", ad.get("consignee"));
                o.add("phone", ad.get("phone"));
                o.addProperty("consigneeAddress", fullAddress(ad));
                o.add("isDefault", ad.get("isDefault"));
                o.add("city", ad.get("city"));
                o.add("district", ad.get("district"));
                a.add(o);
            }
            return Reply.ok(a);
        });
        // One address for editing (ShoppingNewRecipientAddressActivity 1).
        m.put("GetAddressById", r -> {
            JsonObject ad = Store.find("addresses", "Id", r.str("Id"));
            if (ad == null) return Reply.fail("收货地址不存在");
            JsonObject o = new JsonObject();
            for (String f : ADDRESS_FIELDS) o.add(f, ad.get(f));
            o.add("isDefault", ad.get("isDefault"));
            return Reply.one(o);
        });
        // A new address; the caller's first one becomes the default. Info[0].One is its id.
        m.put("InserAddressById", r -> {
            String account = r.str("userName");
            if (account.isEmpty()) return Reply.fail("请先登录");
            String missing = checkAddress(r);
            if (missing != null) return Reply.fail(missing);
            JsonObject ad = new JsonObject();
            ad.addProperty("Id", Store.nextId("addresses"));
            ad.addProperty("UserName", account);
            ad.addProperty("isDefault", addresses(account).isEmpty());
            fill(ad, r);
            Store.list("addresses").add(ad);
            JsonObject o = new JsonObject();
            o.add("One", ad.get("Id"));
            return Reply.ok("添加成功", wrap(o));
        });
        m.put("UpdateAddressById", r -> {
            JsonObject ad = Store.find("addresses", "Id", r.str("id"));
            if (ad == null || !Rows.str(ad, "UserName").equals(r.str("userName"))) return Reply.fail("收货地址不存在");
            String missing = checkAddress(r);
            if (missing != null) return Reply.fail(missing);
            fill(ad, r);
            return Reply.ok("修改成功", new JsonArray());
        });
        m.put("DeleteAddressById", r -> {
            JsonObject ad = Store.find("addresses", "Id", r.str("Id"));
            if (ad == null) return Reply.fail("收货地址不存在");
            Store.list("addresses").remove(ad);
            List<JsonObject> rest = addresses(Rows.str(ad, "UserName"));
            if (ad.get("isDefault").getAsBoolean() && !rest.isEmpty()) rest.get(0).addProperty("isDefault", true);
            return Reply.ok("删除成功", new JsonArray());
        });
        // Makes an address the default (the caller's others stop being it), or stops it being the default.
        m.put("SetAddressDefault", r -> {
            JsonObject ad = Store.find("addresses", "Id", r.str("AddressId"));
            if (ad == null) return Reply.fail("收货地址不存在");
            boolean on = Boolean.parseBoolean(r.str("IsDefault"));
            if (on) for (JsonObject other : addresses(Rows.str(ad, "UserName"))) other.addProperty("isDefault", false);
            ad.addProperty("isDefault", on);
            return Reply.ok(on ? "已设为默认地址" : "已取消默认地址", new JsonArray());
        });
        // Regions, one level below the other (province, city, district, town).
        m.put("GetProvince", r -> Reply.ok(regions("0", "ProvinceID", "ProvinceName")));
        m.put("GetCityByProvinceID", r -> Reply.ok(regions(r.str("provinceId"), "CityID", "CityName")));
        m.put("GetDistrictByCityID", r -> Reply.ok(regions(r.str("cityId"), "DistrictID", "DistrictName")));
        // Code 1 when the district has no towns (the app then hides the town choice).
        m.put("GetSubDistrictByDistrictId", r -> {
            JsonArray a = regions(r.str("districtId"), "Id", "Name");
            return a.size() == 0 ? Reply.make(1, "", a) : Reply.ok(a);
        });
    }

    static final String[] ADDRESS_FIELDS = {"consignee", "phone", "addressDetailP1", "addressDetailP2", "detail", "postCode",
            "province", "city", "district", "subDistrictId"};

    /** The caller's account as the cart and order requests name it. */
    static String account(Req r) {
        for (String k : new String[]{"UserAccount", "userAccount", "userName", "UserName"}) {
            if (!r.str(k).isEmpty()) return r.str(k);
        }
        return "";
    }

    static List<JsonObject> lines(String account) {
        return owned("cart", account);
    }

    /** The rows of a store list that belong to an account. */
    static List<JsonObject> owned(String listName, String account) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : Store.list(listName)) {
            JsonObject row = e.getAsJsonObject();
            if (!account.isEmpty() && Rows.str(row, "UserName").equals(account)) list.add(row);
        }
        return list;
    }

    /** The caller's lines named in CheckendVO [{id}]. */
    static List<JsonObject> listed(String account, Req r) {
        Set<String> ids = new HashSet<>();
        for (JsonElement e : array(r.json().get("CheckendVO"))) ids.add(Rows.str(e.getAsJsonObject(), "id"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject l : lines(account)) if (ids.contains(Rows.str(l, "Id"))) list.add(l);
        return list;
    }

    /** The caller's cart lines the app sends back (lines it was given, each with its Id), else the checked ones. */
    static List<JsonObject> chosen(String account, JsonElement sent) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement e : array(sent)) if (e.isJsonObject()) ids.add(Rows.str(e.getAsJsonObject(), "Id"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject l : lines(account)) {
            if (ids.isEmpty() ? l.get("IsCheck").getAsBoolean() : ids.contains(Rows.str(l, "Id"))) list.add(l);
        }
        return list;
    }

    /** A JSON array sent as an array or as its text. */
    static JsonArray array(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (e.isJsonArray()) return e.getAsJsonArray();
        try {
            JsonElement parsed = JsonParser.parseString(e.getAsString());
            return parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException x) {
            return new JsonArray();
        }
    }

    static JsonObject product(JsonObject line) {
        return Store.find("products", "Id", Rows.str(line, "ProductId"));
    }

    static JsonObject spec(JsonObject line) {
        JsonObject p = product(line);
        return p == null ? null : ProductActions.spec(p, Rows.str(line, "SpecId"));
    }

    static String name(JsonObject line) {
        JsonObject p = product(line);
        return p == null ? "" : Rows.str(p, "Name");
    }

    static String specName(JsonObject spec) {
        return Rows.str(spec, "Color") + "," + Rows.str(spec, "Size");
    }

    /** A cart line as the cart and the order form show it (ShopGoodsListAdapter). */
    static JsonObject lineRow(JsonObject l) {
        JsonObject p = product(l), spec = spec(l), o = new JsonObject();
        o.add("Id", l.get("Id"));
        o.add("ProductId", l.get("ProductId"));
        o.addProperty("ProductSaleName", name(l));
        o.addProperty("ProductPic", p == null ? "" : Rows.card(p).get("ProductPic").getAsString());
        o.addProperty("ProductPrice", spec == null ? 0 : spec.get("Price").getAsDouble());
        o.add("Amount", l.get("Amount"));
        o.addProperty("speStrName", spec == null ? "" : specName(spec));
        o.add("IsCheck", l.get("IsCheck"));
        o.addProperty("isEnable", p != null && spec != null && ProductActions.shelved(p)
                && spec.get("Stock").getAsInt() >= l.get("Amount").getAsInt());
        return o;
    }

    /** The cart as ShopCartActivity reads it: shops with their lines, checked states and sums; an empty cart is an empty Info. */
    static JsonObject cart(String account) {
        Map<String, JsonObject> shops = new LinkedHashMap<>();
        double total = 0;
        boolean all = true;
        List<JsonObject> lines = lines(account);
        if (lines.isEmpty()) return new JsonObject();
        for (JsonObject l : lines) {
            JsonObject p = product(l);
            JsonObject v = p == null ? new JsonObject() : ProductActions.vendor(p);
            String vid = Rows.str(v, "Id");
            JsonObject shop = shops.get(vid);
            if (shop == null) {
                shop = new JsonObject();
                shop.add("VendorId", v.has("Id") ? v.get("Id") : new JsonPrimitive(""));
                shop.addProperty("ShopName", Rows.str(v, "ShopName"));
                shop.addProperty("CheckendTheSecond", true);
                shop.addProperty("OrderPrice", 0.0);
                shop.add("ShoppingCartList", new JsonArray());
                shops.put(vid, shop);
            }
            JsonObject row = lineRow(l);
            shop.getAsJsonArray("ShoppingCartList").add(row);
            if (l.get("IsCheck").getAsBoolean()) {
                double sum = row.get("ProductPrice").getAsDouble() * l.get("Amount").getAsInt();
                shop.addProperty("OrderPrice", round(shop.get("OrderPrice").getAsDouble() + sum));
                total += sum;
            } else {
                shop.addProperty("CheckendTheSecond", false);
                all = false;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("TotalPrice", round(total));
        o.addProperty("CheckendThree", all);
        JsonArray list = new JsonArray();
        for (JsonObject shop : shops.values()) list.add(shop);
        o.add("ShoppingCartList", list);
        return o;
    }

    /** The money off a coupon gives these lines, or -1 when it can't be used for them (used, expired, too little). */
    static double discount(JsonObject coupon, List<JsonObject> lines) {
        if (coupon.get("IsUsed").getAsBoolean()
                || LocalDate.parse(Rows.str(coupon, "PeriodOfValidity")).isBefore(LocalDate.now())) return -1;
        String vendor = Rows.str(coupon, "VendorId");
        double sum = 0;
        for (JsonObject l : lines) {
            JsonObject p = product(l), spec = spec(l);
            if (p == null || spec == null) continue;
            if ("0".equals(vendor) || Rows.str(p, "VendorId").equals(vendor)) {
                sum += spec.get("Price").getAsDouble() * l.get("Amount").getAsInt();
            }
        }
        if (sum <= 0 || sum < coupon.get("MinMoney").getAsDouble()) return -1;
        double money = coupon.get("DiscountMoney").getAsDouble();
        if (money <= 0) money = sum * (100 - coupon.get("DiscountPercent").getAsDouble()) / 100;
        return round(Math.min(money, sum));
    }

    /** Goods total, event discount, freight, coupon discount and the amount to pay for lines. */
    static JsonObject prices(List<JsonObject> lines, JsonObject coupon) {
        JsonObject config = Store.db.getAsJsonObject("config");
        double total = 0;
        for (JsonObject l : lines) {
            JsonObject spec = spec(l);
            if (spec != null) total += spec.get("Price").getAsDouble() * l.get("Amount").getAsInt();
        }
        double freight = total == 0 || total >= config.get("FreeFreightOver").getAsDouble() ? 0 : config.get("Freight").getAsDouble();
        double off = coupon == null ? 0 : Math.max(0, discount(coupon, lines));
        JsonObject o = new JsonObject();
        o.addProperty("TotalPrice", round(total));
        o.addProperty("OrderEventDiscountMoney", 0.0);
        o.addProperty("FreightPrice", freight);
        o.addProperty("CouponDiscountMoney", off);
        o.addProperty("ActualPayPrice", round(total - off + freight));
        return o;
    }

    /** The points the account holds. */
    static int points(String account) {
        JsonObject user = Store.find("users", "UserName", account);
        return user == null || !user.has("Points") ? 0 : user.get("Points").getAsInt();
    }

    /** What points take off an order: 100 points a yuan. */
    static double pointMoney(int points) {
        return points / 100.0;
    }

    static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static JsonArray wrap(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    /** A pay platform's number for an unpaid order of that amount (Code -1 fails the payment). */
    static String prePay(Req r, String field, String prefix) {
        JsonObject order = Store.find("orders", "OrderNum", r.str("OrderNum"));
        if (order == null) return Reply.make(-1, "订单不存在", new JsonArray());
        if (order.get("Status").getAsInt() != 0) return Reply.make(-1, "订单不是待付款状态", new JsonArray());
        if (Math.abs(MallActions.price(r.str("Amount"), -1) - order.get("RealTotal").getAsDouble()) > 0.005) {
            return Reply.make(-1, "支付金额与订单不符", new JsonArray());
        }
        // The number is built here from the prefix, the time and the order number. A real WeChat
        // prepay id or UnionPay trade number is issued by that platform.
        String num = prefix + Rows.now("yyyyMMddHHmmss") + Rows.str(order, "OrderNum");
        order.addProperty(field, num);
        JsonObject o = new JsonObject();
        o.addProperty(field, num);
        return Reply.one(o);
    }

    static List<JsonObject> addresses(String account) {
        return owned("addresses", account);
    }

    static JsonObject address(String account, String id) {
        JsonObject a = Store.find("addresses", "Id", id);
        return a != null && Rows.str(a, "UserName").equals(account) ? a : null;
    }

    /** Province, city, district and town names, then the street, building and detail. */
    static String fullAddress(JsonObject a) {
        StringBuilder b = new StringBuilder();
        for (String f : new String[]{"province", "city", "district", "subDistrictId"}) {
            JsonObject region = Store.find("regions", "Id", Rows.str(a, f));
            if (region != null) b.append(Rows.str(region, "Name"));
        }
        return b + Rows.str(a, "addressDetailP1") + Rows.str(a, "addressDetailP2") + Rows.str(a, "detail");
    }

    static String checkAddress(Req r) {
        if (r.str("consignee").trim().isEmpty() || r.str("phone").trim().isEmpty()) return "请填写收货人和手机号";
        JsonObject district = Store.find("regions", "Id", r.str("district"));
        JsonObject city = Store.find("regions", "Id", r.str("city"));
        if (district == null || city == null || !Rows.str(district, "ParentId").equals(Rows.str(city, "Id"))
                || !Rows.str(city, "ParentId").equals(r.str("province"))) return "请选择省市区";
        return null;
    }

    static void fill(JsonObject ad, Req r) {
        for (String f : ADDRESS_FIELDS) {
            if (f.equals("province") || f.equals("city") || f.equals("district") || f.equals("subDistrictId")) {
                ad.addProperty(f, r.integer(f, 0));
            } else {
                ad.addProperty(f, r.str(f));
            }
        }
    }

    static JsonArray regions(String parentId, String idField, String nameField) {
        JsonArray a = new JsonArray();
        for (JsonElement e : Store.list("regions")) {
            JsonObject g = e.getAsJsonObject();
            if (!Rows.str(g, "ParentId").equals(parentId.isEmpty() ? "-" : parentId)) continue;
            JsonObject o = new JsonObject();
            o.add(idField, g.get("Id"));
            o.add(nameField, g.get("Name"));
            a.add(o);
        }
        return a;
    }
}
