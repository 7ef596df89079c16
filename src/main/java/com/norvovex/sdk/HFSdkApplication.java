/*
 * Application subclass that sets up the toast library, then reads two boolean switches from the
 * manifest meta-data. OneSignal and ThinkingData are each started only when their switch is on.
 * The switches stay in fields, so other code can ask through the getters whether each service was
 * started.
 */
package com.norvovex.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.thinkingdata.analytics.TDAnalytics;

import com.hjq.toast.Toaster;
import com.onesignal.OneSignal;

/**
 * The SDK's Application. The manifest's meta-data switches the optional push and analytics
 * services on; the enabled ones are started here.
 */
public class HFSdkApplication extends Application {
    private boolean oneSignalEnable;
    private boolean tdAnalyticsEnable;

    @Override
    public void onCreate() {
        super.onCreate();
        Toaster.init(this);
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data is replaced by an empty Bundle, whose getBoolean returns false, so
            // both services stay off.
            Bundle metaData = info.metaData != null ? info.metaData : new Bundle();
            oneSignalEnable = metaData.getBoolean("hf_onesignal_enable");
            tdAnalyticsEnable = metaData.getBoolean("hf_td_analytics_enable");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (oneSignalEnable) {
            OneSignal.initWithContext(this);
        }
        if (tdAnalyticsEnable) {
            TDAnalytics.init(this);
        }
    }

    public boolean isOneSignalEnable() {
        return oneSignalEnable;
    }

    public boolean isTDAnalyticsEnable() {
        return tdAnalyticsEnable;
    }
}
