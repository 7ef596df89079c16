/*
 * Sends a push registration id and token to the server along with device id, app id and package
 * name. The user id and access token are added only while a session is logged in. The outcome is
 * only written to the log; nothing is reported to the caller.
 */
package account;

import android.content.Context;

import app.support.DeviceInfo;
import app.support.Logger;
import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.manager.SdkManager;
import com.norvovex.sdk.manager.UserManager;

import java.io.IOException;
import java.util.HashMap;

public class PushTokenRegistrar {

    final Context context;

    public PushTokenRegistrar(Context context) {
        this.context = context;
    }

    public void register(String... datas) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("idfa", DeviceInfo.getIdfa(context));
        param.put("appid", SdkManager.getInstance().getAppId());
        param.put("package", DeviceInfo.getPackageName(context));
        // datas[0] is the registration id and datas[1] the token; fewer than two elements throws
        // before any request is made.
        param.put("pushrid", datas[0]);
        param.put("pushtoken", datas[1]);
        if (SdkManager.getInstance().isLoggedIn()) {
            param.put("userId", UserManager.getInstance().getCurrentUserId());
            param.put("access_token", UserManager.getInstance().getCurrentUser().getToken());
        }

        ServerApi.registerPushToken(param, new HFSdkListener.IHttpListener() {
            @Override
            public void requestFail(IOException e) {
                Logger.logError("RegisterPushToken:" + e.getLocalizedMessage());
            }

            @Override
            public void requestSuccess(String params) {
                Logger.logInfo("RegisterPushToken:" + params);
            }
        });
    }
}
