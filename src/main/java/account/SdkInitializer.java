/*
 * Performs the SDK startup request. It posts app id, app key, app version, device id and package
 * name to the init endpoint. On error code 0 it stores the returned AppInfo in SdkManager and
 * reports initSuccess. A network failure, an unparseable reply and a non-zero error code all end
 * in initFail, each with a different message.
 */
package account;

import android.content.Context;

import app.support.DeviceInfo;
import cn.thinkingdata.analytics.TDAnalytics;
import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.data.model.AppInfo;
import com.norvovex.sdk.manager.SdkManager;
import com.norvovex.sdk.utils.JsonUtil;

import java.io.IOException;
import java.util.HashMap;

public class SdkInitializer {
    final Context context;
    final HFSdkListener.IInitListener initListener;

    public SdkInitializer(Context context, HFSdkListener.IInitListener initListener) {
        this.context = context;
        this.initListener = initListener;
    }

    public void initialize(String... datas) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("appid", SdkManager.getInstance().getAppId());
        param.put("appkey", SdkManager.getInstance().getAppKey());
        param.put("appver", DeviceInfo.getAppVersion(context));
        param.put("idfa", DeviceInfo.getIdfa(context));
        param.put("package", DeviceInfo.getPackageName(context));

        ServerApi.initUser(param, new HFSdkListener.IHttpListener() {
            @Override
            public void requestFail(IOException e) {
                if (initListener != null) {
                    initListener.initFail("init call error! error is: " + e.getLocalizedMessage());
                }
            }

            @Override
            public void requestSuccess(String params) {
                AppInfo ai = JsonUtil.fromJson(params, AppInfo.class);
                if (ai != null && ai.getErrorCode() == 0) {
                    long serverTime = ai.getServertime();
                    // Server time calibrates the analytics clock only when positive, so a zero or
                    // negative servertime leaves the clock uncalibrated.
                    if (serverTime > 0) {
                        TDAnalytics.calibrateTime(serverTime);
                    }
                    // AppInfo is stored before the listener is called, so code running inside
                    // initSuccess can already read it from SdkManager.
                    SdkManager.getInstance().setAppInfo(ai);
                    if (initListener != null) {
                        initListener.initSuccess("");
                    }
                } else {
                    if (initListener != null) {
                        // When parsing fails, the failure message is an empty string.
                        String msg = ai != null ? ai.getErrorMessage() : "";
                        initListener.initFail(msg);
                    }
                }
            }
        });
    }
}
