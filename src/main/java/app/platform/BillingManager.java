/*
 * Wraps the Play Billing client for one-time products. The expected order is setProductIds, then
 * init to build the client, then startConnection. On setup, startConnection queries product
 * details into a cached list that purchase and getPrices read. purchase records the callback and
 * product id and launches the billing flow, and its result arrives in onPurchasesUpdated, which
 * calls restorePurchases for a paid purchase. restorePurchases queries owned purchases and passes
 * each paid, allowed one to handlePurchase, which hands it to app.ui.BillingManager and then
 * consumes or acknowledges it.
 */
package app.platform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import net.Inventory;
import net.BillingPlatform;
import net.KeyListener;
import net.MapCallback;
import net.PurchaseCallback;

import app.ui.PathManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.CommonUtil;
import app.core.Log;

public class BillingManager implements BillingPlatform {

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    String[] productIds;    //产品ID数组
    /**
     * Counts reconnect attempts after a disconnect; only init resets it to 0, so at most three
     * retries follow each init.
     */
    int retryCount;     //重试次数
    private BillingClient billingClient;     //计费客户端
    /**
     * Null until a details query succeeds; each successful query replaces the whole list.
     */
    List<ProductDetails> productDetails;   //商品详情
    /**
     * purchase sets this callback and currentProductId, and onPurchasesUpdated reads them, so a
     * later purchase call redirects any pending result to its own callback and product id.
     */
    private KeyListener callback;
    String currentProductId;      //当前商品ID

    /**
     * 构建BillingManager
     * @param activity
     */
    public BillingManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 计费结果转字符串
     * @param billingResult:计费结果
     * @return
     */
    private String billingResultToString(BillingResult billingResult) {
        // Gives text such as "code=6, msg=Error" for error callbacks.
        return "code=" + billingResult.getResponseCode()
                + ", msg=" + billingResult.getDebugMessage();
    }

    /**
     * 搜索产品详录
     * @param productId:产品ID
     * @return
     */
    private ProductDetails findProductDetails(String productId){
        // Linear search by exact id; returns null when the list is not loaded yet or lacks the id.
        if (productDetails != null) {
            for (int i = 0; i < productDetails.size(); i++) {
                ProductDetails product = productDetails.get(i);
                if (product.getProductId().equals(productId)) {
                    return product;
                }
            }
        }
        return null;
    }

