/*
 * Handles clicks on the upgrade screen, with the type field choosing the action. Type 0 opens the
 * privacy policy link from resources, type 1 opens a fixed terms page, and any other value starts
 * the Play purchase flow for the product the view model returns from getPro. The purchase path
 * borrows the application's BillingLifecycle client, and the result of the purchase arrives later
 * through that object's onPurchasesUpdated, not here.
 */
package app.billing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import android.util.Log;
import android.view.View;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.calrilia.allevik.AlleVikApplication;
import com.calrilia.allevik.R;
import com.calrilia.allevik.inappbilling.UpgradeActivity;

import java.util.Collections;
import java.util.List;

import app.util2.AnalyticsTracker;

import prefs.PreferencesUtils;

public final class UpgradeClickListener implements View.OnClickListener  {

    public final UpgradeActivity activity;
    public final int type;

    public UpgradeClickListener(final UpgradeActivity activity, final int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (type) {
            case 0:
            {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(activity.getResources().getString(R.string.privacy_policy_link))));
                break;
            }
            case 1:
            {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.vendor-site.example/terms.html")));
                break;
            }
            default:
            {
                // Null until the product details query has answered; a click before then does
                // nothing.
                ProductDetails productDetails = activity.upgradeViewModel.getPro();

                if (productDetails != null) {
                    // Any result other than the two listed codes, including success, lets the
                    // purchase flow start.
                    int playStoreIntent = GoogleApiAvailabilityLight.getInstance()
                            .isGooglePlayServicesAvailable(activity);

                    // Skip the purchase flow when Play services are missing (1) or invalid (9)
                    if (playStoreIntent != 1 && playStoreIntent != 9) {
                        AnalyticsTracker.getInstance(activity);

                        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                                BillingFlowParams.ProductDetailsParams.newBuilder();
                        productDetailsParamsBuilder.setProductDetails(productDetails);
                        // The offer token is taken from the one-time purchase offer; when there is
                        // no such offer or token, the parameters are built without one.
                        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                            String offerToken = productDetails.getOneTimePurchaseOfferDetails().getOfferToken();
                            if (offerToken != null) {
                                productDetailsParamsBuilder.setOfferToken(offerToken);
                            }
                        }
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                Collections.singletonList(productDetailsParamsBuilder.build());

                        BillingFlowParams purchasetParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList).build();

                        // The application object is expected to hand out the shared
                        // BillingLifecycle, whose client must be connected before the flow can
                        // launch.
                        BillingLifecycle billingLifecycle = ((AlleVikApplication) activity.getApplication()).getInstance();
                        Log.i("BillingLifecycle", "launchBillingFlow: productId: pro");
                        // When the client is not ready, ensureReady starts a reconnection and this
                        // click is dropped, so the user has to tap again.
                        if (billingLifecycle.ensureReady("launchBillingFlow")) {
                            BillingResult billingResult = billingLifecycle.billingClient.launchBillingFlow(activity, purchasetParams);
                            int responseCode = billingResult.getResponseCode();
                            String debugMessage = billingResult.getDebugMessage();
                            // The start time is stored after launchBillingFlow returns, whatever
                            // its response code, under KEY_PURCHASE_FLOW_STARTED in the app's
                            // private preference file.
                            long currentTimeMillis = System.currentTimeMillis();
                            SharedPreferences.Editor editor = activity.getSharedPreferences(
                                    PreferencesUtils.getPreferencesName(activity), 0).edit();
                            editor.putLong("KEY_PURCHASE_FLOW_STARTED", currentTimeMillis);
                            // apply writes to disk asynchronously, so the click handler is not
                            // blocked on the main thread.
                            editor.apply();
                            Log.d("BillingLifecycle", "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
                        }
                    }
                }
                break;
            }
        }
    }
}
