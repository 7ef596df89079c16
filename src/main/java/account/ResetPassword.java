/*
 * Completes a password reset for an email address using a reset token and a new password, then
 * treats a successful reply as a login. resetPassword checks its arguments and sends them through
 * ServerApi.resetPassword. On error code 0 it closes the login activity, stores the returned
 * UserInfo and calls loginSuccess.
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

public class ResetPassword {
    final Context context;
    final HFSdkListener.ILoginListener listener;

    public ResetPassword(Context context, HFSdkListener.ILoginListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void resetPassword(String... params) {
        // params must hold email, reset token and new password in that order; missing or empty
        // values return silently, without calling the listener or showing a message.
        if (params == null || params.length < 3) {
            return;
        }
        String email = params[0];
        String token = params[1];
        String newPassword = params[2];
        if (StringUtils.isEmpty(email)) {
            return;
        }
        if (StringUtils.isEmpty(token)) {
            return;
        }
        if (StringUtils.isEmpty(newPassword)) {
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("appid", SdkManager.getInstance().getAppId());
        data.put("email", email);
        // The token travels under the key resetPwdToken, distinct from the access_token that the
        // other account requests send.
        data.put("resetPwdToken", token);
        data.put("newPassword", newPassword);
        data.put("package", DeviceInfo.getPackageName(context));
        ServerApi.resetPassword(data, new HFSdkListener.IHttpListener() {
            @Override
            public void requestSuccess(String result) {
                UserInfo info = JsonUtil.fromJson(result, UserInfo.class);
                // An unparseable reply is ignored, so the listener may receive no callback at all;
                // a network failure below reports loginFail with null.
                if (info != null) {
                    if (info.getErrorCode() == 0) {
                        LoginManager.getInstance().finishActivity(context);
                        // saveUser runs after finishActivity and before the listener is told, so
                        // the stored user is already updated when loginSuccess runs.
                        UserManager.getInstance().saveUser(info);
                        if (listener != null) {
                            listener.loginSuccess(info);
                        }
                    } else {
                        // A server-side rejection toasts the server's message and passes the
                        // parsed UserInfo to loginFail, so the listener can read the error code.
                        Toaster.show(info.getErrorMessage());
                        if (listener != null) {
                            listener.loginFail(info);
                        }
                    }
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
