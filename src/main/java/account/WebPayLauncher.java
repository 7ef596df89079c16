/*
 * Opens web payment for an order, using the price and order details already in the OrderInfo
 * passed in. launch flattens order, user, role and attribution details into a query string. Item
 * 17 opens the server's order URL with that query in an external viewer. Any other item starts the
 * SDK's WebView activity, with the query passed as the data extra. Both intents are started from
 * SdkManager's activity, not from the constructor's Activity.
 */
package account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.support.DeviceInfo;
import app.support.HttpUtil;
import app.support.StringUtils;
import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.data.model.OrderInfo;
import com.norvovex.sdk.manager.SdkManager;
import com.norvovex.sdk.manager.UserManager;
import com.norvovex.sdk.view.WebView;

import java.util.HashMap;

public class WebPayLauncher {
    final Activity activity;
    final HFSdkListener.IPayListener payListener;
    OrderInfo orderInfo;

    public WebPayLauncher(Context context, OrderInfo orderInfo, HFSdkListener.IPayListener payListener) {
        // The context must be an Activity; it is used only for package and attribution lookups.
        this.activity = (Activity) context;
        this.orderInfo = orderInfo;
        this.payListener = payListener;
    }

    public void launch(String... datas) {
        String itemId = "0";// 这里需要赋默认的网页支付方式
        // With no varargs or a null array, the item id stays "0", which takes the WebView branch.
        if (datas != null && datas.length > 0) {
            itemId = datas[0];
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("appid", SdkManager.getInstance().getAppId());
        param.put("userId", UserManager.getInstance().getCurrentUserId());
        param.put("serverId", orderInfo.getServerId());
        param.put("gameOrderNo", orderInfo.getCpOrderId());
        param.put("productId", orderInfo.getGameGoodsId());
        param.put("payAmount", String.valueOf(orderInfo.getGoodsPrice()));
        param.put("extparams", orderInfo.getExtData());
        param.put("itemid", itemId);
        param.put("package", DeviceInfo.getPackageName(activity));
        param.put("afuid", DeviceInfo.getAfUid(activity));
        param.put("afadid", DeviceInfo.getAfAdId(activity));
        param.put("roleId", SdkManager.getInstance().getRoleInfo().getRoleId());
        param.put("access_token", UserManager.getInstance().getCurrentUser().getToken());

        String params = HttpUtil.buildQueryString(param);
        Intent intent;
        if ("17".equals(itemId)) {
            String url = ServerApi.getRequestServerOrderUrl();
            // The query is appended only when non-empty, so an empty parameter set opens the bare
            // order URL without a question mark.
            if (!StringUtils.isEmpty(params)) {
                url = url + "?" + params;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            intent = new Intent();
            // web支付
            intent.putExtra("data", params);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClass(SdkManager.getInstance().activity, WebView.class);
        }
        SdkManager.getInstance().activity.startActivity(intent);

    }
}
