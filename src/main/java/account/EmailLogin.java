/*
 * Logs in with email and password. It validates the pair, posts it with app id and package name to
 * the login endpoint, and turns the reply into listener callbacks. On error code 0 it closes the
 * login activity, stores the user through UserManager.saveUser and calls loginSuccess; every other
 * outcome ends in loginFail. Unlike EmailBinder, these callbacks do not depend on the current
 * session state.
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

public class EmailLogin {
    final Context context;
    final HFSdkListener.ILoginListener loginListener;

    public EmailLogin(Context context, HFSdkListener.ILoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
    }

    public void login(String... datas) {
        String account = datas[0];
        String pwd = datas[1];
        // The email goes through StringUtils.isValid, while the password only has to be non-empty.
        // Either failure calls loginFail(null) and sends nothing.
        if (!StringUtils.isValid(account) || StringUtils.isEmpty(pwd)) {
            if (loginListener != null) {
                loginListener.loginFail(null);
            }
            return;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("email", account);
        param.put("password", pwd);
        param.put("appid", SdkManager.getInstance().getAppId());
        param.put("package", DeviceInfo.getPackageName(context));

        ServerApi.loginUser(param, new HFSdkListener.IHttpListener() {
            @Override
            public void requestFail(IOException e) {
                // Network errors pass null, while parse failures below pass a UserInfo carrying
                // error code 3, so listeners must handle both.
                if (loginListener != null) {
                    loginListener.loginFail(null);
                }
            }

            @Override
            public void requestSuccess(String params) {
                UserInfo ui = JsonUtil.fromJson(params, UserInfo.class);
                if (ui == null) {
                    if (loginListener != null) {
                        ui = new UserInfo();
                        ui.setErrorCode(3);
                        loginListener.loginFail(ui);
                    }
                } else if (ui.getErrorCode() == 0) {
                    // finishActivity runs before the user is saved and the listener notified, so
                    // loginSuccess is called after the login screen has been told to finish.
                    LoginManager.getInstance().finishActivity(context);
                    UserManager.getInstance().saveUser(ui);
                    if (loginListener != null) {
                        loginListener.loginSuccess(ui);
                    }
                } else {
                    Toaster.show(ui.getErrorMessage());
                    if (loginListener != null) {
                        loginListener.loginFail(ui);
                    }
                }
            }
        });
    }

}
