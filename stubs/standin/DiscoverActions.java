/* Stand-in service: the actions of the app's discover screens. */
package standin;

import com.google.gson.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DiscoverActions {
    static void register(Map<String, ServiceServer.Action> m) {
        // The discover feed, newest first; with Title, only the articles whose title holds it.
        m.put("GetDiscover", r -> {
            String key = r.str("Title");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : Store.list("discovers")) {
                JsonObject d = e.getAsJsonObject();
                if (Rows.str(d, "Title").contains(key)) found.add(d);
            }
            found.sort((a, b) -> Rows.str(b, "CreateTime").compareTo(Rows.str(a, "CreateTime")));
            JsonArray a = new JsonArray();
            for (JsonObject d : found) {
                JsonObject o = new JsonObject();
                o.add("Id", d.get("Id"));
                o.add("Title", d.get("Title"));
                o.addProperty("MainImage", Rows.url(Rows.str(d, "MainImage")));
                o.add("ProductList", goods(d));
                a.add(o);
            }
            return Reply.ok(Reply.page(a, r.integer("currentPage", 1), r.integer("pageSize", 10)));
        });
        // One article: its titles, picture, counts and whether this user praised it.
        m.put("GetDiscoverDetails", r -> {
            JsonObject d = Store.find("discovers", "Id", r.str("DiscoverId"));
            if (d == null) return Reply.fail("该文章不存在");
            JsonObject u = Rows.user(r), o = new JsonObject();
            o.add("Id", d.get("Id"));
            o.add("Title", d.get("Title"));
            o.add("SubTitle", d.get("SubTitle"));
            o.addProperty("ViceImage", Rows.url(Rows.str(d, "ViceImage")));
            o.add("PraiseCount", d.get("PraiseCount"));
            o.addProperty("IsPraise", u != null && Rows.has(Rows.ids(d, "PraiseUsers"), Rows.str(u, "Id")));
            o.addProperty("CommentsCount", comments(Rows.str(d, "Id")).size());
            o.addProperty("relationGoodsNum", goods(d).size());
            return Reply.one(o);
        });
        // The goods an article names, a page of them.
        m.put("GetDiscoverMoreProduct", r -> {
            JsonObject d = Store.find("discovers", "Id", r.str("DiscoverId"));
            if (d == null) return Reply.fail("该文章不存在");
            return Reply.ok(Reply.page(goods(d), r.integer("currentPage", 1), r.integer("pageSize", 10)));
        });
        // Praise an article, or take the praise back (a visitor without an id only praises).
        m.put("GetDiscoverPraise", r -> {
            JsonObject d = Store.find("discovers", "Id", r.str("DiscoverId"));
            if (d == null) return Reply.fail("该文章不存在");
            JsonObject u = Rows.user(r);
            boolean praised = u == null || Rows.toggle(Rows.ids(d, "PraiseUsers"), Rows.str(u, "Id"));
            d.addProperty("PraiseCount", d.get("PraiseCount").getAsInt() + (praised ? 1 : -1));
            JsonObject o = new JsonObject();
            o.addProperty("IsFocus", praised);
            o.addProperty("Msg", praised ? "点赞成功" : "已取消点赞");
            o.add("PraiseCount", d.get("PraiseCount"));
            return Reply.one(o);
        });
        // An article's comments, newest first, a page of them.
        m.put("GetCommentsList", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : comments(r.str("DiscoverId"))) a.add(commentRow(c));
            return Reply.ok(Reply.page(a, r.integer("currentPage", 1), r.integer("pageSize", 10)));
        });
        // One comment and the replies to it or to a reply in its thread, oldest first (the message of a reply push opens this).
        m.put("GetDiscoverCommentsListMessage", r -> {
            JsonObject first = Store.find("comments", "Id", r.str("CommentId"));
            JsonArray a = new JsonArray();
            if (first != null) {
                a.add(commentRow(first));
                List<String> thread = new ArrayList<>();
                thread.add(Rows.str(first, "Id"));
                List<JsonObject> all = comments(r.str("DiscoverId"));
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject c = all.get(i);
                    if (thread.contains(Rows.str(c, "ReturnId"))) {
                        thread.add(Rows.str(c, "Id"));
                        a.add(commentRow(c));
                    }
                }
            }
            return Reply.ok(Reply.page(a, r.integer("currentPage", 1), r.integer("pageSize", 10)));
        });
        // Post a comment, or a reply to one (DiscoverCommentId); the one replied to gets a push message.
        m.put("GetDiscoverComment", r -> {
            JsonObject d = Store.find("discovers", "Id", r.str("DiscoverId")), u = Rows.user(r);
            if (d == null) return Reply.fail("该文章不存在");
            if (u == null) return Reply.fail("请先登录");
            String content = r.str("Content").trim();
            if (content.isEmpty()) return Reply.fail("评论内容不能为空");
            JsonObject to = Store.find("comments", "Id", r.str("DiscoverCommentId"));
            JsonObject c = new JsonObject();
            c.addProperty("Id", Store.nextId("comments"));
            c.add("DiscoverId", d.get("Id"));
            c.add("UserInfoId", u.get("Id"));
            c.addProperty("Content", content);
            c.addProperty("CreateTime", Rows.now("yyyy-MM-dd HH:mm"));
            c.add("ReturnId", to == null ? new JsonPrimitive(0) : to.get("Id"));
            Store.list("comments").add(c);
            if (to != null && !Rows.str(to, "UserInfoId").isEmpty() && !Rows.str(to, "UserInfoId").equals(Rows.str(u, "Id"))) {
                JsonObject p = new JsonObject();
                p.addProperty("Id", Store.nextId("pushMessages"));
                p.add("UserId", to.get("UserInfoId"));
                p.addProperty("Title", "评论回复");
                p.addProperty("Content", name(u) + "回复了你在《" + Rows.str(d, "Title") + "》的评论：" + content);
                p.addProperty("CreateTime", Rows.now("yyyy-MM-dd HH:mm"));
                p.addProperty("PushType", 1);
                p.addProperty("IsRead", false);
                p.addProperty("P1", Rows.str(d, "Id"));
                p.addProperty("P2", Rows.str(to, "Id"));
                Store.list("pushMessages").add(p);
            }
            return Reply.ok("评论成功", new JsonArray());
        });
    }

    /** The goods an article names, as product cards. */
    static JsonArray goods(JsonObject d) {
        JsonArray a = new JsonArray();
        for (JsonElement id : Rows.ids(d, "ProductIds")) {
            JsonObject p = Store.find("products", "Id", id.getAsString());
            if (p != null) a.add(Rows.card(p));
        }
        return a;
    }

    /** An article's comments, newest first. */
    static List<JsonObject> comments(String discoverId) {
        List<JsonObject> a = new ArrayList<>();
        for (JsonElement e : Store.list("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (Rows.str(c, "DiscoverId").equals(discoverId)) a.add(0, c);
        }
        return a;
    }

    static String name(JsonObject u) {
        return Rows.str(u, "NickName").isEmpty() ? Rows.str(u, "UserName") : Rows.str(u, "NickName");
    }

    /** A comment as GoodCommentsAdapter shows it: who (a user, or the brand itself), when, what, to whom. */
    static JsonObject commentRow(JsonObject c) {
        JsonObject o = new JsonObject();
        o.add("Id", c.get("Id"));
        o.add("UserInfoId", c.get("UserInfoId"));
        o.add("Content", c.get("Content"));
        o.add("CreateTimeStr", c.get("CreateTime"));
        JsonObject v = Store.find("vendors", "Id", Rows.str(c, "VendorId"));
        JsonObject u = Store.find("users", "Id", Rows.str(c, "UserInfoId"));
        o.addProperty("isVendor", v != null);
        o.addProperty("Name", v != null ? Rows.str(v, "ShopName") : u == null ? "" : name(u));
        o.addProperty("Header", Rows.url(v != null ? Rows.str(v, "brandLogo") : u == null ? "" : Rows.str(u, "Photo")));
        JsonObject to = Store.find("comments", "Id", Rows.str(c, "ReturnId"));
        if (to != null) o.addProperty("ReturnName", commentRow(to).get("Name").getAsString());
        return o;
    }
}
