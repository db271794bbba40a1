/* Stand-in service: replies in the service's JSON form {Code, Msg, Info}; Code 0 is success. */
package standin;

import com.google.gson.*;

public class Reply {
    private static final Gson GSON = new Gson();

    public static String ok(JsonElement info) {
        return make(0, "", info);
    }

    public static String ok(String msg, JsonElement info) {
        return make(0, msg, info);
    }

    /** Info as a one-row list. */
    public static String one(JsonObject row) {
        JsonArray a = new JsonArray();
        a.add(row);
        return ok(a);
    }

    public static String fail(String msg) {
        return make(1, msg, new JsonArray());
    }

    public static String make(int code, String msg, JsonElement info) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("Msg", msg);
        o.add("Info", info == null ? new JsonArray() : info);
        return GSON.toJson(o);
    }

    /** Rows of a page (1-based) of a list. */
    public static JsonArray page(JsonArray all, int page, int size) {
        JsonArray a = new JsonArray();
        if (size <= 0) size = 10;
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) a.add(all.get(i));
        return a;
    }
}
