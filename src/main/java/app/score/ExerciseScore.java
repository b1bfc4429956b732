package app.score;

import android.content.Context;

import com.calrilia.allevik.dao.DBExercise;
import com.calrilia.allevik.dao.DBExerciseResult;
import com.calrilia.allevik.dao.DBExerciseResultDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import allevik.data.ExerciseDatabase;
import app.exercise2.Exercise;
import app.statistics.AnswerTally;
import app.training2.ExerciseUtilsKt;
import display.DisplayUtils;

/**
 * Correct and incorrect answers of stored results, summed per answer label into tallies. Mode 1
 * scores the latest result of exerciseId, mode 3 the result resultId; the six-argument form scores
 * the given details, whose results and exercises are looked up in the given maps.
 */
public final class ExerciseScore {

    /** The details that were scored. */
    public ArrayList<DBExerciseResultDetail> recentStatistics = new ArrayList<>();
    /** One tally per answer label, in the order the labels first occur. */
    public ArrayList<AnswerTally> tallies = new ArrayList<>();

    public static ExerciseScore create(Context context, int mode, Long exerciseId, Long resultId) {
        ExerciseDatabase database = ExerciseDatabase.getInstance(context);
        DBExerciseResult result = mode == 1 ? database.getLatestResultForExercise(exerciseId) : database.getResultById(resultId);
        ArrayList<DBExerciseResultDetail> details = new ArrayList<>();
        HashMap<Long, DBExerciseResult> results = new HashMap<>();
        HashMap<Long, DBExercise> exercises = new HashMap<>();
        if (result != null) {
            for (Object detail : database.getResultDetails(result)) {
                details.add((DBExerciseResultDetail) detail);
            }
            results.put(result.getId(), result);
            exercises.put(result.getExerciseId(), database.getExerciseById(result.getExerciseId()));
        }
        return create(context, mode, exerciseId, details, results, exercises);
    }

    public static ExerciseScore create(Context context, int mode, Long exerciseId, ArrayList<DBExerciseResultDetail> details,
                                       HashMap<Long, DBExerciseResult> results, HashMap<Long, DBExercise> exercises) {
        ExerciseScore score = new ExerciseScore();
        score.recentStatistics = details;
        HashMap<Long, Exercise> models = new HashMap<>();
        LinkedHashMap<String, AnswerTally> byName = new LinkedHashMap<>();
        for (DBExerciseResultDetail detail : details) {
            long id = results.get(detail.getExerciseResultId()).getExerciseId();
            Exercise exercise = models.get(id);
            if (exercise == null) {
                exercise = ExerciseUtilsKt.createExercise(exercises.get(id));
                models.put(id, exercise);
            }
            String name = app.allevik.theory.Exercise.parse(detail.getMusicElement(), exercise).describe(context, exercise);
            AnswerTally tally = byName.get(name);
            if (tally == null) {
                tally = new AnswerTally();
                tally.name = name;
                byName.put(name, tally);
                score.tallies.add(tally);
            }
            tally.correct += detail.getCorrect();
            tally.incorrect += detail.getIncorrect();
        }
        return score;
    }

    /** Correct answers when correct is true, else incorrect ones. */
    public int count(boolean correct) {
        int sum = 0;
        for (AnswerTally tally : tallies) {
            sum += correct ? tally.correct : tally.incorrect;
        }
        return sum;
    }

    public int total() {
        return count(true) + count(false);
    }

    /** Share of correct answers in whole percent, 0 without answers. */
    public int percent() {
        return DisplayUtils.percentage(total(), count(true));
    }
}
