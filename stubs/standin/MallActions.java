/* Stand-in service: the actions of the app's mall screens. */
package standin;

import com.google.gson.*;

import java.util.*;

class MallActions {
    static void register(Map<String, ServiceServer.Action> m) {
        // Top categories (ShoppingMallFragment 9).
        m.put("SelectProudctCategroyList", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : children("0")) {
                JsonObject o = new JsonObject();
                o.add("id", c.get("Id"));
                o.add("name", c.get("Name"));
                a.add(o);
            }
            return Reply.ok(a);
        });
        // The group tabs of a top category: its second-level categories (ShoppingMallFragment 20).
        m.put("SelectSecondCategroyList", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : children(r.str("Id"))) {
                JsonObject o = new JsonObject();
                o.add("GroupName", c.get("Name"));
                a.add(o);
            }
            return Reply.ok(a);
        });
        // The third-level categories of a group, for the filter panel (ShoppingMallFragment 11).
        m.put("SelectTheThirdCategroyList", r -> {
            JsonArray a = new JsonArray();
            JsonObject group = group(r.str("fatherId"), r.str("GroupName"));
            for (JsonObject c : group == null ? new ArrayList<JsonObject>() : children(Rows.str(group, "Id"))) {
                JsonObject o = new JsonObject();
                o.add("id", c.get("Id"));
                o.add("name", c.get("Name"));
                a.add(o);
            }
            return Reply.ok(a);
        });
        // Two lists share this name: the mall's brand filter (/ProudctWebService.asmx: brands with goods in a
        // category and group) and the A-Z brand list (/VendorWebService.asmx, ManBrandListFragment).
        m.put("SelectBrandList", r -> {
            JsonArray a = new JsonArray();
            if (r.path.contains("ProudctWebService")) {
                Set<String> ids = new LinkedHashSet<>();
                for (JsonObject p : goods(r.str("CategroyId"), r.str("GroupName"), "")) ids.add(Rows.str(p, "VendorId"));
                for (String id : ids) {
                    JsonObject v = Store.find("vendors", "Id", id), o = new JsonObject();
                    o.add("id", v.get("Id"));
                    o.add("ShopName", v.get("ShopName"));
                    a.add(o);
                }
                return Reply.ok(a);
            }
            JsonObject u = Store.find("users", "Id", r.str("UserInfoId"));
            for (JsonObject v : brands(r.str("BrandTypeId"))) {
                JsonObject o = new JsonObject();
                o.add("VendorId", v.get("Id"));
                o.add("ShopName", v.get("ShopName"));
                o.addProperty("brandLog", Rows.url(Rows.str(v, "brandLogo")));
                o.add("BusinessCategory", v.get("BusinessCategory"));
                o.addProperty("IsFocus", u != null && Rows.has(Rows.ids(u, "Focus"), Rows.str(v, "Id")));
                a.add(o);
            }
            return Reply.ok(Reply.page(a, r.integer("currentPage", 1), r.integer("pageSize", 10)));
        });
        // Hot brands, best sellers first, each with a strip of its goods (ManBrandHotFragment).
        m.put("GetBandHotList", r -> {
            List<JsonObject> list = brands(r.str("BrandTypeId"));
            list.sort((x, y) -> sales(Rows.str(y, "Id")) - sales(Rows.str(x, "Id")));
            JsonArray a = new JsonArray();
            for (JsonObject v : list) {
                JsonObject o = new JsonObject();
                o.add("VendorId", v.get("Id"));
                o.add("ShopName", v.get("ShopName"));
                o.add("BusinessCategory", v.get("BusinessCategory"));
                o.addProperty("brandLog", Rows.url(Rows.str(v, "brandLogo")));
                List<JsonObject> goods = ProductActions.shopGoods(Rows.str(v, "Id"), 0);
                goods.sort((x, y) -> y.get("Sales").getAsInt() - x.get("Sales").getAsInt());
                JsonArray strip = new JsonArray();
                for (JsonObject p : goods) strip.add(Rows.card(p));
                o.add("ProductList", strip);
                a.add(o);
            }
            return Reply.ok(Reply.page(a, r.integer("currentPage", 1), r.integer("pageSize", 10)));
        });
        // Brands whose name holds the words typed; an empty name gives all (BrandSearchFragment 22).
        m.put("SelectsearchBrandList", r -> {
            JsonObject u = Store.find("users", "Id", r.str("UserInfoId"));
            String name = r.str("Name").trim().toLowerCase(Locale.ROOT);
            JsonArray a = new JsonArray();
            for (JsonElement e : Store.list("vendors")) {
                JsonObject v = e.getAsJsonObject();
                if (!Rows.str(v, "ShopName").toLowerCase(Locale.ROOT).contains(name)) continue;
                JsonObject o = new JsonObject();
                o.add("id", v.get("Id"));
                o.add("ShopName", v.get("ShopName"));
                o.addProperty("brandLogo", Rows.url(Rows.str(v, "brandLogo")));
                o.add("BusinessCategory", v.get("BusinessCategory"));
                o.addProperty("isFocusOn", u != null && Rows.has(Rows.ids(u, "Focus"), Rows.str(v, "Id")));
                a.add(o);
            }
            return Reply.ok(a);
        });
        // The mall's goods grid: by top category and group, third-level category, brand, price range
        // (either end may be empty) and keyword; Sort 1 sales, 2 newest, 3 price high-low, 4 low-high.
        m.put("SelectsearchProductList", r -> {
            List<JsonObject> list = goods(r.str("fatherId"), r.str("GroupName"), r.str("categoryId"));
            String brand = r.str("brandId"), key = r.str("Key").trim().toLowerCase(Locale.ROOT);
            double from = price(r.str("Statprice"), -1), to = price(r.str("Endprice"), Double.MAX_VALUE);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : list) {
                double price = p.get("Price").getAsDouble();
                if (!brand.isEmpty() && !Rows.str(p, "VendorId").equals(brand)) continue;
                if (price < from || price > to) continue;
                if (!key.isEmpty() && !(Rows.str(p, "Name") + Rows.str(ProductActions.vendor(p), "ShopName"))
                        .toLowerCase(Locale.ROOT).contains(key)) continue;
                found.add(p);
            }
            switch (r.integer("Sort", 0)) {
                case 1: found.sort((x, y) -> y.get("Sales").getAsInt() - x.get("Sales").getAsInt()); break;
                case 2: found.sort((x, y) -> Rows.str(y, "CreateTime").compareTo(Rows.str(x, "CreateTime"))); break;
                case 3: found.sort((x, y) -> Double.compare(y.get("Price").getAsDouble(), x.get("Price").getAsDouble())); break;
                case 4: found.sort((x, y) -> Double.compare(x.get("Price").getAsDouble(), y.get("Price").getAsDouble())); break;
                default: break;
            }
            JsonArray a = new JsonArray();
            for (JsonObject p : found) {
                JsonObject o = new JsonObject();
                JsonObject card = Rows.card(p);
                for (String f : new String[]{"ProductId", "ProductPic", "SalesName", "marketPice", "Price", "brandName"}) {
                    o.add(f, card.get(f));
                }
                a.add(o);
            }
            return Reply.ok(Reply.page(a, r.integer("currentPage", 1), r.integer("pageSize", 10)));
        });
    }

    static List<JsonObject> children(String parentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : Store.list("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (Rows.str(c, "ParentId").equals(parentId)) list.add(c);
        }
        return list;
    }

    /** The second-level category (group) of a top category by its name. */
    static JsonObject group(String topId, String groupName) {
        for (JsonObject c : children(topId)) if (Rows.str(c, "Name").equals(groupName)) return c;
        return null;
    }

    /** The id of a category and of every category under it. */
    static Set<String> under(String id) {
        Set<String> ids = new HashSet<>();
        ids.add(id);
        for (JsonObject c : children(id)) ids.addAll(under(Rows.str(c, "Id")));
        return ids;
    }

    /** Goods on sale under a top category, its group and a third-level category; an empty one is no limit. */
    static List<JsonObject> goods(String topId, String groupName, String categoryId) {
        Set<String> in = null;
        if (!categoryId.isEmpty()) {
            in = under(categoryId);
        } else if (!topId.isEmpty() && !groupName.isEmpty()) {
            JsonObject g = group(topId, groupName);
            in = g == null ? new HashSet<>() : under(Rows.str(g, "Id"));
        } else if (!topId.isEmpty()) {
            in = under(topId);
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : Store.list("products")) {
            JsonObject p = e.getAsJsonObject();
            if (ProductActions.shelved(p) && (in == null || in.contains(Rows.str(p, "CategoryId")))) list.add(p);
        }
        return list;
    }

    /** The brands of a brand type (a top category: brands with goods under it); "0" or "" is every brand. */
    static List<JsonObject> brands(String typeId) {
        Set<String> ids = new HashSet<>();
        boolean all = typeId.isEmpty() || "0".equals(typeId);
        if (!all) for (JsonObject p : goods(typeId, "", "")) ids.add(Rows.str(p, "VendorId"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : Store.list("vendors")) {
            JsonObject v = e.getAsJsonObject();
            if (all || ids.contains(Rows.str(v, "Id"))) list.add(v);
        }
        return list;
    }

    static int sales(String vendorId) {
        int n = 0;
        for (JsonObject p : ProductActions.shopGoods(vendorId, 0)) n += p.get("Sales").getAsInt();
        return n;
    }

    static double price(String text, double none) {
        try {
            return text.trim().isEmpty() ? none : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return none;
        }
    }
}
