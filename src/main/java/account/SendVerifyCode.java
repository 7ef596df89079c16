/*
 * Asks the server to email a verification code and reports the outcome only through toasts; with
 * no listener, callers get no result in code.
 */
package account;

import android.content.Context;

import com.hjq.toast.Toaster;
import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.R;
import com.norvovex.sdk.data.model.UserInfo;
import com.norvovex.sdk.manager.SdkManager;
import com.norvovex.sdk.utils.JsonUtil;

import app.support.DeviceInfo;
import app.support.StringUtils;

import java.io.IOException;
import java.util.HashMap;

public class SendVerifyCode {
    final Context context;

    public SendVerifyCode(Context context) {
        this.context = context;
    }

    /**
     * Only params[0] is read and it must exist; an empty email returns without a request or a
     * message.
     */
    public void sendVerifyCode(String... params) {
        final String email = params[0];
        if (StringUtils.isEmpty(email)) {
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("email", email);
        data.put("appid", SdkManager.getInstance().getAppId());
        data.put("package", DeviceInfo.getPackageName(context));
        ServerApi.sendCode(data, new HFSdkListener.IHttpListener() {
            @Override
            public void requestSuccess(String result) {
                UserInfo info = JsonUtil.fromJson(result, UserInfo.class);
                // Error code 0 shows the fixed success string, any other code shows the server's
                // message, and an unparseable reply shows nothing.
                if (info != null) {
                    if (info.getErrorCode() == 0) {
                        Toaster.show(R.string.hf_txt_code_sent_success);
                    } else {
                        Toaster.show(info.getErrorMessage());
                    }
                }
            }

            @Override
            public void requestFail(IOException e) {
                // A network failure shows a generic string resource rather than the exception
                // text.
                Toaster.show(R.string.hf_txt_network_error);
            }
        });
    }
}
