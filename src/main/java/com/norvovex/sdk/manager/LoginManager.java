/*
 * Decides how a player gets signed in and runs the guest sign-up path. login first checks the
 * listener, the context and SDK initialization. It then stores the listener in a shared field and
 * picks one of three paths: resume a saved user by token, open MainView, or sign up a guest
 * straight away. guestLogin registers a random email and password, shows them in a dialog on
 * success and passes each outcome to the stored listener. It retries when the failure carries
 * error code 28. One lazily built instance holds that listener and the retry counter for the whole
 * process.
 */
package com.norvovex.sdk.manager;

import account.EmailRegister;
import account.TokenLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.support.StringUtils;

import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.data.model.UserInfo;
import com.norvovex.sdk.view.GuestAlertDialog;
import com.norvovex.sdk.view.MainView;

public class LoginManager {

    /**
     * Volatile, so the double-checked locking in getInstance hands every thread a fully
     * constructed object.
     */
    private volatile static LoginManager instance;

    /**
     * Counts guest sign-up retries for error code 28. It lives on the singleton, so it adds up
     * across guestLogin calls and is not kept per call.
     */
    private int retryCount = 0;

    /**
     * Written by login and read by the guest callbacks below and by the account screens, which
     * pass it to their own requests; it stays null until login stores one.
     */
    private HFSdkListener.ILoginListener loginListener;


    private LoginManager() {
    }



    public void finishActivity(Context context) {
        // The cast means a non-null context must be an Activity.
        if (context != null) {
            ((Activity)context).finish();
        }
    }



    public HFSdkListener.ILoginListener getLoginListener() {
        return loginListener;
    }



    /**
     * The unlocked test skips the lock once the instance exists. The locked test stops two threads
     * that both saw null from building two instances.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public void release() {
    }


    public void openMainView(Context context) {
        Intent intent = new Intent(context, MainView.class);
        context.startActivity(intent);
    }


    public void login(Context context, HFSdkListener.ILoginListener listener) {

        // Returns with no callback at all when either argument is null.
        if (listener == null || context == null) {
            return;
        }
        // This failure is reported before the field is assigned, so loginListener keeps whatever
        // an earlier call stored.
        if (!SdkManager.getInstance().isInitialized()) {
            listener.loginError();
            return;
        }
        loginListener = listener;

        UserInfo user = UserManager.getInstance().getCurrentUser();
        // A saved user is resumed by token. With none, isShowList chooses between MainView and an
        // immediate guest sign-up.
        if (user != null) {
            new TokenLogin(context, listener, false).loginWithToken();
        } else {
            if (SdkManager.getInstance().isShowList()) {
                openMainView(context);
            } else {
                guestLogin(context, false);
            }
        }
    }


    public void guestLogin(Context context, boolean finish) {
        // Built from one randomLetters character, nine randomChars characters, '@', the app id and
        // '.com'. For example, app id 123 gives a ten-character local part at 123.com.
        String email = StringUtils.randomLetters(1, false) + StringUtils.randomChars(9 , false) + '@' + SdkManager.getInstance()
                .getAppId() + ".com";
        String password = StringUtils.randomChars(6, true);
        // The cast means guestLogin needs an Activity. The loading view is hidden again at the
        // start of each of the three callbacks.
        SdkManager.getInstance().showLoadingIn((Activity) context);
        new EmailRegister(context, new HFSdkListener.ILoginListener() {
            @Override
            public void loginError() {
                SdkManager.getInstance().hideLoading();
                if (loginListener != null) {
                    loginListener.loginError();
                }
            }

            @Override
            public void loginSuccess(UserInfo userInfo) {
                SdkManager.getInstance().hideLoading();
                // The dialog goes on the SDK's activity, or else on the calling context, and is
                // skipped if both are null or finishing. Success still reaches the listener either
                // way.
                Activity actv = SdkManager.getInstance().activity;
                if (actv == null || actv.isFinishing()) {
                    if (context == null || ((Activity) context).isFinishing()) {
                        actv = null;
                    } else {
                        actv = (Activity) context;
                    }
                }
                if (actv != null) {
                    GuestAlertDialog dialog = new GuestAlertDialog(actv);
                    dialog.setEmailAndPassword(email, password);
                    dialog.show();
                }
                if (loginListener != null) {
                    loginListener.loginSuccess(userInfo);
                }
                // finish is passed through retries, so the caller's activity closes only after the
                // sign-up that finally succeeds.
                if (finish) {
                    finishActivity(context);
                }
            }

            @Override
            public void loginFail(UserInfo userInfo) {
                SdkManager.getInstance().hideLoading();
                // Only code 28 retries, each time with a fresh random email and password. With the
                // counter starting at 0, the first three such failures retry (1, 2, 3) and the
                // fourth reports loginError. A null userInfo or any other code ends here with no
                // callback.
                if (userInfo != null && userInfo.getErrorCode() == 28) {
                    retryCount++;
                    if (retryCount > 3) {
                        if (loginListener != null) {
                            loginListener.loginError();
                        }
                    } else {
                        guestLogin(context, finish);
                    }
                }
            }
        }, false).loginWithEmail(email, password, "isguest");
    }
}
