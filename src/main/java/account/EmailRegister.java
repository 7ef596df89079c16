/*
 * Registers an account by email and password and reports the outcome to a login listener.
 * loginWithEmail validates the input and sends it, with device identifiers and the app id, through
 * ServerApi.registerUser. On success it adds the returned user to UserManager with its guest flag.
 * Unlike the password change flow, callbacks here do not depend on the SDK's login state.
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

public class EmailRegister {
    final Context context;
    final HFSdkListener.ILoginListener listener;
    /**
     * When false, the result is handled silently: the login activity stays open and server error
     * messages are not toasted, while listener callbacks still fire.
     */
    final boolean showResult;

    public EmailRegister(Context context, HFSdkListener.ILoginListener listener) {
        this.context = context;
        this.listener = listener;
        this.showResult = true;
    }

    public EmailRegister(Context context, HFSdkListener.ILoginListener listener, boolean showResult) {
        this.context = context;
        this.listener = listener;
        this.showResult = showResult;
    }

    /**
     * params needs at least email and password; only a third entry exactly equal to "isguest"
     * marks a guest, so "ISGUEST" or "guest" yields false.
     */
    public void loginWithEmail(String... params) {
        String email = params[0];
        String password = params[1];
        final boolean isguest;
        // optional third parameter marks a guest account
        if (params.length > 2) {
            isguest = params[2].equals("isguest");
        } else {
            isguest = false;
        }
        // StringUtils.isEmail checks the email format here, while the password only has to be
        // non-empty.
        if (!StringUtils.isEmail(email) || StringUtils.isEmpty(password)) {
            if (listener != null) {
                listener.loginFail(null);
            }
        } else {
            HashMap<String, Object> data = new HashMap<>();
            data.put("email", email);
            data.put("password", password);
            data.put("idfa", DeviceInfo.getIdfa(context));
            data.put("adid", DeviceInfo.getAdid(context));
            data.put("appid", SdkManager.getInstance().getAppId());
            data.put("package", DeviceInfo.getPackageName(context));
            // The guest flag goes to the server as the string "1" or "0", and the same boolean is
            // passed to addUser.
            data.put("isguest", isguest ? "1" : "0");
            ServerApi.registerUser(data, new HFSdkListener.IHttpListener() {
                @Override
                public void requestSuccess(String result) {
                    UserInfo info = JsonUtil.fromJson(result, UserInfo.class);
                    // An unparseable reply becomes a UserInfo with error code 3, whereas a network
                    // failure below reports null instead.
                    if (info == null) {
                        if (listener != null) {
                            info = new UserInfo();
                            info.setErrorCode(3);
                            listener.loginFail(info);
                        }
                        return;
                    }
                    if (info.getErrorCode() == 0) {
                        UserManager.getInstance().addUser(info, isguest);
                        if (showResult) {
                            LoginManager.getInstance().finishActivity(context);
                        }
                        if (listener != null) {
                            listener.loginSuccess(info);
                        }
                    } else {
                        if (showResult) {
                            Toaster.show(info.getErrorMessage());
                        }
                        if (listener != null) {
                            listener.loginFail(info);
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
}
