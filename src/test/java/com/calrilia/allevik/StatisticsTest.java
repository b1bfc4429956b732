/*
 * Robolectric tests of MainActivity's statistics screen. Each test stores sessions through
 * ScoreBoard and ExerciseDatabase, opens the statistics and waits in settle() for
 * StatisticsLoader's background thread and the work it posts back. Then it reads the summary text
 * views, the period rows, the bar chart entries and the dialogs. start() must run first, because
 * storeSession needs the activity and exerciseId. The dialog helpers act on the most recently
 * shown AlertDialog, so the dialog must be opened just before they are called.
 */
package com.calrilia.allevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrilia.allevik.dao.DBExercise;
import com.calrilia.allevik.dao.DBExerciseResult;
import com.calrilia.allevik.inappbilling.UpgradeActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import allevik.data.ExerciseDatabase;
import app.allevik.theory.Interval;
import app.exercise2.ExerciseType;
import app.statistics.StatisticsFragment;
import app.statistics.StatisticsLoader;
import prefs.PreferencesUtils;
import app.training.ScoreBoard;

/** Statistics (J16): overview, questions and sessions tabs from stored sessions; date range and group-by. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private MainActivity activity;
    /**
     * Id of the first INTERVALS exercise that queryExercises returns; every stored session is
     * attached to it.
     */
    private long exerciseId;

    @Before
    public void start() throws Exception {
        // the database singleton outlives a test under Robolectric; each test starts with a new one
        ExerciseDatabase.instance = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks the activity posted during setup before the database is queried.
        ShadowLooper.idleMainLooper();
        List<DBExercise> exercises = ExerciseDatabase.getInstance(activity).queryExercises(ExerciseType.INTERVALS, false, false, null);
        // get(0) needs at least one INTERVALS exercise to exist after startup, or the setup
        // throws.
        exerciseId = exercises.get(0).getId();
    }

    /** Stores a session as the training's end does: a score board per element, then the duration. */
    private void storeSession(Date date, int seconds, int m3Correct, int m3Wrong, int M3Correct, int M3Wrong) {
        // For example, storeSession(now, 150, 3, 0, 0, 1) records Interval(3) right three times
        // and Interval(4) wrong once, giving 3 correct of 4 answers and 150 seconds.
        ScoreBoard board = new ScoreBoard();
        for (int i = 0; i < m3Correct; i++) board.record(new Interval(3), true);
        for (int i = 0; i < m3Wrong; i++) board.record(new Interval(3), false);
        for (int i = 0; i < M3Correct; i++) board.record(new Interval(4), true);
        for (int i = 0; i < M3Wrong; i++) board.record(new Interval(4), false);
        ExerciseDatabase db = ExerciseDatabase.getInstance(activity);
        DBExerciseResult result = db.saveResult(activity, exerciseId, date, board, null);
        // The duration is set on the saved result and then written by updateResult, so the stored
        // row ends up holding it.
        result.setDuration(seconds);
        db.updateResult(result);
    }

    private static Date daysAgo(int days) {
        // Keeps the current time of day and only moves the calendar date back.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -days);
        return cal.getTime();
    }

    /** Waits for the background load and runs what it posts to the main thread. */
    private void settle() throws InterruptedException {
        // The first idle runs the click's posted work, which may start the loader thread; the join
        // waits up to 10 seconds; the second idle runs what the loader posted back.
        ShadowLooper.idleMainLooper();
        Thread loader = StatisticsLoader.getInstance().loaderThread;
        if (loader != null) {
            loader.join(10000);
        }
        ShadowLooper.idleMainLooper();
    }

    private void openStatistics() throws InterruptedException {
        activity.findViewById(R.id.buttonStatistics).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Rows of the period list, newest first (separators left out). */
    private LinearLayout[] periodRows() {
        LinearLayout details = activity.findViewById(R.id.detailsLinearLayout);
        java.util.ArrayList<LinearLayout> rows = new java.util.ArrayList<>();
        for (int i = 0; i < details.getChildCount(); i++) {
            // Only LinearLayout children are period rows; any other child is left out.
            if (details.getChildAt(i) instanceof LinearLayout) {
                rows.add((LinearLayout) details.getChildAt(i));
            }
        }
        return rows.toArray(new LinearLayout[0]);
    }

    private static String cell(LinearLayout row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void chooseInDialog(int radioId) throws InterruptedException {
        // Uses the latest dialog, so the caller must have just opened the date range or group-by
        // dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(radioId).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming reloads the statistics, so the test waits again before reading results.
        settle();
    }

    @Test
    public void overviewQuestionsAndSessionsShowStoredSessions() throws Exception {
        // Today: 3 of 4 correct in 150 s; three days ago: 2 of 4 correct in 90 s.
        storeSession(new Date(), 150, 3, 0, 0, 1);
        storeSession(daysAgo(3), 90, 1, 0, 1, 2);
        storeSession(daysAgo(40), 600, 5, 5, 5, 5); // outside the default 30 days

        openStatistics();

        assertEquals(activity.getString(R.string.stats_date_range_30_days), text(R.id.txtRangeTitle));
        assertEquals("75% (3/4)", text(R.id.txtTodaySuccessRate));
        assertEquals("2m 30s", text(R.id.txtTodayDuration));
        // Answers in range: 3+2 correct of 4+4 gives 5/8, which is 62.5% and is shown as 62%.
        assertEquals("62% (5/8)", text(R.id.txtRangeSuccessRate));
        // 150 s + 90 s = 240 s, shown as 4m 0s.
        assertEquals("4m 0s", text(R.id.txtRangeDuration));

        LinearLayout[] rows = periodRows();
        // One row per day of the 30-day range, with today in rows[0] and three days ago in
        // rows[3].
        assertEquals(30, rows.length);
        assertEquals("75% (3/4)", cell(rows[0], R.id.textViewMiddle));
        assertEquals("2m 30s", cell(rows[0], R.id.textViewRight));
        // A day without a session shows "---" as its duration.
        assertEquals("---", cell(rows[1], R.id.textViewRight));
        assertEquals("50% (2/4)", cell(rows[3], R.id.textViewMiddle));
        assertEquals("1m 30s", cell(rows[3], R.id.textViewRight));

        List<BarEntry> success = ((BarChart) activity.findViewById(R.id.chartSuccessRate)).getData().getDataSet().getEntries();
        List<BarEntry> duration = ((BarChart) activity.findViewById(R.id.chartDuration)).getData().getDataSet().getEntries();
        assertEquals(30, success.size());
        // Chart entries run oldest first: index 29 is today and index 26 is three days ago.
        assertEquals(75f, success.get(29).getY(), 0.01f);
        assertEquals(50f, success.get(26).getY(), 0.01f);
        // Duration bars are in minutes: 150 s is 2.5.
        assertEquals(2.5f, duration.get(29).getY(), 0.01f);

        // questions tab: one heading for the type, rows sorted from the weakest answer
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        settle();
        LinearLayout questions = activity.findViewById(R.id.questions);
        assertEquals(ExerciseType.INTERVALS.loadName(activity), ((TextView) questions.getChildAt(0)).getText().toString());
        // Interval(4) in range: 0+1 correct of 1+3 answers gives 25% (1/4), the weakest row.
        assertEquals("25% (1/4)", ((TextView) questions.getChildAt(1).findViewById(R.id.textViewRight)).getText().toString());
        // Interval(3) in range: 3+1 correct of 4 answers gives 100% (4/4).
        assertEquals("100% (4/4)", ((TextView) questions.getChildAt(3).findViewById(R.id.textViewRight)).getText().toString());

        // sessions tab: the two sessions of the range, newest first
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        settle();
        ListView sessions = activity.findViewById(R.id.listView);
        // The session from 40 days ago lies outside the range and is not listed.
        assertEquals(2, sessions.getAdapter().getCount());
        Map<?, ?> newest = (Map<?, ?>) sessions.getAdapter().getItem(0);
        // The row text joins the success rate and the duration with a newline.
        assertEquals("75% (3/4)\n2m 30s", newest.get("DATA_KEY_SESSION_RESULTS"));
    }

    @Test
    public void dateRangeAndGroupByChangeThePeriods() throws Exception {
        // One session with 1 correct of 2 answers, 20 days ago.
        storeSession(daysAgo(20), 60, 1, 1, 0, 0);
        openStatistics();

        shadowOf(activity).clickMenuItem(R.id.menuitem_stats_date_range);
        chooseInDialog(R.id.radioLast7Days);
        assertEquals(7, periodRows().length);
        // The 20-day-old session is outside 7 days, so the range shows 0 of 0.
        assertEquals("0% (0/0)", text(R.id.txtRangeSuccessRate));

        // 7 days allow no coarser grouping than days
        activity.findViewById(R.id.btnGroupBy).performClick();
        AlertDialog groupBy = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(groupBy.findViewById(R.id.radioWeeks).isEnabled());
        assertEquals(View.VISIBLE, groupBy.findViewById(R.id.groupByWarning).getVisibility());
        groupBy.dismiss();

        shadowOf(activity).clickMenuItem(R.id.menuitem_stats_date_range);
        chooseInDialog(R.id.radioLast90Days);
        assertEquals(90, periodRows().length);
        // The 90-day range includes the session again.
        assertEquals("50% (1/2)", text(R.id.txtRangeSuccessRate));

        activity.findViewById(R.id.btnGroupBy).performClick();
        AlertDialog groupBy2 = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(groupBy2.findViewById(R.id.radioMonths).isEnabled());
        // Within 90 days, months may be chosen but years may not.
        assertFalse(groupBy2.findViewById(R.id.radioYears).isEnabled());
        chooseInDialog(R.id.radioMonths);
        HashSet<Integer> months = new HashSet<>();
        for (int d = 0; d < 90; d++) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(daysAgo(d));
            // year*12+month gives one key per calendar month, so the set counts the distinct
            // months that the days 0 to 89 touch.
            months.add(cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH));
        }
        assertEquals(months.size(), periodRows().length);
        assertEquals(activity.getString(R.string.stats_groupby_months), text(R.id.btnGroupBy));

        // 30 days cap the grouping at weeks: periods end on Sundays, the last one today
        shadowOf(activity).clickMenuItem(R.id.menuitem_stats_date_range);
        chooseInDialog(R.id.radioLast30Days);
        // Coming from months, the 30-day range lowers the grouping to weeks.
        assertEquals(activity.getString(R.string.stats_groupby_weeks), text(R.id.btnGroupBy));
        // The period ending today counts as one; each Sunday among days 1 to 29 ends one more. For
        // example, if today is Wednesday, the Sundays 3, 10, 17 and 24 days ago give 5 periods.
        int weeks = 1;
        for (int d = 1; d < 30; d++) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(daysAgo(d));
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) weeks++;
        }
        assertEquals(weeks, periodRows().length);
        int withAnswers = 0;
        for (LinearLayout row : periodRows()) {
            if (cell(row, R.id.textViewMiddle).equals("50% (1/2)")) withAnswers++;
        }
        // Only the week holding the 20-day-old session shows 1 correct of 2 answers.
        assertEquals(1, withAnswers);
    }

    @Test
    public void durationAxisGrowsWithLongerPeriods() throws Exception {
        // Seven sessions on consecutive days, 7 to 13 days ago, each of 100 seconds.
        for (int d = 7; d < 14; d++) {
            storeSession(daysAgo(d), 100, 1, 0, 0, 0);
        }
        openStatistics();
        // each day is under 3 minutes: the axis shows 3 minutes
        BarChart chart = activity.findViewById(R.id.chartDuration);
        assertEquals(3f, chart.getAxisLeft().getAxisMaximum(), 0f);
        // a week holds at least four of the seven days
        activity.findViewById(R.id.btnGroupBy).performClick();
        // Seven consecutive days span at most two weeks, so one week holds at least 400 s (6m
        // 40s), over 3 minutes; the test then expects no fixed axis maximum.
        chooseInDialog(R.id.radioWeeks);
        assertNull(chart.getAxisLeft().getAxisMaximum());
    }

    @Test
    public void allTimeRangeIsPremiumOnly() throws Exception {
        openStatistics();
        shadowOf(activity).clickMenuItem(R.id.menuitem_stats_date_range);
        chooseInDialog(R.id.radioAll);
        // Without premium, choosing all time starts UpgradeActivity instead.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(UpgradeActivity.class.getName(), next.getComponent().getClassName());
        // The range title stays at 30 days after the refused choice.
        assertEquals(activity.getString(R.string.stats_date_range_30_days), text(R.id.txtRangeTitle));

        // the test's own purchase state: premium users get all time, from the first start on
        PreferencesUtils.getPreferences(activity).edit().putBoolean("KEY_PREMIUM_UPGRADE_STATUS", true).commit();
        shadowOf(activity).clickMenuItem(R.id.menuitem_stats_date_range);
        chooseInDialog(R.id.radioAll);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.stats_date_range_all), text(R.id.txtRangeTitle));
        // With no sessions stored here, all time yields a single period row.
        assertEquals(1, periodRows().length);
    }

    @Test
    public void exerciseListsStatisticsMenuOpensStatistics() throws Exception {
        activity.findViewById(R.id.buttonExercises).performClick();
        ShadowLooper.idleMainLooper();
        // The statistics item of the exercise list's menu must replace the main fragment with
        // StatisticsFragment.
        shadowOf(activity).clickMenuItem(R.id.menuitem_Statistics);
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof StatisticsFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewPager).getVisibility());
        // After settle() the loading layout is hidden and the view pager is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutLoading).getVisibility());
    }
}
