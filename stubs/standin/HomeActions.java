/* Stand-in service: the actions of the app's home screens. */
package standin;

import com.google.gson.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class HomeActions {
    static void register(Map<String, ServiceServer.Action> m) {
        // The home feed: a page of shop posts (newest products on sale), then one recommended brand.
        m.put("SelectVendorPostList", r -> {
            JsonObject u = Rows.user(r);
            List<JsonObject> products = new ArrayList<>();
            for (JsonElement e : Store.list("products")) {
                JsonObject p = e.getAsJsonObject();
                if (ProductActions.shelved(p)) products.add(p);
            }
            products.sort((a, b) -> Rows.str(b, "CreateTime").compareTo(Rows.str(a, "CreateTime")));
            JsonArray posts = new JsonArray();
            for (JsonObject p : products) posts.add(post(p, u));
            int page = r.integer("currentPage", 1);
            JsonArray a = Reply.page(posts, page, r.integer("pageSize", 10));
            JsonObject brand = recommended(u, page);
            if (a.size() > 0 && brand != null) a.add(brand);
            return Reply.ok(a);
        });
        // Unread push messages of a user (the message badge).
        m.put("GetPushMessageCount", r -> {
            JsonObject u = Rows.user(r);
            int n = 0;
            for (JsonElement e : Store.list("pushMessages")) {
                JsonObject p = e.getAsJsonObject();
                if (u != null && Rows.str(p, "UserId").equals(Rows.str(u, "Id")) && !p.get("IsRead").getAsBoolean()) n++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("Count", n);
            return Reply.one(o);
        });
        // A user's push messages, newest first, a page of them.
        m.put("SelectPushMessage", r -> {
            JsonObject u = Rows.user(r);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : Store.list("pushMessages")) {
                JsonObject p = e.getAsJsonObject();
                if (u != null && Rows.str(p, "UserId").equals(Rows.str(u, "Id"))) mine.add(p);
            }
            mine.sort((a, b) -> b.get("Id").getAsInt() - a.get("Id").getAsInt());
            JsonArray a = new JsonArray();
            for (JsonObject p : mine) {
                JsonObject o = new JsonObject();
                o.add("poId", p.get("Id"));
                for (String f : new String[]{"Title", "Content", "CreateTime", "PushType", "IsRead", "P1", "P2"}) o.add(f, p.get(f));
                a.add(o);
            }
            return Reply.ok(Reply.page(a, r.integer("currentPage", 1), r.integer("pageSize", 10)));
        });
        // A push message read.
        m.put("UpdatePushMessage", r -> {
            JsonObject p = Store.find("pushMessages", "Id", r.str("poId"));
            if (p == null) return Reply.fail("消息不存在");
            p.addProperty("IsRead", true);
            return Reply.ok(new JsonArray());
        });
        // Collect a product or take it out of the collection; Msg tells which (the screens compare it).
        m.put("AddUserAttention", r -> {
            JsonObject u = Rows.user(r), p = Store.find("products", "Id", r.str("ProductId"));
            if (u == null) return Reply.fail("请先登录");
            if (p == null) return Reply.fail("该商品不存在");
            boolean in = Rows.toggle(Rows.ids(u, "Collects"), Rows.str(p, "Id"));
            p.addProperty("Likes", p.get("Likes").getAsInt() + (in ? 1 : -1));
            JsonObject o = new JsonObject();
            o.add("ProductId", p.get("Id"));
            o.addProperty("isCollection", in);
            o.add("FocusOnNum", p.get("Likes"));
            JsonArray a = new JsonArray();
            a.add(o);
            return Reply.ok(in ? "收藏成功" : "取消收藏成功", a);
        });
    }

    /** A shop post (Type 0): the shop and its product, as HomePageRefreshAdapter binds them. */
    static JsonObject post(JsonObject p, JsonObject u) {
        JsonObject v = Store.find("vendors", "Id", Rows.str(p, "VendorId"));
        JsonObject row = Rows.brandRow(v);
        row.addProperty("Type", 0);
        row.add("LogisticsSet", Store.db.getAsJsonObject("config").get("LogisticsSet"));
        JsonObject o = new JsonObject();
        o.add("ProductId", p.get("Id"));
        o.add("SalesName", p.get("Name"));
        o.add("describe", p.get("Description"));
        o.add("Price", p.get("Price"));
        o.addProperty("Stock", Rows.stock(p));
        JsonObject chosen = ProductActions.defaultSpec(p);
        o.addProperty("IsSelectStock", chosen == null ? 0 : chosen.get("Stock").getAsInt());
        // Only the rows a product really has: one sold without colour and size has none, and the feed adds it directly.
        JsonArray specRows = new JsonArray();
        for (JsonElement e : ProductActions.specList(p, chosen)) {
            for (JsonElement value : e.getAsJsonObject().getAsJsonArray("svLst")) {
                if (!value.getAsJsonObject().get("Id").isJsonNull()) {
                    specRows.add(e);
                    break;
                }
            }
        }
        o.add("SpecLst", specRows);
        o.add("ProductPicList", Rows.pics(p));
        o.add("FocusOnNum", p.get("Likes"));
        o.addProperty("isCollection", u != null && Rows.has(Rows.ids(u, "Collects"), Rows.str(p, "Id")));
        o.addProperty("Hours", ProductActions.ago(Rows.str(p, "CreateTime")));
        o.addProperty("Number", Rows.retainCount(p));
        JsonArray list = new JsonArray();
        list.add(o);
        row.add("ProductList", list);
        return row;
    }

    /** A recommended brand (Type 1) with its goods: one the user does not follow yet, a different one each page. */
    static JsonObject recommended(JsonObject u, int page) {
        List<JsonObject> brands = new ArrayList<>(), all = new ArrayList<>();
        for (JsonElement e : Store.list("vendors")) {
            JsonObject v = e.getAsJsonObject();
            all.add(v);
            if (u == null || !Rows.has(Rows.ids(u, "Focus"), Rows.str(v, "Id"))) brands.add(v);
        }
        if (brands.isEmpty()) brands = all;
        if (brands.isEmpty()) return null;
        JsonObject v = brands.get(Math.max(0, page - 1) % brands.size());
        JsonObject row = Rows.brandRow(v);
        row.addProperty("Type", 1);
        JsonArray goods = new JsonArray();
        for (JsonElement e : Store.list("products")) {
            JsonObject p = e.getAsJsonObject();
            if (Rows.str(p, "VendorId").equals(Rows.str(v, "Id")) && ProductActions.shelved(p)) goods.add(Rows.card(p));
        }
        row.add("ProductList", goods);
        return row;
    }
}
