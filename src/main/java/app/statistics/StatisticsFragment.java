/*
 * Hosts the statistics screen: a tab bar and a ViewPager with three pages, plus an options-menu
 * dialog for choosing the date range. Data comes from the shared StatisticsLoader singleton, whose
 * cache onCreateView clears. onResume calls loadStatistics, which either shows the pages at once
 * or shows a loading panel and runs StatisticsLoadTask on a background thread. DateRangeListener
 * calls back into loadStatistics after the range changes.
 */
package app.statistics;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calrilia.allevik.R;

import app.billing.StatisticsLoadTask;
import app.exercise.DispatchAdapter;
import app.settings2.LocaleClickListener;

import settings.AppSettings;
import purchase.PurchaseUtils;
import resources.DrawableMap;

public class StatisticsFragment extends Fragment {

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public StatisticsPagerAdapter pagerAdapter;

    public StatisticsFragment() {
    }

    /**
     * Swaps a new instance into the activity's main_fragment container and records the transaction
     * on the back stack, so Back returns to the previous screen.
     */
    public static void show2(FragmentActivity activity) {
        StatisticsFragment fragment = new StatisticsFragment();
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        supportFragmentManager.beginTransaction().replace(R.id.main_fragment, fragment, null).addToBackStack(null).commit();
    }

    public final void loadStatistics() {
        // With cached results the content is shown directly; otherwise the loading panel is shown
        // and a StatisticsLoadTask is built with the loader, the context and DispatchAdapter(this,
        // 27).
        StatisticsLoader loader = StatisticsLoader.getInstance();
        if (loader.cachedStatistics != null) {
            setLoading(false);
        } else {
            setLoading(true);
            StatisticsLoadTask task = new StatisticsLoadTask(loader, this.getContext(), new DispatchAdapter(this, 27));
            // Any earlier loader thread is joined first, blocking the calling thread until it
            // finishes, so a load started here does not overlap the previous one. An interrupt
            // during the wait is ignored and the new load starts anyway.
            Thread thread = (Thread) loader.loaderThread;
            if (thread != null) {
                try {
                    thread.join();
                } catch (InterruptedException ignored) {
                }
            }
            thread = new Thread(task);
            // The new thread is stored on the loader so the next call can join it.
            loader.loaderThread = thread;
            thread.start();
        }
    }

    /**
     * Shows either the loading panel or the tab bar, separator and pager, never both. It
     * dereferences getView(), so call it only while the view exists.
     */
    public final void setLoading(boolean isLoading) {
        this.getView().findViewById(R.id.tabLayout).setVisibility(isLoading ? View.GONE : View.VISIBLE);
        this.getView().findViewById(R.id.tabSeparator).setVisibility(isLoading ? View.GONE : View.VISIBLE);
        this.getView().findViewById(R.id.viewPager).setVisibility(isLoading ? View.GONE : View.VISIBLE);
        this.getView().findViewById(R.id.layoutLoading).setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first keeps repeated menu creation, e.g. after invalidateOptionsMenu, from
        // stacking duplicate items; the first item is then retitled with the current range label.
        menu.clear();
        menuInflater.inflate(R.menu.statistics_menu, menu);
        int statisticsRange = AppSettings.getStatisticsRange(getContext());
        MenuItem rangeItem = menu.getItem(0);
        rangeItem.setTitle(DrawableMap.rangeLabel(statisticsRange));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.statistics_fragment, viewGroup, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // Tab order is overview, questions, sessions. The adapter is built with the tab count, and
        // the two listeners keep swiping and tab taps in sync in both directions.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.stats_tab_overview)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.stats_tab_questions)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.stats_tab_sessions)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        pagerAdapter = new StatisticsPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new StatsTabListener(viewPager));
        StatisticsLoader loader = StatisticsLoader.getInstance();
        // clear cached statistics so they are loaded again
        synchronized (loader) {
            // The reload itself happens in onResume, which runs after this view is created.
            loader.cachedStatistics = null;
        }
        return view;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuitem_stats_date_range) {
            // Builds the range dialog with the stored range preselected (1 to 4 map to the 7-, 30-
            // and 90-day buttons and radioAll). Non-premium users see "all" marked premium-only
            // but can still pick it, which DateRangeListener turns into the upgrade screen.
            final boolean premium = PurchaseUtils.isPremium(getContext());
            View view = getActivity().getLayoutInflater().inflate(R.layout.statistics_date_range_dialog, null);
            RadioGroup group = (RadioGroup) view.findViewById(R.id.radioGroupDateRange);
            int statisticsRange = AppSettings.getStatisticsRange(getContext());
            if (statisticsRange == 1) {
                group.check(R.id.radioLast7Days);
            } else if (statisticsRange == 2) {
                group.check(R.id.radioLast30Days);
            } else if (statisticsRange == 3) {
                group.check(R.id.radioLast90Days);
            } else if (statisticsRange == 4) {
                group.check(R.id.radioAll);
            }
            if (!premium) {
                String allText = getString(R.string.stats_date_range_all) + " (" + getString(R.string.general_premium_only) + ")";
                RadioButton rbAll = (RadioButton) view.findViewById(R.id.radioAll);
                rbAll.setText(allText);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Only OK applies the choice, through DateRangeListener; cancel uses
            // LocaleClickListener(1).
            builder.setPositiveButton(getResources().getString(R.string.general_ok), new DateRangeListener(this, group, premium));
            builder.setNegativeButton(getResources().getString(R.string.general_cancel), new LocaleClickListener(1));
            builder.setTitle(getResources().getString(R.string.stats_date_range_title));
            builder.setView(view);
            builder.create().show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume resets the title, clears the action bar subtitle and reloads, using the
        // cache if it is still set.
        this.getActivity().setTitle(this.getResources().getString(R.string.stats_title));
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setSubtitle(null);
        this.loadStatistics();
    }
}
