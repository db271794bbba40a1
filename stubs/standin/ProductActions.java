/* Stand-in service: the actions of the app's product screens. */
package standin;

import com.google.gson.*;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

class ProductActions {
    static void register(Map<String, ServiceServer.Action> m) {
        // A product's detail page (ProductDetailActivity.refreshGoodsDetail); UserName only when logged in.
        m.put("GetProductDetails", r -> {
            JsonObject p = Store.find("products", "Id", r.str("Id"));
            if (p == null) return Reply.fail("商品不存在");
            JsonObject v = vendor(p);
            JsonObject u = Rows.user(r);
            JsonObject o = new JsonObject();
            o.add("VendorId", p.get("VendorId"));
            o.add("CategoryId", p.get("CategoryId"));
            o.addProperty("ShopName", Rows.str(v, "ShopName"));
            o.addProperty("brandLogo", Rows.url(Rows.str(v, "brandLogo")));
            o.add("SalesName", p.get("Name"));
            o.add("describe", p.get("Description"));
            o.add("Price", p.get("Price"));
            o.addProperty("IsShelves", shelved(p));
            o.addProperty("Stock", Rows.stock(p));
            o.addProperty("LogisticsSet", Rows.str(Store.db.getAsJsonObject("config"), "LogisticsSet"));
            o.addProperty("Hours", ago(Rows.str(p, "CreateTime")));
            o.addProperty("UserAttentionCount", p.has("Likes") ? p.get("Likes").getAsInt() : 0);
            o.addProperty("IsAttention", u != null && Rows.has(Rows.ids(u, "Collects"), Rows.str(p, "Id")));
            o.add("ProductPicList", Rows.pics(p));
            JsonObject chosen = defaultSpec(p);
            o.add("SpecLst", specList(p, chosen));
            o.addProperty("IsSelectStock", chosen == null ? 0 : chosen.get("Stock").getAsInt());
            o.addProperty("MoreAndProduct", String.valueOf(related(p).size()));
            return Reply.one(o);
        });
        // Price and stock of the chosen colour / size (SelectGoodsParamsActivity.flushMsg); Spec holds value ids.
        m.put("GetProductByproidandSpec", r -> {
            JsonObject p = Store.find("products", "Id", r.str("proId"));
            if (p == null) return Reply.fail("商品不存在");
            List<JsonObject> specs = matching(p, r.str("Spec"));
            if (specs.isEmpty()) return Reply.fail("没有该规格");
            double price = Double.MAX_VALUE;
            int stock = 0;
            for (JsonObject s : specs) {
                price = Math.min(price, s.get("Price").getAsDouble());
                stock += s.get("Stock").getAsInt();
            }
            JsonObject o = new JsonObject();
            o.addProperty("ShowPrice", price);
            o.addProperty("Stock", shelved(p) ? stock : 0);
            return Reply.one(o);
        });
        // Related goods under a product's detail: same category or same shop, paged (ProductDetailActivity 102).
        m.put("GetProudctCategroyList", r -> {
            JsonObject p = Store.find("products", "Id", r.str("ProuctId"));
            JsonArray all = new JsonArray();
            for (JsonObject q : p == null ? new ArrayList<JsonObject>() : related(p)) all.add(Rows.card(q));
            return Reply.ok(Reply.page(all, r.integer("currentPage", 1), r.integer("pageSize", 10)));
        });
        // Picture, name and description above the details / return-policy pages (DetailReturnGoodsActivity).
        m.put("GetProudctInfo", r -> {
            JsonObject p = Store.find("products", "Id", r.str("ProudcId"));
            if (p == null) return Reply.fail("商品不存在");
            JsonObject o = new JsonObject();
            JsonArray pics = p.getAsJsonArray("Pics");
            o.addProperty("ProductPic", pics.size() == 0 ? "" : Rows.url(pics.get(0).getAsString()));
            o.add("SalesName", p.get("Name"));
            o.add("describe", p.get("Description"));
            return Reply.one(o);
        });
        // A shop's page (ShopActivity.refreshShopDetail); opening it counts as a recent visit of the user.
        m.put("GetVendorDetails", r -> {
            JsonObject v = Store.find("vendors", "Id", r.str("VendorId"));
            if (v == null) return Reply.fail("店铺不存在");
            String vid = Rows.str(v, "Id");
            JsonObject u = Store.find("users", "Id", r.str("UserInfoId"));
            if (u != null) {
                JsonArray recent = Rows.ids(u, "RecentVendors");
                for (int i = recent.size() - 1; i >= 0; i--) if (recent.get(i).getAsString().equals(vid)) recent.remove(i);
                JsonArray moved = new JsonArray();
                moved.add(v.get("Id"));
                moved.addAll(recent);
                u.add("RecentVendors", moved);
            }
            JsonObject o = new JsonObject();
            o.add("id", v.get("Id"));
            o.add("ShopName", v.get("ShopName"));
            o.addProperty("BackGroundImage", Rows.url(Rows.str(v, "ShopBg")));
            o.addProperty("brandChaLogo", Rows.url(Rows.str(v, "brandLogo")));
            o.addProperty("brandLogo", Rows.url(Rows.str(v, "brandLogo")));
            o.add("VendorInfo", v.get("describe"));
            o.addProperty("isFocusOn", u != null && Rows.has(Rows.ids(u, "Focus"), vid));
            List<JsonObject> goods = shopGoods(vid, 0);
            goods.sort((a, b) -> b.get("Sales").getAsInt() - a.get("Sales").getAsInt());
            JsonArray hot = new JsonArray();
            for (JsonObject q : goods.subList(0, Math.min(3, goods.size()))) {
                JsonObject h = new JsonObject();
                h.add("ProductId", q.get("Id"));
                h.add("SalesName", q.get("Name"));
                h.add("Price", q.get("Price"));
                h.addProperty("ProductPic", Rows.card(q).get("ProductPic").getAsString());
                hot.add(h);
            }
            o.add("HotProduct", hot);
            o.addProperty("MrCount", String.valueOf(shopGoods(vid, 1).size()));
            o.addProperty("MsCount", String.valueOf(shopGoods(vid, 2).size()));
            return Reply.one(o);
        });
        // A shop's goods for men (TypeId 1) or women (2), newest first, paged (ShopActivity 104).
        m.put("SelectVendorProductList", r -> {
            if (Store.find("vendors", "Id", r.str("VendorId")) == null) return Reply.fail("店铺不存在");
            List<JsonObject> goods = shopGoods(r.str("VendorId"), r.integer("TypeId", 0));
            goods.sort((a, b) -> Rows.str(b, "CreateTime").compareTo(Rows.str(a, "CreateTime")));
            JsonArray all = new JsonArray();
            for (JsonObject q : goods) all.add(Rows.card(q));
            return Reply.ok(Reply.page(all, r.integer("currentPage", 1), r.integer("pageSize", 10)));
        });
        // A shop's introduction with its offline stores (ShopIntroductionActivity).
        m.put("GetVendorDescribeVO", r -> {
            JsonObject v = Store.find("vendors", "Id", r.str("VendorId"));
            if (v == null) return Reply.fail("店铺不存在");
            JsonObject o = new JsonObject();
            o.addProperty("brandLogo", Rows.url(Rows.str(v, "brandLogo")));
            o.add("VendorInfo", v.get("describe"));
            o.addProperty("CompanyWebseit", Rows.str(v, "Website"));
            o.addProperty("WeiBo", Rows.str(v, "WeiBo"));
            o.addProperty("WeChat", Rows.url(Rows.str(v, "WeChatQr")));
            o.add("OfflineStoreList", v.has("Stores") ? v.get("Stores") : new JsonArray());
            return Reply.one(o);
        });
    }

