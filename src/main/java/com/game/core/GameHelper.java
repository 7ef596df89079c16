/*
 * Bridges string-named calls from native code to the running GameActivity and sends results back
 * through a native method. init stores the activity in a static field, and every call that touches
 * the activity afterwards casts that field to GameActivity. sdkCallFunc handles actions and
 * numeric queries and answers an int. callFunc handles string queries and hands unknown names to
 * GameActivity.callFunc. Both log each call, match the name against fixed strings in an if-else
 * chain, and catch any exception so it never reaches the native caller.
 */
package com.game.core;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import cn.thinkingdata.analytics.TDAnalytics;

import com.norvovex.sdk.HFSdkEvents;

public class GameHelper {

    /**
     * Shared by every static method here. It is null until init runs, and any call needing the
     * activity before then fails inside the catch blocks.
     */
    private static Activity sActivity;
    private static GameHelper instance;
    private static String TAG = "cocos2dx";

    /**
     * Creates the object on first call. All fields are static, so the instance carries no state of
     * its own.
     */
    public static GameHelper getInstance() {
        if (instance == null) {
            instance = new GameHelper();
        }

        return instance;
    }

    public static void init(Activity activity) {
        // Called from GameActivity.onCreate; a later call replaces the stored activity.
        sActivity = activity;
    }

    public static void callLuaFunction(String funcName, int result, String param) {
        // Passes a name, an int result and a string parameter back to native code; nothing here
        // catches failures from the native call.
        nativeCallLuaFunc(funcName, result, param);
    }

