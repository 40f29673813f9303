/*
 * Stand-in for the alarm cloud server: JSON building blocks (Gson) that the stand-in's resources
 * and replies are made of.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Json {

    private Json() {
    }

    /** An object from alternating names and values; a value may be a number, boolean, string, element or null. */
    static JsonObject obj(Object... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.add((String) namesAndValues[i], of(namesAndValues[i + 1]));
        }
        return object;
    }

    static JsonArray arr(Object... values) {
        JsonArray array = new JsonArray();
        for (Object value : values) {
            array.add(of(value));
        }
        return array;
    }

    static JsonArray arr(Iterable<? extends JsonElement> values) {
        JsonArray array = new JsonArray();
        for (JsonElement value : values) {
            array.add(value.deepCopy());
        }
        return array;
    }

    static JsonElement of(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        return new JsonPrimitive(value.toString());
    }

    static JsonElement parse(String text) {
        return JsonParser.parseString(text);
    }

    /** The body's object, or an empty one for an empty body; anything else is a client error. */
    static JsonObject parseObject(String text) {
        if (text == null || text.trim().isEmpty()) return new JsonObject();
        JsonElement element = parse(text);
        if (!element.isJsonObject()) throw Failure.badRequest("non_field_errors", "Expected a JSON object.");
        return element.getAsJsonObject();
    }

    static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static int integer(JsonObject object, String name, int fallback) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? fallback : value.getAsInt();
    }

    static boolean bool(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    static boolean contains(JsonArray array, int value) {
        for (JsonElement element : array) {
            if (element.getAsInt() == value) return true;
        }
        return false;
    }

    /** Copies the sent members onto a resource, leaving out nulls and the names listed as fixed. */
    static void merge(JsonObject target, JsonObject sent, String... fixed) {
        for (Map.Entry<String, JsonElement> member : sent.entrySet()) {
            if (member.getValue().isJsonNull() || java.util.Arrays.asList(fixed).contains(member.getKey())) continue;
            if (member.getValue().isJsonObject() && target.has(member.getKey()) && target.get(member.getKey()).isJsonObject()) {
                merge(target.getAsJsonObject(member.getKey()), member.getValue().getAsJsonObject());
            } else {
                target.add(member.getKey(), member.getValue().deepCopy());
            }
        }
    }

    /**
     * The time as the server writes it, in UTC, with seven digits after the seconds:
     * yyyy-MM-dd'T'HH:mm:ss.fffffff'Z'.
     */
    static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'0000Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
