/*
 * Provides a shared Gson setup plus conversions between objects, JSON strings and maps. The
 * JSON-based methods go through GSON, while class2Map reads fields by reflection, so the two kinds
 * of map can differ in which fields and value types appear.
 */
package com.dalrevex.sdk.common.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class GsonUtils {
    /**
     * LONG_OR_DOUBLE makes untyped numbers deserialize as Long when integral and Double otherwise,
     * e.g. 5 becomes 5L rather than 5.0; NaN and infinities are written instead of raising an
     * exception.
     */
    public static final Gson GSON = (new GsonBuilder()).setNumberToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).serializeSpecialFloatingPointValues().create();

    private GsonUtils() {
    }

    /**
     * Object -> Map
     *
     * @param object Object对象
     * @return Map列表
     */
    public static Map<String, Object> object2Map(Object object) {
        // null yields an immutable empty map.
        if (object == null) {
            return Collections.emptyMap();
        }
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        // Round-trips through JSON, so the map holds only what Gson serializes (transient and
        // static fields are left out by default) and nested objects become nested maps.
        return GSON.fromJson(GSON.toJson(object), type);
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }

    public static Map<String, String> string2Map(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return Collections.emptyMap();
        }
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        // Unlike parse, malformed JSON is not caught here and the Gson exception reaches the
        // caller.
        return GSON.fromJson(jsonString, type);
    }

    /**
     * 将对象（含父类）的所有字段转成Map，值为null的字段以空字符串保存
     */
    public static Map<String, Object> class2Map(Object object) {
        // object must not be null, because getClass runs before the try.
        Class<?> cls = object.getClass();
        Map<String, Object> fieldMap = new TreeMap<>();
        try {
            // 获取这个类及其父类的所有成员变量，包括 public ,protected，default，private 修饰的变量
            for (; cls != Object.class; cls = cls.getSuperclass()) {
                for (Field field : cls.getDeclaredFields()) {
                    field.setAccessible(true);//禁用Java语言访问
                    if (field.get(object) == null) {
                        fieldMap.put(field.getName(), "");
                    } else {
                        fieldMap.put(field.getName(), field.get(object));
                    }
                }
            }
        } catch (Exception e) {
            // A failure partway leaves a partly filled map, which is still returned.
            e.printStackTrace();
        }
        return fieldMap;
    }

    public static <T> T parse(String jsonString, Class<T> cls) {
        // Empty or null input and a parse failure both return null, so callers cannot tell them
        // apart.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            return GSON.fromJson(jsonString, cls);
        } catch (Exception e) {
            Log.e("GsonUtils--", e.getLocalizedMessage());
            return null;
        }

    }

    public static <T> T parse(String jsonString, Type typeOfT) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            return GSON.fromJson(jsonString, typeOfT);
        } catch (Exception e) {
            Log.e("GsonUtils-", e.getLocalizedMessage());
            return null;
        }
    }
}
