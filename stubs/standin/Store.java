/* Stand-in service: its state, in memory, seeded from seed.json beside this file. */
package standin;

import com.google.gson.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Store {
    public static JsonObject db;

    public static synchronized void reset() throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A top-level list of the store, made empty when absent. */
    public static JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** The first row of a list whose field equals value (compared as text), or null. */
    public static JsonObject find(String list, String field, String value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) return o;
        }
        return null;
    }

    /** One more than the largest "Id" in a list. */
    public static int nextId(String list) {
        int max = 0;
        for (JsonElement e : list(list)) {
            JsonElement id = e.getAsJsonObject().get("Id");
            if (id != null) max = Math.max(max, id.getAsInt());
        }
        return max + 1;
    }
}
