/*
 * Handles the OK button of the statistics date-range dialog by mapping the checked radio button to
 * a range code from 1 to 4. It saves that code, narrows the group-by setting to fit the range,
 * drops the cached statistics and asks the fragment to reload. Choosing "all" without premium
 * opens UpgradeActivity instead and changes no setting.
 */
package app.statistics;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.calrilia.allevik.R;
import com.calrilia.allevik.inappbilling.UpgradeActivity;

import settings.AppSettings;

import prefs.PreferencesUtils;

import arrays.ArrayUtils;

public final class DateRangeListener implements DialogInterface.OnClickListener {

    public final StatisticsFragment dialog;
    public final RadioGroup group;
    public final boolean premium;

    public DateRangeListener(StatisticsFragment dialog, RadioGroup group, boolean premium) {
        this.dialog = dialog;
        this.group = group;
        this.premium = premium;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // i stays 0 when no known button is checked or when "all" is refused, and 0 skips the
        // whole save-and-reload block below.
        int i = 0;
        StatisticsFragment statisticsFragment = this.dialog;
        RadioGroup radioGroup = this.group;
        boolean z = this.premium;
        final int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.radioLast7Days) {
            i = 1;
        } else if (checkedRadioButtonId == R.id.radioLast30Days) {
            i = 2;
        } else if (checkedRadioButtonId == R.id.radioLast90Days) {
            i = 3;
        } else if (checkedRadioButtonId == R.id.radioAll) {
            if (z) {
                i = 4;
            } else {
                statisticsFragment.startActivity(new Intent(statisticsFragment.getActivity(), UpgradeActivity.class));
            }
        }

        if (i != 0) {
            Context context = statisticsFragment.getContext();
            SharedPreferences.Editor edit = PreferencesUtils.getPreferences(context).edit();
            // The stored value is ArrayUtils.ordinal(i), not i itself.
            edit.putInt("KEY_STATISTICS_RANGE", ArrayUtils.ordinal(i));
            edit.apply();
            // adjust the group by setting according to the range settings
            int groupBy = AppSettings.getGroupBy(context);
            if (i == 1) {
                AppSettings.setGroupBy(ArrayUtils.values(4)[Math.min(ArrayUtils.ordinal(groupBy), 0)], context);
            } else if (i == 2) {
                AppSettings.setGroupBy(ArrayUtils.values(4)[Math.min(ArrayUtils.ordinal(groupBy), 1)], context);
            } else if (i == 3) {
                AppSettings.setGroupBy(ArrayUtils.values(4)[Math.min(ArrayUtils.ordinal(groupBy), 2)], context);
            }

            StatisticsLoader loader = StatisticsLoader.getInstance();
            // Clearing the cache under the loader's lock makes loadStatistics start a new load
            // instead of reusing old results; invalidateOptionsMenu then rebuilds the menu so its
            // title shows the new range.
            synchronized (loader) {
                loader.cachedStatistics = null;
            }
            statisticsFragment.getActivity().invalidateOptionsMenu();
            statisticsFragment.loadStatistics();
        }
    }

}
