/*
 * Part of the stand-in for the app's backend, which cannot be had (see BackendServer).
 * One request as the stand-in reads it: host, path and the parameters, merged from the query, a
 * form body, a JSON body or the decrypted data of an encrypted call.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

final class Call {

    final String method;
    final String host;
    final String path;
    final JsonObject params;
    final boolean encrypted;

    Call(String method, String host, String path, JsonObject params, boolean encrypted) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.params = params;
        this.encrypted = encrypted;
    }

    /** The value sent under key (the first one if sent more than once), or null. */
    String str(String key) {
        JsonElement value = params.get(key);
        if (value != null && value.isJsonArray()) {
            value = value.getAsJsonArray().size() > 0 ? value.getAsJsonArray().get(0) : null;
        }
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** The value under key as text, empty when absent. */
    String text(String key) {
        String value = str(key);
        return value == null ? "" : value.trim();
    }

    int integer(String key, int fallback) {
        try {
            return (int) Double.parseDouble(text(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Every value sent under key: repeated form keys, a JSON array, or JSON array text. */
    List<String> list(String key) {
        List<String> values = new ArrayList<String>();
        JsonElement value = params.get(key);
        if (value != null && value.isJsonPrimitive() && value.getAsString().trim().startsWith("[")) {
            value = JsonParser.parseString(value.getAsString());
        }
        if (value == null || value.isJsonNull()) {
            return values;
        }
        if (value.isJsonArray()) {
            JsonArray array = value.getAsJsonArray();
            for (JsonElement item : array) {
                values.add(item.isJsonPrimitive() ? item.getAsString() : item.toString());
            }
        } else {
            values.add(value.getAsString());
        }
        return values;
    }
}
