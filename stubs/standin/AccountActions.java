/* Stand-in service: the actions of the app's account screens. */
package standin;

import com.google.gson.*;

import java.util.Map;
import java.util.Random;

class AccountActions {
    static void register(Map<String, ServiceServer.Action> m) {
        // Log in with account (or phone) and password; also the password check before changing the phone.
        m.put("CheckLogin", r -> {
            JsonObject u = Rows.account(r.str("UserAccount"));
            if (u == null) return Reply.fail("该账号不存在");
            if (!Rows.str(u, "Password").equals(r.str("Password"))) return Reply.fail("密码错误");
            signIn(u, r.str("Tag"), r.str("TempUserAccount"));
            return Reply.one(Rows.userRow(u));
        });
        // Enter as a visitor: the device's own temporary account, made on its first visit.
        m.put("RegisterTempUserInfo", r -> {
            String tag = r.str("tag");
            JsonObject u = null;
            for (JsonElement e : Store.list("users")) {
                JsonObject o = e.getAsJsonObject();
                if (Rows.isTemp(o) && !tag.isEmpty() && Rows.str(o, "Tag").equals(tag)) u = o;
            }
            if (u == null) {
                int id = Store.nextId("users");
                u = newUser(id, "visitor" + id, "");
                u.addProperty("NickName", "游客" + id);
                u.addProperty("IsTemp", true);
                u.addProperty("Tag", tag);
            }
            return Reply.one(Rows.userRow(u));
        });
        // Sign in through QQ (1), Weibo (2) or WeChat (3): the account bound to that platform's id, made on first use.
        m.put("GetThelogin", r -> {
            String type = r.str("TypeId"), openId = r.str("TypeStr");
            if (openId.isEmpty()) return Reply.fail("授权信息有误");
            JsonObject u = null;
            for (JsonElement e : Store.list("users")) {
                JsonObject o = e.getAsJsonObject();
                if (Rows.str(o, "ThirdType").equals(type) && Rows.str(o, "ThirdId").equals(openId)) u = o;
            }
            if (u == null) {
                int id = Store.nextId("users");
                u = newUser(id, "third" + id, "");
                u.addProperty("NickName", r.str("NickName"));
                u.addProperty("Photo", r.str("photo"));
                u.addProperty("ThirdType", type);
                u.addProperty("ThirdId", openId);
            }
            signIn(u, r.str("tag"), r.str("TempUserAccount"));
            return Reply.ok(Rows.userRow(u));
        });
        // Registration step 1: an SMS code to a phone not yet registered.
        m.put("ResultRegistView", r -> {
            String phone = r.str("Phone");
            if (Rows.account(phone) != null) return Reply.fail("该手机号已注册");
            Rows.sendCode(phone, "您正在注册，");
            return Reply.ok("验证码已发送", new JsonArray());
        });
        // Registration step 2: the code checked, the account made.
        m.put("CheckRegister", r -> {
            String phone = r.str("Phone"), account = r.str("UserAccount");
            if (Rows.account(phone) != null || Rows.account(account) != null) return Reply.fail("该手机号已注册");
            JsonObject c = Rows.code(phone, r.str("Code"));
            if (c == null) return Reply.fail("验证码错误或已过期");
            if (!r.str("Password").equals(r.str("TwoPassword"))) return Reply.fail("两次输入的密码不一致");
            Rows.useCode(c);
            JsonObject u = newUser(Store.nextId("users"), account, phone);
            u.addProperty("Password", r.str("Password"));
            u.addProperty("Email", r.str("Email"));
            signIn(u, r.str("Tag"), r.str("TempUserAccount"));
            return Reply.one(Rows.userRow(u));
        });
        // Forgotten password step 1: a code to the account's phone, or a new password mailed to its e-mail address.
        m.put("GetSendPhoneOrEmailOne", r -> {
            String to = r.str("PhoneOrEmail");
            JsonObject u = null;
            for (JsonElement e : Store.list("users")) {
                JsonObject o = e.getAsJsonObject();
                if (!Rows.isTemp(o) && !to.isEmpty() && (Rows.str(o, "Phone").equals(to) || Rows.str(o, "Email").equals(to))) u = o;
            }
            if (u == null) return Reply.fail("该手机号或邮箱未注册");
            if (to.contains("@")) {
                String password = String.format("%06d", new Random().nextInt(1000000));
                u.addProperty("Password", password);
                System.out.println("[邮件] " + to + "：您的新密码为 " + password + "，请登录后修改");
                return Reply.ok("新密码已发送至邮箱", new JsonArray());
            }
            Rows.sendCode(to, "您正在找回密码，");
            return Reply.ok("已发送", new JsonArray());
        });
        // Forgotten password step 2 (phone): the code checked, the new password set.
        m.put("GetSendPhoneTwo", r -> {
            String phone = r.str("userName");
            JsonObject u = Rows.account(phone);
            if (u == null) return Reply.fail("该手机号未注册");
            JsonObject c = Rows.code(phone, r.str("code"));
            if (c == null) return Reply.fail("验证码错误或已过期");
            Rows.useCode(c);
            u.addProperty("Password", r.str("password"));
            return Reply.ok("密码已重置", new JsonArray());
        });
        // The brands to pick from after signing up (AttentionActivity).
        m.put("GetVendorList", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : Store.list("vendors")) {
                JsonObject v = e.getAsJsonObject(), o = new JsonObject();
                o.add("Id", v.get("Id"));
                o.addProperty("Name", Rows.str(v, "ShopName"));
                a.add(o);
            }
            return Reply.ok(a);
        });
        // Follow or unfollow a brand.
        m.put("GetFocusOn", r -> {
            JsonObject u = Rows.user(r), v = Store.find("vendors", "Id", r.str("VendorId"));
            if (u == null) return Reply.fail("请先登录");
            if (v == null) return Reply.fail("该品牌不存在");
            boolean focus = Rows.toggle(Rows.ids(u, "Focus"), Rows.str(v, "Id"));
            JsonObject o = new JsonObject();
            o.add("VendorId", v.get("Id"));
            o.addProperty("IsFocus", focus);
            JsonArray a = new JsonArray();
            a.add(o);
            return Reply.ok(focus ? "关注成功" : "取消关注成功", a);
        });
        // The brands a user follows, a page of them.
        m.put("GetFocusVendorVO", r -> {
            JsonObject u = Rows.user(r);
            JsonArray a = new JsonArray();
            if (u != null) {
                for (JsonElement id : Rows.ids(u, "Focus")) {
                    JsonObject v = Store.find("vendors", "Id", id.getAsString());
                    if (v != null) a.add(Rows.brandRow(v));
                }
            }
            return Reply.ok(Reply.page(a, r.integer("currentPage", 1), r.integer("pageSize", 10)));
        });
        // Log out: this device no longer gets the user's pushes.
        m.put("LoginOut", r -> {
            JsonObject u = Rows.user(r);
            if (u != null) u.addProperty("Tag", "");
            return Reply.ok(new JsonArray());
        });
    }

    /** A new account row, added to the users. */
    static JsonObject newUser(int id, String userName, String phone) {
        JsonObject u = new JsonObject();
        u.addProperty("Id", id);
        u.addProperty("Phone", phone);
        u.addProperty("Password", "");
        u.addProperty("UserName", userName);
        u.addProperty("NickName", "");
        u.addProperty("Email", "");
        u.addProperty("RealName", "");
        u.addProperty("Sex", 2);
        u.addProperty("Photo", "");
        u.addProperty("RegistTimeH5", Rows.now("yyyy-MM-dd"));
        u.addProperty("Points", 0);
        u.add("Focus", new JsonArray());
        Store.list("users").add(u);
        return u;
    }

    /**
     * The device's pushes go to the user; what the device's visitor account followed, collected
     * and put in its cart passes to the user.
     */
    static void signIn(JsonObject u, String tag, String tempAccount) {
        u.addProperty("Tag", tag);
        JsonObject t = Store.find("users", "UserName", tempAccount);
        if (t == null || t == u || !Rows.isTemp(t)) return;
        for (String f : new String[]{"Focus", "Collects"}) {
            for (JsonElement id : Rows.ids(t, f)) {
                if (!Rows.has(Rows.ids(u, f), id.getAsString())) Rows.ids(u, f).add(id);
            }
            t.add(f, new JsonArray());
        }
        for (JsonElement e : Store.list("cart")) {
            JsonObject line = e.getAsJsonObject();
            if (Rows.str(line, "UserName").equals(tempAccount)) line.addProperty("UserName", Rows.str(u, "UserName"));
        }
    }
}
