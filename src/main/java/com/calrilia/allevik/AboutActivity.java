/*
 * Shows the about screen: a toolbar, a version label that marks premium users, a credits note and
 * two entries for other apps, plus menu items and click handlers that open the privacy policy,
 * terms page and social pages through VIEW intents. The static openFacebook and openPlayStore
 * helpers take the activity as a parameter, so they need no instance of this class. Each social
 * handler first tries the native app and falls back to a browser address when no app can take the
 * intent. onResume logs a screen view each time the screen returns to the front.
 */
package com.calrilia.allevik;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import app.util2.AboutClickListener;
import app.util2.AnalyticsTracker;

import prefs.PreferencesUtils;

import purchase.PurchaseUtils;

import text.StringUtils;

import app.util.AppUtils;

public class AboutActivity extends AppCompatActivity {

    /**
     * Tries the page-ID deep link in the Facebook app first; when no activity handles that scheme,
     * startActivity throws ActivityNotFoundException and the catch opens the web page for the
     * username instead.
     */
    public static void openFacebook(FragmentActivity activity) {
        final String FACEBOOK_USERNAME = "samplevendor";
        final String FACEBOOK_PAGEID = "100000000000001";
        Intent facebookIntent;
        try {
            // open the Facebook app using the page ID
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + FACEBOOK_PAGEID));
            activity.startActivity(facebookIntent);
        } catch (ActivityNotFoundException e) {
            // cannot find the Facebook app. open Facebook web page.
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + FACEBOOK_USERNAME));
            activity.startActivity(facebookIntent);
        }
    }

    /**
     * Opens the store listing through the market scheme; when nothing handles it, the user sees a
     * short toast and the exception is reported to AnalyticsTracker instead of propagating to the
     * caller.
     */
    public static void openPlayStore(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.calrilia.musictheory")));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Failed to open Google Play Store", Toast.LENGTH_SHORT).show();
            AnalyticsTracker.getInstance(activity);
            AnalyticsTracker.reportException(e);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inset helpers below run after setContentView because they need the inflated views,
        // and findViewById finds nothing before the layout is set.
        AppUtils.configureStatusBar(getWindow(), this);
        setContentView(R.layout.about_activity);

        final View mainLayout = findViewById(R.id.main_layout);

        Toolbar mainToolbar = (Toolbar)findViewById(R.id.my_toolbar);
        mainToolbar.setTitleTextColor(Color.WHITE);
        mainToolbar.setSubtitleTextColor(Color.WHITE);

        // Making the toolbar the action bar is what lets onCreateOptionsMenu place the about menu
        // items on it.
        setSupportActionBar(mainToolbar);

        AppUtils.applyRootInsets(mainLayout);

        AppUtils.applyStatusBarInsets(findViewById(R.id.status_bar_background));

        TextView txtVersion = (TextView) findViewById(R.id.about_activity_txt_version);

        // The version label is built from versionName. For example "3.1" becomes "v3.1", and
        // premium users also get " (Premium)" passed through StringUtils.concat.
        String appVersion = null;
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package is handled like a missing versionName:
            // packageInfo stays null and the label is hidden below.
            Log.e("AboutActivity", "version not found");
            packageInfo = null;
        }
        if (packageInfo != null) {
            appVersion = packageInfo.versionName;
        }
        if (appVersion == null) {
            // INVISIBLE rather than GONE keeps the label's space in the layout, so neighbouring
            // views do not shift.
            txtVersion.setVisibility(View.INVISIBLE);
        }
        else {
            appVersion = "v" + appVersion;
            // Premium state is read from the private preferences file whose name PreferencesUtils
            // supplies for this context.
            boolean isPremium = PurchaseUtils.isPremium(getSharedPreferences(PreferencesUtils.getPreferencesName(this), Context.MODE_PRIVATE));
            if (isPremium) {
                appVersion = StringUtils.concat(appVersion, " (Premium)");
            }
            txtVersion.setText(appVersion);
        }

        TextView txtThanksNote = (TextView) findViewById(R.id.about_activity_thanks_note);
        // The credits are HTML markup turned into styled text, so names appear in bold with line
        // breaks between entries.
        txtThanksNote.setText(Html.fromHtml("<center><b>Dr. Tobias Reinholt</b><br/>(University of performing Arts Munich Germany)<br/>Ear training and music theory expertise<br/><br/><b>Claire Fontenot</b><br/>exercise ideas and design for:<br>- Tonal melodies<br/><br/><b>Luc Marchetti</b><br/>French translation</center>"));

        // Both other-app entries share one listener class, told apart by the index in the second
        // argument: 0 for the music theory view and 1 for the guitar tuner view.
        findViewById(R.id.about_other_apps_view_musictheory).setOnClickListener(new AboutClickListener(this, 0));
        findViewById(R.id.about_other_apps_view_guitartuner).setOnClickListener(new AboutClickListener(this, 1));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.about_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item opens its page in a browser through a VIEW intent and returns true to
        // mark the event consumed; any other item goes to the superclass.
        if (item.getItemId() == R.id.menuitem_privacyPolicy) {
            AnalyticsTracker.getInstance(AboutActivity.this);
            // The privacy policy address comes from a string resource, while the terms address is
            // written into the code below.
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy_link)));
            startActivity(web);
            return true;
        }
        else if (item.getItemId() == R.id.menuitem_terms) {
            AnalyticsTracker.getInstance(AboutActivity.this);
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sample-vendor.example/terms.html"));
            startActivity(web);
            return  true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Logging here rather than in onCreate counts every return to the screen, not only its
        // creation.
        AnalyticsTracker.getInstance(this).logScreenView("AboutActivity");
    }

    public void onClickFacebook(View btnFacebook) {
        // The app-then-web fallback lives in the static helper, so this handler only delegates.
        openFacebook(this);
        AnalyticsTracker.getInstance(this);
    }

    public void onClickGooglePlus(View btnGooglePlus) {
        try {
            Intent googlePlusIntent = new Intent(Intent.ACTION_VIEW);
            googlePlusIntent.setData(Uri.parse("https://plus.google.com/100000000000000000001/"));
            // Limiting the intent to the Google+ package makes startActivity throw
            // ActivityNotFoundException when that app is absent, which sends control to the catch
            // and its unrestricted browser intent.
            googlePlusIntent.setPackage("com.google.android.apps.plus");
            googlePlusIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(googlePlusIntent);
        }
        catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/100000000000000000001")));
        }

        AnalyticsTracker.getInstance(this);
    }

    public void onClickTwitter(View btnTwitter) {
        Intent twitterIntent;
        try {
            // getPackageInfo serves only as an existence check: it throws NameNotFoundException
            // when the Twitter app is not installed, and the catch then builds the browser intent
            // instead of the app deep link.
            getPackageManager().getPackageInfo("com.twitter.android", 0);
            twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=1000000001"));
            twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            // No Twitter app, revert to browser
            twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/samplevendor"));
        }

        // Started after the try/catch, so exactly one of the two prepared intents is launched.
        startActivity(twitterIntent);

        AnalyticsTracker.getInstance(this);
    }

}
