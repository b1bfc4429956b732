/*
 * Builds the statistics overview page. updateStatistics takes the loaded results for the chosen
 * date range and splits the range into day, week, month or year periods according to the group-by
 * setting. It sums correct and incorrect answers and seconds for each period, then fills two bar
 * charts, a newest-first detail list, today's totals and the whole-range totals. onCreateView
 * binds every view first, and onResume reruns the update each time the page returns.
 */
package app.statistics;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExerciseResult;
import com.calrilia.allevik.dao.DBExerciseResultDetail;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.listeners.ClickDispatcher;
import app.util2.AnalyticsTracker;

import androidx.core.content.ContextCompat;
import settings.AppSettings;
import resources.DrawableMap;
import text.StringUtils;
import display.DisplayUtils;

public class StatisticsOverviewFragment extends Fragment {

    /**
     * View references set in onCreateView; updateStatistics writes to all of them and so depends
     * on the view having been created.
     */
    public BarChart durationChart;
    public LinearLayout detailsLayout;
    public BarChart successChart;
    public Button groupByButton;
    public TextView todaySuccessText;
    public TextView todayDurationText;
    public TextView rangeTitleText;
    public TextView rangeSuccessText;
    public TextView rangeDurationText;
    public TextView rangeAvgDurationText;

    /**
     * Wraps the entries in one bar data set with values hidden, and turns off the legend,
     * description, tap and drag highlighting, double-tap zoom and the right axis. Axis text is
     * white for dark themes and black otherwise.
     */
    public final void setupChart(BarChart chart, String title, ArrayList chartEntries, ArrayList labels) {
        BarDataSet chartDataSet = new BarDataSet(chartEntries, title);
        int barColor = ContextCompat.getColor(this.getContext(), R.color.statistics_chart_bar_color);
        chartDataSet.setColor(barColor);
        chartDataSet.setDrawValues(false);
        BarData data = new BarData(chartDataSet);
        data.setBarWidth(0.6f);
        chart.setData(data);
        chart.getLegend().setEnabled(false);
        chart.setDescription(null);
        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.getAxisRight().setEnabled(false);
        int color = DisplayUtils.isDarkTheme(getContext()) ? Color.WHITE : Color.BLACK;
        chart.getAxisLeft().setTextColor(color);
        chart.getXAxis().setTextColor(color);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setDrawGridLines(false);
        // Granularity 1 keeps x-axis labels on whole indexes, matching the bar positions 0..n-1
        // that CategoryAxisFormatter maps to labels.
        chart.getXAxis().setGranularity(1f);
        chart.getXAxis().setGranularityEnabled(true);
        chart.getXAxis().setValueFormatter(new CategoryAxisFormatter(labels));
        chart.invalidate();
    }

