/*
 * A process-wide singleton that the game calls to drive the SDK. init stores the host activity and
 * keys, creates the push model when the application enables OneSignal, and runs SdkInitializer.
 * Its success sets the initialized flag, loads saved users and starts billing on the main thread.
 * login routes results through a private callback that records the user and sets loggedIn, which
 * pay and reportRole both require along with initialized. Usercentrics consent results are passed
 * on to the tracking SDKs, and server hosts are probed so that a reachable one becomes the API
 * base URL. reset tears down login, the floating view, the consent banner, billing and push.
 */
package com.norvovex.sdk.manager;

import account.RoleReporter;
import account.SdkInitializer;
import account.ServerApi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.support.AppActions;
import app.support.DeviceInfo;
import app.support.HttpUtil;
import app.support.Logger;
import app.support.StringUtils;

import cn.thinkingdata.analytics.TDAnalytics;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.Toaster;
import com.norvovex.sdk.HFSdkApplication;
import com.norvovex.sdk.HFSdkEvents;
import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.R;
import com.norvovex.sdk.data.model.AppInfo;
import com.norvovex.sdk.data.model.OrderInfo;
import com.norvovex.sdk.data.model.RoleInfo;
import com.norvovex.sdk.data.model.UserInfo;
import com.norvovex.sdk.push.OneSignalPushModelImpl;
import com.norvovex.sdk.view.AccountView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.onesignal.OneSignal;
import com.usercentrics.sdk.BannerSettings;
import com.usercentrics.sdk.Usercentrics;
import com.usercentrics.sdk.UsercentricsBanner;
import com.usercentrics.sdk.UsercentricsConsentUserResponse;
import com.usercentrics.sdk.UsercentricsReadyStatus;
import com.usercentrics.sdk.UsercentricsServiceConsent;
import com.usercentrics.sdk.UsercentricsUserInteraction;
import com.usercentrics.sdk.errors.UsercentricsError;

import floatview.FloatView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import push.PushModel;

public class SdkManager {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private volatile static SdkManager instance;
    /**
     * Last role accepted by reportRole; it is only set when the SDK is initialized and a user is
     * logged in.
     */
    private RoleInfo roleInfo;
    private String appId;
    /**
     * Set by init through a cast, so init's context must be an Activity. It serves as the context
     * for the float view, analytics, share fallback and account center.
     */
    public Activity activity;
    /**
     * Set to true by a successful login callback; nothing in this class clears it, not even logout
     * or reset.
     */
    private boolean loggedIn;
    /**
     * Set only by SdkInitializer's success callback. It guards re-entry into init, and gates pay,
     * reportRole, the float view and the login teardown in reset.
     */
    boolean initialized;
    private boolean logEnabled;
    private String appKey;
    private FloatView floatView;
    private HFSdkListener.ILoginListener loginListener;
    /**
     * Id of the last logged-in user; each new login is compared against it to decide whether the
     * account changed.
     */
    private String userId;
    /**
     * Replaced by every showLoading call and cleared by reset, so hideLoading can only dismiss the
     * most recent HUD.
     */
    private KProgressHUD loadingHud;
    private String channel;
    private UsercentricsBanner consentBanner;
    /**
     * Bound to the main looper, so work posted through it runs on the UI thread whichever thread
     * posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Map extras;
    /**
     * Created by init only when the application enables OneSignal. While it is null, every push
     * method does nothing and getPushToken returns "".
     */
    private PushModel pushModel;
    private AppInfo appInfo;

