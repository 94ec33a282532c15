package com.valrario.bike.component.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON through one shared Gson; the TypeToken keeps generic types such as Data<PageData<T>>.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return GSON.fromJson(json, typeToken.getType());
    }

    public static String toJson(Object obj, TypeToken<?> typeToken) {
        return GSON.toJson(obj, typeToken.getType());
    }
}
