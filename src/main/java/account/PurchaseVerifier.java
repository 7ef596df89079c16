/*
 * Reports a completed in-app purchase to the server for confirmation and, once the server accepts
 * it, consumes the purchase through BillingManager. verify builds the request from the Purchase's
 * first product id, signature and original JSON, plus the current user's id and token. Consumption
 * happens only after error code 0, so a rejected or failed confirmation leaves the purchase
 * unconsumed.
 */
package account;

import android.app.Activity;
import android.content.Context;

import app.support.DeviceInfo;
import com.android.billingclient.api.Purchase;
import com.hjq.toast.Toaster;
import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.data.model.ServerOrder;
import com.norvovex.sdk.manager.BillingManager;
import com.norvovex.sdk.manager.SdkManager;
import com.norvovex.sdk.manager.UserManager;
import com.norvovex.sdk.utils.JsonUtil;

import java.io.IOException;
import java.util.HashMap;

public class PurchaseVerifier {
    final Activity activity;
    final HFSdkListener.IPayListener payListener;
    Purchase purchase;

    public PurchaseVerifier(Context context, Purchase purchase, HFSdkListener.IPayListener payListener) {
        // The context must be an Activity; any other Context throws ClassCastException at
        // construction.
        this.activity = (Activity) context;
        this.purchase = purchase;
        this.payListener = payListener;
    }

    public void verify(String... datas) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("userId", UserManager.getInstance().getCurrentUserId());
        param.put("appid", SdkManager.getInstance().getAppId());
        // orderId is added only when account identifiers are present; otherwise the request goes
        // out without that key.
        if (purchase.getAccountIdentifiers() != null) {
            param.put("orderId", purchase.getAccountIdentifiers().getObfuscatedProfileId());
        }
        param.put("payStatus", "0");
        // Only the first product of the purchase is sent; an empty product list would throw
        // IndexOutOfBoundsException.
        param.put("goodsId", purchase.getProducts().get(0));
        param.put("transactionNumber", purchase.getSignature());
        param.put("purchaseData", purchase.getOriginalJson());
        param.put("package", DeviceInfo.getPackageName(activity));
        param.put("access_token", UserManager.getInstance().getCurrentUser().getToken());

        ServerApi.confirmOrder(param, new HFSdkListener.IHttpListener() {
            @Override
            public void requestFail(IOException e) {
                if (payListener != null) {
                    payListener.payError("");
                }
            }

            @Override
            public void requestSuccess(String params) {
                ServerOrder serverOrder = JsonUtil.fromJson(params, ServerOrder.class);
                if (serverOrder == null) {
                    if (payListener != null) {
                        payListener.payError("");
                    }
                } else if (serverOrder.getErrorCode() == 0) {
                    BillingManager.getInstance().consumePurchase(purchase);
                    if (payListener != null) {
                        payListener.paySuccess("");
                    }
                } else {
                    // A rejection is shown as a toast only when a listener exists, unlike
                    // OrderSubmitter, which shows it regardless.
                    if (payListener != null) {
                        Toaster.show(serverOrder.getErrorMessage());
                        payListener.payFail(serverOrder.getErrorMessage());
                    }
                }
            }
        });
    }
}
