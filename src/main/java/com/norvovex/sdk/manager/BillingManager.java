/*
 * Wraps Google Play Billing for the SDK as one shared instance that holds a BillingClient, the
 * current Activity, the order and the listeners. init builds the client, connects, and then loads
 * product IDs from the server and queries their details into productDetailsMap, reporting
 * formatted prices to the product listener. startPay and pay choose between ordering through
 * OrderSubmitter, a web payment, or the OpView screen, using the item IDs and flags in AppInfo.
 * purchaseProduct makes sure the product's details are cached and then opens the Play purchase
 * screen; the results return through purchasesUpdatedListener, which sends bought items to
 * PurchaseVerifier and cancels to the pay listener. Each client call goes through runWhenReady, so
 * init must run first; until it does, those calls are dropped.
 */
package com.norvovex.sdk.manager;

import account.GoodsIdRequest;
import account.OrderSubmitter;
import account.PurchaseVerifier;
import account.WebPayLauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.support.Logger;
import app.support.StringUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.hjq.toast.Toaster;
import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.R;
import com.norvovex.sdk.data.model.AppInfo;
import com.norvovex.sdk.data.model.OrderInfo;
import com.norvovex.sdk.view.OpView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Google Play Billing 管理器
 * 负责处理Google内购相关操作
 */
