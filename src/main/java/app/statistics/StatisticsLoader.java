package app.statistics;

import android.content.Context;

import com.calrilia.allevik.dao.DBExerciseResult;
import com.calrilia.allevik.dao.DBExerciseResultDetail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import allevik.data.ExerciseDatabase;
import prefs.PreferencesUtils;
import settings.AppSettings;

/**
 * Loads the statistics of the chosen date range and keeps them until a caller sets
 * cachedStatistics to null. loaderThread is the last background load that StatisticsFragment
 * started.
 */
public final class StatisticsLoader {

    private static StatisticsLoader instance;

    public StatisticsData cachedStatistics;
    public Thread loaderThread;

    public static synchronized StatisticsLoader getInstance() {
        if (instance == null) {
            instance = new StatisticsLoader();
        }
        return instance;
    }

    /**
     * The cached statistics; loads them first when there are none. Range 1, 2 and 3 start 7, 30
     * and 90 days back at the start of the day (today included); range 4 starts at the
     * stats_start_date preference. The end is now.
     */
    public synchronized StatisticsData load(Context context) {
        if (cachedStatistics != null) {
            return cachedStatistics;
        }
        StatisticsData data = new StatisticsData();
        data.end = new Date();
        int range = AppSettings.getStatisticsRange(context);
        if (range == 4) {
            data.start = new Date(PreferencesUtils.getPreferences(context).getLong("stats_start_date", data.end.getTime()));
        } else {
            int days = range == 1 ? 7 : range == 2 ? 30 : 90;
            Calendar cal = Calendar.getInstance();
            cal.setTime(data.end);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.add(Calendar.DATE, 1 - days);
            data.start = cal.getTime();
        }

        ExerciseDatabase database = ExerciseDatabase.getInstance(context);
        data.results = new HashMap<>();
        data.details = new ArrayList<>();
        for (Object o : database.getResultMap().values()) {
            DBExerciseResult result = (DBExerciseResult) o;
            if (result.getDate().before(data.start) || result.getDate().after(data.end)) {
                continue;
            }
            data.results.put(result.getId(), result);
            for (Object detail : database.getResultDetails(result)) {
                data.details.add((DBExerciseResultDetail) detail);
            }
        }
        data.exercises = ExerciseDatabase.indexById(database.getAllExercises());
        cachedStatistics = data;
        return data;
    }
}
