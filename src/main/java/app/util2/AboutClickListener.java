/*
 * Handles two About-screen buttons chosen by type. Type 0 opens the store page through
 * AboutActivity.openPlayStore. Any other type sends a VIEW intent for a fixed market details URI
 * and, if no activity can handle it, shows a toast and reports the exception to Crashlytics.
 */
package app.util2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.calrilia.allevik.AboutActivity;

public final class AboutClickListener implements View.OnClickListener {
    public final int type;
    public final AboutActivity activity;

    public AboutClickListener(AboutActivity aboutActivity, int i) {
        type = i;
        activity = aboutActivity;
    }

    @Override public final void onClick(View view) {
        int i = type;
        AboutActivity that = activity;
        switch (i) {
            case 0:
                // The returned tracker is not used; the call only makes sure the singleton exists.
                AnalyticsTracker.getInstance(that);
                AboutActivity.openPlayStore(that);
                break;
            default:
	            AnalyticsTracker.getInstance(that);
	            try {
		            that.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.example.guitartuner")));
	            }
	            catch (ActivityNotFoundException e) {
		            Toast.makeText(that, "Failed to open Google Play Store", Toast.LENGTH_SHORT).show();
		            AnalyticsTracker.getInstance(that);
		            AnalyticsTracker.reportException(e);
	            }
                break;
        }
    }

}
