package app.billing;

import androidx.lifecycle.Observer;

import com.calrilia.allevik.inappbilling.UpgradeActivity;

import java.util.List;
import java.util.Map;

import purchase.PurchaseUtils;

import prefs.PreferencesUtils;

/**
 * Observer that refreshes the captions of the upgrade screen
 */
public final class UpgradeObserver implements Observer {

    public final UpgradeActivity activity;
    public final int type;

    public UpgradeObserver(final UpgradeActivity activity, final int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onChanged(Object data) {
        switch (type) {
            case 0:
            {
                // Product details received from the Google Play Store
                Map productDetailsMap = (Map) data;
                // Reinitialize captions if the purchase activity is displayed
                activity.updateCaptions();
                break;
            }
            default:
            {
                List purchaseList = (List) data;

                // Reinitialize captions when purchases were received and premium is unlocked
                if (purchaseList != null && PurchaseUtils.isPremium(PreferencesUtils.getPreferences(activity))) {
                    activity.updateCaptions();
                }
                break;
            }
        }
    }
}