    public String getAppId() {
        return this.appId;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public void onPause() {
        if (this.pushModel != null) {
            this.pushModel.optIn();
        }
    }

    /**
     * Builds a non-cancellable spinner HUD but does not show it; showLoadingIn calls show
     * afterwards.
     */
    private void showLoading(Context context) {
        this.loadingHud = KProgressHUD.create(context).setCancellable(false).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(context.getString(R.string.hf_txt_loading_tip));
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void shareImage(final Activity activity, final String text, final String fileName) {
        // The permission prompt only happens below Android Q when the permission is missing; in
        // every other case the file is shared at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !XXPermissions.isGranted(activity, Manifest.permission.READ_MEDIA_IMAGES)) {
            XXPermissions.with(activity).permission(Manifest.permission.READ_MEDIA_IMAGES).request(new OnPermissionCallback() {
                public void onGranted(List<String> permissions, boolean allGranted) {
                    if (allGranted || permissions.contains(Manifest.permission.READ_MEDIA_IMAGES)) {
                        SdkManager.this.shareFile(activity, text, fileName);
                    } else {
                        Toaster.showLong(R.string.hf_txt_need_store_permission_to_share);
                    }
                }

                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                    // With "don't ask again" set, the runtime prompt can no longer appear, so the
                    // user is sent to the permission settings screen instead.
                    if (doNotAskAgain) {
                        XXPermissions.startPermissionActivity(activity, Manifest.permission.READ_MEDIA_IMAGES);
                    } else if (permissions.contains(Manifest.permission.READ_MEDIA_IMAGES)) {
                        Toaster.showLong(R.string.hf_txt_need_store_permission_to_share);
                    }
                }
            });
        } else {
            shareFile(activity, text, fileName);
        }
    }

    public void removePushTag(String key) {
        if (this.pushModel != null) {
            this.pushModel.removeTag(key);
        }
    }

