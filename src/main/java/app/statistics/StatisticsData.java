package app.statistics;

import com.calrilia.allevik.dao.DBExercise;
import com.calrilia.allevik.dao.DBExerciseResult;
import com.calrilia.allevik.dao.DBExerciseResultDetail;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * What StatisticsLoader loads for the chosen date range: the results from start to end keyed by
 * result id, their details, and every exercise keyed by id.
 */
public final class StatisticsData {
    public Date start;
    public Date end;
    public HashMap<Long, DBExerciseResult> results;
    public ArrayList<DBExerciseResultDetail> details;
    public HashMap<Long, DBExercise> exercises;
}
