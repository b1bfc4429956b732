/*
 * Shows a static information screen for teachers with a white-text toolbar and one button. Tapping
 * the button records an analytics event and opens a fixed web address with a plain ACTION_VIEW
 * intent. A screen view is reported each time the activity becomes visible.
 */
package com.calrilia.allevik.settings;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.calrilia.allevik.R;
import com.calrilia.utils.MyLocaleAwareActivity;

import k1.AnalyticsTracker;

public class InfoForTeachersActivity extends MyLocaleAwareActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info_for_teachers);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        n(toolbar);

        findViewById(R.id.btnGoToWeb).setOnClickListener(v -> openSchoolsWebsite(v));
    }


    /**
     * The event is logged before startActivity, so it is recorded even if launching the viewer
     * fails; the intent names no target app, so the system chooses the handler.
     */
    private void openSchoolsWebsite(View v) {
        AnalyticsTracker.getInstance(InfoForTeachersActivity.this).trackEvent("InfoForTeachers", "Clicked web", "");
        String url = "https://www.vendor-site.example/schools";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracked in onStart rather than onCreate, so coming back from the browser counts as
        // another view.
        AnalyticsTracker.getInstance(this).trackScreen("InfoForTeachersActivity");
    }

}
