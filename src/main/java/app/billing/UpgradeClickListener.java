package app.billing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.internal.play_billing.zzbj;
import com.google.android.gms.internal.play_billing.zzbw;
import com.calrilia.allevik.AlleVikApplication;
import com.calrilia.allevik.R;
import com.calrilia.allevik.inappbilling.UpgradeActivity;

import java.util.ArrayList;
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
                i6.j_2 productDetails = activity.productDetails.getValue();

                if (productDetails != null) {
                    int playStoreIntent = GoogleApiAvailabilityLight.getInstance()
                            .isGooglePlayServicesAvailable(activity);

                    // Skip the purchase flow when Play services are missing (1) or invalid (9)
                    if (playStoreIntent != 1 && playStoreIntent != 9) {
                        AnalyticsTracker.getInstance(activity);

                        d7.d_2 productDetailsParamsBuilder = new d7.d_2(9);
                        productDetailsParamsBuilder.b = productDetails;
                        if (productDetails.a() != null) {
                            String offerToken = productDetails.a().c;
                            if (offerToken != null) {
                                productDetailsParamsBuilder.c = offerToken;
                            }
                        }
                        zzbj.zzc((i6.j_2) productDetailsParamsBuilder.b,
                                "ProductDetails is required for constructing ProductDetailsParams.");
                        List productDetailsParamsList =
                                Collections.singletonList(new i6.d_2(productDetailsParamsBuilder));

                        ArrayList paramsList = new ArrayList<>(productDetailsParamsList);
                        boolean empty = paramsList.isEmpty();
                        if (empty) {
                            throw new IllegalArgumentException("Details of the products must be provided.");
                        }
                        for (Object params : paramsList) {
                            if (params == null) {
                                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                            }
                        }

                        i6.e_2 purchasetParams = new i6.e_2();
                        purchasetParams.a = !empty
                                && !((i6.d_2) paramsList.get(0)).a.b.optString("packageName").isEmpty();
                        int oldPurchaseInfoSet = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
                        boolean noExternalTransactionId = TextUtils.isEmpty(null);
                        if (oldPurchaseInfoSet != 0 && !noExternalTransactionId) {
                            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                        }
                        purchasetParams.b = new i5.b_2(1);
                        purchasetParams.d = new ArrayList<>();
                        purchasetParams.c = zzbw.zzj(paramsList);

                        BillingLifecycle billingLifecycle = ((AlleVikApplication) activity.getApplication()).getInstance();
                        Log.i("BillingLifecycle", "launchBillingFlow: productId: pro");
                        if (billingLifecycle.ensureReady("launchBillingFlow")) {
                            i6.g_2 billingResult = billingLifecycle.billingClient.c(activity, purchasetParams);
                            int responseCode = billingResult.a;
                            String debugMessage = billingResult.c;
                            long currentTimeMillis = System.currentTimeMillis();
                            SharedPreferences.Editor editor = activity.getSharedPreferences(
                                    PreferencesUtils.getPreferencesName(activity), 0).edit();
                            editor.putLong("KEY_PURCHASE_FLOW_STARTED", currentTimeMillis);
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
