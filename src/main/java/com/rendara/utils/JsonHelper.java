/*
 * Null-tolerant helpers around Gson. Each one reads a typed field from a JsonObject, or parses a
 * string into one, and returns a default or null instead of throwing when the object is null, the
 * key is missing or the value has another type.
 */
package com.rendara.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonHelper {

    /**
     * Any parse failure, or a root that is not an object such as "[1]", gives null.
     */
    public static JsonObject getAsObject(String json) {
        try {
            JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAsString(JsonObject jsonObject, String name) {
        return getAsString(jsonObject, name, "");
    }

    /**
     * Numbers and booleans come back as their text, for example 5 gives "5". A JSON null or a
     * nested object throws inside the try and returns def.
     */
    public static String getAsString(JsonObject jsonObject, String name, String def) {
        if (jsonObject == null || !jsonObject.has(name)) {
            return def;
        }
        try {
            return jsonObject.get(name).getAsString();
        } catch (Exception e) {
        }
        return def;
    }

    public static long getAsLong(JsonObject jsonObject, String name) {
        return getAsLong(jsonObject, name, 0L);
    }

    /**
     * A numeric string such as "12" reads as 12. A string that does not parse throws and gives
     * def.
     */
    public static long getAsLong(JsonObject jsonObject, String name, long def) {
        if (jsonObject == null || !jsonObject.has(name)) {
            return def;
        }
        try {
            return jsonObject.get(name).getAsLong();
        } catch (Exception e) {
        }
        return def;
    }

    public static int getAsInt(JsonObject jsonObject, String name) {
        return getAsInt(jsonObject, name, 0);
    }

    /**
     * Same rules as getAsLong. A value with a fraction or outside the int range throws and gives
     * def.
     */
    public static int getAsInt(JsonObject jsonObject, String name, int def) {
        if (jsonObject == null || !jsonObject.has(name)) {
            return def;
        }
        try {
            return jsonObject.get(name).getAsInt();
        } catch (Exception e) {
        }
        return def;
    }

    /**
     * Returns null for a missing or non-array field. handleServerHosts treats this null as an
     * empty host list.
     */
    public static JsonArray getAsArray(JsonObject jsonObject, String name) {
        if (jsonObject == null || !jsonObject.has(name)) {
            return null;
        }
        try {
            return jsonObject.get(name).getAsJsonArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static JsonObject getAsObject(JsonObject jsonObject, String name) {
        if (jsonObject == null || !jsonObject.has(name)) {
            return null;
        }
        try {
            return jsonObject.get(name).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean getAsBoolean(JsonObject jsonObject, String name) {
        return getAsBoolean(jsonObject, name, false);
    }

    /**
     * A string value reads as true only when it equals "true" (ignoring case). Any other string
     * gives false rather than def.
     */
    public static boolean getAsBoolean(JsonObject jsonObject, String name, boolean def) {
        if (jsonObject == null || !jsonObject.has(name)) {
            return def;
        }
        try {
            return jsonObject.get(name).getAsBoolean();
        } catch (Exception e) {
        }
        return def;
    }
}
