/*
 * Links an email and password to the current user's account by posting them to the bind endpoint
 * through ServerApi, together with the user id, app id, session token and package name. The caller
 * passes the email and password as the first two varargs. The HTTP callback parses the reply into
 * UserInfo; on error code 0 it closes the login activity and adds the user to UserManager. The
 * listener hears of success or failure only while SdkManager reports no logged-in session, so a
 * bind made while logged in reports nothing through it.
 */
package account;

import android.content.Context;

import app.support.DeviceInfo;
import app.support.StringUtils;
import com.hjq.toast.Toaster;
import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.data.model.UserInfo;
import com.norvovex.sdk.manager.LoginManager;
import com.norvovex.sdk.manager.SdkManager;
import com.norvovex.sdk.manager.UserManager;
import com.norvovex.sdk.utils.JsonUtil;

import java.io.IOException;
import java.util.HashMap;

public class EmailBinder {
    final Context context;
    final HFSdkListener.ILoginListener loginListener;

    public EmailBinder(Context context, HFSdkListener.ILoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
    }

    /**
     * Needs at least two elements in datas, or ArrayIndexOutOfBoundsException is thrown before any
     * check runs. Empty input is reported as loginFail(null) only when no session is active.
     */
    public void bindEmail(String... datas) {
        String email = datas[0];
        String pwd = datas[1];
        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(pwd)) {
            if (!SdkManager.getInstance().isLoggedIn() && loginListener != null) {
                loginListener.loginFail(null);
            }
            return;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("userId", UserManager.getInstance().getCurrentUserId());
        param.put("appid", SdkManager.getInstance().getAppId());
        // getCurrentUser() must be non-null here; the same token is sent under both token and
        // access_token.
        param.put("token", UserManager.getInstance().getCurrentUser().getToken());
        param.put("access_token", UserManager.getInstance().getCurrentUser().getToken());
        param.put("email", email);
        param.put("password", pwd);
        param.put("package", DeviceInfo.getPackageName(context));

        ServerApi.bindAccount(param, new HFSdkListener.IHttpListener() {
            @Override
            public void requestFail(IOException e) {
                // A network failure becomes a UserInfo with error code 3, so the listener sees the
                // same shape as a parse failure below.
                if (SdkManager.getInstance().isLoggedIn()) {
                    return;
                }
                if (loginListener != null) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setErrorCode(3);
                    loginListener.loginFail(userInfo);
                }
            }

            @Override
            public void requestSuccess(String params) {
                UserInfo userInfo = JsonUtil.fromJson(params, UserInfo.class);
                if (userInfo == null) {
                    if (SdkManager.getInstance().isLoggedIn()) {
                        return;
                    }
                    if (loginListener != null) {
                        userInfo = new UserInfo();
                        userInfo.setErrorCode(3);
                        loginListener.loginFail(userInfo);
                    }
                } else if (userInfo.getErrorCode() == 0) {
                    // The activity is closed before the user is recorded. addUser is called with
                    // false here, whereas EmailLogin stores its user with saveUser.
                    LoginManager.getInstance().finishActivity(context);
                    UserManager.getInstance().addUser(userInfo, false);
                    if (!SdkManager.getInstance().isLoggedIn()) {
                        if (loginListener != null) {
                            loginListener.loginSuccess(userInfo);
                        }
                    }
                } else {
                    Toaster.show(userInfo.getErrorMessage());
                    if (SdkManager.getInstance().isLoggedIn()) {
                        return;
                    }
                    if (loginListener != null) {
                        loginListener.loginFail(userInfo);
                    }
                }
            }
        });
    }
}