    static JsonObject vendor(JsonObject p) {
        JsonObject v = Store.find("vendors", "Id", Rows.str(p, "VendorId"));
        return v == null ? new JsonObject() : v;
    }

    static boolean shelved(JsonObject p) {
        return !p.has("IsShelves") || p.get("IsShelves").getAsBoolean();
    }

    /** The shop's goods on sale; type 1 men, 2 women (unisex goods are in both), 0 all. */
    static List<JsonObject> shopGoods(String vendorId, int type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : Store.list("products")) {
            JsonObject p = e.getAsJsonObject();
            int sex = p.has("Sex") ? p.get("Sex").getAsInt() : 0;
            if (Rows.str(p, "VendorId").equals(vendorId) && shelved(p) && (type == 0 || sex == 0 || sex == type)) list.add(p);
        }
        return list;
    }

    /** Goods on sale in the same category or from the same shop, best sellers first. */
    static List<JsonObject> related(JsonObject p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : Store.list("products")) {
            JsonObject q = e.getAsJsonObject();
            if (q != p && shelved(q) && (Rows.str(q, "CategoryId").equals(Rows.str(p, "CategoryId"))
                    || Rows.str(q, "VendorId").equals(Rows.str(p, "VendorId")))) list.add(q);
        }
        list.sort((a, b) -> b.get("Sales").getAsInt() - a.get("Sales").getAsInt());
        return list;
    }

    /** The spec a product is shown with: the first one in stock, else the first. */
    static JsonObject defaultSpec(JsonObject p) {
        JsonArray specs = p.getAsJsonArray("Specs");
        for (JsonElement e : specs) if (e.getAsJsonObject().get("Stock").getAsInt() > 0) return e.getAsJsonObject();
        return specs.size() == 0 ? null : specs.get(0).getAsJsonObject();
    }

    /** The colour and size rows of the spec picker, [{Name, svLst: [{Id, Name, IsChecked}]}], the chosen spec checked. */
    static JsonArray specList(JsonObject p, JsonObject chosen) {
        JsonArray rows = new JsonArray();
        String[][] kinds = {{"颜色", "Color", "ColorId"}, {"尺码", "Size", "SizeId"}};
        for (String[] k : kinds) {
            JsonArray values = new JsonArray();
            Set<String> seen = new HashSet<>();
            for (JsonElement e : p.getAsJsonArray("Specs")) {
                JsonObject s = e.getAsJsonObject();
                if (!seen.add(Rows.str(s, k[2]))) continue;
                JsonObject val = new JsonObject();
                val.add("Id", s.get(k[2]));
                val.add("Name", s.get(k[1]));
                val.addProperty("IsChecked", chosen != null && Rows.str(chosen, k[2]).equals(Rows.str(s, k[2])));
                values.add(val);
            }
            JsonObject row = new JsonObject();
            row.addProperty("Name", k[0]);
            row.add("svLst", values);
            rows.add(row);
        }
        return rows;
    }

    /** The specs that have every value id of "id1,id2" (a colour id or a size id each; a row left unchosen is left out). */
    static List<JsonObject> matching(JsonObject p, String valueIds) {
        List<String> ids = new ArrayList<>();
        for (String id : valueIds.split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("Specs")) {
            JsonObject s = e.getAsJsonObject();
            // Colour ids and size ids are kept apart in the data (1x and 2x), so an id tells its row.
            if (Arrays.asList(Rows.str(s, "ColorId"), Rows.str(s, "SizeId")).containsAll(ids)) list.add(s);
        }
        return list;
    }

    static JsonObject spec(JsonObject p, String specId) {
        for (JsonElement e : p.getAsJsonArray("Specs")) {
            if (Rows.str(e.getAsJsonObject(), "Id").equals(specId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** How long ago a product was put on sale, as the detail page's time label shows it. */
    static String ago(String time) {
        try {
            long ms = System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(time).getTime();
            long hours = ms / 3600000;
            return hours < 24 ? hours + "小时前" : hours / 24 + "天前";
        } catch (ParseException e) {
            return time;
        }
    }
}
