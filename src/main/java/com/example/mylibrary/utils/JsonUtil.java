/*
 * Thin static wrapper over one shared Gson instance; toObject takes a Type, so generic targets
 * such as lists can be read.
 */
package com.example.mylibrary.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** JSON to and from objects with Gson. */
public class JsonUtil {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T toObject(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
