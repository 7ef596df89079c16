/*
 * Wraps Gson and org.json so that parse and serialize errors are logged as warnings instead of
 * being thrown. Callers get null or an empty string back instead.
 */
package com.norvovex.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.support.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static <T> T fromJson(String json, Class<T> clazz) {
        Gson gson = new Gson();
        T t = null;
        try {
            // Only JsonSyntaxException is caught. Malformed input returns null, and other Gson
            // exceptions still propagate.
            t = gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            Logger.logWarn(e.getLocalizedMessage());
        }
        return t;
    }

    public static String toJson(Object object) {
        Gson gson = new Gson();
        String json = "";
        // Any exception becomes a warning and the empty string.
        try {
            json = gson.toJson(object);
        } catch (Exception e) {
            Logger.logWarn(e.getLocalizedMessage());
        }
        return json;
    }

    public static JSONObject fromJson(String jsonString) {
        try {
            // Returns null when the text is not a valid JSON object.
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            Logger.logWarn(e.getLocalizedMessage());
        }
        return null;
    }

    public static String toJson(HashMap<String, String> map) {
        JSONObject json = null;
        try {
            // An empty map serializes to "{}"; the empty string comes back only when construction
            // throws.
            json = new JSONObject(map);
        } catch (Exception e) {
            // 处理异常
            Logger.logWarn(e.getLocalizedMessage());
        }
        if (json != null) {
            return json.toString();
        }
        return "";
    }

}
