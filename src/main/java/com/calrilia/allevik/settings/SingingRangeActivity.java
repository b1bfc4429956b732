/*
 * Hosts SingingRangeFragment in the main_fragment container below a white-text toolbar; the
 * screen's content comes entirely from that fragment.
 */
package com.calrilia.allevik.settings;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import c2.SingingRangeFragment;

import com.calrilia.allevik.R;
import com.calrilia.utils.MyLocaleAwareActivity;

public class SingingRangeActivity extends MyLocaleAwareActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sing_range_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        n(toolbar);

        // The fragment is added only on first creation; after a configuration change the fragment
        // manager restores the existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            SingingRangeFragment singingRangeFragment = new SingingRangeFragment();
            getSupportFragmentManager()
                    .m()
                    .o(R.id.main_fragment, singingRangeFragment)
                    .h();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
