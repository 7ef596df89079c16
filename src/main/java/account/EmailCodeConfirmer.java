/*
 * Sends an email and verification code, plus app id and package name, to the confirm-code endpoint
 * and passes a successfully parsed UserInfo to the login listener. Unlike the login flows it never
 * calls loginFail: network and server errors are only shown as toasts.
 */
package account;

import android.content.Context;

import app.support.DeviceInfo;
import app.support.StringUtils;
import com.hjq.toast.Toaster;
import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.R;
import com.norvovex.sdk.data.model.UserInfo;
import com.norvovex.sdk.manager.SdkManager;
import com.norvovex.sdk.utils.JsonUtil;

import java.io.IOException;
import java.util.HashMap;

public class EmailCodeConfirmer {
    final Context context;
    final HFSdkListener.ILoginListener loginListener;

    public EmailCodeConfirmer(Context context, HFSdkListener.ILoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
    }

    /**
     * Returns with no request and no callback when the email is empty. The code in datas[1] is not
     * checked, and datas must hold two elements.
     */
    public void confirm(String... datas) {
        String account = datas[0];
        if (StringUtils.isEmpty(account)) {
            return;
        }
        String code = datas[1];
        HashMap<String, Object> param = new HashMap<>();
        param.put("appid", SdkManager.getInstance().getAppId());
        param.put("email", account);
        param.put("code", code);
        param.put("package", DeviceInfo.getPackageName(context));

        ServerApi.confirmCode(param, new HFSdkListener.IHttpListener() {
            @Override
            public void requestFail(IOException e) {
                Toaster.show(R.string.hf_txt_network_error);
            }

            @Override
            public void requestSuccess(String params) {
                // A null parse result falls through both branches, so the caller gets no callback
                // and no toast at all.
                UserInfo ui = JsonUtil.fromJson(params, UserInfo.class);
                if (ui != null) {
                    if (ui.getErrorCode() == 0) {
                        if (loginListener != null) {
                            loginListener.loginSuccess(ui);
                        }
                    } else {
                        Toaster.show(ui.getErrorMessage());
                    }
                }
            }
        });
    }
}
