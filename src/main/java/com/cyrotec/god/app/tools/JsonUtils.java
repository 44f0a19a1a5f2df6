/*
 * Lazily created shared Gson wrapper. Every conversion in both directions uses the date format
 * yyyy-MM-dd HH:mm:ss.
 */
package com.cyrotec.god.app.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * json与对象互转，日期格式与服务端一致
 */
public class JsonUtils {

    private static JsonUtils instance;

    /**
     * The format applies both when parsing and when writing, so dates must round-trip in exactly
     * this pattern.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    private JsonUtils() {
    }

    public static synchronized JsonUtils getInstance() {
        if (instance == null) {
            instance = new JsonUtils();
        }
        return instance;
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
