/*
 * Turns game events into analytics calls. trackEvent converts a parameter map into a Firebase
 * Bundle. The role events first report the role to SdkManager, then send role id, zone id and
 * level through trackEvent; the achievement and guide events each wrap a single id. The trackTD
 * methods pass their arguments straight to TDAnalytics, which HFSdkApplication starts when its
 * meta-data switch is on.
 */
package com.norvovex.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.thinkingdata.analytics.TDAnalytics;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvovex.sdk.data.model.RoleInfo;
import com.norvovex.sdk.manager.SdkManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Analytics for the game: events go to Firebase Analytics, the ThinkingData calls to TDAnalytics.
 * The role events also report the role to the SDK server.
 */
public class HFSdkEvents {

    public static void trackEvent(Context context, String event, Map<String, Object> params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Every value is stored as text through String.valueOf, so the number 12 becomes
                // "12" and a null value becomes "null".
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // A null params map still logs the event, with an empty Bundle.
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }

    private static void trackRole(Activity activity, String event, RoleInfo role) {
        // The server report runs before the analytics event. role must not be null, because its
        // getters are called here.
        SdkManager.getInstance().reportRole(activity, role);
        Map<String, Object> params = new HashMap<>();
        params.put("role_id", role.getRoleId());
        params.put("zone_id", role.getZoneId());
        // The level is sent as the RoleInfo string, for example "30", not as a number.
        params.put("level", role.getRoleLevel());
        trackEvent(activity, event, params);
    }

    public static void trackSignup(Activity activity, RoleInfo role) {
        trackRole(activity, "create_role", role);
    }

    public static void trackLogin(Activity activity, RoleInfo role) {
        trackRole(activity, "enter_game", role);
    }

    public static void trackLevelup(Activity activity, RoleInfo role) {
        trackRole(activity, "level_up", role);
    }

    public static void trackFinishAchievement(Context context, String achievementId) {
        Map<String, Object> params = new HashMap<>();
        params.put("achievement_id", achievementId);
        trackEvent(context, "finish_achievement", params);
    }

    public static void trackFinishGuide(Context context, String guideId) {
        Map<String, Object> params = new HashMap<>();
        params.put("guide_id", guideId);
        trackEvent(context, "finish_guide", params);
    }

    public static void trackTDEvent(String event, JSONObject properties) {
        TDAnalytics.track(event, properties);
    }

    public static void trackTDSuperProperties(JSONObject properties) {
        TDAnalytics.setSuperProperties(properties);
    }

    public static void trackTDUserSet(JSONObject properties) {
        TDAnalytics.userSet(properties);
    }

    public static void trackTDUserSetOnce(JSONObject properties) {
        TDAnalytics.userSetOnce(properties);
    }

    public static void trackTDTimeEvent(String event) {
        TDAnalytics.timeEvent(event);
    }

    public static JSONObject getTDPresetProperties() {
        // Converts the preset properties into the JSON form used for event properties.
        return TDAnalytics.getPresetProperties().toEventPresetProperties();
    }

    public static String getTDDistinctId() {
        return TDAnalytics.getDistinctId();
    }
}
