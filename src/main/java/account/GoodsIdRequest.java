/*
 * Asks the server for the goods id configured for a pay channel and hands it to an IBaseListener.
 * fetchGoodsId sends the app id, app key, package name and channel through
 * ServerApi.fetchItemConfig and parses the reply as a PayItem.
 */
package account;

import android.content.Context;

import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.data.model.PayItem;
import com.norvovex.sdk.manager.SdkManager;
import com.norvovex.sdk.utils.JsonUtil;

import app.support.DeviceInfo;
import app.support.StringUtils;

import java.io.IOException;
import java.util.HashMap;

public class GoodsIdRequest {
    Context context;
    final HFSdkListener.IBaseListener callback;

    public GoodsIdRequest(Context context, HFSdkListener.IBaseListener callback) {
        this.context = context;
        this.callback = callback;
    }

    public void fetchGoodsId(String... params) {
        String paychannel;
        // Only the first entry of params is used; with no entries the channel is "18".
        if (params.length > 0) {
            paychannel = params[0];
        } else {
            // default pay channel when none is given
            paychannel = "18";
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("appid", SdkManager.getInstance().getAppId());
        data.put("appkey", SdkManager.getInstance().getAppKey());
        data.put("package", DeviceInfo.getPackageName(context));
        data.put("paychannel", paychannel);
        ServerApi.fetchItemConfig(data, new HFSdkListener.IHttpListener() {
            @Override
            public void requestSuccess(String result) {
                PayItem payItem = JsonUtil.fromJson(result, PayItem.class);
                // success fires only for a parsed reply with error code 0 and a non-empty goods
                // id; every other reply ends without any callback.
                if (payItem != null) {
                    if (payItem.getErrorCode() == 0) {
                        String goodsId = payItem.getGoodsid();
                        if (!StringUtils.isEmpty(goodsId)) {
                            if (callback != null) {
                                callback.success(goodsId);
                            }
                        }
                    }
                }
            }

            @Override
            public void requestFail(IOException e) {
                if (callback != null) {
                    // Network failures pass the exception's localized message to fail, and that
                    // message may be null.
                    callback.fail(e.getLocalizedMessage());
                }
            }
        });
    }
}
