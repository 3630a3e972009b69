/*
 * Maps JSON replies onto bean classes through one shared Gson instance.
 */
package com.melriza.sxszgjj.Common.Util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Maps JSON replies onto the bean classes.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * Parses json into an object of template's class. Returns null when the reply cannot be
     * mapped (or is empty).
     */
    @SuppressWarnings("unchecked")
    public static <T> T stringToObject(String json, T template) {
        try {
            // Only template's runtime class is used, never its field values, so an empty instance
            // will do. Generic type arguments of that class are not known here.
            return (T) GSON.fromJson(json, template.getClass());
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
