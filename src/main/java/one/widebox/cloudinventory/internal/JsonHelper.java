/*
 * Converts to and from JSON with one shared Gson, whose date pattern matches the server's; a date
 * in any other text form makes parsing throw.
 */
package one.widebox.cloudinventory.internal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson with the server's date format "yyyy-MM-dd HH:mm:ss".
 */
public class JsonHelper {
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
