/*
 * All state sits in static fields shared by every caller. events only grows, the two property
 * getters return the live objects that later merges change, and track merges super properties
 * first, so an event's own properties override them.
 */
package cn.thinkingdata.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ThinkingData SDK: super and user properties are kept, events (with the super
 * properties, the time calibrated to the server and timed durations) are logged to the device log
 * and to {@link #events}, the distinct id is made once and kept, and the preset properties read
 * the real device and carrier. Nothing is sent anywhere.
 */
public final class TDAnalytics {
    public static final List<JSONObject> events = new ArrayList<>();
    private static final JSONObject superProperties = new JSONObject();
    private static final JSONObject userProperties = new JSONObject();
    private static final Map<String, Long> timedEvents = new HashMap<>();
    private static Context context;
    private static String distinctId;
    private static long timeOffset;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("td_analytics", Context.MODE_PRIVATE);
        distinctId = prefs.getString("distinct_id", null);
        if (distinctId == null) {
            distinctId = UUID.randomUUID().toString();
            prefs.edit().putString("distinct_id", distinctId).apply();
        }
    }

    private static void merge(JSONObject into, JSONObject from, boolean once) {
        if (from == null) {
            return;
        }
        try {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!once || !into.has(key)) {
                    into.put(key, from.get(key));
                }
            }
        } catch (JSONException e) {
            Log.w("TDAnalytics", e);
        }
    }

    public static void track(String eventName, JSONObject properties) {
        try {
            JSONObject event = new JSONObject();
            merge(event, superProperties, false);
            merge(event, properties, false);
            Long start = timedEvents.remove(eventName);
            if (start != null) {
                event.put("#duration", (System.currentTimeMillis() - start) / 1000.0);
            }
            event.put("#event_name", eventName);
            event.put("#time", System.currentTimeMillis() + timeOffset);
            event.put("#distinct_id", getDistinctId());
            events.add(event);
            Log.d("TDAnalytics", event.toString());
        } catch (JSONException e) {
            Log.w("TDAnalytics", e);
        }
    }

    public static void timeEvent(String eventName) {
        timedEvents.put(eventName, System.currentTimeMillis());
    }

    public static void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties, false);
    }

    public static JSONObject getSuperProperties() {
        return superProperties;
    }

    public static void userSet(JSONObject properties) {
        merge(userProperties, properties, false);
    }

    public static void userSetOnce(JSONObject properties) {
        merge(userProperties, properties, true);
    }

    public static JSONObject getUserProperties() {
        return userProperties;
    }

    public static void calibrateTime(long serverTime) {
        // Server times in seconds are taken as such.
        long millis = serverTime < 100000000000L ? serverTime * 1000 : serverTime;
        timeOffset = millis - System.currentTimeMillis();
    }

    /** Nothing logs an account in to this stand-in, so events simply go on under the distinct id. */
    public static void logout() {
        Log.d("TDAnalytics", "logout");
    }

    public static String getDistinctId() {
        if (distinctId == null) {
            distinctId = UUID.randomUUID().toString();
        }
        return distinctId;
    }

    public static TDPresetProperties getPresetProperties() {
        return new TDPresetProperties(context);
    }

    public static final class TDPresetProperties {
        public final String carrier;
        public final String deviceModel = Build.MODEL;
        public final String manufacturer = Build.MANUFACTURER;
        public final String osVersion = Build.VERSION.RELEASE;

        TDPresetProperties(Context context) {
            TelephonyManager telephony = context == null ? null
                    : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrier = telephony == null ? "" : telephony.getNetworkOperatorName();
        }

        public JSONObject toEventPresetProperties() {
            JSONObject json = new JSONObject();
            try {
                json.put("#carrier", carrier);
                json.put("#device_model", deviceModel);
                json.put("#manufacturer", manufacturer);
                json.put("#os_version", osVersion);
            } catch (JSONException e) {
                Log.w("TDAnalytics", e);
            }
            return json;
        }
    }
}
