/*
 * Gives the game one singleton facade whose public methods forward to SdkManager, ServerApi or
 * DeviceInfo. The manager is looked up again on every call rather than held, so this class keeps
 * no state of its own. The game's lifecycle callbacks are routed through onResume, onPause and
 * onDestroy, which show or hide the floating ball around the manager's own lifecycle calls.
 */
package com.norvovex.sdk;

import account.ServerApi;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import app.support.DeviceInfo;

import com.norvovex.sdk.data.model.OrderInfo;
import com.norvovex.sdk.manager.SdkManager;

import java.util.ArrayList;

/**
 * The SDK's entry point for the game: each call hands on to the manager that does the work.
 */
public class HFSdk {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final HFSdk instance = new HFSdk();

    private HFSdk() {
    }

    public static HFSdk getInstance() {
        return instance;
    }

    private SdkManager manager() {
        return SdkManager.getInstance();
    }

    /**
     * Runs the action at once when the caller is already on the main looper's thread. Otherwise
     * the manager posts it to the UI thread, so it may run after this method returns.
     */
    public void runOnMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            manager().runOnUiThread(action);
        }
    }

    public void initConsent(Activity activity, HFSdkListener.IConsentListener listener) {
        manager().checkConsent(activity, listener);
    }

    public void init(Activity activity, String appId, String appKey, HFSdkListener.IInitListener listener,
                     HFSdkListener.IProductListener productListener) {
        manager().init(activity, appId, appKey, listener, productListener);
    }

    public boolean isSdkInited() {
        return manager().isInitialized();
    }

    public void login(Activity activity, HFSdkListener.ILoginListener listener) {
        manager().login(activity, listener);
    }

    public void logout(Activity activity) {
        manager().logout(activity);
    }

    /**
     * The activity argument is not passed on; the account centre is opened through the manager
     * alone.
     */
    public void switchAccount(Activity activity) {
        manager().openAccountCenter();
    }

    public void pay(Activity activity, OrderInfo order, HFSdkListener.IPayListener listener) {
        manager().pay(activity, order, listener);
    }

    public void review(Activity activity) {
        manager().requestReview(activity);
    }

    public void share(Activity activity, String title, String fileName) {
        manager().shareImage(activity, title, fileName);
    }

    /**
     * true shows the floating ball and false hides it, using the same manager calls that onResume
     * and onPause make.
     */
    public void setSdkBallVisible(boolean visible) {
        if (visible) {
            manager().resumeFloatView();
        } else {
            manager().pauseFloatView();
        }
    }

    /**
     * The flag is handed unchanged to the manager's log switch.
     */
    public void setGameFlag(boolean inGame) {
        manager().setLogEnabled(inGame);
    }

    public void setApiUrls(ArrayList<String> urls, HFSdkListener.IBaseListener listener) {
        manager().requestServerList(urls, listener);
    }

    /**
     * Read straight from ServerApi, not through the manager.
     */
    public int getCurrentApiUrlIndex() {
        return ServerApi.findHostIndex();
    }

    public String getUserAgent(Context context) {
        return DeviceInfo.getUserAgent(context);
    }

    public String getIdfa(Context context) {
        return DeviceInfo.getIdfa(context);
    }

    public boolean isPushNotificationEnable() {
        return manager().isPushEnabled();
    }

    public String getPushUid() {
        return manager().getPushToken();
    }

    public void sendPushTag(String key, String value) {
        manager().setPushAttribute(key, value);
    }

    public void onResume() {
        // The ball is shown before the manager's onStart runs, and onPause hides it before the
        // manager's onPause.
        manager().resumeFloatView();
        manager().onStart();
    }

    public void onPause() {
        manager().pauseFloatView();
        manager().onPause();
    }

    public void onDestroy() {
        // Teardown is left entirely to the manager's reset.
        manager().reset();
    }
}