    public final void updateStatistics() {
        StatisticsLoader loader = StatisticsLoader.getInstance();
        // tuple.start and tuple.end bound the range, tuple.results maps Long keys to exercise
        // results, and tuple.details holds detail rows matched to results by result id.
        StatisticsData tuple = loader.load(this.getContext());

        ArrayList<PeriodSummary> periods = new ArrayList<>();
        int groupBy = AppSettings.getGroupBy(getContext());

        // startDate, stopDate and groupBy determine the group intervals; steps through all intervals
        Date startDate = (Date) tuple.start;
        Date endDate;
        // The do-while always creates at least one period, even if start is after end, so the
        // period list used below is never empty.
        do {
            // Each period first ends at endOfDay of its start date, which is already the end for
            // day grouping (1); group-by values 2 to 4 push it further.
            endDate = DisplayUtils.endOfDay(startDate);
            if (groupBy == 2) {
                // if group by is week, override end date, set to end of week (Sunday)
                Calendar cal = Calendar.getInstance();
                cal.setTime(endDate);
                int daysAdd = 0;
                switch (cal.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.MONDAY: // add six days to reach sunday
                        daysAdd = 6;
                        break;
                    case Calendar.TUESDAY: // add five days to reach sunday
                        daysAdd = 5;
                        break;
                    case Calendar.WEDNESDAY: // add four days to reach sunday
                        daysAdd = 4;
                        break;
                    case Calendar.THURSDAY: // add three days to reach sunday
                        daysAdd = 3;
                        break;
                    case Calendar.FRIDAY: // add two days to reach sunday
                        daysAdd = 2;
                        break;
                    case Calendar.SATURDAY: // add one day to reach sunday
                        daysAdd = 1;
                        break;
                    default: // sunday is already the end of the week
                        break;
                }
                // Example: a Wednesday end-of-day plus four days lands on the following Sunday, so
                // a range starting midweek gets a short first week.
                cal.add(Calendar.DATE, daysAdd);
                endDate = cal.getTime();
            } else if (groupBy == 3) {
                // if group by is month, override end date with last day of month
                Calendar cal = Calendar.getInstance();
                cal.setTime(endDate);
                int currDay = cal.get(Calendar.DAY_OF_MONTH);
                // Example: day 12 of a 31-day month adds 19 days, ending on day 31 at the same
                // time of day.
                cal.add(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH) - currDay);
                endDate = cal.getTime();
            } else if (groupBy == 4) {
                // if group by is year, override end date with last day of year
                Calendar cal = Calendar.getInstance();
                cal.setTime(endDate);
                // Example: day 100 of a 365-day year adds 265 days, reaching day 365; leap years
                // use 366.
                int daysLeft = cal.getActualMaximum(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
                cal.add(Calendar.DATE, daysLeft);
                endDate = cal.getTime();
            }

            // create PeriodSummary
            PeriodSummary summary = new PeriodSummary();
            summary.start = startDate;
            summary.end = endDate;
            periods.add(summary);

            Calendar cal = Calendar.getInstance();
            cal.setTime(endDate);
            cal.add(Calendar.MILLISECOND, 1); // next period starts right after this end date
            startDate = cal.getTime();

        } while (startDate.after((Date) tuple.end) == false);
        // Periods stop once the next start falls after tuple.end, so the final computed end can
        // overshoot it, e.g. the last day of a month when the range ends mid-month; hence the end
        // of the period from getFromEnd(1, periods) is replaced.
        PeriodSummary lastPeriod = (PeriodSummary) StringUtils.getFromEnd(1, periods);
        lastPeriod.end = (Date)tuple.end; // make sure last period ends with end date (not using calculated date)

        // determine statistics data
        HashMap<Long, DBExerciseResult> resultMap = (HashMap<Long, DBExerciseResult>)tuple.results;
        ArrayList<DBExerciseResultDetail> details = (ArrayList<DBExerciseResultDetail>)tuple.details;
        // A result counts for a period when its date lies between start and end inclusive. Its
        // details are found by scanning every detail row for its id, so the cost grows with
        // periods times results times details. Null durations add nothing.
        for (PeriodSummary period : periods) {
            for (DBExerciseResult result : resultMap.values()) {
                Date resultDate = result.getDate();
                if (resultDate.before(period.start) || resultDate.after(period.end)) {
                    // result outside of period
                } else {
                    // result inside of date range
                    for (DBExerciseResultDetail detail : details) {
                        if (detail.getExerciseResultId() == result.getId().longValue()) {
                            period.correct += detail.getCorrect();
                            period.incorrect += detail.getIncorrect();
                        }
                    }
                    if (result.getDuration() != null) {
                        period.duration += result.getDuration();
                    }
                }
            }
        }

        // determine date format
        groupBy = AppSettings.getGroupBy(getContext());
        // Strips the year and its adjacent separators from the locale's short date pattern, e.g.
        // "M/d/yy" becomes "M/d", for day and week labels.
        SimpleDateFormat format = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT);
        String pattern = format.toPattern();
        String pattern2 = pattern.replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "");
        format.applyPattern(pattern2);
        // Month labels use "MMM yy" and year labels "yyyy", both in the default locale.
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM yy");
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

        // prepare data structures to populate graph
        ArrayList chartLabels = new ArrayList();
        ArrayList<String> periodSuccessRatePerDay = new ArrayList<>();
        ArrayList<Integer> periodDurationPerDay = new ArrayList<>();
        ArrayList successChartEntries = new ArrayList();
        ArrayList durationChartEntries = new ArrayList();
        float maxDurationValue = 0f;
        for (int i = 0; i < periods.size(); i++) {
            PeriodSummary summ = periods.get(i);

            // calculate success rate and add to periodSuccessRates
            int successRatePerDay = -1; // -1 = none
            // Periods with no answers keep -1 as their success bar value and an empty text, which
            // the detail list later shows as "---".
            if (summ.correct > 0 || summ.incorrect > 0) {
                // percentage gets the total first and the correct count second; e.g. 3 correct and
                // 1 incorrect give a text ending in " (3/4)".
                int percent = DisplayUtils.percentage(summ.correct+summ.incorrect, summ.correct);
                successRatePerDay = percent;
                String percentageString = DrawableMap.builderOf(percent + "%", " (").append(summ.correct).append("/")
                        .append(summ.correct + summ.incorrect).append(")").toString();
                periodSuccessRatePerDay.add(percentageString);
            } else {
                periodSuccessRatePerDay.add("");
            }
            int durationPerDay = summ.duration; // duration seconds
            // Durations are seconds but are charted in minutes, so 150 seconds becomes a 2.5 bar;
            // maxDurationValue keeps the largest minutes value for the axis setup.
            float durationMinutes = ((float)durationPerDay)/60f;
            if (maxDurationValue < durationMinutes) {
                maxDurationValue = durationMinutes;
            }
            periodDurationPerDay.add(durationPerDay);

            // add to chart
            durationChartEntries.add(new BarEntry((float)i, durationMinutes));
            successChartEntries.add(new BarEntry((float)i, (float)successRatePerDay));

            // determine label content for x axis and add to chartLabels
            if (groupBy == 1) {
                // day
                String label = format.format(summ.start.getTime());
                chartLabels.add(label);
            } else if (groupBy == 2) {
                // week
                String label = format.format(summ.start.getTime()) + " - " + format.format(summ.end.getTime());
                chartLabels.add(label);
            } else if (groupBy == 3) {
                // month
                String label = monthFormat.format(summ.start.getTime());
                chartLabels.add(label);
            } else {
                // years
                String label = yearFormat.format(summ.start.getTime());
                chartLabels.add(label);
            }
        }
        // Group by - set by APP settings
        TextView groupByView = this.groupByButton;
        int groupByLabelRes;
        // A group-by outside 1 to 4 throws here, after the chart data is built but before any view
        // is updated.
        switch (groupBy) {
            case 1: groupByLabelRes = R.string.stats_groupby_days; break;
            case 2: groupByLabelRes = R.string.stats_groupby_weeks; break;
            case 3: groupByLabelRes = R.string.stats_groupby_months; break;
            case 4: groupByLabelRes = R.string.stats_groupby_years; break;
            default: throw new NullPointerException();
        }
        groupByView.setText(groupByLabelRes);

        // get today's statistics
        int percent = 0;
        int durationPerDay = 0;
        int correct = 0;
        int incorrect = 0;
        Date today = new Date();
        Date todayStartDate = DisplayUtils.startOfDay(today);
        Date todayEndDate = DisplayUtils.endOfDay(today);
        for (DBExerciseResult result : resultMap.values()) {
            Date resultDate = result.getDate();
            if (resultDate.before(todayStartDate) || resultDate.after(todayEndDate)) {
                // result outside of period
            } else {
                // result inside of date range
                for (DBExerciseResultDetail detail : details) {
                    if (detail.getExerciseResultId() == result.getId().longValue()) {
                        correct += detail.getCorrect();
                        incorrect += detail.getIncorrect();
                    }
                }
                if (result.getDuration() != null) {
                    durationPerDay += result.getDuration();
                }
            }
        }
        String todayDurationText = DisplayUtils.formatDuration(durationPerDay);
        this.todayDurationText.setText(todayDurationText);
        percent = DisplayUtils.percentage(correct+incorrect, correct);
        StringBuilder sb2 = new StringBuilder();
        sb2.append(percent).append("%").append(" (").append(correct).append("/").append(correct+incorrect).append(")");
        String todaySuccessRateText = sb2.toString();
        this.todaySuccessText.setText(todaySuccessRateText);

        // calculate option range statistics
        int statisticsRange = AppSettings.getStatisticsRange(getContext());
        // The range title comes from the stored range code via DrawableMap.rangeLabel, as in the
        // fragment's menu.
        this.rangeTitleText.setText(DrawableMap.rangeLabel(statisticsRange));

        int rangeDurationSeconds = 0;
        int rangeCorrect = 0;
        int rangeIncorrect = 0;
        // Range totals are sums over all periods, so they count exactly the results the periods
        // counted.
        for (PeriodSummary period : periods) {
            rangeCorrect += period.correct;
            rangeIncorrect += period.incorrect;
            rangeDurationSeconds += period.duration;
        }
        // average duration - calculate average duration per day
        float averageDuration = (float)rangeDurationSeconds;
        // daysDiff counts one-day steps from start until the date is no longer before end. For
        // example, Monday 00:00 to Wednesday 23:59 gives 3, and 900 seconds over that range
        // average to 300 seconds a day.
        Calendar from = Calendar.getInstance();
        from.setTime((Date) tuple.start);
        int daysDiff = 0;
        while (from.getTime().before((Date) tuple.end)) {
            from.add(Calendar.DATE, 1);
            daysDiff += 1;
        }
        averageDuration /= daysDiff;
        averageDuration = Math.round(averageDuration);
        String durationText = DisplayUtils.formatDuration(rangeDurationSeconds);
        this.rangeDurationText.setText(durationText);
        String avgDurationText = DisplayUtils.formatDuration(Math.round(averageDuration));
        this.rangeAvgDurationText.setText(avgDurationText);
        // success rate
        int rangeTotal = rangeCorrect+rangeIncorrect;
        int rangeSuccessRatePercent = DisplayUtils.percentage(rangeTotal, rangeCorrect);
        StringBuilder sb3 = new StringBuilder();
        sb3.append(rangeSuccessRatePercent).append("%").append(" (").append(rangeCorrect).append("/").append(rangeTotal).append(")");
        String rangeSuccessRateText = sb3.toString();
        this.rangeSuccessText.setText(rangeSuccessRateText);

        // Setup duration and success chart
        this.setupChart(this.durationChart, "Duration", durationChartEntries, chartLabels);
        this.setupChart(this.successChart, "Success Rate", successChartEntries, chartLabels);

        // Duration Graph - minimum 0, maximum at least 3 minutes
        this.durationChart.getAxisLeft().setAxisMinimum(0f);
        // Below 3 minutes the axis is fixed at 0 to 3, so small values are drawn against a
        // 3-minute scale; above that the library picks the maximum.
        if (maxDurationValue < 3f) { // value is minutes
            this.durationChart.getAxisLeft().setAxisMaximum(3f);
        } else {
            this.durationChart.getAxisLeft().resetAxisMaximum();
        }
        // Duration Graph - determine granularity; half hours or minutes
        if (maxDurationValue > 180f) { // 3 hours
            this.durationChart.getAxisLeft().setGranularity(30f); // half hour
        } else {
            this.durationChart.getAxisLeft().setGranularity(1f); // set to minutes
        }
        this.durationChart.getAxisLeft().setGranularityEnabled(true);
        // Mode 0 renders these minute values as hours and minutes.
        AxisLabelFormatter durationLabelFormatter = new AxisLabelFormatter(0);
        durationChart.getAxisLeft().setValueFormatter(durationLabelFormatter);

        // Success Rate Graph - percent axis from 0 to 100
        successChart.getAxisLeft().setGranularity(1f);
        successChart.getAxisLeft().setGranularityEnabled(true);
        successChart.getAxisLeft().setAxisMinimum(0f);
        successChart.getAxisLeft().setAxisMaximum(100f);
        AxisLabelFormatter successLabelFormatter = new AxisLabelFormatter(1);
        successChart.getAxisLeft().setValueFormatter(successLabelFormatter);


        // Populate detail list
        this.detailsLayout.removeAllViews();
        // Walks the periods backwards so the newest appears first.
        for (int i = chartLabels.size() - 1; i >= 0; i--) {
            String label = (String)chartLabels.get(i);
            String successRate = (String)periodSuccessRatePerDay.get(i);
            int durationSeconds = (Integer)periodDurationPerDay.get(i);
            LinearLayout inflate = (LinearLayout)this.getActivity().getLayoutInflater().inflate(R.layout.statistics_overview_detail_list_item, this.detailsLayout, false);
            TextView middleTextView = (TextView)inflate.findViewById(R.id.textViewMiddle);
            TextView rightTextView = (TextView)inflate.findViewById(R.id.textViewRight);
            TextView leftTextView = (TextView)inflate.findViewById(R.id.textViewLeft);
            leftTextView.setText(label);
            // An empty success text means the period had no answers and is shown as "---"; answers
            // with zero duration show "N/A" for time.
            if (successRate.length() == 0) {
                rightTextView.setText("---");
                middleTextView.setText("");
            } else if (durationSeconds == 0) {
                rightTextView.setText("N/A");
                middleTextView.setText(successRate);
            } else {
                String durationText2 = DisplayUtils.formatDuration(durationSeconds);
                rightTextView.setText(durationText2);
                middleTextView.setText(successRate);
            }

            this.detailsLayout.addView(inflate);
            // A 1-pixel, full-width (-1 is MATCH_PARENT) grey line with 5 dp side margins
            // separates rows; it is skipped after index 0, the last row added.
            if (i > 0) {
                View separator = new View(this.getContext());
                separator.setBackgroundColor(Color.parseColor("#cccccc"));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 1);
                layoutParams.leftMargin = DisplayUtils.dpToPx(5, this.getContext());
                layoutParams.rightMargin = DisplayUtils.dpToPx(5, this.getContext());
                detailsLayout.addView(separator, layoutParams);
            }
        }
    }
    public StatisticsOverviewFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistics_overview_fragment, container, false);
        durationChart = (BarChart) view.findViewById(R.id.chartDuration);
        successChart = (BarChart) view.findViewById(R.id.chartSuccessRate);
        detailsLayout = (LinearLayout) view.findViewById(R.id.detailsLinearLayout);
        todaySuccessText = (TextView) view.findViewById(R.id.txtTodaySuccessRate);
        todayDurationText = (TextView) view.findViewById(R.id.txtTodayDuration);
        rangeTitleText = (TextView) view.findViewById(R.id.txtRangeTitle);
        rangeSuccessText = (TextView) view.findViewById(R.id.txtRangeSuccessRate);
        rangeDurationText = (TextView) view.findViewById(R.id.txtRangeDuration);
        rangeAvgDurationText = (TextView) view.findViewById(R.id.txtRangeAvgDuration);
        groupByButton = (Button) view.findViewById(R.id.btnGroupBy);
        groupByButton.setOnClickListener(new ClickDispatcher(this, 12));
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Logs the screen view, then recomputes everything, so returning to this page reflects any
        // range or group-by change.
        AnalyticsTracker.getInstance(getContext()).logScreenView("StatisticsOverviewFragment");
        updateStatistics();
    }
}
