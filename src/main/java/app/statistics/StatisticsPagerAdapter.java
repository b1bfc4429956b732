package app.statistics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pages of the statistics tabs: 0 overview, 1 questions, 2 sessions.
 */
public final class StatisticsPagerAdapter extends FragmentStatePagerAdapter {

    public final int pageCount;

    public StatisticsPagerAdapter(FragmentManager fragmentManager, int pageCount) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new StatisticsOverviewFragment();
            case 1:
                return new StatisticsQuestionsFragment();
            default:
                return new StatisticsSessionsFragment();
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /** Pages are made again after a reload, so they show the new statistics. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
