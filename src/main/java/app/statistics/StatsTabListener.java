/*
 * Switches the ViewPager to the page of a selected tab, keeping the library listener's behavior
 * unchanged.
 */
package app.statistics;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public final class StatsTabListener extends TabLayout.ViewPagerOnTabSelectedListener {

    public StatsTabListener(ViewPager viewPager) {
        super(viewPager);
    }

}