    /**
     * A null or finishing activity falls back to the stored one. If both are unusable, nothing is
     * shown and no HUD is created.
     */
    public void showLoadingIn(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            if (this.activity == null || this.activity.isFinishing()) {
                activity = null;
            } else {
                activity = this.activity;
            }
        }
        if (activity != null) {
            showLoading(activity);
            this.loadingHud.show();
        }
    }

    public void onStart() {
        if (this.pushModel != null) {
            this.pushModel.optOut();
        }
    }

    /**
     * There are three outcomes. If already initialized, success with "" is reported immediately
     * and nothing reruns. If context is null or both appId and appKey are empty, the call fails;
     * only one of the two keys needs to be set. Otherwise initialization runs asynchronously.
     * Because initialized only flips in the callback, two calls made before it arrives both start
     * SdkInitializer.
     */
    public void init(Context context, String appId, String appKey, HFSdkListener.IInitListener listener, HFSdkListener.IProductListener productListener) {
        if (this.initialized) {
            if (listener != null) {
                listener.initSuccess("");
            }
        } else if (context == null || (StringUtils.isEmpty(appId) && StringUtils.isEmpty(appKey))) {
            if (listener != null) {
                listener.initFail("context is null or appid / appkey is empty");
            }
        } else {
            // Throws ClassCastException if the caller passes a non-Activity context.
            this.activity = (Activity) context;
            this.appId = appId;
            this.appKey = appKey;
            showLoading(context);
            // The user agent is set before SdkInitializer runs, so its HTTP requests already carry
            // it.
            HttpUtil.setUserAgent(Uri.encode(DeviceInfo.getUserAgent(this.activity)));
            // An existing push model is kept across repeated init attempts rather than rebuilt.
            if (this.pushModel == null) {
                // The application must be an HFSdkApplication, otherwise this cast throws.
                HFSdkApplication hfSdkApplication = (HFSdkApplication) this.activity.getApplication();
                if (hfSdkApplication != null && hfSdkApplication.isOneSignalEnable()) {
                    this.pushModel = new OneSignalPushModelImpl(context);
                }
            }
            new SdkInitializer(this.activity, new HFSdkListener.IInitListener() {
                public void initSuccess(String errMsg) {
                    // The flag is set before the game is notified, so a listener that immediately
                    // calls pay or isInitialized sees the SDK as ready.
                    SdkManager.this.initialized = true;
                    UserManager.getInstance().load(SdkManager.this.activity);
                    if (listener != null) {
                        listener.initSuccess("");
                    }
                    // Billing setup is posted to the main-looper handler rather than run inline in
                    // this callback.
                    SdkManager.this.runOnUiThread(new Runnable() {
                        public void run() {
                            BillingManager.getInstance().init(SdkManager.this.activity, productListener);
                        }
                    });
                }

                public void initFail(String errMsg) {
                    Logger.logError(errMsg);
                    if (listener != null) {
                        listener.initFail(errMsg);
                    }
                }
            }).initialize();
        }
    }

    /**
     * Internal listener handed to LoginManager. It updates the shared login state before
     * forwarding results to the game's listener. A success with null userInfo is ignored
     * completely, and the game listener is not called.
     */
    private final HFSdkListener.ILoginListener loginCallback = new HFSdkListener.ILoginListener() {
        public void loginSuccess(UserInfo userInfo) {
            boolean isNew;
            if (userInfo != null) {
                // The account counts as changed when there was no previous id or the id differs.
                // For example, previous "a" and new "b" gives true, "a" again gives false, and a
                // first login gives true.
                if (SdkManager.this.userId == null || !SdkManager.this.userId.equals(userInfo.getUserId())) {
                    isNew = true;
                } else {
                    isNew = false;
                }
                SdkManager.this.userId = userInfo.getUserId();
                SdkManager.this.loggedIn = true;
                // The floating assistant is only built when appInfo enables it, and only once;
                // reset destroys it and clears the field.
                if (SdkManager.this.isAssistantOpen() && SdkManager.this.floatView == null) {
                    SdkManager.this.floatView = new FloatView(SdkManager.getInstance().activity);
                }
                FirebaseAnalytics.getInstance(SdkManager.this.activity).setUserId(SdkManager.this.userId);
                if (SdkManager.this.loginListener != null) {
                    SdkManager.this.loginListener.loginSuccess(userInfo);
                }
                // Purchases are restored only when the account changed; a repeat login of the same
                // user skips this.
                if (isNew) {
                    BillingManager.getInstance().restorePurchases();
                }
                if (SdkManager.this.pushModel != null) {
                    // A changed account makes the push model switch users, while the same account
                    // gets a plain login; push state is synced in both cases.
                    if (isNew) {
                        SdkManager.this.pushModel.switchUser(SdkManager.this.userId);
                    } else {
                        SdkManager.this.pushModel.login(SdkManager.this.userId);
                    }
                    SdkManager.this.pushModel.syncPushIfEnabled();
                }
            }
        }

        public void loginFail(UserInfo userInfo) {
            if (SdkManager.this.loginListener != null) {
                SdkManager.this.loginListener.loginFail(userInfo);
            }
        }

        public void loginError() {
            if (SdkManager.this.loginListener != null) {
                SdkManager.this.loginListener.loginError();
            }
        }
    };

    /**
     * Replaces any earlier listener, so only the latest caller receives login results.
     */
    public void login(Context context, HFSdkListener.ILoginListener listener) {
        this.loginListener = listener;
        LoginManager.getInstance().login(context, this.loginCallback);
    }

    /**
     * Only TDAnalytics is logged out. userId, loggedIn and the push user are left untouched, and
     * the application context must be an HFSdkApplication.
     */
    public void logout(Context context) {
        HFSdkApplication hfSdkApplication = (HFSdkApplication) context.getApplicationContext();
        if (hfSdkApplication != null && hfSdkApplication.isTDAnalyticsEnable()) {
            TDAnalytics.logout();
        }
    }

    /**
     * If the file is missing, nothing happens. From Android N on, the FileProvider authority is
     * packageName + ".fileprovider", and it must match a provider declared in the manifest.
     * Otherwise getUriForFile throws, and the error is only logged.
     */
    public void shareFile(Activity activity, String text, String fileName) {
        try {
            File file = new File(fileName);
            if (file.exists()) {
                String packageName = activity.getApplicationContext().getPackageName();
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(activity, packageName + ".fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Grants the chosen receiving app temporary read access to the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent, text));
            }
        } catch (Exception e) {
            Logger.logError("share:" + fileName + " -> " + e.getLocalizedMessage());
        }
    }


    /**
     * Confirm notifies the listener and then runs reset. Cancel runs onExitCancel and then
     * notifies the listener. If the dialog is dismissed with the back button, neither callback
     * fires.
     */
    public void showExitDialog(Context context, String title, String content, HFSdkListener.IExitListener listener) {
        onExitStart();
        new AlertDialog.Builder(context).setTitle(title).setMessage(content).setPositiveButton(R.string.hf_txt_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.exitSuccess("");
                }
                SdkManager.this.reset();
            }
        }).setNegativeButton(R.string.hf_txt_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SdkManager.this.onExitCancel();
                if (listener != null) {
                    listener.exitCancel();
                }
            }
        }).create().show();
    }

    /**
     * The listener must not be null, because every branch dereferences it. The user's choice is
     * reported as the ordinal of UsercentricsUserInteraction.
     */
    public void checkConsent(final Context context, final HFSdkListener.IConsentListener listener) {
        Usercentrics.isReady(new Function1<UsercentricsReadyStatus, Unit>() {
            public Unit invoke(UsercentricsReadyStatus status) {
                final boolean isInEU = status.getLocation().isInEU();
                // When consent must be collected, the banner is shown and consents are applied
                // only after the user responds. Otherwise GRANULAR is reported and the stored
                // consents are applied immediately.
                if (status.getShouldCollectConsent()) {
                    // The banner is kept in a field so that reset can dismiss it.
                    SdkManager.this.consentBanner = new UsercentricsBanner(context, new BannerSettings());
                    SdkManager.this.consentBanner.showFirstLayer(new Function1<UsercentricsConsentUserResponse, Unit>() {
                        public Unit invoke(UsercentricsConsentUserResponse response) {
                            listener.consentResponse(response.getUserInteraction().ordinal());
                            SdkManager.this.applyConsents(isInEU, response.getConsents());
                            return null;
                        }
                    });
                } else {
                    listener.consentResponse(UsercentricsUserInteraction.GRANULAR.ordinal());
                    SdkManager.this.applyConsents(isInEU, status.getConsents());
                }
                return null;
            }
        }, new Function1<UsercentricsError, Unit>() {
            public Unit invoke(UsercentricsError error) {
                // If readiness fails, no consents are applied at all; NO_INTERACTION is reported
                // and the error message is tracked as an event.
                listener.consentResponse(UsercentricsUserInteraction.NO_INTERACTION.ordinal());
                Map<String, Object> params = new HashMap<>();
                params.put("error", error.getMessage());
                HFSdkEvents.trackEvent(context, "usercentrics_ready_error", params);
                return null;
            }
        });
    }

    // Passes each service's consent on to the SDK it belongs to
    private void applyConsents(boolean isInEU, List<UsercentricsServiceConsent> consents) {
        for (UsercentricsServiceConsent consent : consents) {
            String templateId = consent.getTemplateId();
            // Template ids are matched as exact strings. Two ids are deliberately skipped, and any
            // id not listed is only logged.
            switch (templateId) {
                case "Mp0TG-j8k":
                case "42vRvlulK96R-F":
                    break;
                case "_SUFlQuxf":
                    OneSignal.setConsentGiven(consent.getStatus());
                    break;
                case "ocv9HNX_g":
                    FacebookSdk.setAdvertiserIDCollectionEnabled(consent.getStatus());
                    break;
                case "Gx9iMF__f": {
                    boolean status = consent.getStatus();
                    // Inside the EU, the single consent status fills both AppsFlyer GDPR flags.
                    // Outside it, non-GDPR consent is sent whatever the status is.
                    AppsFlyerConsent appsFlyerConsent = isInEU ? AppsFlyerConsent.forGDPRUser(status, status) : AppsFlyerConsent.forNonGDPRUser();
                    AppsFlyerLib.getInstance().setConsentData(appsFlyerConsent);
                    break;
                }
                default:
                    Log.d("HFSdk", "applyConsents: " + consent.toString());
                    break;
            }
        }
    }

    /**
     * Does nothing, and never calls the listener, unless the SDK is initialized and a user is
     * logged in.
     */
    public void pay(Context context, OrderInfo order, HFSdkListener.IPayListener listener) {
        if (this.initialized && this.loggedIn) {
            BillingManager.getInstance().startPay(context, order, listener);
        }
    }

    /**
     * Under the same initialized and logged-in gate, a null role is also dropped; the role is
     * stored before it is reported.
     */
    public void reportRole(Context context, RoleInfo role) {
        if (this.initialized && this.loggedIn && role != null) {
            this.roleInfo = role;
            new RoleReporter(context).report(role.getRoleId(), role.getRoleName(), role.getZoneId(), role.getZoneName(), role.getRoleLevel(), role.getRoleVipLevel());
        }
    }

    /**
     * The delay is in milliseconds, and the action runs on the main looper because handler is
     * bound to it at construction.
     */
    public void postDelayed(Runnable action, long delay) {
        Handler postHandler = this.handler;
        if (postHandler == null) {
            postHandler = new Handler();
        }
        postHandler.postDelayed(action, delay);
    }

    /**
     * The method first requests review info. On success it launches the in-app review flow, whose
     * completion does not say whether a review was shown. On failure it opens the store page
     * instead.
     */
    public void requestReview(final Activity activity) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        final Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            public void onComplete(Task<ReviewInfo> task) {
                if (request.isSuccessful()) {
                    Logger.logDebug("requestReviewFlow successful");
                    manager.launchReviewFlow(activity, request.getResult()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        public void onComplete(Task<Void> task) {
                            Logger.logDebug("launchReviewFlow finished");
                        }
                    });
                    return;
                }
                Logger.logWarn("requestReviewFlow failed");
                AppActions.openStorePage(activity);
            }
        });
    }

    /**
     * Always posts to the handler, even when called on the main thread, so the action runs later
     * rather than inline.
     */
    public void runOnUiThread(Runnable action) {
        if (this.handler != null) {
            this.handler.post(action);
        } else if (this.activity != null) {
            this.activity.runOnUiThread(action);
        }
    }

    public void setPushAttribute(String key, String value) {
        if (this.pushModel != null) {
            this.pushModel.addTag(key, value);
        }
    }

    /**
     * With checked false, the base URL switches immediately. With checked true, a GET to the url
     * must succeed before the switch happens, and a failure leaves the current base URL in place.
     */
    public void switchUrl(final String url, boolean checked) {
        if (this.activity != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("url", url);
            params.put("check", checked ? "YES" : "NO");
            HFSdkEvents.trackEvent(this.activity, "sdk_switch_url", params);
        }
        if (checked) {
            ArrayList<String> urls = new ArrayList<>();
            urls.add(url);
            HttpUtil.getWithFallback(urls, new HFSdkListener.IHttpListener() {
                public void requestSuccess(String result) {
                    ServerApi.setBaseUrl(url);
                    if (SdkManager.this.activity != null) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("url", url);
                        HFSdkEvents.trackEvent(SdkManager.this.activity, "sdk_switch_url_ok", params);
                    }
                }

                public void requestFail(IOException e) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", url);
                    HFSdkEvents.trackEvent(SdkManager.this.activity, "sdk_switch_url_fail", params);
                }
            });
        } else {
            ServerApi.setBaseUrl(url);
        }
    }

    public void requestServerList(ArrayList<String> urls, final HFSdkListener.IBaseListener listener) {
        if (urls == null || urls.isEmpty()) {
            ArrayList<String> hosts = ServerApi.getHosts();
            if (hosts == null || hosts.isEmpty()) {
                // Built-in fallback hosts
                urls = new ArrayList<>();
                urls.add(0, "203.0.113.10");
                urls.add(1, "203.0.113.11");
                urls.add(2, "203.0.113.12");
            } else {
                urls = hosts;
            }
        }
        ServerApi.setHosts(urls);
        ArrayList<String> serverUrls = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            String u = urls.get(i);
            if (StringUtils.isValidHost(u)) {
                serverUrls.add("https://" + u);
            }
        }
        if (serverUrls.isEmpty()) {
            if (listener != null) {
                listener.fail(null);
            }
        } else {
            // The response body is taken as the new base URL and applied without a second check.
            // The listener receives the raw result even when it is empty.
            HttpUtil.getWithFallback(serverUrls, new HFSdkListener.IHttpListener() {
                public void requestSuccess(String result) {
                    if (!StringUtils.isEmpty(result)) {
                        SdkManager.this.switchUrl(result, false);
                    }
                    if (listener != null) {
                        listener.success(result);
                    }
                }

                public void requestFail(IOException e) {
                    if (listener != null) {
                        listener.fail(null);
                    }
                }
            });
        }
    }

    public void setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
    }

    public void setExtras(Map map) {
        this.extras = map;
    }

    public void setAppInfo(AppInfo info) {
        this.appInfo = info;
    }

    /**
     * Private, so getInstance is the only way to obtain the shared object.
     */
    private SdkManager() {
    }

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    public Map getExtras() {
        return this.extras;
    }

    public String getChannel() {
        return this.channel;
    }

    /**
     * Returns "" rather than null when push is disabled.
     */
    public String getPushToken() {
        return this.pushModel != null ? this.pushModel.getPushId() : "";
    }

    public RoleInfo getRoleInfo() {
        return this.roleInfo;
    }

    public AppInfo getAppInfo() {
        return this.appInfo;
    }

    public void hideLoading() {
        if (this.loadingHud != null && this.loadingHud.isShowing()) {
            this.loadingHud.dismiss();
        }
    }

    public void pauseFloatView() {
        if (this.initialized && this.activity != null && this.floatView != null) {
            this.floatView.pause();
        }
    }

    /**
     * The assistant counts as open only when appInfo is present and its flag equals exactly 1.
     */
    public boolean isAssistantOpen() {
        return this.appInfo != null && this.appInfo.getAssativeOpen() == 1;
    }

    public boolean isLogEnabled() {
        return this.logEnabled;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    public boolean isPushEnabled() {
        // True only if a push model exists and it reports notification permission.
        return this.pushModel != null && this.pushModel.hasPermission();
    }

    public boolean isPushRegistered() {
        return this.pushModel != null && this.pushModel.isOptedIn();
    }

    /**
     * Same rule as the assistant flag: appInfo must be present and the value must be 1.
     */
    public boolean isShowList() {
        return this.appInfo != null && this.appInfo.getIs_show_list() == 1;
    }

    public boolean isSupportMailRequired() {
        // With no appInfo, the result is true. Store status 2 gives false regardless of mail. Any
        // other status gives true only when a support mail is set.
        return this.appInfo == null || (this.appInfo.getStoreStatus() != 2 && !StringUtils.isEmpty(this.appInfo.getSupportMail()));
    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    public void onPreInit() {
    }

    /**
     * Empty hook, called by showExitDialog before the dialog is built.
     */
    public void onExitStart() {
    }

    /**
     * Empty hook, called when the exit dialog is cancelled, before the listener is told.
     */
    public void onExitCancel() {
    }

    /**
     * Login release and float view teardown only run when initialized; everything else runs every
     * time. initialized, loggedIn and pushModel are not cleared, so a later init reports success
     * at once without reinitializing.
     */
    public void reset() {
        if (this.initialized) {
            LoginManager.getInstance().release();
            if (this.floatView != null) {
                this.floatView.destroy();
                this.floatView = null;
            }
        }
        if (this.consentBanner != null) {
            this.consentBanner.dismiss();
            this.consentBanner = null;
        }
        BillingManager.getInstance().destroy();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        if (this.pushModel != null) {
            this.pushModel.detach();
        }
        this.loadingHud = null;
    }

    public void openAccountCenter() {
        // Uses the stored activity, so calling this before init throws a NullPointerException.
        activity.startActivity(new Intent(activity, AccountView.class));
    }

    public void resumeFloatView() {
        // Does nothing unless initialized, an activity is stored and a float view was created at
        // login.
        if (this.initialized && this.activity != null && this.floatView != null) {
            this.floatView.resume();
        }
    }
}
