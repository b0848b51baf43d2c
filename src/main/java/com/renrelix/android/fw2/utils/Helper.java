/*
 * Null and emptiness checks for objects, strings, lists, JSONObjects and int arrays, plus Base64
 * encoding; every emptiness check counts null as empty, so none of them throws on null.
 */
package com.renrelix.android.fw2.utils;

import android.util.Base64;

import java.util.List;

import org.json.JSONObject;

/**
 * 常用判断与编码工具<br/>
 */
public class Helper {

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isNotEmpty(JSONObject json) {
        return json != null && json.length() > 0;
    }

    public static boolean isNotEmpty(int[] array) {
        return array != null && array.length > 0;
    }

    /**
     * Base64编码，不换行<br/>
     */
    public static String encodeByBase64(byte[] data) {
        // NO_WRAP keeps the output on one line, so it can follow a prefix in a single form value,
        // and JsonHelper's Base64.DEFAULT decoding reads it back.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
