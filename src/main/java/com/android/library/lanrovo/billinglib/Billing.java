/*
 * Wraps the Play Billing client in a process-wide singleton that connects once, loads product
 * details and owned purchases, acknowledges completed purchases and reports results to registered
 * callbacks. A caller passes SkuInfo entries to startConnect, and addBillingCallback then starts
 * syncProductInfo and syncPurchaseList. Each sync fires one async query per product type, and a
 * completion check merges the replies once all expected types have answered. Results,
 * acknowledgement outcomes and connection changes are posted to the main thread through
 * mainHandler before callbacks run. The cached product and purchase lists are shared state read by
 * launchPurchase, isProductPurchased and the acknowledgement path.
 */
package com.android.library.lanrovo.billinglib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cydelor.common.utils.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Billing {
    protected static final String TAG = "BillingV2";

    /**
     * Created lazily by getInstance with double-checked locking; volatile so other threads see the
     * reference only once it is fully constructed.
     */
    private static volatile Billing _instance;
    /**
     * Static and only ever appended to by startConnect, so entries from repeated calls accumulate,
     * duplicates included.
     */
    protected static ArrayList<SkuInfo> skuList = new ArrayList<>();

    protected Context mContext;
    protected BillingClient billingClient;

    /**
     * Merged result of the latest product sync, SUBS entries first and INAPP after;
     * findProductDetailsBySku searches only this list.
     */
    protected List<ProductDetails> mProductDetails = new ArrayList<>();
    /**
     * Owned purchases from the latest syncPurchaseList; cleared at the start of each sync, so it
     * is briefly empty while queries are pending.
     */
    protected List<Purchase> mPurchaseList = new ArrayList<>();

    /**
     * Each flag is set by its own queryPurchasesAsync reply; ensureQueryPurchasedResponse waits
     * until both are true.
     */
    protected volatile boolean mSyncPurchaseInApp = false;
    protected volatile boolean mSyncPurchaseSubs = false;
    /**
     * Keyed by product type; a product sync counts as complete when its size reaches
     * mBillingTypeCount.
     */
    protected volatile Map<String, List<ProductDetails>> mMapProductDetails = new HashMap<>(2);
    /**
     * Number of product-type replies syncProductInfo waits for: two SUBS SKUs give 1, one SUBS
     * plus one INAPP gives 2. It stays 2 if startConnect gets a null list.
     */
    protected volatile int mBillingTypeCount = 2;
    /**
     * Reconnect attempts left. Each retry decrements it and nothing here restores it; "3 -
     * disConnectCountTime" in the logs gives the attempt number.
     */
    protected int disConnectCountTime = 3;

    protected String adjustAdId, firebaseId, afid;

    protected SendService sendService = new SendService();

    protected boolean isDebug = false;
    /**
     * Each is set when its sync starts and cleared only in the posted completion; while set,
     * further calls to that sync return at once.
     */
    protected boolean isSyncProductInfo = false, isSyncPurchaseInfo = false;

    /**
     * Created in startConnect; every callback path posts through it, so startConnect must run
     * before any client callback can arrive.
     */
    private volatile Handler mainHandler;

    private Billing() {

    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setAdjustAdId(String adId) {
        if (isDebug) {
            Log.e(TAG, "setAdjustAdId " + adId);
        }
        this.adjustAdId = adId;
    }

    public String getCurrentAdjustAdId() {
        return adjustAdId;
    }

    public void setFirebaseId(String id) {
        if (isDebug) {
            Log.e(TAG, "setFirebaseId " + id);
        }
        this.firebaseId = id;
    }

    public String getCurrentFirebaseId() {
        return firebaseId;
    }

    public void setAfId(String id) {
        if (isDebug) {
            Log.e(TAG, "setAfid " + id);
        }
        this.afid = id;
    }

    public String getCurrentAfId() {
        return afid;
    }

    public void setHost(String host) {
        // Recreates the sender if it was nulled, so the host always lands on a live instance.
        if (sendService == null) {
            sendService = new SendService();
        }
        if (isDebug) {
            Log.e(TAG, "setHost " + host);
        }
        sendService.setHost(host);
    }

    public static Billing getInstance() {
        if (_instance == null) {
            synchronized (Billing.class) {
                if (_instance == null) {
                    _instance = new Billing();
                }
            }
        }
        return _instance;
    }

    /**
     * Does nothing without network, leaving billingClient null so a later call can try again.
     * Returns early when a client already exists, so a second startConnect only adds SKUs.
     */
    private void startConnect(Context context) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // an Activity alive.
        mContext = context.getApplicationContext();
        if (!UrlUtils.isNetworkAvailable(mContext)) {
            Log.e(TAG, "billing connectFailed because network error!");
            return;
        }
        if (billingClient != null) {
            return;
        }
        billingClient = BillingClient.newBuilder(mContext).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                ensureMainThread("onPurchasesUpdated");
                if (isDebug) {
                    Log.e(TAG, "onPurchasesUpdated " + billingResult.getResponseCode());
                }
                // An OK result leads to acknowledging the returned purchases; any other code, a
                // user cancel included, goes to onPurchaseFailed.
                mainHandler.post(() -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        acknowledgePurchase(purchases);
                    } else {
                        for (BillingCallback callback : billingCallbacks) {
                            callback.onPurchaseFailed(billingResult);
                        }
                    }
                });
            }
        }).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                ensureMainThread("onBillingSetupFinished");
                Log.e(TAG, "billing connectFinish");
                // Callbacks receive true whenever setup finishes; this path does not examine the
                // code in billingResult.
                mainHandler.post(() -> {
                    for (BillingCallback callback : billingCallbacks) {
                        callback.onConnectedResponse(true);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                ensureMainThread("onBillingServiceDisconnected");
                Log.e(TAG, "billing connectFailed " + (3 - disConnectCountTime));
                // Starting from 3, the first three disconnects each retry with this same listener,
                // logged as tries 1, 2 and 3; the fourth reports false to callbacks.
                mainHandler.post(() -> {
                    if (disConnectCountTime > 0) {
                        disConnectCountTime--;
                        Log.e(TAG, "billing reConnect try " + (3 - disConnectCountTime) + "...");
                        if (billingClient != null) {
                            billingClient.startConnection(this);
                        }
                    } else {
                        for (BillingCallback callback : billingCallbacks) {
                            callback.onConnectedResponse(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Appends the given SKUs, recomputes mBillingTypeCount over the whole accumulated list, then
     * connects. Main-thread use is only logged in debug mode, not enforced.
     */
    public void startConnect(Context context, List<SkuInfo> skuList) {
        ensureMainThread("startConnect");
        if (skuList != null) {
            this.skuList.addAll(skuList);
            boolean hasInapp = false;
            boolean hasSubs = false;
            for (SkuInfo skuInfo : this.skuList) {
                if (skuInfo.type.equals(BillingClient.ProductType.INAPP)) {
                    hasInapp = true;
                }
                if (skuInfo.type.equals(BillingClient.ProductType.SUBS)) {
                    hasSubs = true;
                }
            }
            // A SKU whose type is neither value counts toward neither flag, yet syncProductInfo
            // still queries it as INAPP.
            if (hasSubs && hasInapp) {
                mBillingTypeCount = 2;
            } else {
                mBillingTypeCount = 1;
            }
        }
        startConnect(context);
    }
    
    /**
     * Only logs, and only in debug mode; it never switches threads.
     */
    private void ensureMainThread(String tag) {
        if (isDebug && !BillingUtil.isMainThread()) {
            Log.d(TAG, "tag: " + tag + ", isNotInMainThread");
        }
    }

    /**
     * The billingClient reference is kept after ending, so a later startConnect returns early
     * instead of building a new client.
     */
    public void endConnect() {
        if (isReady()) {
            billingClient.endConnection();
        }
    }

    public boolean isReady() {
        ensureMainThread("isReady");
        boolean isReady = billingClient != null && billingClient.isReady();
        if (!isReady) {
            BillingUtil.printInfos(this);
        }
        return isReady;
    }

    /**
     * Requires a ready client. Sends one query per non-empty type list; each reply stores its list
     * and calls ensureQueryProductResponse, which merges once all expected types have replied.
     */
    public void syncProductInfo() {
        if (!isReady()) {
            if (isDebug) {
                Log.e(TAG, "isNotReady syncProductInfo return ");
            }
            return;
        }
        ensureMainThread("syncProductInfo");
        if (isSyncProductInfo) {
            return;
        }
        isSyncProductInfo = true;
        // Cleared first so the size check counts only replies from this round.
        mMapProductDetails.clear();
        List<QueryProductDetailsParams.Product> listSubs = new ArrayList<>(), listInapp = new ArrayList<>();
        // Any type other than SUBS is queried as INAPP.
        for (SkuInfo skuInfo : skuList) {
            if (skuInfo.type.equals(BillingClient.ProductType.SUBS)) {
                listSubs.add(QueryProductDetailsParams.Product.newBuilder().setProductId(skuInfo.sku).setProductType(BillingClient.ProductType.SUBS).build());
            } else {
                listInapp.add(QueryProductDetailsParams.Product.newBuilder().setProductId(skuInfo.sku).setProductType(BillingClient.ProductType.INAPP).build());
            }
        }

        if (!listSubs.isEmpty()) {
            QueryProductDetailsParams queryProductDetailsParamsSubs =
                    QueryProductDetailsParams.newBuilder().setProductList(listSubs).build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParamsSubs, (billingResult, productDetailsList) -> {
                ensureMainThread("onProductDetailsResponseSubs");
                if (isDebug) {
                    Log.e(TAG, "onProductDetailsResponse Subs response: " + billingResult.getResponseCode() + "," + billingResult.getDebugMessage());
                }
                log(productDetailsList, "onProductDetailsResponse subs ");
                // Stored even on an error or a null list, so a failed query still counts toward
                // completion and the in-progress flag can clear.
                mMapProductDetails.put(BillingClient.ProductType.SUBS, productDetailsList);
                ensureQueryProductResponse();
            });
        }

        if (!listInapp.isEmpty()) {
            QueryProductDetailsParams queryProductDetailsParamsInApp =
                    QueryProductDetailsParams.newBuilder().setProductList(listInapp).build();
            billingClient.queryProductDetailsAsync(queryProductDetailsParamsInApp, (billingResult, productDetailsList) -> {
                ensureMainThread("onProductDetailsResponseInApp");
                if (isDebug) {
                    Log.e(TAG, "onProductDetailsResponse InApp response: " + billingResult.getResponseCode() + "," + billingResult.getDebugMessage());
                }
                log(productDetailsList, "onProductDetailsResponse inapp ");
                mMapProductDetails.put(BillingClient.ProductType.INAPP, productDetailsList);
                ensureQueryProductResponse();
            });
        }
    }

    private void log(List<ProductDetails> productDetailsList, String tag) {
        if (isDebug && productDetailsList != null && !productDetailsList.isEmpty()) {
            for (ProductDetails productDetails : productDetailsList) {
                Log.e(TAG, tag + productDetails.toString());
            }
        }
    }

    /**
     * Called after each purchase reply; it acts only once both type flags are set. The posted work
     * clears the flag, acknowledges eligible purchases and then passes the shared list to
     * callbacks.
     */
    private void ensureQueryPurchasedResponse() {
        if (mSyncPurchaseInApp && mSyncPurchaseSubs) {
            if (isDebug) {
                Log.e(TAG, "ensureQueryPurchasedResponse");
            }
            mainHandler.post(() -> {
                isSyncPurchaseInfo = false;
                if (isDebug) {
                    Log.e(TAG, "syncPurchaseList end");
                }
                acknowledgePurchase(mPurchaseList);
                for (Billing.BillingCallback callback : billingCallbacks) {
                    callback.onQueryPurchasedResponse(mPurchaseList);
                }
            });
        }
    }

    /**
     * If only SUBS has replied with mBillingTypeCount at 2, the size is 1 and nothing happens; the
     * INAPP reply brings it to 2 and triggers the merge. If the count exceeds the number of
     * queries sent, the merge never runs and isSyncProductInfo stays set.
     */
    private void ensureQueryProductResponse() {
        if (mMapProductDetails.size() == mBillingTypeCount) {
            mainHandler.post(() -> {
                isSyncProductInfo = false;
                mProductDetails.clear();
                List<ProductDetails> list = mMapProductDetails.get(BillingClient.ProductType.SUBS);
                if (list != null) {
                    mProductDetails.addAll(list);
                }
                list = mMapProductDetails.get(BillingClient.ProductType.INAPP);
                if (list != null) {
                    mProductDetails.addAll(list);
                }
                if (isDebug) {
                    Log.e(TAG, "syncProductInfo end");
                }
                for (Billing.BillingCallback callback : billingCallbacks) {
                    callback.onProductDetailsResponse(mProductDetails);
                }
            });
        }
    }

    /**
     * Always queries both SUBS and INAPP, independent of mBillingTypeCount, so completion waits
     * for both flags.
     */
    public void syncPurchaseList() {
        if (!isReady()) {
            if (isDebug) {
                Log.e(TAG, "isNotReady syncPurchaseList return ");
            }
            return;
        }
        ensureMainThread("syncPurchaseList");
        if (isSyncPurchaseInfo) {
            return;
        }
        isSyncPurchaseInfo = true;
        // Resetting both flags before querying keeps replies from a previous round from completing
        // this one.
        mSyncPurchaseInApp = false;
        mSyncPurchaseSubs = false;
        mPurchaseList.clear();

        // query purchased subs
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                ensureMainThread("onQueryPurchasesResponseSubs " + (list == null));
                // The error is only logged; the flag is still set below, so the round completes
                // with whatever was collected.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "purchasesResultSubs errCode = " + billingResult.getResponseCode());
                }

                if (list != null) {
                    for (Purchase purchase : list) {
                        // Skips purchases equal to one already held, so one purchase returned
                        // twice is listed once.
                        if (!mPurchaseList.contains(purchase)) {
                            mPurchaseList.add(purchase);
                        }
                    }
                }
                mSyncPurchaseSubs = true;
                ensureQueryPurchasedResponse();
            }
        });

        // query purchased inapp
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                ensureMainThread("onQueryPurchasesResponseInApp " + (list == null));
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "purchasesResultInApp errCode = " + billingResult.getResponseCode());
                }
                if (list != null) {
                    for (Purchase purchase : list) {
                        if (!mPurchaseList.contains(purchase)) {
                            mPurchaseList.add(purchase);
                        }
                    }
                }
                mSyncPurchaseInApp = true;
                ensureQueryPurchasedResponse();
            }
        });
    }

    /**
     * Acknowledges only purchases whose first product id is a configured SKU, whose state is
     * PURCHASED (pending ones are skipped) and that are not yet acknowledged.
     */
    private void acknowledgePurchase(List<Purchase> purchases) {
        if (purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                if (BillingUtil.includePurchaseList(skuList, purchase)) {
                    if (BillingUtil.isPurchased(purchase)) {
                        if (isDebug) {
                            List<String> productIds = purchase.getProducts();
                            if (productIds != null && !productIds.isEmpty()) {
                                Log.e(TAG, "acknowledgePurchase isPurchased " + productIds.get(0));
                            }
                        }
                        if (!purchase.isAcknowledged()) {
                            acknowledgePurchase(purchase);
                        }
                    }
                }
            }
        }
    }

    /**
     * Product ids with an acknowledgement in flight, so repeat syncs cannot send a second request
     * for them before the response is handled.
     */
    private volatile List<String> acknowledgingList = new ArrayList<>();

    private void acknowledgePurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        // A purchase for products [a] is skipped while "a" is listed, since a request for it is
        // still pending.
        if (acknowledgingList.containsAll(purchase.getProducts())) {
            return;
        }
        acknowledgingList.addAll(purchase.getProducts());
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        if (billingClient != null) {
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    ensureMainThread("onAcknowledgePurchaseResponse");
                    if (isDebug) {
                        Log.e(TAG, "onAcknowledgePurchaseResponse");
                    }
                    mainHandler.post(() -> {
                        // Ids are released before branching, so a failed acknowledgement can be
                        // retried by the next sync.
                        acknowledgingList.removeAll(purchase.getProducts());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // On success, reports the purchase with its product details (null if
                            // they are not loaded yet), then re-syncs purchases so the cached list
                            // shows the acknowledged state, then notifies callbacks.
                            sendService.sendBillingVerify(mContext, firebaseId, afid, adjustAdId, findProductDetailsBySku(BillingUtil.getProductId(purchase)), purchase);
                            syncPurchaseList();
                            for (Billing.BillingCallback callback : billingCallbacks) {
                                callback.onPurchaseSuccess(purchase);
                            }
                        } else {
                            for (BillingCallback callback : billingCallbacks) {
                                callback.onPurchaseFailed(billingResult);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Needs a ready client and product details already loaded for the SKU. It returns silently
     * when a cached purchase of that SKU is in PURCHASED state.
     */
    public void launchPurchase(Activity activity, String sku) {
        if (!isReady()) {
            return;
        }
        ensureMainThread("launchPurchase");
        ProductDetails productDetails = findProductDetailsBySku(sku);
        if (productDetails != null) {
            if (mPurchaseList != null && mPurchaseList.size() > 0) {
                for (Purchase purchase : mPurchaseList) {
                    if (purchase.getProducts().contains(sku) && BillingUtil.isPurchased(purchase)) {
                        Log.e(TAG, "already purchased " + sku);
                        return;
                    }
                }
            }
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
            // Subscriptions need an offer token, and the first listed offer is used; one-time
            // products have no offer list and are sent without one.
            if (offerDetails != null && !offerDetails.isEmpty()) {
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
                        .setOfferToken(offerDetails.get(0).getOfferToken()).build());
            } else {
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
            }
            if (billingClient != null) {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                billingClient.launchBillingFlow(activity, billingFlowParams);
            }
        } else {
            if (isDebug) {
                Log.e(TAG, "could not found right sku:" + sku);
            }
        }
    }

    /**
     * Linear search by exact product id; null when details for the SKU are not loaded.
     */
    private ProductDetails findProductDetailsBySku(String sku) {
        if (mProductDetails != null && mProductDetails.size() > 0) {
            for (ProductDetails productDetails : mProductDetails) {
                if (productDetails.getProductId().equals(sku)) {
                    return productDetails;
                }
            }
        }
        return null;
    }

    /**
     * Reflects only the cached list: the state of the first purchase containing the SKU decides,
     * and it returns false if none is found.
     */
    public boolean isProductPurchased(String sku) {
        if (mPurchaseList != null) {
            for (Purchase purchase : mPurchaseList) {
                if (purchase.getProducts().contains(sku)) {
                    return BillingUtil.isPurchased(purchase);
                }
            }
        }
        return false;
    }

    /**
     * Mutated by add and remove and iterated in posted main-thread work, so changes are expected
     * on the main thread.
     */
    List<BillingCallback> billingCallbacks = new ArrayList<>();

    /**
     * Duplicates are ignored. Each new registration starts both syncs, which return early if the
     * client is not ready or a sync is already running.
     */
    public void addBillingCallback(BillingCallback billingCallback) {
        if (billingCallback == null) {
            return;
        }
        ensureMainThread("addBillingCallback");
        if (billingCallbacks.contains(billingCallback)) {
            return;
        }
        billingCallbacks.add(billingCallback);
        syncProductInfo();
        syncPurchaseList();
    }

    public void removeBillingCallback(BillingCallback billingCallback) {
        if (billingCallback == null) {
            return;
        }
        ensureMainThread("removeBillingCallback");
        if (billingCallbacks.contains(billingCallback)) {
            billingCallbacks.remove(billingCallback);
        }
    }

    /**
     * Methods are invoked from work posted to the main looper. onPurchaseFailed covers both failed
     * purchase updates and failed acknowledgements.
     */
    public interface BillingCallback {
        void onConnectedResponse(boolean isSuccess);

        void onProductDetailsResponse(List<ProductDetails> productDetailsList);

        void onQueryPurchasedResponse(List<Purchase> purchaseList);

        void onPurchaseFailed(BillingResult billingResult);

        void onPurchaseSuccess(Purchase purchase);
    }
}
