/*
 * Registers a purchase order with the server, then routes payment by the item id the server
 * returns. submit shows a loading indicator, posts order details, role id, attribution ids and
 * token to the order registration endpoint, and hides the indicator in both callbacks. On error
 * code 0, the server's order id, price and unit are copied into the shared OrderInfo. That object
 * then goes either to BillingManager for in-app purchase or to WebPayLauncher. Network failure
 * reaches the listener as payError, and a missing or rejected reply as payFail.
 */
package account;

import android.app.Activity;
import android.content.Context;

import app.support.DeviceInfo;
import com.hjq.toast.Toaster;
import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.data.model.OrderInfo;
import com.norvovex.sdk.data.model.ServerOrder;
import com.norvovex.sdk.manager.BillingManager;
import com.norvovex.sdk.manager.SdkManager;
import com.norvovex.sdk.manager.UserManager;
import com.norvovex.sdk.utils.JsonUtil;

import java.io.IOException;
import java.util.HashMap;

public class OrderSubmitter {
    final Context context;
    final HFSdkListener.IPayListener payListener;
    OrderInfo orderInfo;

    public OrderSubmitter(Context context, OrderInfo orderInfo, HFSdkListener.IPayListener payListener) {
        this.context = context;
        this.payListener = payListener;
        this.orderInfo = orderInfo;
    }

    public void submit(String... datas) {
        // The context must be an Activity or this cast throws ClassCastException; the varargs are
        // ignored.
        SdkManager.getInstance().showLoadingIn((Activity) this.context);
        HashMap<String, Object> param = new HashMap<>();
        param.put("userId", UserManager.getInstance().getCurrentUserId());
        param.put("appid", SdkManager.getInstance().getAppId());
        param.put("serverId", orderInfo.getServerId());
        param.put("cpOrderId", orderInfo.getCpOrderId());
        param.put("goodsId", orderInfo.getGameGoodsId());
        // The request always asks for item 18, but the branch below follows the itemid in the
        // server's reply, not this value.
        param.put("itemid", String.valueOf(18));
        param.put("extParams", orderInfo.getExtData());
        param.put("roleId", SdkManager.getInstance().getRoleInfo().getRoleId());
        param.put("package", DeviceInfo.getPackageName(context));
        param.put("afuid", DeviceInfo.getAfUid(context));
        param.put("afadid", DeviceInfo.getAfAdId(context));
        param.put("access_token", UserManager.getInstance().getCurrentUser().getToken());

        ServerApi.registerOrder(param, new HFSdkListener.IHttpListener() {
            @Override
            public void requestFail(IOException e) {
                SdkManager.getInstance().hideLoading();
                if (payListener != null) {
                    payListener.payError("");
                }
            }

            @Override
            public void requestSuccess(String params) {
                SdkManager.getInstance().hideLoading();
                ServerOrder serverOrder = JsonUtil.fromJson(params, ServerOrder.class);
                if (serverOrder == null) {
                    if (payListener != null) {
                        payListener.payFail("");
                    }
                } else if (serverOrder.getErrorCode() == 0) {
                    // These setters change the OrderInfo passed to the constructor, so that same
                    // object carries the server order id and price into the billing or web step.
                    orderInfo.setOrderId(serverOrder.getOrderId());
                    orderInfo.setGoodsPrice(serverOrder.getPrice());
                    orderInfo.setGoodsPriceUnit(serverOrder.getUnit());
                    // Item 18 is paid through in-app billing, any other item through the web
                    String itemId = serverOrder.getItemid();
                    if (String.valueOf(18).equals(itemId)) {
                        BillingManager.getInstance().purchaseProduct(orderInfo);
                    } else {
                        // 跳转到网页支付
                        WebPayLauncher webPayLauncher = new WebPayLauncher(context, orderInfo, payListener);
                        // The server's item id becomes the first vararg of launch, where it
                        // selects between the external viewer and the in-app web view.
                        webPayLauncher.launch(itemId);
                    }
                } else {
                    Toaster.show(serverOrder.getErrorMessage());
                    if (payListener != null) {
                        payListener.payFail(serverOrder.getErrorMessage());
                    }
                }
            }
        });
    }
}
