package app.billing;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.e0_2;
import androidx.lifecycle.f_2;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zzbw;
import com.google.android.gms.internal.play_billing.zzjd;
import com.calrilia.allevik.AlleVikApplication;

import i6.k;
import i6.q;
import i6.z_2;

import app.util2.AnalyticsTracker;

import purchase.PurchaseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Handles the billing
 */
public final class BillingLifecycle implements f_2, i6.c_2 {

    public final AlleVikApplication application;
    public final SingleLiveEvent purchases = new SingleLiveEvent();
    public final e0_2 purchasesLiveData = new e0_2();
    public final e0_2 productDetails;

    public boolean isConnecting;

    public static volatile BillingLifecycle INSTANCE;
    public i6.b_2 billingClient;

    public BillingLifecycle(final AlleVikApplication application) {
        this.application = application;
        productDetails = new e0_2(new HashMap<String, i6.j_2>());
    }

    /**
     * Check whether the billing client is ready to use.
     *
     * @param methodName - The name of the method invoking this method
     * @return true if connected otherwise false and then reconnect
     */
    public boolean ensureReady(String methodName) {
        if (billingClient != null && (billingClient.y || billingClient.x())) {
            return true;
        }
        Log.w("BillingLifecycle", methodName + ": BillingClient is not ready");
        startConnection();
        return false;
    }

    /**
     * Invoked by the Billing library when the setup of the connection has finished.
     * Queries for existing purchases when the setup succeeded.
     */
    @Override
    public void c(i6.g_2 billingResult) {
        isConnecting = false;
        int responseCode = billingResult.a;
        String debugMessage = billingResult.c;
        Log.d("BillingLifecycle", "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        if (responseCode == 0) {
            // The billing client is ready. You can query purchases here.
            onBillingClientReady();
        }
    }

    /**
     * Invoked by the Billing library if the client is disconnected from Google Play.
     */
    @Override
    public void d() {
        isConnecting = false;
        Log.d("BillingLifecycle", "onBillingServiceDisconnected");
    }

    public void onBillingClientReady() {
        Log.d("BillingLifecycle", "onBillingClientReady");
        queryProductDetails();

        if (!ensureReady("queryPurchases")) {
            return;
        }

        Log.d("BillingLifecycle", "queryPurchases");

        // For in apps
        i6.b_2 client = billingClient;
        QueryPurchasesListener inAppListener = new QueryPurchasesListener(this, 0);
        if (i6.b_2.g(new q(client, inAppListener, "inapp"), 30000L, new b3.c_2(12, client, inAppListener),
                client.l(), client.f()) == null) {
            // No result from the asynchronous execution: report it to the listener
            i6.g_2 result = client.o();
            client.A(9, zzjd.MISSING_RESULT_FROM_EXECUTE_ASYNC, result);
            inAppListener.onQueryPurchasesResponse(result, zzbw.zzk());
        }

        // For subscriptions
        i6.b_2 subsClient = billingClient;
        QueryPurchasesListener subsListener = new QueryPurchasesListener(this, 1);
        if (i6.b_2.g(new q(subsClient, subsListener, "subs"), 30000L, new b3.c_2(12, subsClient, subsListener),
                subsClient.l(), subsClient.f()) == null) {
            // No result from the asynchronous execution: report it to the listener
            i6.g_2 result = subsClient.o();
            subsClient.A(9, zzjd.MISSING_RESULT_FROM_EXECUTE_ASYNC, result);
            subsListener.onQueryPurchasesResponse(result, zzbw.zzk());
        }
    }


