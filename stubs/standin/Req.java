/* Stand-in service: one request as the app posts it (form fields, most holding one JSON object). */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public class Req {
    public final String path;
    public final String host;
    public final Map<String, String> form;
    private JsonObject json;

    Req(String path, String host, Map<String, String> form) {
        this.path = path;
        this.host = host;
        this.form = form;
    }

    /** The JSON object the app posted in one form field (StrTxt, userInfo, addShopping, ...). */
    public JsonObject json() {
        if (json == null) {
            json = new JsonObject();
            for (String v : form.values()) {
                String t = v.trim();
                if (t.startsWith("{")) {
                    json = JsonParser.parseString(t).getAsJsonObject();
                    break;
                }
            }
        }
        return json;
    }

    /** A parameter by name, from the posted JSON or a plain form field; "" when absent. */
    public String str(String key) {
        JsonElement e = json().get(key);
        if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        String v = form.get(key);
        return v == null ? "" : v;
    }

    public int integer(String key, int def) {
        try {
            return (int) Double.parseDouble(str(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
