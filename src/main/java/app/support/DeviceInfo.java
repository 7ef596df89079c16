package app.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.webkit.WebSettings;

import com.appsflyer.AppsFlyerLib;

/**
 * What the SDK sends about the device and the app: package, version, ids and user agent.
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
}
