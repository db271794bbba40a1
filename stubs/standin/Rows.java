/* Stand-in service: what the account, home, discover and me actions share: finding the caller,
   the reply rows of users, brands and products, and the SMS / e-mail codes it "sends". */
package standin;

import com.google.gson.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

class Rows {
    static final String HOST = "http://service.shop.example";

    /** A stored path as the address the app loads it from. */
    static String url(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : HOST + path;
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The calling user, by the id or account field the request carries; null when none matches. */
    static JsonObject user(Req r) {
        for (String k : new String[]{"UserInfoId", "userId", "UserId"}) {
            if (!r.str(k).isEmpty()) return Store.find("users", "Id", r.str(k));
        }
        for (String k : new String[]{"UserName", "userName", "UserAccount", "userAccount"}) {
            if (!r.str(k).isEmpty()) return Store.find("users", "UserName", r.str(k));
        }
        return null;
    }

    /** A registered (not visitor) account by its account name or phone. */
    static JsonObject account(String nameOrPhone) {
        for (JsonElement e : Store.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!isTemp(u) && !nameOrPhone.isEmpty()
                    && (str(u, "UserName").equals(nameOrPhone) || str(u, "Phone").equals(nameOrPhone))) return u;
        }
        return null;
    }

    static boolean isTemp(JsonObject u) {
        return u.has("IsTemp") && u.get("IsTemp").getAsBoolean();
    }

    /** A list of ids kept on a row (Focus, Collects, RecentVendors), made empty when absent. */
    static JsonArray ids(JsonObject row, String field) {
        if (!row.has(field)) row.add(field, new JsonArray());
        return row.getAsJsonArray(field);
    }

    static boolean has(JsonArray ids, String id) {
        for (JsonElement e : ids) if (e.getAsString().equals(id)) return true;
        return false;
    }

    /** Adds the id when absent, removes it when present; true when it is in the list now. */
    static boolean toggle(JsonArray ids, String id) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).getAsString().equals(id)) {
                ids.remove(i);
                return false;
            }
        }
        ids.add(Integer.parseInt(id));
        return true;
    }

    /** A user as the login, register and visitor replies give it (Utils.saveUserInfos reads these). */
    static JsonObject userRow(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"Id", "UserName", "Phone", "NickName", "Email", "RealName", "Sex", "RegistTimeH5"}) {
            if (u.has(f)) o.add(f, u.get(f));
        }
        o.addProperty("Photo", url(str(u, "Photo")));
        return o;
    }

    /** A brand as the brand lists show it (UserBrandAdapter, HomePageRefreshAdapter). */
    static JsonObject brandRow(JsonObject v) {
        JsonObject o = new JsonObject();
        o.add("id", v.get("Id"));
        o.add("ShopName", v.get("ShopName"));
        o.add("BusinessCategory", v.get("BusinessCategory"));
        o.addProperty("brandLogo", url(str(v, "brandLogo")));
        return o;
    }

    /** A product's pictures as [{Path}] with full addresses (ProductPicList). */
    static JsonArray pics(JsonObject p) {
        JsonArray pics = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("Pics")) {
            JsonObject pic = new JsonObject();
            pic.addProperty("Path", url(e.getAsString()));
            pics.add(pic);
        }
        return pics;
    }

    /** A product as the goods strips and grids show it (RecommandGoodsAdapter, RelationGoodsAdapter). */
    static JsonObject card(JsonObject p) {
        JsonObject o = new JsonObject();
        o.add("ProductId", p.get("Id"));
        o.add("SalesName", p.get("Name"));
        o.add("Price", p.get("Price"));
        o.add("marketPice", p.get("marketPice"));
        JsonArray pics = p.getAsJsonArray("Pics");
        o.addProperty("ProductPic", pics.size() == 0 ? "" : url(pics.get(0).getAsString()));
        JsonObject v = Store.find("vendors", "Id", str(p, "VendorId"));
        o.addProperty("brandName", v == null ? "" : str(v, "ShopName"));
        o.addProperty("Number", retain(p));
        return o;
    }

    static int stock(JsonObject p) {
        int n = 0;
        for (JsonElement s : p.getAsJsonArray("Specs")) n += s.getAsJsonObject().get("Stock").getAsInt();
        return n;
    }

    /** The few-left note a product shows when little of it is in stock, else "". */
    static String retain(JsonObject p) {
        String n = retainCount(p);
        return n.isEmpty() ? "" : "仅剩" + n + "件";
    }

    /** The stock left when it runs low (1 to 9), as a bare number the home feed words itself; else "". */
    static String retainCount(JsonObject p) {
        int n = stock(p);
        return n > 0 && n < 10 ? String.valueOf(n) : "";
    }

    /** Makes a code for a phone or e-mail address, keeps it for the check that follows, and "sends" it. */
    static void sendCode(String to, String text) {
        String code = String.format("%06d", new Random().nextInt(1000000));
        JsonArray codes = Store.list("codes");
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (str(codes.get(i).getAsJsonObject(), "To").equals(to)) codes.remove(i);
        }
        JsonObject c = new JsonObject();
        c.addProperty("To", to);
        c.addProperty("Code", code);
        c.addProperty("Time", System.currentTimeMillis());
        c.addProperty("Checked", false);
        codes.add(c);
        System.out.println((to.contains("@") ? "[邮件] " : "[短信] ") + to + "：" + text + "验证码 " + code);
    }

    /** The code last sent to this address when it equals code and is still in time, else null. */
    static JsonObject code(String to, String code) {
        JsonObject c = Store.find("codes", "To", to);
        long valid = Store.db.getAsJsonObject("config").get("ValidationCodeEffectionTime").getAsLong() * 1000;
        if (c == null || code.isEmpty() || !str(c, "Code").equals(code)
                || System.currentTimeMillis() - c.get("Time").getAsLong() > valid) return null;
        return c;
    }

    static void useCode(JsonObject c) {
        Store.list("codes").remove(c);
    }
}