    /**
     * 购买更新
     * :查询支付款单
     * 如果是已支付的状态未对订单校验处理订单
     * @param billingResult
     * @param purchases
     */
    private void onPurchasesUpdated( final BillingResult billingResult, List<Purchase> purchases) {
        // 0: 成功
        if (billingResult.getResponseCode() == 0
                && purchases != null) {
            // Purchase state 1 is PURCHASED. An empty list, or one with only pending entries,
            // leaves isPurchase false and reports an error with a null message.
            boolean isPurchase = false;     //是否购买
            if (purchases.size() > 0) {
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);
                    //订单状态 1 为已支付
                    if (purchase.getPurchaseState() == 1) {
                        Log.debugLog("购买成功,orderId=" + purchase.getOrderId() + ",product=" + purchase.getProducts().get(0));
                        isPurchase = true;
                        // restorePurchases is called once for each paid entry, and each call
                        // re-queries every owned purchase.
                        restorePurchases();
                    }
                }
            }
            if (!isPurchase && callback != null) {
                callback.onPurchaseError(currentProductId, null);
            }
        } else if (billingResult.getResponseCode() == 1) {
            // Handle an error caused by a user canceling the purchase flow.
            Log.debugLog("用户取消了购买");
            // Code 1 is USER_CANCELED; no error callback is made, and PathManager.reset runs
            // instead.
            PathManager.reset();
        } else if (billingResult.getResponseCode() == 7) {
            // 7: 商品已拥有
            restorePurchases();
        } else {
            // Any other code, for example 6, goes to onPurchaseError with the formatted code and
            // message.
            Log.debugLog("购买失败，billingResult=" + billingResult);
            if (callback != null) {
                callback.onPurchaseError(currentProductId, billingResultToString(billingResult));
            }
        }
    }

    @Override
    public void setProductIds(String[] strings) {
        productIds = strings;
    }

    /**
     * 初始化计费
     * :创建计费客户端,注册计费事件
     * 重置重试次数
     */
    @Override
    public void init() {
        // The listener routes every purchase result to onPurchasesUpdated. Pending one-time
        // purchases are enabled, and the client reconnects to the service automatically.
        billingClient = BillingClient.newBuilder(activity)
                .setListener((billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases))
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build()).enableAutoServiceReconnection().build();
        retryCount = 0;
    }
    //开始连接

    /**
     * 开始连接
     * @param inventory
     */
    @Override
    public void startConnection(final Inventory inventory) {
        Log.debugLog("准备和谷歌服务器连接");
        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Setup completion triggers the product query whatever response code it carries; a
                // query that then fails is only logged.
                queryProductDetails(productIds, inventory);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects by calling startConnection again; after three attempts, a further
                // disconnect is left alone.
                if (retryCount < 3) {
                    retryCount++;   //连接失败，进行3次重试
                    Log.debugLog("连接服务器失败，第" + retryCount + "次重试");
                    startConnection(inventory);
                }
            }
        });
    }

    /**
     * 查询商品详情，成功则保存商品详情并回调inventory
     * @param productIds:商品IDS
     * @param inventory
     */
    private void queryProductDetails(String[] productIds, final Inventory inventory) {
        Log.debugLog("准备查询普通商品:" + CommonUtil.joinStrings(productIds));
        // One builder is reused, and setProductId overwrites the id before each build, so each
        // Product carries its own id; "inapp" marks one-time products.
        QueryProductDetailsParams.Product.Builder productBuild = QueryProductDetailsParams.Product.newBuilder();
        List<QueryProductDetailsParams.Product> skus = new ArrayList<>();
        for (int i = 0; i < productIds.length; i++) {
            skus.add(productBuild.setProductId(productIds[i]).setProductType("inapp").build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(skus)
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new com.android.billingclient.api.ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult result) {
                List<ProductDetails> list = result.getProductDetailsList();
                if (billingResult.getResponseCode() == 0 && list != null) {
                    Log.debugLog("查询商品成功, list.size()=" + list.size());
                    // Success replaces the cache and notifies inventory; failure keeps the
                    // previous list and does not call inventory.
                    productDetails = list;
                    if (inventory != null) {
                        inventory.onSuccess();
                    }
                } else {
                    Log.debugLog("查询商品失败, billingResult=" + billingResult);
                }
            }
        });
    }

    /**
     * 购买
     * @param productId:商品ID
     * @param callback
     */
    @Override
    public void purchase(String productId, final KeyListener callback) {
        this.callback = callback;
        this.currentProductId = productId;
        // A product absent from the cache, including when no query has succeeded yet, fails at
        // once with "<id> is not exist!".
        ProductDetails productDetailsObj = findProductDetails(productId);
        if (productDetailsObj == null) {
            callback.onPurchaseError(productId, productId + " is not exist!");
            return;
        }
        BillingFlowParams.ProductDetailsParams productDetailsParamsList =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(productDetailsObj)
                        .build();

        // Launch the billing flow
        BillingFlowParams billingFlowParams = com.android.billingclient.api.BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParamsList))
                .build();
        // A non-zero result means the flow did not start and is reported immediately; on 0, the
        // outcome arrives later through onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        if (billingResult.getResponseCode() != 0) {
            callback.onPurchaseError(productId, billingResultToString(billingResult));
        }
    }

    /**
     * 获取商品价格
     * @param productIds
     * @param priceCallback:获取成功后执行回调函数
     */
    @Override
    public void getPrices(String[] productIds, MapCallback priceCallback) {
        // Prices are collected only for requested ids found in the cache, and missing ids are
        // absent from the map; when the cache is null, priceCallback is not called.
        Map<String, String> prices = new HashMap<>();
        if (productDetails != null) {
            for (int i = 0; i < productDetails.size(); i++) {
                ProductDetails product = productDetails.get(i);
                for (int j = 0; j < productIds.length; j++) {
                    if (product.getProductId().equals(productIds[j])) {
                        ProductDetails.OneTimePurchaseOfferDetails offer = product.getOneTimePurchaseOfferDetails();
                        prices.put(productIds[j], offer.getFormattedPrice());
                        break;
                    }
                }
            }
            priceCallback.onResult(prices);
        }
    }

    /**
     *  查询已购买未消耗商品,并对已支付的订单进行校验和消耗或确认处理
     */
    public void restorePurchases() {
        Log.debugLog("准备查已购买未消耗商品");
        com.android.billingclient.api.QueryPurchasesParams queryPurchasesParams = com.android.billingclient.api.QueryPurchasesParams.newBuilder()
                .setProductType("inapp").build();
        billingClient.queryPurchasesAsync(queryPurchasesParams,new com.android.billingclient.api.PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult,
                                                   List<Purchase> list) {
                Log.debugLog("查询结果ResponseCode=" + billingResult.getResponseCode());
                Log.debugLog("查询结果list=" + list);
                // Each paid purchase shows the processing tip when required. It is skipped when
                // canPurchase refuses its first product id and otherwise goes to handlePurchase;
                // entries in other states are ignored.
                for (int i = 0; i < list.size(); i++) {
                    final Purchase purchase = list.get(i);
                    if (purchase.getPurchaseState() == 1) {   //如果订单状态是已支付
                        // The processing tip appears only while app.ui.BillingManager.purchasing is set and
                        // the purchase is not yet acknowledged.
                        if (app.ui.BillingManager.purchasing && !purchase.isAcknowledged()) {
                            app.ui.BillingManager.getInstance().showProcessingTip();   //提示处理中
                        }
                        List<String> products = purchase.getProducts();
                        if (products != null && products.size() > 0) {
                            // Only the first product of a purchase is checked.
                            final String productId = products.get(0);
                            if (!app.ui.BillingManager.getInstance().canPurchase(productId)) {    //如果不能购买商品
                                continue;
                            }
                            handlePurchase(purchase);
                        }
                    }
                }
            }
        });
    }

    /**
     * 处理购买
     * @param purchase
     */
    public void handlePurchase(final Purchase purchase) {
        List<String> products = purchase.getProducts();
        if (products != null && products.size() > 0) {
            final String productId = products.get(0);
            final String token = purchase.getPurchaseToken();  //token
            final String orderId = purchase.getOrderId();    //订单
            // Passes the product id, order id and token to app.ui.BillingManager.purchase.
            // Consuming or acknowledging waits for its onSuccess, so a purchase it does not
            // confirm is left for the next restore.
            app.ui.BillingManager.getInstance().purchase(productId, orderId, token, new PurchaseCallback() {
                @Override
                public void onSuccess() {
                    // The product's visible flag chooses the path: true consumes the token, and
                    // false acknowledges it.
                    boolean isConsumable = app.ui.BillingManager.findProduct(productId).visible;
                    // Consumable items are consumed so they can be bought again. Others are
                    // acknowledged, and only while isAcknowledged() is false.
                    if (isConsumable) {     //如果能消耗
                        Log.debugLog("订单验证成功，准备消耗商品:" + productId);
                        com.android.billingclient.api.ConsumeParams params = com.android.billingclient.api.ConsumeParams
                                .newBuilder()
                                .setPurchaseToken(token)
                                .build();
                        // Consume results are only logged; no callback reports them.
                        billingClient.consumeAsync(params, new com.android.billingclient.api.ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String s) {
                                if (billingResult.getResponseCode()
                                        == 0) {
                                    Log.debugLog("消耗商品成功，orderId=" + orderId);
                                } else {
                                    Log.debugLog("消耗商品失败,billingResult=" + billingResult);
                                }
                            }
                        });
                    } else {
                        if (!purchase.isAcknowledged()) {    //如果未确认购买
                            Log.debugLog("订单验证成功，准备确认商品:" + productId);
                            com.android.billingclient.api.AcknowledgePurchaseParams params = com.android.billingclient.api.AcknowledgePurchaseParams
                                    .newBuilder()
                                    .setPurchaseToken(token)
                                    .build();
                            billingClient.acknowledgePurchase(params, new com.android.billingclient.api.AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    // A failed acknowledge is only logged; isAcknowledged() stays false, so a
                                    // later restore handles this purchase again.
                                    if (billingResult.getResponseCode()
                                            == 0) {
                                        Log.debugLog("确认商品成功，orderId=" + orderId);
                                    } else {
                                        Log.debugLog("确认商品失败,billingResult=" + billingResult);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }
}
