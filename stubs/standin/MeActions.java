/* Stand-in service: the actions of the app's me screens. */
package standin;

import com.google.gson.*;

import java.util.Base64;
import java.util.Map;

class MeActions {
    static void register(Map<String, ServiceServer.Action> m) {
        // Personal data: nickname, sex, e-mail, real name.
        m.put("UpdateUserInfo", r -> {
            JsonObject u = Rows.user(r);
            if (u == null) return Reply.fail("用户不存在");
            u.addProperty("NickName", r.str("NickName"));
            u.addProperty("Sex", r.integer("sex", 2));
            u.addProperty("Email", r.str("email"));
            u.addProperty("RealName", r.str("realName"));
            return Reply.one(Rows.userRow(u));
        });
        // A new avatar (base64 picture): kept by the service, which gives back the address it is served at.
        m.put("UpdateUserHeaderPic", r -> {
            JsonObject u = Rows.user(r);
            if (u == null) return Reply.fail("用户不存在");
            byte[] pic;
            try {
                pic = Base64.getMimeDecoder().decode(r.str("headerPicContent"));
            } catch (IllegalArgumentException e) {
                return Reply.fail("图片格式有误");
            }
            if (pic.length == 0) return Reply.fail("图片格式有误");
            JsonObject row = new JsonObject();
            row.addProperty("Id", Store.nextId("headerPics"));
            row.addProperty("Content", Base64.getEncoder().encodeToString(pic));
            Store.list("headerPics").add(row);
            u.addProperty("Photo", "/Upload/HeaderPic?id=" + Rows.str(row, "Id") + "&type=" + r.str("headerPicType"));
            JsonObject o = new JsonObject();
            o.addProperty("headerPicPath", Rows.url(Rows.str(u, "Photo")));
            return Reply.one(o);
        });
        // An uploaded avatar, as it was sent.
        m.put("HeaderPic", r -> {
            JsonObject row = Store.find("headerPics", "Id", r.str("id"));
            return row == null ? Placeholder.png("HeaderPic") : Base64.getDecoder().decode(Rows.str(row, "Content"));
        });
        // Change the password, step 1: a code to the user's own phone.
        m.put("SendMessagePasswrod", r -> {
            JsonObject u = Rows.user(r);
            if (u == null) return Reply.fail("用户不存在");
            if (!Rows.str(u, "Phone").equals(r.str("phone"))) return Reply.fail("请输入您绑定的手机号");
            Rows.sendCode(r.str("phone"), "您正在修改密码，");
            return Reply.ok("验证码已发送", new JsonArray());
        });
        // Step 2: the code checked.
        m.put("SubmitPassWrod", r -> {
            JsonObject u = Rows.user(r);
            if (u == null) return Reply.fail("用户不存在");
            JsonObject c = Rows.code(Rows.str(u, "Phone"), r.str("code"));
            if (c == null || !Rows.str(u, "Phone").equals(r.str("phone"))) return Reply.fail("验证码错误或已过期");
            c.addProperty("Checked", true);
            return Reply.ok(new JsonArray());
        });
        // Step 3: the new password, once the code was checked.
        m.put("UpdateUserPassword", r -> {
            JsonObject u = Rows.user(r);
            if (u == null) return Reply.fail("用户不存在");
            JsonObject c = Store.find("codes", "To", Rows.str(u, "Phone"));
            if (c == null || !c.get("Checked").getAsBoolean()) return Reply.fail("请先验证手机");
            if (!r.str("passWrod").equals(r.str("xinpassWrod"))) return Reply.fail("两次输入的密码不一致");
            Rows.useCode(c);
            u.addProperty("Password", r.str("passWrod"));
            return Reply.ok(new JsonArray());
        });
        // Bind or change the phone, step 1: a code to a phone no other account uses.
        m.put("SendMessagePhone", r -> {
            JsonObject u = Rows.user(r), other = Rows.account(r.str("phone"));
            if (u == null) return Reply.fail("用户不存在");
            if (other != null && other != u) return Reply.fail("该手机号已被绑定");
            Rows.sendCode(r.str("phone"), "您正在绑定手机，");
            return Reply.ok("验证码已发送", new JsonArray());
        });
        // Step 2: the code checked, the phone bound (when binding, the password set: a visitor becomes an account).
        m.put("SumitForgetphone", r -> {
            JsonObject u = Rows.user(r), other = Rows.account(r.str("phone"));
            if (u == null) return Reply.fail("用户不存在");
            if (other != null && other != u) return Reply.fail("该手机号已被绑定");
            JsonObject c = Rows.code(r.str("phone"), r.str("code"));
            if (c == null) return Reply.fail("验证码错误或已过期");
            Rows.useCode(c);
            u.addProperty("Phone", r.str("phone"));
            if (!r.str("psd").isEmpty()) {
                u.addProperty("Password", r.str("psd"));
                u.addProperty("IsTemp", false);
            }
            return Reply.ok(new JsonArray());
        });
        // The products a user collected, latest first, a page of them.
        m.put("GetUserAttentionProduct", r -> {
            JsonObject u = Rows.user(r);
            JsonArray a = new JsonArray();
            if (u != null) {
                JsonArray ids = Rows.ids(u, "Collects");
                for (int i = ids.size() - 1; i >= 0; i--) {
                    JsonObject p = Store.find("products", "Id", ids.get(i).getAsString());
                    if (p != null) a.add(Rows.card(p));
                }
            }
            return Reply.ok(Reply.page(a, r.integer("currentPage", 1), r.integer("pageSize", 10)));
        });
        // The brands a user opened lately, latest first (as GetVendorDetails keeps them).
        m.put("SelectRecentOpenList", r -> {
            JsonObject u = Rows.user(r);
            JsonArray a = new JsonArray();
            if (u != null) {
                for (JsonElement id : Rows.ids(u, "RecentVendors")) {
                    JsonObject v = Store.find("vendors", "Id", id.getAsString());
                    if (v != null) a.add(Rows.brandRow(v));
                }
            }
            return Reply.ok(a);
        });
        // Feedback: kept for the shop to read.
        m.put("AddUserOpinion", r -> {
            String content = r.str("Content").trim();
            if (content.isEmpty()) return Reply.fail("请输入您的意见");
            JsonObject u = Rows.user(r), o = new JsonObject();
            o.addProperty("Id", Store.nextId("opinions"));
            o.addProperty("UserId", u == null ? "" : Rows.str(u, "Id"));
            o.addProperty("Content", content);
            o.addProperty("Phone", r.str("Phone"));
            o.addProperty("CreateTime", Rows.now("yyyy-MM-dd HH:mm"));
            Store.list("opinions").add(o);
            return Reply.ok("感谢您的反馈", new JsonArray());
        });
        // About us, help, contact: the shop's own texts.
        m.put("SelectAppAbout", r -> Reply.one(text("ContentInfo", "AboutContent")));
        m.put("GetHelpCenter", r -> Reply.one(text("ContentInfo", "HelpContent")));
        m.put("GetContact_Us", r -> {
            JsonObject o = text("contactphone", "ContactPhone");
            o.add("contactemail", Store.db.getAsJsonObject("config").get("ContactEmail"));
            return Reply.one(o);
        });
        // A user's coupons still to be used, to look at.
        m.put("GetCouponItemVO", r -> {
            JsonObject u = Rows.user(r);
            JsonArray a = new JsonArray();
            for (JsonElement e : Store.list("coupons")) {
                JsonObject c = e.getAsJsonObject();
                if (u == null || !Rows.str(c, "UserName").equals(Rows.str(u, "UserName")) || c.get("IsUsed").getAsBoolean()
                        || Rows.str(c, "PeriodOfValidity").compareTo(Rows.now("yyyy-MM-dd")) < 0) continue;
                JsonObject o = new JsonObject();
                for (String f : new String[]{"Id", "Name", "DiscountTypeName", "DiscountMoney", "DiscountPercent", "PeriodOfValidity"}) {
                    o.add(f, c.get(f));
                }
                a.add(o);
            }
            return Reply.ok(a);
        });
    }

    static JsonObject text(String field, String configField) {
        JsonObject o = new JsonObject();
        o.add(field, Store.db.getAsJsonObject("config").get(configField));
        return o;
    }
}
