/*
 * Connects the game engine's script layer to a platform SDK (HFSdk), Google Play in-app updates
 * and Firebase Remote Config. The game calls overrides such as initializePlatform,
 * loginPlatformAccount, topup, submitPlatformData and the tracking methods with '#'-separated
 * strings, which are parsed and forwarded to HFSdk, mostly on the main thread. SDK callbacks
 * report back through sdkCallLuaFunc as a script function name, an int result code and a string.
 * On first window focus the installed version code is stored and remote config is fetched; its
 * check_update and force_update flags decide whether an immediate Play update starts and how a
 * cancel is handled. The static initTimes counter drives SDK init retries and a switch to backup
 * API URLs.
 */
package com.norvovex.pixelsaga.gp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.game.core.GameActivity;
import com.game.core.GameHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.norvovex.sdk.HFSdk;
import com.norvovex.sdk.HFSdkEvents;
import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.data.model.OrderInfo;
import com.norvovex.sdk.data.model.RoleInfo;
import com.norvovex.sdk.data.model.UserInfo;
import com.norvovex.sdk.utils.JsonUtil;
import com.norvovex.sdk.utils.SPUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends GameActivity {
    public static final String TAG = "PixelSaga";

    /**
     * appId and appKey are passed to HFSdk.init on every init attempt; appId is also the fifth
     * field of the login string sent to the game.
     */
    private static final String appId = "YOUR_APP_ID";
    private static final String appKey = "YOUR_APP_KEY";
    /**
     * Returned by getChannelName, so it is the channel field of the login string and the tracked
     * "channel" property.
     */
    private static final String appChannel = "GooglePlay";

    /**
     * Bound to the main looper and static, so it is shared by every instance; it is used only to
     * defer the work done after first focus.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Per activity, like the callbacks it guards: they are built on this activity's first
     * initializePlatform call.
     */
    private boolean firstSdkInit = true;

    /**
     * Static, so the failure count carries over to a recreated activity in the same process
     * instead of restarting the retry ladder.
     */
    private static int initTimes = 0;
    /**
     * Set once a URL switch succeeds; initSuccess then reports the new URL index, and a later
     * final init failure tracks a backup-IP failure event.
     */
    private boolean switchedIp;
    /**
     * The account last reported to the game; loginSuccess compares against it to tell a fresh
     * login from an account switch.
     */
    private UserInfo user;

    /**
     * Built by initSdkCallback on the first initializePlatform call and nulled in onDestroy.
     */
    HFSdkListener.IInitListener initCallback;
    HFSdkListener.ILoginListener loginCallBack;
    HFSdkListener.IProductListener productCallback;

    /**
     * Matched in onActivityResult to pick out results of the Play update flow from other activity
     * results.
     */
    private static final int UPDATE_REQUEST_CODE = 10010;
    /**
     * Created lazily by checkUpdate; continueUpdate does nothing while it is null, so resuming
     * only looks for a running update after a check has happened in this activity.
     */
    AppUpdateManager appUpdateManager;
    /**
     * Both flags stay false until the remote config fetch completes, so a cancel that arrives
     * earlier is not treated as a forced update.
     */
    private boolean checkUpdateEnable;
    private boolean forceUpdateEnable;
    /**
     * Static and never reset here, so the cancel count spans the whole process rather than one
     * activity.
     */
    private static int UPATE_CANCEL_TIMES = 0;

    /**
     * True from onCreate until the first focus gain, so the version save and config sync run once
     * per creation rather than on every focus change.
     */
    private boolean onCreateFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Paired with the unregister in onDestroy; both synchronize on the same callback object.
        regLowMemCallback();
        onCreateFlag = true;
        Log.d(TAG, "TIME 开始同意: " + System.currentTimeMillis());

        // The consent result is sent to the game as text under result code 0.
        HFSdk.getInstance().initConsent(this, new HFSdkListener.IConsentListener() {
            @Override
            public void consentResponse(int result) {
                sdkCallLuaFunc("callGameConsent", 0, "" + result);
                Log.d(TAG, "TIME 完成同意: " + System.currentTimeMillis());
            }
        });

        // The channel is stored both as a set-once user property and as a super property attached
        // to later events; a JSONException skips both.
        JSONObject properties = new JSONObject();
        try {
            properties.put("channel", getChannelName());
            HFSdkEvents.trackTDUserSetOnce(properties);
            HFSdkEvents.trackTDSuperProperties(properties);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && onCreateFlag) {
            onCreateFlag = false;
            // Posting queues the work on the main looper, so it runs after this focus callback
            // returns instead of inside it.
            mHandler.post(() -> {
                // The stored code is what cleanCocosCache compares with the installed code to
                // detect a newer install.
                saveVersionCode();

                syncUpdateConfig();
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Play update flow's result is handled here; every result still reaches super
        // afterwards.
        if (requestCode == UPDATE_REQUEST_CODE) {
            if (resultCode == RESULT_CANCELED) {
                // User canceled the update
                if (forceUpdateEnable) {
                    // Worked case: the first cancel moves the counter from 0 to 1, which is below
                    // 2, so the flow reopens; the second moves it to 2 and shows the dialog, as
                    // does every later cancel in the process.
                    if (++UPATE_CANCEL_TIMES < 2)
                        checkUpdate();
                    else
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.update_tips)
                                .setNeutralButton(R.string.goto_play_store, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        gotoPlayMarket();
                                    }
                                })
                                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        checkUpdate();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                }
            } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                // An in-app update failure under force update falls back to the store page;
                // without force_update, failures and cancels are both ignored.
                if (forceUpdateEnable) {
                    gotoPlayMarket();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        HFSdk.getInstance().onResume();

        // Reopens an immediate update that is still running when the user returns to the activity.
        continueUpdate();
    }

    @Override
    protected void onPause() {
        super.onPause();

        HFSdk.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        synchronized (mTrimMemoryCallback) {
            unregisterComponentCallbacks(mTrimMemoryCallback);
        }

        // Clears the SDK listener references; they are rebuilt only by a new activity's first
        // initializePlatform call.
        initCallback = null;
        loginCallBack = null;
        productCallback = null;

        HFSdk.getInstance().onDestroy();

        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The first back-key ACTION_DOWN (repeat count 0) is consumed and sent to the game as
        // callGameExit; repeats and ACTION_UP fall through to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    if (event.getRepeatCount() == 0) {
                        sdkCallLuaFunc("callGameExit", 0, "Exit Game");
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void cleanCocosCache() {
        // Runs only when the installed code exceeds the stored one, and once per version because
        // of the clean_game_cache_<version> marker. Example: stored 12, installed 13, key
        // clean_game_cache_13 empty, so keys and files are cleared and a timestamp is stored; a
        // later call with 13 finds the timestamp and skips. With no stored code the default is 0,
        // so any positive installed code triggers a clean.
        int version = getCurrentVersionCode();
        if (version > getVersionCode()) {
            String key = "clean_game_cache_" + version;
            String cleanTime = SPUtil.getString(this, key, "");
            if (TextUtils.isEmpty(cleanTime)) {
                deleteCocosCacheKeys(new String[]{
                        "lasted_version",
                        "local_version",
                        "local_try_version",
                        "init_version",
                        "initzip_index",
                        "init_exa_version",
                        "down_initzip_num"
                });

                // Names under the app's internal files directory; each is removed recursively by
                // deleteDir, and a missing one only makes delete return false.
                String[] cacheFiles = new String[]{
                        "assets",
                        "tryver",
                        "voice",
                        "zip",
                        "UserDefault.xml"
                };
                for (int i = 0; i < cacheFiles.length; i++) {
                    String fileName = cacheFiles[i];
                    deleteDir(new File(getFilesDir().getAbsolutePath() + File.separator + fileName));
                }

                // The marker is written whatever deleteDir returned, so a partly failed clean is
                // not retried for this version.
                SPUtil.putString(this, key, String.valueOf(System.currentTimeMillis()));
            }
        }
    }

    /**
     * Depth-first delete: children go first because File.delete only removes empty directories. It
     * stops at the first child that fails and returns false, leaving the remaining siblings and
     * the directory itself. A plain file or a missing path returns the result of delete. If list()
     * returns null, requireNonNull throws NullPointerException.
     */
    private boolean deleteDir(File dir) {
        if (dir != null) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < Objects.requireNonNull(children).length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete();
        } else {
            return false;
        }
    }

    private void deleteCocosCacheKeys(String[] keys) {
        // This file holds the engine's stored values, including hot-update version keys.
        SharedPreferences preferences = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
        // All removals go into one editor and are written together by apply, which persists
        // asynchronously.
        SharedPreferences.Editor editor = preferences.edit();

        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    private void saveVersionCode() {
        // Writes only on change; since the stored default is 0, the first run always records the
        // installed code.
        int oldCode = getVersionCode();
        int newCode = getCurrentVersionCode();
        if (oldCode != newCode) {
            SPUtil.putInt(this, "game_vercode", newCode);
        }
    }

    private int getVersionCode() {
        return SPUtil.getInt(this, "game_vercode", 0);
    }

    /**
     * Falls back to 0 if the package lookup throws; 0 is not greater than the stored default, so
     * cleanCocosCache then does nothing.
     */
    private int getCurrentVersionCode() {
        int verCode = 0;
        try {
            verCode = getPackageManager()
                    .getPackageInfo(getPackageName(), 0)
                    .versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }

    private void syncUpdateConfig() {
        try {
            // Values fetched within the last 3600 seconds are reused instead of fetched again, and
            // a fetch gives up after 3 seconds; defaults come from the bundled XML resource.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .setFetchTimeoutInSeconds(3)
                    .build();
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            firebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            // onComplete runs on success or failure, so a failed or timed-out
                            // fetch leaves the flags at the previously activated values or the XML
                            // defaults.
                            checkUpdateEnable = firebaseRemoteConfig.getBoolean("check_update");
                            forceUpdateEnable = firebaseRemoteConfig.getBoolean("force_update");

                            if (checkUpdateEnable) {
                                checkUpdate();
                            }
                        }
                    });
        } catch (IllegalStateException ex) {
            // If the Remote Config setup throws IllegalStateException, the flags stay false and no
            // update check runs.
            Log.e(TAG, "syncUpdateConfig: " + ex.getLocalizedMessage());
        }
    }

    private void regLowMemCallback() {
        synchronized (mTrimMemoryCallback) {
            registerComponentCallbacks(mTrimMemoryCallback);
        }
    }

    /**
     * Created as an instance field initializer, so it is already set when onCreate registers it
     * even though it is declared below regLowMemCallback.
     */
    public ComponentCallbacks2 mTrimMemoryCallback = new ComponentCallbacks2() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {

        }

        @Override
        public void onLowMemory() {
            Log.w(TAG, "onLowMemory");
        }

        @Override
        public void onTrimMemory(int level) {
            Log.w(TAG, "onTrimMemory: " + level);
            // The level constants are ordered numerically, so this also fires for UI_HIDDEN,
            // BACKGROUND, MODERATE and COMPLETE, which are all above RUNNING_CRITICAL.
            if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
                trimMemoryRunningLow(level);
            }
        }
    };

    /**
     * Starts an immediate update only when one is available and the immediate type is allowed;
     * otherwise nothing happens. Only a success listener is attached, so a failed info request is
     * silent. The flow's outcome returns through onActivityResult with UPDATE_REQUEST_CODE.
     */
    private void checkUpdate() {
        if (appUpdateManager == null)
            appUpdateManager = AppUpdateManagerFactory.create(this);

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo info) {
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                        info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        // Request immediate update
                        appUpdateManager.startUpdateFlowForResult(
                                info,
                                MainActivity.this,
                                AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE),
                                UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void gotoPlayMarket() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    showErrorForUpdate(getString(R.string.open_play_store_fail));
                }
            }
        } catch (ActivityNotFoundException anfe) {
            showErrorForUpdate(getString(R.string.open_play_store_fail));
        }
    }

    /**
     * A one-button dialog that cannot be canceled by back or outside touch.
     */
    private void showErrorForUpdate(String msg) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(R.string.hf_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    private void continueUpdate() {
        if (appUpdateManager == null) return;
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo info) {
                // DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS means an update the app started is still
                // running, so its immediate flow is reopened with the same request code.
                if (info.updateAvailability()
                        == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // If an in-app update is already running, resume the update.
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                info,
                                MainActivity.this,
                                AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE),
                                UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e(TAG, "continueUpdate: " + e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    @Override
    protected void hideVirtualButton() {
        super.hideVirtualButton();

        // API 30 and above uses WindowInsetsController; older versions use the deprecated system
        // UI visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                //隐藏状态栏
                controller.hide(WindowInsets.Type.statusBars());
                //隐藏导航栏
                controller.hide(WindowInsets.Type.navigationBars());
                controller.hide(WindowInsets.Type.captionBar());
                // Swiping from an edge shows the hidden bars temporarily and they hide again
                // afterwards; IMMERSIVE_STICKY gives the same behavior on older versions.
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            Window window = getWindow();
            //隐藏状态栏和导航栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
    }

    /**
     * Every report to the game passes through here and runs on the main thread. The meaning of the
     * int differs per function: callGameInitialize uses 0 for success and 1 for failure, while
     * callGameLoginResult uses 1 for success and 0 for failure.
     */
    private void sdkCallLuaFunc(final String funcName, final int result, final String param) {
        HFSdk.getInstance().runOnMainThread(() -> GameHelper.callLuaFunction(funcName, result, param));
    }

    /**
     * On success the SDK is initialized only if it is not already; if it is not, a failure is
     * reported to the game as a failed init. The init failure count stays where it was.
     */
    private void doSwitchApiUrls(ArrayList<String> urls) {
        HFSdk.getInstance().setApiUrls(urls, new HFSdkListener.IBaseListener() {
            @Override
            public void success(String msg) {
                switchedIp = true;
                if (!HFSdk.getInstance().isSdkInited()) {
                    initializePlatform();
                }
            }

            @Override
            public void fail(String msg) {
                if (!HFSdk.getInstance().isSdkInited()) {
                    sdkCallLuaFunc("callGameInitialize", 1, msg);
                }
            }
        });
    }

    /**
     * Creates the three listeners once per activity; retries then reuse the same objects.
     */
    private void initSdkCallback() {
        initCallback = new HFSdkListener.IInitListener() {
            @Override
            public void initSuccess(String msg) {
                Log.d(TAG, "initSuccess: " + msg);
                Log.d(TAG, "TIME 初始化完成: " + System.currentTimeMillis());
                sdkCallLuaFunc("callGameInitialize", 0, "1");

                if (switchedIp) {
                    Log.d(TAG, "initSuccess: switchip " + switchedIp);
                    // The index is reported 1-based: arithmetic happens before the string
                    // concatenation, so index 2 is sent as "3".
                    sdkCallLuaFunc("callGameSwitchUrl", 0, HFSdk.getInstance().getCurrentApiUrlIndex() + 1 + "");
                    HFSdkEvents.trackEvent(MainActivity.this, "switch_backup_ip_ok", null);
                }
            }

            @Override
            public void initFail(String msg) {
                Log.e(TAG, "initFail: " + msg);
                // The retry ladder keys off the process-wide failure count: failures 1 and 2
                // re-run initializePlatform, failure 3 switches API URLs (which re-inits on
                // success and reports code 1 on failure), and failure 4 onward reports code 1 to
                // the game. The count is only ever incremented here.
                ++initTimes;
                if (initTimes < 3) {
                    initializePlatform();
                } else if (initTimes == 3) {
                    doSwitchApiUrls(null);
                } else {
                    sdkCallLuaFunc("callGameInitialize", 1, msg);

                    if (switchedIp) {
                        HFSdkEvents.trackEvent(MainActivity.this, "switch_backup_ip_fail", null);
                    }
                }
            }
        };

        loginCallBack = new HFSdkListener.ILoginListener() {
            @Override
            public void loginSuccess(UserInfo msg) {
                Log.d(TAG, "loginSuccess: " + (msg != null ? msg.getUserId() : ""));
                Log.d(TAG, "TIME 登录成功: " + System.currentTimeMillis());

                // Login string format: userId#token#tokenExpire#channel#appId#android.
                String param = msg.getUserId() + "#" + msg.getToken() + "#" + msg.getTokenExpire() + "#"
                        + getChannelName() + "#" + appId + "#" + "android";

                // The first success after loginPlatformAccount reports code 1 to
                // callGameLoginResult. A later success with a different user id logs out, stores
                // the new user and reports code 2 to callGameSwitchedAccount. A success with the
                // same id sends nothing.
                if (user == null) {
                    user = msg;
                    sdkCallLuaFunc("callGameLoginResult", 1, param);
                } else {
                    if (!user.getUserId().equals(msg.getUserId())) {
                        HFSdk.getInstance().logout(MainActivity.this);
                        user = msg;
                        sdkCallLuaFunc("callGameSwitchedAccount", 2, param);
                    }
                }
            }

            @Override
            public void loginFail(UserInfo msg) {
                Log.e(TAG, "loginFail: " + (msg != null ? msg.getErrorMessage() : ""));
                sdkCallLuaFunc("callGameLoginResult", 0, "Login fail");
            }

            @Override
            public void loginError() {
                Log.d(TAG, "loginError: ");
                sdkCallLuaFunc("callGameLoginResult", 0, "Login fail");
            }
        };

        productCallback = new HFSdkListener.IProductListener() {
            @Override
            public void configSuccess(Map<String, String> msg) {
                // Each SKU becomes key,value and the pairs are joined by '#' in map iteration
                // order, e.g. {a=1.99, b=4.99} gives "a,1.99#b,4.99"; an empty map sends "".
                if (!msg.isEmpty()) {
                    StringBuilder skuDetails = new StringBuilder();
                    Set<Map.Entry<String, String>> entries = msg.entrySet();
                    for (Map.Entry<String, String> entry : entries) {
                        if (skuDetails.length() > 0) {
                            skuDetails.append("#");
                        }
                        skuDetails.append(entry.getKey());
                        skuDetails.append(",");
                        skuDetails.append(entry.getValue());
                    }
                    String info = skuDetails.toString();
                    sdkCallLuaFunc("callGameSkuDetails", 0, info);
                } else {
                    sdkCallLuaFunc("callGameSkuDetails", 0, "");
                }
            }

            @Override
            public void configFail(String msg) {
                sdkCallLuaFunc("callGameSkuDetails", 1, msg);
            }
        };
    }


    @Override
    public String getChannelName() {
        return appChannel;
    }

    @Override
    public void initializePlatform() {
        Log.d(TAG, "initializePlatform: ");
        Log.d(TAG, "TIME 调用初始化: " + System.currentTimeMillis());

        // The guard builds the listeners only on the first call, so retries from initFail and
        // doSwitchApiUrls pass the same objects to init.
        if (firstSdkInit) {
            firstSdkInit = false;

            initSdkCallback();
        }

        HFSdk.getInstance().runOnMainThread(() -> HFSdk.getInstance().init(MainActivity.this, appId, appKey, initCallback, productCallback));
    }

    @Override
    public void loginPlatformAccount() {
        Log.d(TAG, "loginPlatformAccount: ");
        Log.d(TAG, "TIME 调用登录: " + System.currentTimeMillis());

        // Clearing the user makes the next loginSuccess count as a fresh login instead of a
        // switch.
        user = null;

        HFSdk.getInstance().runOnMainThread(() -> HFSdk.getInstance().login(MainActivity.this, loginCallBack));
    }

    @Override
    public void submitPlatformData(String param) {
        // Expects at least nine '#'-separated fields; indexes 5 and 7 are not read. The type,
        // level and vipLevel must be integers, or parseInt throws NumberFormatException.
        String[] params = param.split("#");
        int extraType = Integer.parseInt(params[0]);

        String gameserverNo = params[1];
        String gameRoleId = params[2];
        String name = params[3];
        String channle = params[4];
        String level = params[6];
        String vipLevel = params[8];

        final RoleInfo role = new RoleInfo(name, channle, gameserverNo, gameRoleId, level, vipLevel);

        JSONObject properties1 = new JSONObject();
        try {
            properties1.put("chr_id", role.getRoleId() + "_rc_" + role.getZoneId());
            properties1.put("chr_level", Integer.parseInt(level));
            properties1.put("chr_level_vip", Integer.parseInt(vipLevel));
            properties1.put("chr_name", channle);
            properties1.put("gameserver_no", gameserverNo);
            HFSdkEvents.trackTDSuperProperties(properties1);
        } catch (JSONException e) {
            Log.e(TAG, "HFSdkEvents.trackTDSuperProperties: " + e.getMessage());
        }

        HFSdk.getInstance().runOnMainThread(() -> {
            // Type 2 tracks a signup and type 3 a login, and both set the push tag to the server
            // when push is enabled; type 4 tracks a level-up. Other types only update the super
            // properties above.
            switch (extraType) {
                case 2: //createRole
                    HFSdkEvents.trackSignup(MainActivity.this, role);
                    if (HFSdk.getInstance().isPushNotificationEnable()) {
                        HFSdk.getInstance().sendPushTag("gameserver", gameserverNo);
                    }
                    break;
                case 3: //enterGame
                    HFSdkEvents.trackLogin(MainActivity.this, role);
                    if (HFSdk.getInstance().isPushNotificationEnable()) {
                        HFSdk.getInstance().sendPushTag("gameserver", gameserverNo);
                    }
                    break;
                case 4: //levelUp
                    HFSdkEvents.trackLevelup(MainActivity.this, role);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Identity mapping: the product id is passed unchanged as the store SKU.
     */
    private String getIabSkuId(String productId) {
        return productId;
    }

    @Override
    public void topup(String param) {
        // Expects seven '#'-separated fields: order id, role id, server, product id, price,
        // currency and extra info. The price is parsed as a float, e.g. "4.99".
        String[] params = param.split("#");
        String cporderId = params[0];
        String gameRoleId = params[1];
        String gameserverNo = params[2];
        String productId = params[3];
        float price = Float.parseFloat(params[4]);
        String currency = params[5];
        String extInfo = params[6];

        OrderInfo order = new OrderInfo(cporderId, gameRoleId, gameserverNo, productId, getIabSkuId(productId), price, extInfo, currency);
        // Every pay callback body is empty, so no payment result is sent to the game from here.
        HFSdk.getInstance().runOnMainThread(() -> HFSdk.getInstance().pay(MainActivity.this, order, new HFSdkListener.IPayListener() {
                    @Override
                    public void paySuccess(String msg) {
                    }

                    @Override
                    public void payFail(String msg) {
                    }

                    @Override
                    public void payError(String msg) {
                    }

                    @Override
                    public void payClose(String msg) {
                    }
                })
        );
    }

    @Override
    public boolean isSwitchPlatformAccountsAvailable() {
        return true;
    }

    @Override
    public void switchingPlatformAccounts() {
        HFSdk.getInstance().runOnMainThread(() -> HFSdk.getInstance().switchAccount(MainActivity.this));
    }

    @Override
    public void logPlatform(String msg) {
        // Format is level#text, e.g. "warn#x" logs "GameLog:x" as a warning and "info#a#b" logs
        // "GameLog:a". An unknown level logs at debug, and a string without '#' is logged whole at
        // debug.
        String[] params = msg.split("#");
        if (params.length > 1) {
            String text = "GameLog:" + params[1];
            switch (params[0]) {
                case "warn":
                    Log.w(TAG, text);
                    break;
                case "error":
                    Log.e(TAG, text);
                    break;
                case "info":
                    Log.i(TAG, text);
                    break;
                default:
                    Log.d(TAG, text);
                    break;
            }
        } else {
            Log.d(TAG, "GameLog:" + params[0]);
        }
    }

    @Override
    public void logEvent(String event) {
        // Null or empty names are dropped; others are tracked with an empty property map.
        if (event == null || event.isEmpty()) return;

        HFSdk.getInstance().runOnMainThread(() -> HFSdkEvents.trackEvent(this, event, new HashMap<>()));
    }

    @Override
    public void logFinishAchievement(String achievementId) {
        HFSdk.getInstance().runOnMainThread(() -> HFSdkEvents.trackFinishAchievement(this, achievementId));
    }

    @Override
    public void logFinishGuide(String guideId) {
        HFSdk.getInstance().runOnMainThread(() -> HFSdkEvents.trackFinishGuide(this, guideId));
    }

    @Override
    public void reviewInApp() {
        HFSdk.getInstance().runOnMainThread(() -> HFSdk.getInstance().review(this));
    }

    @Override
    public void clipboardCopyText(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    @Override
    public void share(String text) {
        // "title#text" is split into both parts, and anything after a second '#' is dropped.
        // Without '#' the whole string is the text and the title is null. Empty text shares
        // nothing.
        String title = null;
        String[] infos = text.split("#");
        if (infos.length > 1) {
            title = infos[0];
            text = infos[1];
        }

        if (text != null && !text.isEmpty()) {
            HFSdk.getInstance().share(MainActivity.this, title, text);
        }
    }

    @Override
    public void showAccountAssistant(String visible) {
        // Only "1" shows the SDK ball; any other value hides it.
        HFSdk.getInstance().setSdkBallVisible(visible.equals("1"));
    }

    @Override
    public String getUserAgent() {
        return HFSdk.getInstance().getUserAgent(this);
    }

    public void trimMemoryRunningLow(int level) {
        // Sends the level and availMem() joined by '#', e.g. level 15 gives "15#" followed by
        // availMem's value.
        sdkCallLuaFunc("callGameMemoryRunningLow", 0, level + "#" + availMem());
    }

    @Override
    public String getIdfa() {
        return HFSdk.getInstance().getIdfa(this);
    }

    @Override
    public String getPushId() {
        // Returns an empty string when push notifications are disabled.
        return HFSdk.getInstance().isPushNotificationEnable() ? HFSdk.getInstance().getPushUid() : "";
    }

    @Override
    public void setGameFlag(boolean inGame) {
        HFSdk.getInstance().setGameFlag(inGame);
    }

    @Override
    public void switchPlatIps(String ips) {
        // URLs keep their '#' order, e.g. "a#b" gives [a, b]. split drops trailing empty strings,
        // so input made only of '#' characters yields an empty array and is ignored.
        String[] urls = ips.split("#");
        if (urls.length > 0) {
            ArrayList<String> urlList = new ArrayList<>();
            for (int i = 0; i < urls.length; i++) {
                urlList.add(i, urls[i]);
            }
            doSwitchApiUrls(urlList);
        }
    }

    @Override
    public void trackTDSuperProperties(String json) {
        if (json == null || json.isEmpty()) return;

        // Unparsable JSON gives null and is ignored.
        JSONObject properties = JsonUtil.fromJson(json);
        if (properties != null) {
            HFSdkEvents.trackTDSuperProperties(properties);
        }
    }

    @Override
    public void trackTDEvent(String info) {
        if (info == null || info.isEmpty()) return;

        // "name" tracks the event with empty properties and "name#{json}" tracks it with the
        // parsed object. Three or more parts, including JSON that itself contains '#', are
        // dropped, as is JSON that fails to parse.
        String[] infos = info.split("#");
        if (infos.length > 0) {
            String eventName = infos[0];
            if (infos.length == 1) {
                JSONObject properties = new JSONObject();
                HFSdkEvents.trackTDEvent(eventName, properties);
            } else if (infos.length == 2) {
                JSONObject properties = JsonUtil.fromJson(infos[1]);
                if (properties != null) {
                    HFSdkEvents.trackTDEvent(eventName, properties);
                }
            }
        }
    }

    @Override
    public void trackTDUserSet(String json, boolean setOnce) {
        if (json == null || json.isEmpty()) return;

        JSONObject properties = JsonUtil.fromJson(json);
        // setOnce chooses between the set-once call and the overwriting call.
        if (setOnce) {
            HFSdkEvents.trackTDUserSetOnce(properties);
        } else {
            HFSdkEvents.trackTDUserSet(properties);
        }
    }

}