    /**
     * Only arg1, plus arg2 for trackTDUserSet, reach a handler; arg3 and arg4 are only logged.
     * Names are matched case-sensitively and each appears once, so the order of the branches does
     * not change the outcome.
     */
    public static int sdkCallFunc(String funcName, String arg1, int arg2, float arg3, String arg4) {
        final String FUNC_INITIALIZE                     = "initializePlatform";
        final String FUNC_IS_SWITCH_ACCOUNTS_AVAILABLE   = "isSwitchPlatformAccountsAvailable";
        final String FUNC_HAS_ACCOUNT_CENTER_VIEW        = "hasAccountCenterView";
        final String FUNC_LOGIN                          = "loginPlatformAccount";
        final String FUNC_SHOW_ACCOUNT_CENTER            = "showAccountCenterView";
        final String FUNC_SWITCH_ACCOUNTS                = "switchingPlatformAccounts";
        final String FUNC_EXIT_PLATFORM                  = "exitPlatform";
        final String FUNC_SUBMIT_PLATFORM_DATA           = "submitPlatformData";
        final String FUNC_OPEN_LINK                      = "openLink";
        final String FUNC_LOG_PLATFORM                   = "logPlatform";
        final String FUNC_LOG_EVENT                      = "logEvent";
        final String FUNC_LOG_ACHIEVEMENT                = "logFinishAchievement";
        final String FUNC_LOG_GUIDE                      = "logFinishGuide";
        final String FUNC_REVIEW                         = "reviewInApp";
        final String FUNC_CLIPBOARD_COPY_TEXT            = "clipboardCopyText";
        final String FUNC_TOPUP                          = "topup";
        final String FUNC_SHARE                          = "share";
        final String FUNC_AVAIL_MEM                      = "availMem";
        final String FUNC_TOTAL_MEM                      = "totalMem";
        final String FUNC_GET_WIFI_STATE                 = "getWifiState";
        final String FUNC_GET_FREE_SPACE                 = "getFreeSpace";
        final String FUNC_GET_TOTAL_SPACE                = "getTotalSpace";
        final String FUNC_SHOW_ACCOUNT_ASSISTANT         = "showAccountAssistant";
        final String FUNC_SET_GAME_FLAG                  = "setGameFlag";
        final String FUNC_CLEAN_COCOS_CACHE              = "cleanCocosCache";
        final String FUNC_SWITCH_PLATFORM_IPS            = "switchPlatIps";
        final String FUNC_TRACKTD_SET_SUPER_PROPERTIES   = "trackTDSuperProperties";
        final String FUNC_TRACKTD_EVENT                  = "trackTDEvent";
        final String FUNC_TRACKTD_MEM_USER_SET_PROPERTIES  = "trackTDUserSet";
        final String FUNC_EXIT                              = "exit";
        final String FUNC_TRACKTD_TIME_EVENT                = "trackTDTimeEvent";


        // Logged before the try, so a null funcName still appears as "null" in the log before
        // equals throws.
        Log.d(TAG, "== sdkCallFunc ==" + funcName + ",arg1:" + arg1 + ",arg2:" + String.valueOf(arg2) + ",arg3:" + String.valueOf(arg3)+ ",arg4:" + arg4);
        try {
            // Actions, unknown names and exceptions return -1. The two boolean queries return 1 or
            // 0, and the size, memory and Wi-Fi queries return the value itself.
            if (funcName.equals(FUNC_LOGIN)) {
                ((GameActivity) sActivity).loginPlatformAccount();
                return -1;
            } else if (funcName.equals(FUNC_INITIALIZE)) {
                ((GameActivity) sActivity).initializePlatform();
                return -1;
            } else if (funcName.equals(FUNC_SWITCH_ACCOUNTS)) {
                ((GameActivity) sActivity).switchingPlatformAccounts();
                return -1;
            } else if (funcName.equals(FUNC_IS_SWITCH_ACCOUNTS_AVAILABLE)) {
                // Booleans become 1 or 0, which stays distinct from the -1 that actions return.
                return ((GameActivity) sActivity).isSwitchPlatformAccountsAvailable() ? 1 : 0;
            } else if (funcName.equals(FUNC_HAS_ACCOUNT_CENTER_VIEW)) {
                return ((GameActivity) sActivity).hasAccountCenterView() ? 1 : 0;
            } else if (funcName.equals(FUNC_SHOW_ACCOUNT_CENTER)) {
                ((GameActivity) sActivity).showAccountCenterView();
                return -1;
            } else if (funcName.equals(FUNC_EXIT)) {
                ((GameActivity) sActivity).exit();
                return -1;
            } else if (funcName.equals(FUNC_EXIT_PLATFORM)) {
                ((GameActivity) sActivity).exitPlatform();
                return -1;
            } else if (funcName.equals(FUNC_SUBMIT_PLATFORM_DATA)) {
                ((GameActivity) sActivity).submitPlatformData(arg1);
                return -1;
            } else if (funcName.equals(FUNC_TOPUP)) {
                ((GameActivity) sActivity).topup(arg1);
                return -1;
            } else if (funcName.equals(FUNC_GET_FREE_SPACE)) {
                // Kilobytes from GameActivity are narrowed to int by the cast, so 4,000,000 KB
                // comes back as 4,000,000.
                return (int)((GameActivity) sActivity).getFreeSpace();
            } else if (funcName.equals(FUNC_GET_TOTAL_SPACE)) {
                return (int)((GameActivity) sActivity).getTotalSpace();
            } else if (funcName.equals(FUNC_AVAIL_MEM)) {
                return (int)((GameActivity) sActivity).availMem();
            } else if (funcName.equals(FUNC_TOTAL_MEM)) {
                return (int)((GameActivity) sActivity).totalMem();
            } else if (funcName.equals(FUNC_GET_WIFI_STATE)) {
                // WifiManager state constants run from 0 to 4, so a successful result never equals
                // the -1 used elsewhere.
                return ((GameActivity) sActivity).getWifiManager().getWifiState();
            } else if (funcName.equals(FUNC_OPEN_LINK)) {
                ((GameActivity) sActivity).openLink(arg1);
                return -1;
            } else if (funcName.equals(FUNC_LOG_PLATFORM)) {
                ((GameActivity) sActivity).logPlatform(arg1);
                return -1;
            } else if (funcName.equals(FUNC_LOG_EVENT)) {
                ((GameActivity) sActivity).logEvent(arg1);
                return -1;
            } else if (funcName.equals(FUNC_LOG_ACHIEVEMENT)) {
                ((GameActivity) sActivity).logFinishAchievement(arg1);
                return -1;
            } else if (funcName.equals(FUNC_LOG_GUIDE)) {
                ((GameActivity) sActivity).logFinishGuide(arg1);
                return -1;
            } else if (funcName.equals(FUNC_REVIEW)) {
                ((GameActivity) sActivity).reviewInApp();
                return -1;
            } else if (funcName.equals(FUNC_CLIPBOARD_COPY_TEXT)) {
                ((GameActivity) sActivity).clipboardCopyText(arg1);
                return -1;
            } else if (funcName.equals(FUNC_SHARE)) {
                ((GameActivity) sActivity).share(arg1);
                return -1;
            }  else if (funcName.equals(FUNC_SHOW_ACCOUNT_ASSISTANT)) {
                ((GameActivity) sActivity).showAccountAssistant(arg1);
                return -1;
            } else if (funcName.equals(FUNC_SET_GAME_FLAG)) {
                ((GameActivity) sActivity).setGameFlag(arg1.equals("1"));
                return -1;
            }  else if (funcName.equals(FUNC_CLEAN_COCOS_CACHE)) {
                ((GameActivity) sActivity).cleanCocosCache();
                return -1;
            } else if (funcName.equals(FUNC_SWITCH_PLATFORM_IPS)) {
                ((GameActivity) sActivity).switchPlatIps(arg1);
                return -1;
            } else if (funcName.equals(FUNC_TRACKTD_SET_SUPER_PROPERTIES)) {
                ((GameActivity) sActivity).trackTDSuperProperties(arg1);
                return -1;
            } else if (funcName.equals(FUNC_TRACKTD_EVENT)) {
                ((GameActivity) sActivity).trackTDEvent(arg1);
                return -1;
            }  else if (funcName.equals(FUNC_TRACKTD_MEM_USER_SET_PROPERTIES)) {
                ((GameActivity) sActivity).trackTDUserSet(arg1,arg2 == 1);
                return -1;
            } else if (funcName.equals(FUNC_TRACKTD_TIME_EVENT)) {
                // The only branch in this method that calls the SDK events class directly instead
                // of going through GameActivity.
                HFSdkEvents.trackTDTimeEvent(arg1);
                return -1;
            } else {
                // Unknown names are logged and still return -1, the same value as a completed
                // action, so the result alone does not distinguish them.
                Log.i(TAG, "sdkCallFunc_todo==" + funcName);
                return -1;
            }
        }catch (Exception e){
            // Covers a null funcName, an activity that is null or not a GameActivity, and failures
            // thrown inside the handlers; each of these ends in the -1 below.
            Log.i(TAG, "Exception===" + funcName);
        }
        return -1;
    }

