package app.support;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * The system details that support mails carry, and the language requests are made in.
 */
public abstract class AppInfo2 {

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemInfo(Context context) {
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\r\n"
                + "OS: Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\r\n"
                + "App: " + context.getPackageName() + " " + DeviceInfo.getAppVersion(context) + "\r\n"
                + "Language: " + Locale.getDefault().toString();
    }
}