    /**
     * Sets the value of {@link #productDetails} so that the list of available products updates for
     *   the presentation layer.
     */
    public void onProductDetailsResponse(i6.g_2 billingResult,
                                          final u7.b_2 productDetailsLoader) {
        int responseCode = billingResult.a;
        String debugMessage = billingResult.c;
        switch (responseCode) {
            case 0:
                Log.i("BillingLifecycle", "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                HashMap productDetailsMap = new HashMap<>();
                List<i6.j_2> productDetailsList = (List<i6.j_2>) productDetailsLoader.b;
                for (i6.j_2 productDetails : productDetailsList) {
                    productDetailsMap.put(productDetails.c, productDetails);
                }

                productDetails.i(productDetailsMap);

                Log.i("BillingLifecycle", "onProductDetailsResponse: count " + productDetailsMap.size());

                break;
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
    public void onPurchasesUpdated(i6.g_2 billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.a;
        String debugMessage = billingResult.c;
        Log.d("BillingLifecycle", "onPurchasesUpdated: " + responseCode + " " + debugMessage);

        switch (responseCode) {
            case 0:
                if (purchases == null) {
                    Log.d("BillingLifecycle", "onPurchasesUpdated: null purchase list");
                    return;
                } else {
                    List<Purchase> subsPurchases = new ArrayList<>();
                    List<Purchase> inAppPurchases = new ArrayList<>();

                    for (Purchase purchase : purchases) {
                        // Just support one product id in each in app purchase
                        List<String> products = purchase.a();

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
                                AnalyticsTracker.getInstance(application.getApplicationContext())
                                        .reportException(new Exception("onPurchasesUpdated unknown purchase: " + productId));
                            }
                        }
                    }

                    if (!inAppPurchases.isEmpty()) {
                        processPurchases("inapp", inAppPurchases);
                    }
                    if (!subsPurchases.isEmpty()) {
                        processPurchases("subs", subsPurchases);
                    }
                }
                break;
            case 7:
                Log.d("BillingLifecycle", "onPurchasesUpdated: The user already owns this item");
                break;
            case 1:
                // Handle an error caused by a user cancelling the purchase flow.
                Log.d("BillingLifecycle", "onPurchasesUpdated: User canceled the purchase");
                break;
            case 5:
                com.google.android.gms.internal.ads.a_2.y("onPurchasesUpdated: Developer error: ", debugMessage,
                        "BillingLifecycle");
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
        if (purchases != null) {
            Log.d("BillingLifecycle", "processPurchases [productType=" + productType + "]: " + purchases.size()
                    + " purchase(s)");
        } else {
            Log.d("BillingLifecycle", "processPurchases[productType=" + productType + "]: with no purchases");
        }

        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Completed purchases that are not acknowledged yet
                if (isPurchased(purchase) && !purchase.c.optBoolean("acknowledged", true)) {
                    String purchaseToken = purchase.b();
                    acknowledgePurchase(purchaseToken);
                }
            }

            boolean hasPro = false;
            boolean hasYearly = false;
            boolean hasYearly1000 = false;
            boolean hasMonthly = false;
            for (Purchase purchase : purchases) {
                // Pending purchases do not unlock any product until they are completed
                if (!isPurchased(purchase)) {
                    continue;
                }
                List<String> products = purchase.a();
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

            if ("inapp".equals(productType)) {
                PurchaseUtils.saveBoolean(application, "KEY_PREMIUM_UPGRADE_STATUS", hasPro);
            } else if ("subs".equals(productType)) {
                PurchaseUtils.saveBoolean(application, "KEY_PREMIUM_UPGRADE_STATUS_YEARLY", hasYearly);
                PurchaseUtils.saveBoolean(application, "KEY_PREMIUM_UPGRADE_STATUS_YEARLY_10_00", hasYearly1000);
                PurchaseUtils.saveBoolean(application, "KEY_PREMIUM_UPGRADE_STATUS_MONTHLY", hasMonthly);
            }

            BillingExecutor.executor.execute(new StatisticsLoadTask(application, 0, productType, purchases));
        }

        this.purchases.i(purchases);
        purchasesLiveData.i(purchases);
    }

    /**
     * Query Google Play Billing for the details of the in-app product.
     */
    public void queryProductDetails() {
        if (!ensureReady("queryProductDetails")) {
            return;
        }

        Log.d("BillingLifecycle", "queryProductDetails");

        k product = new k();
        e6.f_2 paramsBuilder = new e6.f_2(14, false);
        List<k> productList = Collections.singletonList(product);
        if (productList == null || productList.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        }
        HashSet<String> productTypes = new HashSet<>();
        for (k item : productList) {
            // The queried product is of type inapp
            productTypes.add("inapp");
        }
        if (productTypes.size() > 1) {
            throw new IllegalArgumentException("All products should be of the same product type.");
        }
        if ((paramsBuilder.b = zzbw.zzj(productList)) == null) {
            throw new IllegalArgumentException("Product list must be set to a non empty list.");
        }
        u5.j_2 queryProductDetailsParams = new u5.j_2(paramsBuilder);

        Log.i("BillingLifecycle", "queryProductDetailsAsync");
        billingClient.d(queryProductDetailsParams, this);

    }


    /**
     * Checks whether the purchase is completed, i.e. not in the pending state.
     *
     * @param purchase - Purchase to check
     * @return true if the purchase is completed
     */
    private static boolean isPurchased(final Purchase purchase) {
        return purchase.c.optInt("purchaseState", 1) != 4;
    }

    /**
     * Acknowledges the purchase with the given token.
     *
     * @param purchaseToken - Purchased token to acknowledge
     */
    private void acknowledgePurchase(final String purchaseToken) {
        Log.d("BillingLifecycle", "acknowledgePurchase");
        if (!ensureReady("acknowledgePurchase")) {
            return;
        }

        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        u5.j_2 params = new u5.j_2(14, false);
        params.b = purchaseToken;
        billingClient.a(params, new androidx.core.view.g_2(8));
    }

    // Lifecycle ON_STOP callback
    @Override
    public void k(LifecycleOwner owner) {
        Log.d("BillingLifecycle", "ON_STOP");
        isConnecting = false;
        if (billingClient != null) {
            if (billingClient.y || billingClient.x()) {
                Log.d("BillingLifecycle", "Closing BillingClient connection");
                billingClient.b();
            }
            billingClient = null;
        }
    }

    public void startConnection() {
        if (billingClient == null) {
            AlleVikApplication context = application;
            i6.a_2 builder = new i6.a_2(context);
            builder.c = this;
            builder.a = new i5.b_2(2);
            builder.d = true;
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (builder.c == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (builder.a == null) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            i6.b_2 client;
            if (builder.c != null) {
                i5.b_2 pendingPurchasesParams = builder.a;
                BillingLifecycle listener = builder.c;
                client = builder.a()
                        ? new z_2(pendingPurchasesParams, context, listener, builder)
                        : new i6.b_2(pendingPurchasesParams, context, listener, builder);
            } else {
                i5.b_2 pendingPurchasesParams = builder.a;
                client = builder.a()
                        ? new z_2(pendingPurchasesParams, context, builder)
                        : new i6.b_2(pendingPurchasesParams, context, builder);
            }
            billingClient = client;
        }

        if (isConnecting) {
            return;
        }

        if (billingClient.y || billingClient.x()) {
            onBillingClientReady();
        } else {
            isConnecting = true;
            Log.d("BillingLifecycle", "BillingClient: Start connection...");
            billingClient.e(this);
        }
    }

    // Lifecycle ON_START callback
    @Override
    public void p(final LifecycleOwner owner) {
        Log.d("BillingLifecycle", "ON_START");
        startConnection();
    }

}