    /**
     * Returns a string for each query. arg1 to arg4 are only logged unless the name falls through
     * to GameActivity.callFunc, which receives them all.
     */
    public static String callFunc(String funcName, String arg1, int arg2, float arg3, String arg4) {
        final String FUNC_GET_IDFA         = "getIdfa";
        final String FUNC_GET_PUSH_ID      = "getPushId";
        final String FUNC_GET_DEV_MODEL    = "getDeviceModel";
        final String FUNC_GET_APP_NAME     = "getAppName";
        final String FUNC_GET_PKG_NAME     = "getPackageName";
        final String FUNC_GET_VERSION      = "getVersion";
        final String FUNC_GET_OS_VERSION   = "getOSVersion";
        final String FUNC_GET_CHANNEL_NAME = "getChannelName";
        final String FUNC_GET_USER_AGENT   = "getUserAgent";
        final String FUNC_GET_LAN          = "getDeviceLanguage";
        final String FUNC_TRACKTD_GET_SUPER_PROPERTIES  = "getTDPresetProperties";
        final String FUNC_CARRIER_NAME     = "carrier_name";
        final String FUNC_GET_TD_DISTINCT_ID     = "getTDDistinctId";


        // Logs under "gamecore", while its exception log uses TAG.
        Log.d("gamecore", "== callFunc ==" + funcName + ",arg1:" + arg1 + ",arg2:" + String.valueOf(arg2) + ",arg3:" + String.valueOf(arg3)+ ",arg4:" + arg4);
        try {
            if (funcName.equals(FUNC_GET_IDFA)) {
                return ((GameActivity) sActivity).getIdfa();
            } else if (funcName.equals(FUNC_GET_PUSH_ID)) {
                return ((GameActivity) sActivity).getPushId();
            } else if (funcName.equals(FUNC_GET_DEV_MODEL)) {
                // Produces brand_device(model); for example, values b, d and m give "b_d(m)".
                return Build.BRAND + "_" + Build.DEVICE + "(" + Build.MODEL + ")";
            } else if (funcName.equals(FUNC_GET_APP_NAME)) {
                return ((GameActivity) sActivity).getAppName();
            } else if (funcName.equals(FUNC_GET_PKG_NAME)) {
                // This and the other branches that read sActivity need init to have run; otherwise
                // they throw and return "error".
                return sActivity.getPackageName();
            } else if (funcName.equals(FUNC_GET_VERSION)) {
                // Reads versionName from the package's own PackageInfo; a lookup failure ends in
                // "error".
                return sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0).versionName;
            } else if (funcName.equals(FUNC_GET_OS_VERSION)) {
                // A release string of 14, for example, gives "android_14".
                return "android_" + Build.VERSION.RELEASE;
            } else if (funcName.equals(FUNC_GET_CHANNEL_NAME)) {
                return ((GameActivity) sActivity).getChannelName();
            }else if (funcName.equals(FUNC_GET_USER_AGENT)) {
                return ((GameActivity) sActivity).getUserAgent();
            }else if (funcName.equals(FUNC_GET_LAN)) {
                return ((GameActivity) sActivity).getDeviceLanguage();
            }else if (funcName.equals(FUNC_TRACKTD_GET_SUPER_PROPERTIES)) {
                // Answers the toString form of the object the events class returns.
                return HFSdkEvents.getTDPresetProperties().toString();
            }else if (funcName.equals(FUNC_CARRIER_NAME)) {
                // Reads the carrier field of TDAnalytics' preset properties.
                return TDAnalytics.getPresetProperties().carrier;
            }else if (funcName.equals(FUNC_GET_TD_DISTINCT_ID)) {
                return HFSdkEvents.getTDDistinctId();
            } else {
                // Any other name is passed on with all five arguments unchanged.
                return ((GameActivity) sActivity).callFunc(funcName, arg1, arg2, arg3, arg4);
            }
        } catch (Exception e) {
            Log.i(TAG, "Exception===" + funcName);
            // Any exception, such as a null name or an unset activity, yields "error", which
            // differs from the empty string the fallback returns.
            return "error";
        }
    }

    /**
     * Implemented in native code. A library registering it must be loaded before callLuaFunction
     * runs, or the JVM throws UnsatisfiedLinkError.
     */
    static private native void nativeCallLuaFunc(String funcName, int result, String param);
}
