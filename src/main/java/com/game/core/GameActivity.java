/*
 * Runs the game screen on top of the Cocos2d-x activity and answers the native-side requests that
 * GameHelper routes to it by name. onCreate registers the activity with GameHelper and caches the
 * Wi-Fi and activity managers that the query methods read. Storage and memory queries report
 * kilobytes. Lookup failures become 0, null or an empty string rather than exceptions. Most
 * platform, analytics and sharing hooks are empty or return fixed values.
 */
package com.game.core;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameActivity extends Cocos2dxActivity {

    private ActivityManager mActivityManager;
    private WifiManager mWifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so GameHelper's static activity is already in place while the
        // superclass's setup runs.
        GameHelper.init(this);
        super.onCreate(savedInstanceState);
        // Taken from the application context. Both managers stay null until onCreate has run, so
        // availMem, totalMem and getWifiManager depend on it.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    }

    @Override
    protected void onLoadNativeLibraries() {
        super.onLoadNativeLibraries();
    }

    public long getFreeSpace() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            // Bytes become kilobytes: for example, 1,000,000 available blocks of 4096 bytes give
            // 4,096,000,000 / 1024 = 4,000,000.
            return availableBlocks * blockSize / 1024;
        } catch (Exception e) {
            // Any StatFs failure reports 0 instead of throwing to the caller.
            return 0L;
        }
    }

    public long getTotalSpace() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = stat.getBlockSizeLong();
            long blockCount = stat.getBlockCountLong();
            return blockCount * blockSize / 1024;
        } catch (Exception e) {
            return 0L;
        }
    }

    // 获取 可使用内存
    public long availMem() {
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(outInfo);
        // MemoryInfo reports bytes, and dividing by 1024 returns kilobytes, as the storage queries
        // do.
        return outInfo.availMem / 1024;
    }

    public long totalMem() {
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(outInfo);
        return outInfo.totalMem / 1024;
    }

    /**
     * Fallback for names GameHelper.callFunc does not recognise; it answers an empty string for
     * all of them.
     */
    public String callFunc(String funcName, String arg1, int arg2, float arg3, String arg4) {
        return "";
    }

    public Bundle getBundle() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // metaData holds the manifest's meta-data entries and is null when there are none; a
            // lookup failure also yields null.
            return appInfo.metaData;
        } catch (Exception e) {
            return null;
        }
    }

    public WifiManager getWifiManager() {
        return this.mWifiManager;
    }

    public String getAppName() {

        try {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            return (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e) {
            // A failed lookup or label conversion yields an empty name.
            return "";
        }


    }

    public String getChannelName() {
        return "";
    }

    public void openLink(final String str) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(str));
        // Throws when no installed app can handle the URI. When reached through GameHelper, that
        // exception is logged and -1 is returned.
        startActivity(intent);
    }

    /**
     * The platform account hooks from here to submitPlatformData do nothing or return false.
     * GameHelper therefore answers -1 after the empty ones and 0 for the two queries.
     */
    public void initializePlatform() {

    }

    public boolean isSwitchPlatformAccountsAvailable() {
        return false;
    }

    public boolean hasAccountCenterView() {
        return false;
    }

    public void loginPlatformAccount() {

    }

    public void showAccountCenterView() {

    }

    public void switchingPlatformAccounts() {

    }

    public void exitPlatform() {

    }

    public void submitPlatformData(String content) {

    }

    public void logPlatform(String msg) {
        // TAG comes from the superclass, since none is declared here.
        Log.d(TAG, "sdklog:" + msg);
    }

    public void logEvent(final String json) {}

    public void logFinishGuide(final String value) {}
    
    public void logFinishAchievement(final String value) {}

    public void reviewInApp() {}

    public String getUserAgent() { return ""; }

    public void clipboardCopyText(final String text) {}

    public String getDeviceLanguage() {
        Locale locale = Locale.getDefault();
        // Joins language and country with a hyphen: en and US give "en-US", and a locale without a
        // country gives "en-".
        return String.format("%s-%s", locale.getLanguage(), locale.getCountry());
    }

    public void topup(String json) {}

    public void share(String params) {}

    public void showAccountAssistant(String params) {}

    public void setGameFlag(boolean ok) {}

    public void cleanCocosCache() {}

    public void switchPlatIps(final String http) {}

    public String getIdfa() { return ""; }

    public String getPushId() { return ""; }

    public void exit() { }

    public void trackTDSuperProperties(String json) {

    }

    public void trackTDEvent(String json) {

    }

    public void trackTDUserSet(String json,boolean isSet) {

    }
}
