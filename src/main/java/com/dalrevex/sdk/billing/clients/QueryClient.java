/*
 * Fetches product details for a list of ids and answers with a map of UnionSku values. When
 * ProductDetailsStorage already holds details for every id, the answer comes from storage at once.
 * Otherwise the client built by initSDK connects, and the ids are split by a ".sub" suffix into a
 * SUBS batch and an INAPP batch. Each call keeps a resultMap in which a type maps to null while
 * its batch is pending. When every batch sent has answered, the connection is ended, the details
 * are merged into storage, and doSuccessCallback answers from storage on the UI thread. A setup
 * failure, a batch failure or an exception goes to doFailureCallback.
 */
package com.dalrevex.sdk.billing.clients;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.billing.storage.ProductDetailsStorage;
import com.dalrevex.sdk.billing.utils.SkuUtils;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.views.ViewManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Singleton that fetches product details in up to two batches, one subs and one inapp, and stores
 * them in ProductDetailsStorage. Each round keeps its own client and result map, which tracks its
 * batches, so overlapping rounds neither clear nor end each other.
 */
public class QueryClient {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile QueryClient INSTANCE;
    /**
     * Built by initSDK, which must run before querySkuDetails; each call that misses the cache
     * starts a connection on this client, and that connection is ended later.
     */
    private BillingClient billingClient;
    public static final String TAG = "QueryClient";

    private QueryClient() {

    }

    public static QueryClient getInstance() {
        if (INSTANCE == null) {
            synchronized (QueryClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new QueryClient();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Only builds the client and does not connect. The purchase listener is empty because this
     * class only reads product details.
     */
    public void initSDK(Application application) {
        Log.d(TAG, "ON_CREATE");
        billingClient = BillingClient.newBuilder(application)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

                    }
                })
                .enablePendingPurchases()
                .build();
    }


