package app.billing;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.List;

// Listener for the Billing library to communicate the purchase query completion asynchronously.
public final class QueryPurchasesListener {

    public final BillingLifecycle billing;
    public final int type;

    /**
     * Creates the listener for the Billing library to communicate the purchase query completion
     *   asynchronously.
     *
     * @param billing - BillingLifecycle instance
     * @param type - 0 for in-app purchases, any other value for subscriptions
     */
    public QueryPurchasesListener(final BillingLifecycle billing, final int type) {
        this.type = type;
        this.billing = billing;
    }

    /**
     * Invoked on the completion of a purchases query.
     *
     * @param billingResult result of the query operation
     * @param purchases list of retrieved purchases
     */
    public void onQueryPurchasesResponse(i6.g_2 billingResult, List<Purchase> purchases) {

        switch (type) {
            case 0:
            {
                if (billingResult.a != 0) {
                    Log.d("BillingLifecycle", "onQueryPurchasesResponse nok responseCode " + billingResult.a);
                }

                billing.processPurchases("inapp", purchases);
                break;
            }
            default:
            {
                if (billingResult.a != 0) {
                    Log.d("BillingLifecycle", "onQueryPurchasesResponse nok responseCode " + billingResult.a);
                }

                billing.processPurchases("subs", purchases);
                break;
            }
        }
    }
}
