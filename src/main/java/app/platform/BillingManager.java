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
import app.ui.ShopManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.CommonUtil;
import app.core.Log;

/**
 * init() must run before startConnection(). Product details arrive only after a connection, so
 * purchase() and getPrices() see products only once that query has succeeded.
 */
public class BillingManager implements BillingPlatform {

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    String[] productIds;    //产品ID数组
    int retryCount;     //重试次数
    private a_2 billingClient;     //计费客户端
    List<f_2> productDetails;   //商品详情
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
    private String billingResultToString(d_2 billingResult) {
        return "code=" + billingResult.c()
                + ", msg=" + billingResult.a();
    }

    /**
     * 搜索产品详录
     * @param productId:产品ID
     * @return
     */
    private f_2 findProductDetails(String productId){
        // Returns null both before details are loaded and for an id that was not among the queried
        // ids.
        if (productDetails != null) {
            for (int i = 0; i < productDetails.size(); i++) {
                f_2 product = productDetails.get(i);
                if (product.c().equals(productId)) {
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
    private void onPurchasesUpdated( final d_2 billingResult, List<Purchase> purchases) {
        // 0: 成功
        if (billingResult.c() == 0
                && purchases != null) {
            // Any paid purchase (state 1) triggers a full restorePurchases() query instead of
            // handling that purchase directly. A list with several paid purchases triggers it once
            // for each.
            boolean isPurchase = false;     //是否购买
            if (purchases.size() > 0) {
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);
                    //订单状态 1 为已支付
                    if (purchase.d() == 1) {
                        Log.debugLog("购买成功,orderId=" + purchase.a() + ",product=" + purchase.c().get(0));
                        isPurchase = true;
                        restorePurchases();
                    }
                }
            }
            // A success code with no paid purchase, because the list is empty or every purchase is
            // pending, reaches the callback as an error with a null message.
            if (!isPurchase && callback != null) {
                callback.onPurchaseError(currentProductId, null);
            }
        } else if (billingResult.c() == 1) {
            // Handle an error caused by a user canceling the purchase flow.
            Log.debugLog("用户取消了购买");
            // A cancelled purchase does not call onPurchaseError.
            PathManager.reset();
        } else if (billingResult.c() == 7) {
            // 7: 商品已拥有
            restorePurchases();
        } else {
            // Also reached when the code is 0 but purchases is null.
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
        // Replaces any earlier client. The listener routes every purchase update to
        // onPurchasesUpdated.
        billingClient = a_2.d(activity)
                .d((billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases))
                .c(e_2.c()
                        .b()
                        .a()).b().a();
        // Resetting here gives a fresh init three reconnect attempts again.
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
        billingClient.g(new t0.d_2() {
            @Override
            public void a(@NonNull d_2 billingResult) {
                // Runs whenever setup finishes, whatever its result code. setProductIds() must
                // have been called first, because queryProductDetails reads productIds.length.
                queryProductDetails(productIds, inventory);
            }

            @Override
            public void b() {
                // retryCount is reset only by init(), so the limit of three reconnects covers
                // every disconnect after that, not each one separately.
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
        g_2.b_2.a_2 productBuild = g_2.b_2.a();
        List<g_2.b_2> skus = new ArrayList<>();
        for (int i = 0; i < productIds.length; i++) {
            // The builder is reused, and each id is queried as an "inapp" product.
            skus.add(productBuild.b(productIds[i]).c("inapp").a());
        }
        g_2 queryProductDetailsParams = g_2.a()
                .b(skus)
                .a();
        billingClient.e(queryProductDetailsParams, new t0.g_2() {
            @Override
            public void a(@NonNull d_2 billingResult, @NonNull h_2 result) {
                List<f_2> list = result.a();
                if (billingResult.c() == 0 && list != null) {
                    Log.debugLog("查询商品成功, list.size()=" + list.size());
                    // A successful result replaces the whole list, so ids missing from this query
                    // can no longer be bought or priced. On failure the previous list is kept and
                    // inventory is not notified.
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
        // Stored because the outcome arrives later through onPurchasesUpdated. A second purchase()
        // before then overwrites both values. callback must be non-null.
        this.callback = callback;
        this.currentProductId = productId;
        f_2 productDetailsObj = findProductDetails(productId);
        if (productDetailsObj == null) {
            callback.onPurchaseError(productId, productId + " is not exist!");
            return;
        }
        c_2.b_2 productDetailsParamsList =
                c_2.b_2.a()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .b(productDetailsObj)
                        .a();

        // Launch the billing flow
        c_2 billingFlowParams = com.android.billingclient.api.c_2.a()
                .b(Collections.singletonList(productDetailsParamsList))
                .a();
        d_2 billingResult = billingClient.c(activity, billingFlowParams);
        // Only a failed launch is reported here; the actual purchase result comes through
        // onPurchasesUpdated.
        if (billingResult.c() != 0) {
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
        Map<String, String> prices = new HashMap<>();
        // If details are not loaded, priceCallback is never called. Ids without details are left
        // out of the map rather than mapped to null.
        if (productDetails != null) {
            for (int i = 0; i < productDetails.size(); i++) {
                f_2 product = productDetails.get(i);
                for (int j = 0; j < productIds.length; j++) {
                    if (product.c().equals(productIds[j])) {
                        f_2.b_2 offer = product.a();
                        prices.put(productIds[j], offer.a());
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
        t0.j_2 queryPurchasesParams = t0.j_2.a()
                .b("inapp").a();
        billingClient.f(queryPurchasesParams,new t0.h_2() {
            @Override
            public void a(d_2 billingResult,
                                                   List<Purchase> list) {
                Log.debugLog("查询结果ResponseCode=" + billingResult.c());
                Log.debugLog("查询结果list=" + list);
                // Paid purchases are processed whatever the response code, which is only logged.
                for (int i = 0; i < list.size(); i++) {
                    final Purchase purchase = list.get(i);
                    if (purchase.d() == 1) {   //如果订单状态是已支付
                        // The processing tip appears only while ShopManager.purchasing is set and
                        // the purchase is not yet acknowledged.
                        if (ShopManager.purchasing && !purchase.g()) {
                            ShopManager.getInstance().showProcessingTip();   //提示处理中
                        }
                        List<String> products = purchase.c();
                        if (products != null && products.size() > 0) {
                            final String productId = products.get(0);
                            // Skipped purchases stay unconsumed and unacknowledged, so the next
                            // restore finds them again.
                            if (!ShopManager.getInstance().canPurchase(productId)) {    //如果不能购买商品
                                continue;
                            }
                            // Only the first product id of a purchase is used, here and in
                            // handlePurchase.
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
        List<String> products = purchase.c();
        if (products != null && products.size() > 0) {
            final String productId = products.get(0);
            final String token = purchase.e();  //token
            final String orderId = purchase.a();    //订单
            // Consume or acknowledge happens only after ShopManager reports success. A purchase
            // that fails verification therefore stays pending for a later restore.
            ShopManager.getInstance().purchase(productId, orderId, token, new PurchaseCallback() {
                @Override
                public void onSuccess() {
                    // findProduct must return non-null for every product id that reaches this
                    // point.
                    boolean isConsumable = ShopManager.findProduct(productId).consumable;
                    // Consumable items are consumed so they can be bought again. Others are
                    // acknowledged, and only while g() is false.
                    if (isConsumable) {     //如果能消耗
                        Log.debugLog("订单验证成功，准备消耗商品:" + productId);
                        t0.e_2 params = t0.e_2
                                .b()
                                .b(token)
                                .a();
                        billingClient.b(params, new t0.f_2() {
                            @Override
                            public void a(d_2 billingResult, String s) {
                                // A failed consume is only logged; the purchase remains and is
                                // revisited by the next restorePurchases().
                                if (billingResult.c()
                                        == 0) {
                                    Log.debugLog("消耗商品成功，orderId=" + orderId);
                                } else {
                                    Log.debugLog("消耗商品失败,billingResult=" + billingResult);
                                }
                            }
                        });
                    } else {
                        if (!purchase.g()) {    //如果未确认购买
                            Log.debugLog("订单验证成功，准备确认商品:" + productId);
                            t0.a_2 params = t0.a_2
                                    .b()
                                    .b(token)
                                    .a();
                            billingClient.a(params, new t0.b_2() {
                                @Override
                                public void a(d_2 billingResult) {
                                    // A failed acknowledge is only logged; g() stays false, so a
                                    // later restore handles this purchase again.
                                    if (billingResult.c()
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
