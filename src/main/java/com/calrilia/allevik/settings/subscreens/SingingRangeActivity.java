/*
 * Shows SingingRangeFragment below the same toolbar and inset setup used by the other settings
 * screens.
 */
package com.calrilia.allevik.settings.subscreens;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calrilia.allevik.R;

import app.util.AppUtils;

import app.settings2.SingingRangeFragment;

public class SingingRangeActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.configureStatusBar(this.getWindow(), this);
        setContentView(R.layout.activity_with_toolbar);
        View rootView = findViewById(R.id.main_layout);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setTitleTextColor(Color.WHITE);
        myToolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(myToolbar);
        AppUtils.applyRootInsets(rootView);
        AppUtils.applyStatusBarInsets(findViewById(R.id.status_bar_background));

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the previous instance, and replacing it would discard that instance's saved
        // state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_fragment, new SingingRangeFragment())
                    .commit();
        }
    }
}
