package app.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebSettings;

import com.appsflyer.AppsFlyerLib;

import java.util.Locale;

/**
 * What the SDK sends about the device and the app: package, version, ids, user agent, the
 * language requests are made in and the system details that support mails carry.
 */
public abstract class DeviceInfo {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The device's id for this app's signing key (Settings.Secure.ANDROID_ID).
     */
    public static String getAdid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The advertising id; this build reports the device id.
     */
    public static String getIdfa(Context context) {
        return getAdid(context);
    }

    public static String getAfUid(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public static String getAfAdId(Context context) {
        return getIdfa(context);
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemInfo(Context context) {
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\r\n"
                + "OS: Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\r\n"
                + "App: " + context.getPackageName() + " " + getAppVersion(context) + "\r\n"
                + "Language: " + Locale.getDefault().toString();
    }
}