public class BillingManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a half-built object.
     */
    private static volatile BillingManager instance;
    private BillingClient billingClient;
    /**
     * Keyed by Play product ID and filled only by successful detail queries; entries are added or
     * overwritten, never removed here.
     */
    private final Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    private HFSdkListener.IProductListener productListener;
    private Activity activity;
    private OrderInfo orderInfo;
    private HFSdkListener.IPayListener payListener;
    /**
     * A single slot: a task stored while connecting replaces any earlier one, and disconnect or
     * destroy clears it.
     */
    private Runnable pendingTask;
 

    // 购买更新监听器，处理购买结果
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
          
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // billingClient is null after destroy, so late updates are skipped.
                if (billingClient != null  && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                notifyPayResult(-1, "user cancelled the purchase flow");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // An owned item has usually not been consumed yet, so a restore re-queries owned
                // in-app purchases and sends each through handlePurchase again.
                restorePurchases();
            }
        }
    };


    /**
     * onSuccess fires only when Play answers OK with at least one product.
     */
    public interface ProductQueryCallback {
        void onSuccess();
        void onFailure(String error);
    }

    /**
     * 构建商品价格映射表
     */
    private Map<String, String> buildPriceMap() {
        // Covers every cached product, not just the last query; ones without one-time offer
        // details are left out, e.g. {"gem_100" with price "$0.99"} becomes {"gem_100": "$0.99"}.
        Map<String, String> priceMap = new HashMap<>();
        for (String productId : productDetailsMap.keySet()) {
            ProductDetails details = productDetailsMap.get(productId);
            if (details != null) {
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
                if (offerDetails != null) {
                    priceMap.put(details.getProductId(), offerDetails.getFormattedPrice());
                }
            }
        }
        return priceMap;
    }

    /**
     * 获取单例实例
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    /**
     * 加载内购商品配置
     */
    private void loadIapConfig() {
        (new GoodsIdRequest(activity, new HFSdkListener.IBaseListener() {
            public void fail(String code) {
                if (productListener != null) {
                    productListener.configFail(code);
                }
            }

            public void success(String response) {
                // The server reply is a comma-separated ID list with no trimming: "a,b" gives
                // ["a","b"], "a, b" keeps " b" with its space, and an empty reply gives one empty
                // ID.
                String[] idArr = response.split(",");
                List<String> idList = new ArrayList<>(Arrays.asList(idArr));
                BillingManager.this.queryProductDetails(idList, new ProductQueryCallback() {
                    public void onFailure(String error) {
                        Logger.logDebug("queryIAPDetailsAsync" + ":fail " + error);
                        if (productListener != null) {
                            productListener.configFail(error);
                        }

                    }

                    public void onSuccess() {
                        Logger.logDebug("queryIAPDetailsAsync:ok");
                        if (productListener != null) {
                            productListener.configSuccess(BillingManager.this.buildPriceMap());
                        }

                    }
                });
            }
        })).fetchGoodsId();
    }

    /**
     * 提交订单发起支付
     */
    private void submitOrder() {
        // Both checks return without calling any listener, so the caller gets no result.
        if (orderInfo == null) {
            return;
        }

        if (StringUtils.isEmpty(orderInfo.getGoogleGoodsId())) {
            return;
        }

        (new OrderSubmitter(activity, orderInfo, payListener)).submit();
    }

    /**
     * 消费购买（用于消耗性商品）
     */
    public void consumePurchase(final Purchase purchase) {
        runWhenReady(new Runnable() {

            public void run() {
                // The token identifies the purchase to consume; a consumed in-app item can be
                // bought again.
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                BillingManager.this.billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        // Only a failed consume is reported, as payFail; success stays silent.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            notifyPayResult(0, billingResult.getDebugMessage());
                        }

                    }
                });
            }
        });
    }

    /**
     * 恢复已购买的商品
     */
    public void restorePurchases() {
        runWhenReady(new Runnable() {

            public void run() {
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                        // ITEM_ALREADY_OWNED is accepted like OK. Only the in-app product type is
                        // queried.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            // Assumes Play returns a non-null list whenever the code is OK.
                            if (!purchaseList.isEmpty()) {
                                for (Purchase purchase : purchaseList) {
                                    handlePurchase(purchase);
                                }
                            }
                        }

                    }
                });
            }
        });
    }

    public HFSdkListener.IPayListener getPayListener() {
        return payListener;
    }

    /**
     * 启动Google Billing购买流程
     */
    private void launchBillingFlow(OrderInfo orderInfo) {
        // Needs the details already cached; without them nothing happens and no listener is told.
        final ProductDetails details = productDetailsMap.get(orderInfo.getGoogleGoodsId());
        if (details != null) {
            runWhenReady(new Runnable() {
                public void run() {
                    BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build();
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(productDetailsParams);
                    // The user ID goes in the account field and the order ID in the profile field,
                    // and Play returns both on the Purchase.
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(UserManager.getInstance().getCurrentUserId()).setObfuscatedProfileId(orderInfo.getOrderId()).setProductDetailsParamsList(productDetailsParamsList).build();
                    // The result does not come back here but through purchasesUpdatedListener.
                    BillingManager.this.billingClient.launchBillingFlow(BillingManager.this.activity, billingFlowParams);
                }
            });
        }
    }

    /**
     * 启动其他支付方式
     */
    private void startOtherPay(int itemId) {
        (new WebPayLauncher(this.activity, this.orderInfo, this.payListener)).launch(String.valueOf(itemId));
    }

    /**
     * Runs the pendingTask field rather than the parameter, so a task that runWhenReady stores
     * while connecting replaces this one. A failed setup runs nothing and calls no listener, and a
     * disconnect does not reconnect: the next runWhenReady sees DISCONNECTED and calls back in
     * here.
     */
    private void connectThen(Runnable task) {
        if (billingClient != null) {
            pendingTask = task;
            billingClient.startConnection(new BillingClientStateListener() {
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Logger.logDebug("Setup finished. Response code: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && pendingTask != null) {
                        pendingTask.run();
                    }

                }

                public void onBillingServiceDisconnected() {
                    pendingTask = null;
                }
            });
        }
    }

    /**
     * 发起商品购买流程
     */
    public void purchaseProduct(final OrderInfo orderInfo) {
        // Kept for submitOrder and startOtherPay, which read this field rather than a parameter.
        this.orderInfo = orderInfo;
        if (!productDetailsMap.containsKey(orderInfo.getGoogleGoodsId())) {
            // An empty goods ID makes queryProductDetail return at once, so neither callback fires
            // and the caller hears nothing.
            queryProductDetail(orderInfo.getGoogleGoodsId(), new ProductQueryCallback() {
                public void onFailure(String errorMsg) {
                    notifyPayResult(0, errorMsg);
                }

                public void onSuccess() {
                    launchBillingFlow(orderInfo);
                }
            });
        } else {
            launchBillingFlow(orderInfo);
        }

    }

    private void handlePurchase(Purchase purchase) {
        // Pending and unknown purchase states are skipped and are not verified.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            (new PurchaseVerifier(this.activity, purchase, this.getPayListener())).verify();
        }

    }

    public void destroy() {
        Logger.logDebug("Destroying the manager.");
        // When the client is not ready, both the client and the pending task are kept.
        if (this.billingClient != null && this.billingClient.isReady()) {
            this.billingClient.endConnection();
            this.billingClient = null;
            this.pendingTask = null;
        }

    }

    // 已连接则立即执行；连接中则暂存任务；已断开或关闭则重新连接后执行
    private void runWhenReady(Runnable task) {
        // A null client, before init or after destroy, drops the task silently.
        if (billingClient != null) {
            int connectionState = billingClient.getConnectionState();
            if (connectionState == BillingClient.ConnectionState.CONNECTED) {
                task.run();
            } else if (connectionState != BillingClient.ConnectionState.CLOSED && connectionState != BillingClient.ConnectionState.DISCONNECTED) {
                // Of the four connection states only CONNECTING reaches this branch; the stored
                // task runs when connectThen's setup finishes.
                if (connectionState == BillingClient.ConnectionState.CONNECTING) {
                    pendingTask = task;
                }
            } else {
                connectThen(task);
            }

        }
    }

    /**
     * 初始化BillingClient
     */
    public void init(Context context, HFSdkListener.IProductListener listener) {
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        productListener = listener;
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
        // Product IDs load only after the first successful connection; if setup fails, neither
        // configSuccess nor configFail is called.
        connectThen(new Runnable() {
            public void run() {
                loadIapConfig();
            }
        });
    }

    /**
     * 通知支付结果（-1 取消，0 失败，1 成功）
     */
    private void notifyPayResult(int status, String message) {

        // payListener is set only by startPay, so results that come earlier are dropped; status
        // values other than -1, 0 and 1 are ignored.
        if (payListener != null) {
            if (status == -1) {
                payListener.payClose(message);
            } else if (status == 0) {
                payListener.payFail(message);
            } else if (status == 1) {
                payListener.paySuccess(message);
            }
        }

    }

    /**
     * 发起支付
     */
    public void pay(int itemId) {
        // Item 18 means Google ordering; any other ID goes to the web payment as text, e.g. 7
        // becomes "7".
        if (itemId == 18) {
            submitOrder();
        } else {
            startOtherPay(itemId);
        }
    }

    private void queryProductDetail(String productId, ProductQueryCallback callback) {
        if (!StringUtils.isEmpty(productId)) {

            List<String> productIds = new ArrayList<>();
            productIds.add(productId);
            queryProductDetails(productIds, callback);
        }
    }

    private void queryProductDetails(final List<String> productIds, final ProductQueryCallback callback) {
        runWhenReady(new Runnable() {
            public void run() {

                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                // Each ID becomes one in-app product entry, and all of them go in a single query.
                for (Iterator<String> it = productIds.iterator(); it.hasNext(); ) {
                    String id = it.next();
                    QueryProductDetailsParams.Product info = QueryProductDetailsParams.Product.newBuilder().setProductType("inapp").setProductId(id).build();
                    products.add(info);
                }
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();

                billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // An OK answer with an empty list counts as failure; the list is assumed
                        // to be non-null.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                            for (ProductDetails productDetails : productDetailsList) {
                                BillingManager.this.productDetailsMap.put(productDetails.getProductId(), productDetails);
                            }

                            callback.onSuccess();
                        } else {
                            // Play's debug message is dropped, and every failure reports this
                            // fixed text.
                            callback.onFailure("Sku Detail don't exist");
                        }

                    }
                });
            }
        });
    }

    /**
     * 启动支付流程
     */
    public void startPay(Context context, OrderInfo orderInfo, HFSdkListener.IPayListener listener) {
        // These three fields are shared, so a new startPay replaces the order and listener of any
        // payment still in progress.
        activity = (Activity) context;
        this.orderInfo = orderInfo;
        this.payListener = listener;

        AppInfo appInfo = SdkManager.getInstance().getAppInfo();
        int[] itemIds = appInfo.getItemids();
        if (itemIds == null || itemIds.length == 0) {
            Toaster.show(R.string.hf_txt_product_id_is_empty);
            return;
        }
        // With logging off, the Google order path is taken whatever the item list holds.
        if (!SdkManager.getInstance().isLogEnabled()) {
            submitOrder();
        } else {
            boolean enableOp = false;
            if (appInfo.getFlag() == 1 || UserManager.getInstance().getCurrentUser().getFlag() == 1) {
                enableOp = true;
            }
            if (enableOp) {
                // Several items open the choice screen, and a single item is paid directly: {18}
                // calls submitOrder, {5} opens web payment "5", and {18,5} opens OpView.
                if (itemIds.length > 1) {
                    openOpView();
                } else {
                    if (itemIds[0] == 18) {
                        submitOrder();
                    } else {
                        startOtherPay(itemIds[0]);
                    }
                }
            } else {
                // Without the flag only item 18 counts: {5,18} calls submitOrder once, and {5}
                // does nothing with no toast or callback.
                for (int itemId : itemIds) {
                    if (itemId == 18) {
                        submitOrder();
                    }
                }
            }

        }
    }

    private void openOpView() {
        // The Intent carries no extras, so OpView gets no order or item data from it.
        Intent intent = new Intent(activity, OpView.class);
        activity.startActivity(intent);
    }



}
