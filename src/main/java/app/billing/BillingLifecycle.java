/*
 * Connects the app to the Play Billing library, follows the lifecycle owner's start and stop, and
 * republishes product details and purchases as LiveData. onStart calls startConnection, which
 * builds the client and connects it. A successful setup reaches onBillingClientReady, which asks
 * for the "pro" product details and for both in-app and subscription purchases. Results come back
 * through onProductDetailsResponse, QueryPurchasesListener and onPurchasesUpdated, and purchases
 * from both paths end in processPurchases, which acknowledges, stores premium flags and publishes
 * the list. The isConnecting flag stops a second connection attempt while one is pending, and
 * onStop discards the client so the next start builds a fresh one.
 */
package app.billing;

import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.calrilia.allevik.AlleVikApplication;

import app.util2.AnalyticsTracker;

import purchase.PurchaseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the billing
 */
public final class BillingLifecycle implements DefaultLifecycleObserver, BillingClientStateListener,
        PurchasesUpdatedListener, ProductDetailsResponseListener {

    /**
     * Used as the Context for building the billing client and for saving the premium flags.
     */
    public final AlleVikApplication application;
    /**
     * Receives every list processPurchases posts; because SingleLiveEvent sets its pending flag in
     * setValue, its single observer sees each posted list once.
     */
    public final SingleLiveEvent purchases = new SingleLiveEvent();
    /**
     * Receives the same lists as purchases, but as plain LiveData it replays the latest value to
     * every observer that subscribes.
     */
    public final MutableLiveData<List<Purchase>> purchasesLiveData = new MutableLiveData<>();
    /**
     * Maps product id to details; it starts as an empty map, so observers never get null before
     * the first query answers.
     */
    public final MutableLiveData<Map<String, ProductDetails>> productDetails;

    /**
     * True from the moment startConnection asks the client to connect until setup finishes, the
     * service disconnects or onStop runs.
     */
    public boolean isConnecting;

    public static volatile BillingLifecycle INSTANCE;
    /**
     * Null until startConnection builds it, and set back to null by onStop.
     */
    public BillingClient billingClient;

    public BillingLifecycle(final AlleVikApplication application) {
        this.application = application;
        productDetails = new MutableLiveData<>(new HashMap<String, ProductDetails>());
    }

    /**
     * Check whether the billing client is ready to use.
     *
     * @param methodName - The name of the method invoking this method
     * @return true if connected otherwise false and then reconnect
     */
    public boolean ensureReady(String methodName) {
        // A false result means the caller must give up for now; once setup finishes,
        // onBillingClientReady runs the queries again.
        if (billingClient != null && billingClient.isReady()) {
            return true;
        }
        Log.w("BillingLifecycle", methodName + ": BillingClient is not ready");
        // Does nothing more if a connection attempt is already in flight, so repeated checks do
        // not stack connection requests.
        startConnection();
        return false;
    }

    /**
     * Invoked by the Billing library when the setup of the connection has finished.
     * Queries for existing purchases when the setup succeeded.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Cleared before the code is checked, so after a failed setup the next startConnection can
        // try again.
        isConnecting = false;
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d("BillingLifecycle", "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // Only response code 0 goes on to the queries; any other code is just logged and nothing
        // retries from here.
        if (responseCode == 0) {
            // The billing client is ready. You can query purchases here.
            onBillingClientReady();
        }
    }

    /**
     * Invoked by the Billing library if the client is disconnected from Google Play.
     */
    @Override
    public void onBillingServiceDisconnected() {
        // Clearing the flag lets a later ensureReady or onStart start a connection again; the
        // client was also built with automatic service reconnection.
        isConnecting = false;
        Log.d("BillingLifecycle", "onBillingServiceDisconnected");
    }

    public void onBillingClientReady() {
        Log.d("BillingLifecycle", "onBillingClientReady");
        // Product details are requested first; each request checks readiness on its own, so if the
        // client is not ready the purchase queries below are skipped until the next ready
        // callback.
        queryProductDetails();

        if (!ensureReady("queryPurchases")) {
            return;
        }

        // One query per product type: listener type 0 hands its result to processPurchases as
        // "inapp" and type 1 as "subs", so each answer rewrites only its own type's flags.
        Log.d("BillingLifecycle", "queryPurchases");

        // For in apps
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                new QueryPurchasesListener(this, 0));

        // For subscriptions
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                new QueryPurchasesListener(this, 1));
    }


    /**
     * Sets the value of {@link #productDetails} so that the list of available products updates for
     *   the presentation layer.
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult,
                                          final QueryProductDetailsResult productDetailsLoader) {
        // Called by the library with the answer to the request made in queryProductDetails,
        // because this object was passed as its listener.
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case 0:
                Log.i("BillingLifecycle", "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                // A new map replaces the published value as a whole rather than being merged into
                // it, so only products in this response remain visible.
                HashMap<String, ProductDetails> productDetailsMap = new HashMap<>();
                List<ProductDetails> productDetailsList = productDetailsLoader.getProductDetailsList();
                for (ProductDetails productDetails : productDetailsList) {
                    productDetailsMap.put(productDetails.getProductId(), productDetails);
                }

                // postValue is used because this callback can arrive off the main thread; LiveData
                // hands the value to observers on the main thread.
                productDetails.postValue(productDetailsMap);

                Log.i("BillingLifecycle", "onProductDetailsResponse: count " + productDetailsMap.size());

                break;
            // Only the success branch changes the published map; every other code is logged at a
            // different level, and observers keep the previous details.
            case 1:
                Log.i("BillingLifecycle", "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case -1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                Log.e("BillingLifecycle", "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            default:
                Log.wtf("BillingLifecycle", "onProductDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    /**
     * Invoked by the Billing library when purchases were updated.
     * Splits the purchases by product type and processes each group.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Purchases made in the purchase flow arrive here, while purchases already owned arrive
        // through QueryPurchasesListener.
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d("BillingLifecycle", "onPurchasesUpdated: " + responseCode + " " + debugMessage);

        switch (responseCode) {
            case 0:
                // A successful result with a null list returns without publishing anything, so
                // observers keep their last value.
                if (purchases == null) {
                    Log.d("BillingLifecycle", "onPurchasesUpdated: null purchase list");
                    return;
                } else {
                    List<Purchase> subsPurchases = new ArrayList<>();
                    List<Purchase> inAppPurchases = new ArrayList<>();

                    // The first product id of each purchase decides its group; a purchase with an
                    // empty product list is dropped without any report.
                    for (Purchase purchase : purchases) {
                        // Just support one product id in each in app purchase
                        List<String> products = purchase.getProducts();

                        if (!products.isEmpty()) {
                            String productId = products.get(0);
                            String productType = ProductTypes.getProductType(productId);
                            if ("inapp".equals(productType)) {
                                inAppPurchases.add(purchase);
                            }
                            else if ("subs".equals(productType)) {
                                subsPurchases.add(purchase);
                            }
                            else {
                                AnalyticsTracker.getInstance(application.getApplicationContext());
                                AnalyticsTracker.reportException(new Exception("onPurchasesUpdated unknown purchase: " + productId));
                            }
                        }
                    }

                    // An empty group is skipped, so an update that holds only in-app purchases
                    // leaves the stored subscription flags as they were, and the reverse.
                    if (!inAppPurchases.isEmpty()) {
                        processPurchases("inapp", inAppPurchases);
                    }
                    if (!subsPurchases.isEmpty()) {
                        processPurchases("subs", subsPurchases);
                    }
                }
                break;
            // This code and the ones below are only logged; no flag is stored and nothing is
            // published.
            case 7:
                Log.d("BillingLifecycle", "onPurchasesUpdated: The user already owns this item");
                break;
            case 1:
                // Handle an error caused by a user cancelling the purchase flow.
                Log.d("BillingLifecycle", "onPurchasesUpdated: User canceled the purchase");
                break;
            case 5:
                Log.e("BillingLifecycle", "onPurchasesUpdated: Developer error: " + debugMessage);
                break;
            default:
                Log.w("BillingLifecycle", "onPurchasesUpdated: " + responseCode + " " + debugMessage);
        }
    }

    /**
     * Acknowledges new purchases, stores the premium status of the purchased products
     * and publishes the purchases.
     */
    public void processPurchases(final String productType, final List<Purchase> purchases) {
        // A null list is allowed: it is logged, acknowledgement and flag saving are skipped, and
        // null is still posted to both streams.
        if (purchases != null) {
            Log.d("BillingLifecycle", "processPurchases [productType=" + productType + "]: " + purchases.size()
                    + " purchase(s)");
        } else {
            Log.d("BillingLifecycle", "processPurchases[productType=" + productType + "]: with no purchases");
        }

        if (purchases != null) {
            // Acknowledgement runs before the flags are computed; it is asynchronous and its
            // result is only logged.
            for (Purchase purchase : purchases) {
                // Completed purchases that are not acknowledged yet
                if (isPurchased(purchase) && !purchase.isAcknowledged()) {
                    String purchaseToken = purchase.getPurchaseToken();
                    acknowledgePurchase(purchaseToken);
                }
            }

            // Each flag starts false, and only a completed purchase containing the matching id can
            // set it. Example: a "subs" list with a completed premium_monthly_2_49 purchase and a
            // pending premium_yearly_17_00 purchase stores MONTHLY true, YEARLY false and
            // YEARLY_10_00 false.
            boolean hasPro = false;
            boolean hasYearly = false;
            boolean hasYearly1000 = false;
            boolean hasMonthly = false;
            for (Purchase purchase : purchases) {
                // Pending purchases do not unlock any product until they are completed
                if (!isPurchased(purchase)) {
                    continue;
                }
                List<String> products = purchase.getProducts();
                // Unlike the grouping in onPurchasesUpdated, every product id of the purchase is
                // checked here.
                for (String productId : products) {
                    switch (productId) {
                        case "premium_yearly_10_00":
                            hasYearly1000 = true;
                            break;
                        case "premium_yearly_17_00":
                            hasYearly = true;
                            break;
                        case "pro":
                            hasPro = true;
                            break;
                        case "premium_monthly_2_49":
                            hasMonthly = true;
                            break;
                        default:
                            break;
                    }
                }
            }

            // All flags of the given type are written, so a product missing from this list is
            // stored as false; flags of the other type are not touched.
            if ("inapp".equals(productType)) {
                PurchaseUtils.saveBoolean(application, "KEY_PREMIUM_UPGRADE_STATUS", hasPro);
            } else if ("subs".equals(productType)) {
                PurchaseUtils.saveBoolean(application, "KEY_PREMIUM_UPGRADE_STATUS_YEARLY", hasYearly);
                PurchaseUtils.saveBoolean(application, "KEY_PREMIUM_UPGRADE_STATUS_YEARLY_10_00", hasYearly1000);
                PurchaseUtils.saveBoolean(application, "KEY_PREMIUM_UPGRADE_STATUS_MONTHLY", hasMonthly);
            }
        }

        // Posted after the flags are saved, so an observer that reads the stored premium status
        // when notified sees the new values.
        this.purchases.postValue(purchases);
        purchasesLiveData.postValue(purchases);
    }

    /**
     * Query Google Play Billing for the details of the in-app product.
     */
    public void queryProductDetails() {
        // If the client is not ready the request is dropped; onBillingClientReady asks again after
        // the connection is set up.
        if (!ensureReady("queryProductDetails")) {
            return;
        }

        Log.d("BillingLifecycle", "queryProductDetails");

        // The queried product is of type inapp
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId("pro").setProductType("inapp").build();
        // Only the one in-app product "pro" is requested, so the published map can hold no other
        // ids.
        List<QueryProductDetailsParams.Product> productList = Collections.singletonList(product);
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        Log.i("BillingLifecycle", "queryProductDetailsAsync");
        // Passing this object routes the answer to onProductDetailsResponse.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);

    }


    /**
     * Checks whether the purchase is completed, i.e. not in the pending state.
     *
     * @param purchase - Purchase to check
     * @return true if the purchase is completed
     */
    private static boolean isPurchased(final Purchase purchase) {
        // Any state other than PENDING counts as completed.
        return purchase.getPurchaseState() != Purchase.PurchaseState.PENDING;
    }

    /**
     * Acknowledges the purchase with the given token.
     *
     * @param purchaseToken - Purchased token to acknowledge
     */
    private void acknowledgePurchase(final String purchaseToken) {
        Log.d("BillingLifecycle", "acknowledgePurchase");
        // When the client is not ready the purchase stays unacknowledged; it is tried again the
        // next time processPurchases sees it unacknowledged.
        if (!ensureReady("acknowledgePurchase")) {
            return;
        }

        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken).build();
        // The callback only logs the response code; a failed acknowledgement is not retried from
        // here.
        billingClient.acknowledgePurchase(params, billingResult ->
                Log.d("BillingLifecycle", "acknowledgePurchase: " + billingResult.getResponseCode()));
    }

    // Lifecycle ON_STOP callback
    @Override
    public void onStop(LifecycleOwner owner) {
        Log.d("BillingLifecycle", "ON_STOP");
        // Reset here because the client is about to be discarded, and a pending attempt on it must
        // not block the next startConnection.
        isConnecting = false;
        if (billingClient != null) {
            if (billingClient.isReady()) {
                Log.d("BillingLifecycle", "Closing BillingClient connection");
                // The connection is ended only when it is ready, but the client is dropped either
                // way, so the next onStart builds a new one.
                billingClient.endConnection();
            }
            billingClient = null;
        }
    }

    /**
     * Can be called at any time: it builds the client lazily, then either queries right away or
     * starts connecting, depending on the client's state.
     */
    public void startConnection() {
        if (billingClient == null) {
            AlleVikApplication context = application;
            // Pending purchases are enabled for one-time products; processPurchases skips them
            // until they are completed.
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .enableAutoServiceReconnection()
                    .build();
        }

        // While an attempt is in flight, its onBillingSetupFinished callback will run
        // onBillingClientReady, so there is nothing more to do here.
        if (isConnecting) {
            return;
        }

        // An already connected client goes straight to the queries instead of reconnecting.
        if (billingClient.isReady()) {
            onBillingClientReady();
        } else {
            isConnecting = true;
            Log.d("BillingLifecycle", "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    // Lifecycle ON_START callback
    @Override
    public void onStart(final LifecycleOwner owner) {
        Log.d("BillingLifecycle", "ON_START");
        // Each start connects or refreshes, so product details and purchases are queried again
        // whenever the owner becomes visible.
        startConnection();
    }

}
