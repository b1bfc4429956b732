package app.billing;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

// Listener for the Billing library to communicate the purchase query completion asynchronously.
public final class QueryPurchasesListener implements PurchasesResponseListener {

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
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

        switch (type) {
            case 0:
            {
                if (billingResult.getResponseCode() != 0) {
                    Log.d("BillingLifecycle", "onQueryPurchasesResponse nok responseCode " + billingResult.getResponseCode());
                }

                billing.processPurchases("inapp", purchases);
                break;
            }
            default:
            {
                if (billingResult.getResponseCode() != 0) {
                    Log.d("BillingLifecycle", "onQueryPurchasesResponse nok responseCode " + billingResult.getResponseCode());

                }

                billing.processPurchases("subs", purchases);
                break;
            }
        }
    }
}
