package json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * A JSON object over gson, with the accessors the game uses (the org.json style it was written against).
 * A missing key reads as 0, false, "" or null (GameSave's restarting load removes keys and then reads them, and
 * checks the arrays it gets for null); a value of the wrong kind throws an unchecked exception. Values are coerced as org.json does:
 * "12" reads as 12, any value reads as a string. Objects and arrays handed in or out are shared, not copied.
 */
public class JsonObject {
    final com.google.gson.JsonObject obj;

    public JsonObject() {
        this(new com.google.gson.JsonObject());
    }

    public JsonObject(String json) {
        JsonElement e = JsonParser.parseString(json);
        if (!e.isJsonObject()) {
            throw new IllegalArgumentException("Not a JSON object: " + json);
        }
        this.obj = e.getAsJsonObject();
    }

    JsonObject(com.google.gson.JsonObject obj) {
        this.obj = obj;
    }

    private JsonElement value(String key) {
        return obj.get(key);
    }

    private JsonPrimitive primitive(String key, Object missing) {
        JsonElement e = value(key);
        if (e == null) {
            return new JsonPrimitive(String.valueOf(missing));
        }
        if (!e.isJsonPrimitive()) {
            throw new IllegalStateException("Value of " + key + " is not a primitive: " + e);
        }
        return e.getAsJsonPrimitive();
    }

    public int getInt(String key) {
        JsonPrimitive p = primitive(key, 0);
        return p.isNumber() ? p.getAsNumber().intValue() : (int) Double.parseDouble(p.getAsString().trim());
    }

    public long getLong(String key) {
        JsonPrimitive p = primitive(key, 0);
        return p.isNumber() ? p.getAsNumber().longValue() : (long) Double.parseDouble(p.getAsString().trim());
    }

    public double getDouble(String key) {
        JsonPrimitive p = primitive(key, 0);
        return p.isNumber() ? p.getAsNumber().doubleValue() : Double.parseDouble(p.getAsString().trim());
    }

    public boolean getBoolean(String key) {
        JsonPrimitive p = primitive(key, false);
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        String s = p.getAsString();
        if ("true".equalsIgnoreCase(s)) {
            return true;
        }
        if ("false".equalsIgnoreCase(s)) {
            return false;
        }
        throw new IllegalStateException("Value of " + key + " is not a boolean: " + s);
    }

    public String getString(String key) {
        JsonElement e = value(key);
        if (e == null) {
            return "";
        }
        if (e.isJsonPrimitive()) {
            return e.getAsString();
        }
        return e.toString();
    }

    /** The object under key, or null when the key is missing. */
    public JsonObject getObject(String key) {
        JsonElement e = value(key);
        if (e == null) {
            return null;
        }
        if (!e.isJsonObject()) {
            throw new IllegalStateException("Value of " + key + " is not an object: " + e);
        }
        return new JsonObject(e.getAsJsonObject());
    }

    /** The object under key, or null when the key is missing or holds no object. */
    public JsonObject getJsonObject(String key) {
        JsonElement e = obj.get(key);
        return e != null && e.isJsonObject() ? new JsonObject(e.getAsJsonObject()) : null;
    }

    /** The array under key, or null when the key is missing. */
    public JsonArray getArray(String key) {
        JsonElement e = value(key);
        if (e == null) {
            return null;
        }
        if (!e.isJsonArray()) {
            throw new IllegalStateException("Value of " + key + " is not an array: " + e);
        }
        return new JsonArray(e.getAsJsonArray());
    }

    /** The array under key, or null when the key is missing or holds no array. */
    public JsonArray optArray(String key) {
        JsonElement e = obj.get(key);
        return e != null && e.isJsonArray() ? new JsonArray(e.getAsJsonArray()) : null;
    }

    /** Stores value under key: a String, Number, Boolean, Character, JsonObject or JsonArray; null removes the key (as org.json does). */
    public JsonObject putValue(String key, Object value) {
        if (value == null) {
            obj.remove(key);
        } else {
            obj.add(key, toElement(value));
        }
        return this;
    }

    public JsonObject put(String key, Object value) {
        return putValue(key, value);
    }

    public JsonObject putInt(String key, int value) {
        return putValue(key, value);
    }

    public JsonObject putLong(String key, long value) {
        return putValue(key, value);
    }

    public JsonObject putBoolean(String key, boolean value) {
        return putValue(key, value);
    }

    public JsonObject putString(String key, String value) {
        return putValue(key, value);
    }

    /** Removes key; answers the value it held (as get would), or null. */
    public Object remove(String key) {
        JsonElement e = obj.remove(key);
        return e == null ? null : fromElement(e);
    }

    public int size() {
        return obj.size();
    }

    /** The compact JSON text. */
    @Override
    public String toString() {
        return obj.toString();
    }

    static JsonElement toElement(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JsonObject) {
            return ((JsonObject) value).obj;
        }
        if (value instanceof JsonArray) {
            return ((JsonArray) value).arr;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Character) {
            return new JsonPrimitive((Character) value);
        }
        return new JsonPrimitive(value.toString());
    }

    /** A stored value as the game reads it: JsonObject, JsonArray, Integer/Long/Double, Boolean, String or null. */
    static Object fromElement(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            return new JsonObject(e.getAsJsonObject());
        }
        if (e.isJsonArray()) {
            return new JsonArray(e.getAsJsonArray());
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isString()) {
            return p.getAsString();
        }
        double d = p.getAsDouble();
        if (d == Math.rint(d) && !Double.isInfinite(d)) {
            long l = p.getAsLong();
            if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                return (int) l;
            }
            return l;
        }
        return d;
    }
}
