package json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * A JSON array over gson, with the accessors the game uses. An index out of range throws; objects and arrays
 * handed in or out are shared, not copied. See JsonObject for how values are stored and read.
 */
public class JsonArray {
    final com.google.gson.JsonArray arr;

    public JsonArray() {
        this(new com.google.gson.JsonArray());
    }

    /** An array of the given ints. */
    public JsonArray(int[] values) {
        this();
        for (int v : values) {
            add(v);
        }
    }

    JsonArray(com.google.gson.JsonArray arr) {
        this.arr = arr;
    }

    /** Appends a value (a String, Number, Boolean, JsonObject, JsonArray or null). */
    public JsonArray add(Object value) {
        arr.add(JsonObject.toElement(value));
        return this;
    }

    public JsonArray add(int value) {
        return add((Object) value);
    }

    public JsonArray append(JsonObject value) {
        return add(value);
    }

    /** Inserts value at index; the elements from index on move up by one. */
    public JsonArray insert(int index, Object value) {
        com.google.gson.JsonArray moved = new com.google.gson.JsonArray();
        while (arr.size() > index) {
            moved.add(arr.remove(index));
        }
        arr.add(JsonObject.toElement(value));
        arr.addAll(moved);
        return this;
    }

    /** Removes the element at index; answers it (as get would). */
    public Object remove(int index) {
        return JsonObject.fromElement(arr.remove(index));
    }

    public Object get(int index) {
        return JsonObject.fromElement(arr.get(index));
    }

    public int getInt(int index) {
        JsonPrimitive p = arr.get(index).getAsJsonPrimitive();
        return p.isNumber() ? p.getAsNumber().intValue() : (int) Double.parseDouble(p.getAsString().trim());
    }

    public JsonObject getObject(int index) {
        return new JsonObject(arr.get(index).getAsJsonObject());
    }

    public int size() {
        return arr.size();
    }

    public int length() {
        return size();
    }

    /** The compact JSON text. */
    @Override
    public String toString() {
        return arr.toString();
    }
}
