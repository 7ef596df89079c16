/*
 * Sends a password change for the signed-in user to the server and turns the reply into login
 * listener callbacks. changePassword reads the current user id and token from UserManager, builds
 * the request map and passes it to ServerApi.modifyPassword. The anonymous IHttpListener then
 * parses the reply into a UserInfo. Every listener callback, including the one for invalid input,
 * fires only while SdkManager reports no active login, so an already logged-in caller gets no
 * result through the listener.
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

public class ChangePassword {
    final Context context;
    final HFSdkListener.ILoginListener listener;

    public ChangePassword(Context context, HFSdkListener.ILoginListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * params must hold at least two entries, old password then new password; fewer throws
     * ArrayIndexOutOfBoundsException before any check runs.
     */
    public void changePassword(String... params) {
        String userId = UserManager.getInstance().getCurrentUserId();
        String oldPassword = params[0];
        String newPassword = params[1];

        // An empty user id or either empty password skips the request and reports loginFail with
        // null instead of a UserInfo.
        if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(oldPassword) &&
                !StringUtils.isEmpty(newPassword)) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("userId", userId);
            data.put("appid", SdkManager.getInstance().getAppId());
            data.put("oldPassword", oldPassword);
            data.put("newPassword", newPassword);
            data.put("package", DeviceInfo.getPackageName(context));
            data.put("access_token", UserManager.getInstance().getCurrentUser().getToken());
            ServerApi.modifyPassword(data, new HFSdkListener.IHttpListener() {
                @Override
                public void requestSuccess(String result) {
                    UserInfo info = JsonUtil.fromJson(result, UserInfo.class);
                    // A reply that does not parse is reported as a synthesized UserInfo with error
                    // code 3, the same code requestFail uses.
                    if (info == null) {
                        if (!SdkManager.getInstance().isLoggedIn()) {
                            if (listener != null) {
                                info = new UserInfo();
                                info.setErrorCode(3);
                                listener.loginFail(info);
                            }
                        }
                        return;
                    }
                    // Error code 0 means success; the login activity is closed first, then the
                    // returned UserInfo replaces the stored user through saveUser.
                    if (info.getErrorCode() == 0) {
                        LoginManager.getInstance().finishActivity(context);
                        UserManager.getInstance().saveUser(info);
                        if (!SdkManager.getInstance().isLoggedIn()) {
                            if (listener != null) {
                                listener.loginSuccess(info);
                            }
                        }
                    } else {
                        // Any other code shows the server's message as a toast and passes the
                        // parsed UserInfo, error code intact, to loginFail.
                        Toaster.show(info.getErrorMessage());
                        if (!SdkManager.getInstance().isLoggedIn()) {
                            if (listener != null) {
                                listener.loginFail(info);
                            }
                        }
                    }
                }

                @Override
                public void requestFail(IOException e) {
                    if (!SdkManager.getInstance().isLoggedIn()) {
                        if (listener != null) {
                            UserInfo info = new UserInfo();
                            info.setErrorCode(3);
                            listener.loginFail(info);
                        }
                    }
                }
            });
        } else {
            if (!SdkManager.getInstance().isLoggedIn()) {
                if (listener != null) {
                    listener.loginFail(null);
                }
            }
        }
    }
}
