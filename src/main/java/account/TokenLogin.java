/*
 * Logs a stored user back in with the access token saved for that user and reports to a login
 * listener. loginWithToken takes the user id from params or from the current user, looks up the
 * stored UserInfo for its token, and sends both through ServerApi.quickLogin. A successful reply
 * replaces the stored user and, when saveLogin is true, closes the login activity before
 * loginSuccess.
 */
package account;

import android.content.Context;

import com.hjq.toast.Toaster;
import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.data.model.UserInfo;
import com.norvovex.sdk.manager.LoginManager;
import com.norvovex.sdk.manager.SdkManager;
import com.norvovex.sdk.manager.UserManager;
import com.norvovex.sdk.utils.JsonUtil;

import app.support.DeviceInfo;
import app.support.StringUtils;

import java.io.IOException;
import java.util.HashMap;

public class TokenLogin {
    final Context context;
    final HFSdkListener.ILoginListener listener;
    /**
     * Only controls whether finishActivity is called on success; the user is saved either way.
     */
    final boolean saveLogin;

    public TokenLogin(Context context, HFSdkListener.ILoginListener listener) {
        this.context = context;
        this.listener = listener;
        this.saveLogin = true;
    }

    public TokenLogin(Context context, HFSdkListener.ILoginListener listener, boolean saveLogin) {
        this.context = context;
        this.listener = listener;
        this.saveLogin = saveLogin;
    }

    public void loginWithToken(String... params) {
        String currentUserId = null;
        // params may be null or empty; only a non-empty first entry overrides the current user id.
        if (params != null && params.length > 0) {
            currentUserId = params[0];
        }
        // fall back to the currently signed-in user
        if (StringUtils.isEmpty(currentUserId)) {
            currentUserId = UserManager.getInstance().getCurrentUserId();
        }
        // When neither source gives an id, loginFail(null) is reported and no request is made.
        if (StringUtils.isEmpty(currentUserId)) {
            if (listener != null) {
                listener.loginFail(null);
            }
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("userId", currentUserId);
        data.put("appid", SdkManager.getInstance().getAppId());
        // The token comes from UserManager's stored record for the chosen id rather than from the
        // current user, so logging in as another saved account uses that account's own token.
        UserInfo currentUser = UserManager.getInstance().getUserById(currentUserId);
        data.put("access_token", currentUser.getToken());
        data.put("package", DeviceInfo.getPackageName(context));
        data.put("adid", DeviceInfo.getAdid(context));
        ServerApi.quickLogin(data, new HFSdkListener.IHttpListener() {
            @Override
            public void requestSuccess(String result) {
                UserInfo info = JsonUtil.fromJson(result, UserInfo.class);
                if (info == null) {
                    if (listener != null) {
                        info = new UserInfo();
                        info.setErrorCode(3);
                        listener.loginFail(info);
                    }
                    return;
                }
                if (info.getErrorCode() == 0) {
                    UserManager.getInstance().saveUser(info);
                    if (saveLogin) {
                        LoginManager.getInstance().finishActivity(context);
                    }
                    if (listener != null) {
                        listener.loginSuccess(info);
                    }
                } else {
                    // A rejected token gives no listener callback; the server message is toasted
                    // and the main login view is opened instead.
                    Toaster.show(info.getErrorMessage());
                    LoginManager.getInstance().openMainView(context);
                }
            }

            @Override
            public void requestFail(IOException e) {
                if (listener != null) {
                    listener.loginFail(null);
                }
            }
        });
    }
}