    /**
     * 获取Sku列表详情
     *
     * @param activity  Activity 面板
     * @param callback  回调
     * @param skuIds    SKU id列表
     * @param disableLoading 查询时是否显示lOading(true=不显示 false=显示)
     */
    public void querySkuDetails(Activity activity, List<String> skuIds, boolean disableLoading,
                                Dispatcher<Map<String, UnionSku>> callback) {

        // A null or empty list shows a toast and returns without ever calling the callback.
        if (skuIds == null || skuIds.size() == 0) {
            Toaster.show(activity, "SKU must be set.");
            return;
        }
        // Removes duplicates and keeps the first-seen order, so ["a","b","a"] becomes ["a","b"].
        List<String> querySkuIdList = new ArrayList<>(new LinkedHashSet<>(skuIds));
        // Lists the ids that have no stored details. When there are none, the answer is built from
        // storage with no loading view and no connection.
        List<String> networkIdList = ProductDetailsStorage.getDetailsIsNullProductIdList(querySkuIdList);
        if (networkIdList.size() == 0) {
            Logger.print(TAG + " - querySkuDetails");
            Map<String, ProductDetails> detailsMap = ProductDetailsStorage.getDetailsMap(skuIds);
            Map<String, UnionSku> map = SkuUtils.skuDetails2UnionSku(detailsMap);
            DispatcherManager.getInstance().onSuccess(callback, "Successfully", map);
            return;
        }

        // Shown only when disableLoading is false, but both doSuccessCallback and
        // doFailureCallback dismiss the loading view either way.
        if (!disableLoading) {
            ViewManager.showLoading(activity);
        }

        // A connection is started for each call that misses the cache. It is ended in
        // queryProductDetails once every batch has answered, or when one fails.
        final BillingClient client = billingClient;
        // Both batches below receive the whole deduplicated list, not only the ids missing from
        // storage, so ids that are already stored are fetched again.
        final Map<String, List<ProductDetails>> resultMap = new HashMap<String, List<ProductDetails>>();
        client.startConnection(new BillingClientStateListener() {
            // On OK the SUBS batch is registered before the INAPP batch. Since every id goes to
            // exactly one of the two, at least one batch is sent; with ["gem.sub","gem_10"], both
            // are.
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
                // resultMap belongs to this round, so requestIsFinish only counts this round.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    /**
                     * 查询订阅类型
                     */
                    queryProductDetails(client, resultMap, activity, querySkuIdList, ProductType.SUBS, disableLoading, callback);
                    /**
                     * 查询非订阅
                     */
                    queryProductDetails(client, resultMap, activity, querySkuIdList, ProductType.INAPP, disableLoading, callback);
                } else {
                    // doFailureCallback puts the code before the message: code 3 gives "3 <debug message>".
                    doFailureCallback(activity, callback, responseCode, debugMessage);
                }
            }

            // Reported as code -1, so the callback's message reads "-1 Service disconnected".
            @Override
            public void onBillingServiceDisconnected() {
                doFailureCallback(activity, callback, -1, "Service disconnected");
            }
        });

    }


    /**
     * 通过sku强转讲其分开成订阅/非订阅
     */
    private List<String> getProductIdList(List<String> queryList, boolean isSubs) {
        List<String> list = new ArrayList<>();
        for (String skuId : queryList) {
            if (isSubs) {
                if (skuId.endsWith(".sub")) {
                    list.add(skuId);
                }
            } else {
                if (!skuId.endsWith(".sub")) {
                    list.add(skuId);
                }
            }
        }
        return list;
    }


    /**
     * Sends one batch for productType and records the answer in resultMap under a product type.
     * The last batch to answer stores the results and calls back.
     */
    private void queryProductDetails(BillingClient billingClient, Map<String, List<ProductDetails>> resultMap, Activity activity, List<String> querySkuIds, String productType, boolean disableLoading, Dispatcher<Map<String, UnionSku>> callback) {

        if (querySkuIds == null || querySkuIds.size() == 0) {
            return;
        }

        List<String> productIdList = getProductIdList(querySkuIds, TextUtils.equals(productType, ProductType.SUBS) ? true : false);

        // Returning before the pending marker below means a type with no ids is never waited for
        // by requestIsFinish.
        if (productIdList.size() == 0) {
            return;
        }

        /**
         * 设置网络请求结果为null
         */
        resultMap.put(productType, null);

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        // Both branches build one Product entry per id with this batch's type, so a single id
        // gives the same list the loop would give.
        if (productIdList.size() == 1) {
            Logger.print(TAG + " - queryProductDetails", productIdList.get(0));
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productIdList.get(0))
                    .setProductType(productType)
                    .build());
        } else {
            for (String skuId : productIdList) {
                Logger.print(TAG + " - queryProductDetails", skuId);
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(skuId)
                        .setProductType(productType)
                        .build());
            }
        }

        // An exception while building the params or sending the request ends the connection and is
        // reported as -1 with the exception's message.
        try {
            Logger.print(TAG + " - request", productList.size());
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage + " list.size():" + list.size());
                        // A non-empty answer is stored under the type of its first item and the
                        // loop then stops. An empty answer is stored under the requested type, so
                        // that type still counts as answered.
                        if (list.size() > 0) {
                            for (ProductDetails productDetails : list) {
                                Logger.print(TAG + " - onProductDetailsResponse", productDetails.getProductType(), productDetails.getProductId());
                                resultMap.put(productDetails.getProductType(), list);
                                break;
                            }
                        } else {
                            resultMap.put(productType, list);
                        }

                        /**
                         * 检查数据是否已经请求完毕
                         */
                        if (requestIsFinish(resultMap)) {
                            // Reached only when every registered type holds a list. Ending here
                            // means the next call that misses the cache starts a new connection on
                            // the same client.
                            billingClient.endConnection();
                            /**
                             * Dismiss LOADING
                             */
                            if (!disableLoading) {
                                ViewManager.dismissLoading();
                            }
                            /**
                             * 汇总服务器上的存在的产品对象——数据结果列表
                             */
                            Collection<List<ProductDetails>> values = resultMap.values();
                            // INAPP details are added only when the id is not yet stored, so the
                            // first stored entry wins. Other types always overwrite, so a stored
                            // "gem.sub" is replaced by the newer answer.
                            for (List<ProductDetails> detailList : values) {
                                for (ProductDetails productDetails : detailList) {
                                    if (TextUtils.equals(productDetails.getProductType(), ProductType.INAPP)) {
                                        if (ProductDetailsStorage.getDetailsMap().get(productDetails.getProductId()) == null) {
                                            ProductDetailsStorage.getDetailsMap().put(productDetails.getProductId(), productDetails);
                                        }
                                    } else {
                                        ProductDetailsStorage.getDetailsMap().put(productDetails.getProductId(), productDetails);
                                    }
                                }
                            }
                            // The answer is built from storage for the deduplicated ids, not
                            // straight from this round's lists.
                            doSuccessCallback(activity, querySkuIds, callback);
                        }
                    } else {
                        // The round cannot finish with this batch pending, so its connection ends here.
                        billingClient.endConnection();
                        // The failed type stays null in resultMap, so a later answer from the
                        // other batch cannot complete the round or reach the success callback.
                        doFailureCallback(activity, callback, responseCode, debugMessage);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "onBillingSetupFinished: " + e.getMessage());
            billingClient.endConnection();
            doFailureCallback(activity, callback, -1, e.getMessage());
        }
    }

    /**
     * 判断网络请求结果是否完成
     */
    private boolean requestIsFinish(Map<String, List<ProductDetails>> resultMap) {
        // Counts the types that have an answer and returns true only when that count equals the
        // number of registered types; {subs: list, inapp: null} gives 1 against 2, which is false.
        int count = 0;
        Collection<List<ProductDetails>> values = resultMap.values();
        for (List<ProductDetails> resultDetails : values) {
            if (resultDetails != null) {
                count += 1;
            }
        }
        return count == resultMap.size() ? true : false;
    }

    /**
     * Reads storage and converts it inside runOnUiThread, so the callback runs on the UI thread.
     */
    private void doSuccessCallback(Activity activity, List<String> querySkuIds, Dispatcher<Map<String, UnionSku>> callback) {
        // Dismissed whatever disableLoading was. With a null activity the callback is never delivered.
        ViewManager.dismissLoading();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, ProductDetails> detailsMap = ProductDetailsStorage.getDetailsMap(querySkuIds);
                    Map<String, UnionSku> map = SkuUtils.skuDetails2UnionSku(detailsMap);
                    DispatcherManager.getInstance().onSuccess(callback, "Successfully", map);
                }
            });
        }
    }

    /**
     * Logs the failure, dismisses the loading view whatever disableLoading was, and calls
     * onFailure on the UI thread; with a null activity the failure is dropped.
     */
    private void doFailureCallback(Activity activity, Dispatcher<Map<String, UnionSku>> callback, int responseCode, String debugMessage) {
        Log.d(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        ViewManager.dismissLoading();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DispatcherManager.getInstance().onFailure(callback, responseCode, responseCode + " " + debugMessage);
                }
            });
        }
    }
}
