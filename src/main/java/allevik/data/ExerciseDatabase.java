/*
 * Keeps the exercise catalogue and the training results in one SQLite database, reached through
 * one shared instance. Exercises carry a TrainingType number that matches ExerciseType ordinals.
 * Results point to an exercise through ExerciseId, and result details point to a result, so the
 * one method that deletes results removes their details first. A version number in
 * SharedPreferences decides which catalogue upgrade steps run at start-up, and named flags kept
 * through AppUtils let each later correction pass run only once. Most writes sit inside
 * beginTransaction, setTransactionSuccessful and endTransaction on the one connection, so an
 * exception that leaves the batch undoes it.
 */
package allevik.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.FragmentActivity;

import com.calrilia.allevik.dao.DBExercise;
import com.calrilia.allevik.dao.DBExerciseDao;
import com.calrilia.allevik.dao.DBExerciseGroup;
import com.calrilia.allevik.dao.DBExerciseGroupDao;
import com.calrilia.allevik.dao.DBExerciseResult;
import com.calrilia.allevik.dao.DBExerciseResultDao;
import com.calrilia.allevik.dao.DBExerciseResultDetail;
import com.calrilia.allevik.dao.DBExerciseResultDetailDao;
import com.calrilia.allevik.dao.DaoMaster;
import com.calrilia.allevik.dao.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.exercise2.CommonParams;
import app.exercise2.ExerciseType;

import app.training.ElementScore;
import app.training.ScoreBoard;

import app.training2.ExerciseUtilsKt;

import app.util.AppUtils;

import app.util2.AnalyticsTracker;

import prefs.PreferencesUtils;

/**
 * Owns the one SQLite connection and the greenDAO DAOs built from it. The constructor opens
 * "allevik.db", brings the predefined exercises up to version 18 and then runs the one-time
 * correction passes, so the first getInstance call does all of this work.
 */
public final class ExerciseDatabase {

    /**
     * Set on the first getInstance call and returned on every later call. The field is public and
     * not final, so any assignment to it changes what all callers get.
     */
    public static ExerciseDatabase instance;
    /**
     * The context the constructor was given; through getInstance it is always the application
     * context. getCourseGroups reads preferences through it.
     */
    public final Context context;
    /**
     * The one writable connection. All four DAOs come from the DaoSession built on it, so a
     * transaction begun here also covers their statements.
     */
    public final SQLiteDatabase database;
    /**
     * Exercise-table DAO, used both by the start-up upgrade steps and by the query and update
     * methods below.
     */
    public final DBExerciseDao exerciseDao;
    public final DBExerciseGroupDao exerciseGroupDao;
    /**
     * Result-table DAO; its rows link to exercises through ExerciseId, which deleteOrphanResults
     * and getResultsForExercise filter on.
     */
    public final DBExerciseResultDao exerciseResultDao;
    /**
     * Detail-table DAO; each detail row links to a result through ExerciseResultId and holds the
     * per-element correct and incorrect counts that saveResult writes.
     */
    public final DBExerciseResultDetailDao exerciseResultDetailDao;

    /**
     * Work runs in this order: the DAOs are built, the catalogue is upgraded by stored version,
     * and then four passes run, each guarded by its flag: correctDB1to2Update,
     * checkWrongChordNotations, checkResultsWithoutExercises (inside deleteOrphanResults) and
     * checkOldChordProgExercises. All of it runs on the calling thread.
     */
    public ExerciseDatabase(Context context) {
        this.context = context;
        DatabaseHelper databaseHelper = new DatabaseHelper(context, "allevik.db", null);
        // getWritableDatabase lets the helper create or upgrade the schema before any DAO is built
        // on this connection.
        this.database = databaseHelper.getWritableDatabase();
        DaoSession daoSession = new DaoMaster(this.database).newSession();
        this.exerciseDao = daoSession.getDBExerciseDao();
        this.exerciseGroupDao = daoSession.getDBExerciseGroupDao();
        this.exerciseResultDao = daoSession.getDBExerciseResultDao();
        this.exerciseResultDetailDao = daoSession.getDBExerciseResultDetailDao();
        CommonParams commonParams = ExerciseFactory.trebleClef;
        SharedPreferences preferences = PreferencesUtils.getPreferences(context);
        // -1 is returned only when the key was never saved, and the block below turns that case
        // into 0 or 1.
        int version = preferences.getInt("KEY_PREDEF_EXERCISES_VERSION", -1);
        if (version == -1) {
            // no stored version: 1 if the old "inited" flag is set, otherwise a fresh database
            if (context.getSharedPreferences(PreferencesUtils.getPreferencesName(context), 0).getBoolean("KEY_EXERCISES_DB_INITED", false)) {
                version = 1;
            } else {
                version = 0;
            }
        }

        // Version 0 builds the catalogue in one go and saves 18 directly, so none of the step
        // blocks in the else branch run on a fresh database.
        if (version == 0) {
            // Every built-in exercise is collected first so that all of them can be inserted in
            // the single transaction below.
            ArrayList exercises = new ArrayList();
            ExerciseType type = ExerciseType.INTERVALS;
            DBExercise exercise1 = ExerciseFactory.createExercise((String)null, type, "1;0;1,2", 1, null);
            exercises.add(exercise1);
            exercises.add(ExerciseFactory.createExercise((String)null, type, "-1;0;1,2", 2, null));
            exercises.add(ExerciseFactory.createExercise((String)null, type, "1;0;3,4", 3, null));
            exercises.add(ExerciseFactory.createExercise((String)null, type, "-1;0;3,4", 4, null));
            exercises.add(ExerciseFactory.createExercise((String)null, type, "0;0;1,2,3,4", 5, null));
            exercises.add(ExerciseFactory.createExercise((String)null, type, "0;0;5,6,7", 6, null));
            exercises.add(ExerciseFactory.createExercise((String)null, type, "0;1;1,2,3,4", 7, null));
            exercises.add(ExerciseFactory.createExercise((String)null, type, "0;0;1,2,3,4,5,6,7", 8, null));
            exercises.add(ExerciseFactory.createExercise((String)null, type, "0;1;1,2,3,4,5,6,7", 9, null));
            exercises.add(ExerciseFactory.createExercise((String)null, type, "0;0;1,2,3,4,5,6,7,8,9,10,11,12", 10, null));
            exercises.add(ExerciseFactory.createExercise((String)null, type, "0;1;1,2,3,4,5,6,7,8,9,10,11,12", 11, null));
            exercises.add(ExerciseFactory.createExercise((String)null, type, "0;1;1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24", 12, null));
            // The add helpers append to the list they are given, which is how each set ends up in
            // this one list.
            ExerciseFactory.addChordExercises(exercises);
            ExerciseFactory.addChordInversionExercises(exercises);
            ExerciseFactory.addScaleExercises(exercises);
            ExerciseType type2 = ExerciseType.MELODIES;
            exercises.add(ExerciseFactory.createExercise((String)null, type2, "2;2;1", 2, null));
            exercises.add(ExerciseFactory.createExercise((String)null, type2, "2;2;-1", 2, null));
            exercises.add(ExerciseFactory.createExercise((String)null, type2, "2;5;1", 2, null));
            exercises.add(ExerciseFactory.createExercise((String)null, type2, "2;5;-1", 2, null));
            exercises.add(ExerciseFactory.createExercise((String)null, type2, "5;5;1", 2, null));
            exercises.add(ExerciseFactory.createExercise((String)null, type2, "5;2;0", 2, null));
            exercises.add(ExerciseFactory.createExercise((String)null, type2, "5;5;0", 2, null));
            ExerciseFactory.addChordProgressionExercises(exercises);
            ExerciseFactory.addSolfegeNoteExercises(exercises);
            ExerciseFactory.addSolfegeMelodyExercises(exercises);
            ExerciseFactory.addSingIntervalExercises(exercises);
            ExerciseFactory.addRhythmExercises(exercises);
            ExerciseFactory.addIntervalExercisesForGroup(0, exercises);
            ExerciseFactory.addTonalMelodyExercises(exercises);
            ExerciseFactory.addTheoryIntervalNumberExercises(exercises);
            ExerciseFactory.addTheoryIntervalExercises(exercises);
            ExerciseFactory.addTheoryChordExercises(exercises);
            ExerciseFactory.addTheoryScaleExercises(exercises);
            // If any insert throws, the whole catalogue rolls back and the version is not saved,
            // because savePredefExercisesVersion comes after setTransactionSuccessful inside the
            // try. The next construction then starts again from version 0 or 1.
            this.database.beginTransaction();

            try {
                Iterator iterator = exercises.iterator();

                while(iterator.hasNext()) {
                    DBExercise exercise = (DBExercise)iterator.next();
                    this.exerciseDao.insert(exercise);
                }

                this.database.setTransactionSuccessful();
                AppUtils.savePredefExercisesVersion(18, context);
            } finally {
                this.database.endTransaction();
            }
        } else {
            // Each step compares with the version read at the start, not the one just saved, so
            // the steps fall through in order. A stored 5 runs the steps for 5 through 17 and
            // saves 6, 7 and so on up to 18. Because each step saves its version when it finishes,
            // a run that stops part way starts again at the first step whose save did not happen.
            if (version <= 1) {
                // Only a stored version of 1 or lower gets this pass, and it runs before every
                // other step.
                ExerciseFactory.updateExerciseParams(context, this.exerciseDao);
                AppUtils.savePredefExercisesVersion(2, context);
            }

            // Rows that already have results are kept, and only rows where resultBuilder.count()
            // returns 0 are deleted, so no stored result loses its exercise. The replacement scale
            // set is then inserted in full beside the kept rows.
            if (version <= 2) {
                // This reads all TrainingType 2 rows, custom and archived ones included, and runs
                // one count query per row before anything is deleted.
                QueryBuilder<DBExercise> builder = this.exerciseDao.queryBuilder();
                builder.where(DBExerciseDao.Properties.TrainingType.eq(2));
                List scales = builder.list();
                List toDeleteList = new ArrayList();
                Iterator iterator = scales.iterator();

                while(iterator.hasNext()) {
                    DBExercise exercise = (DBExercise)iterator.next();
                    QueryBuilder<DBExerciseResult> resultBuilder = this.exerciseResultDao.queryBuilder();
                    resultBuilder.where(DBExerciseResultDao.Properties.ExerciseId.eq(exercise.getId()));
                    if (resultBuilder.count() == 0L) {
                        toDeleteList.add(exercise);
                    }
                }

                // Deletion and insertion use two separate transactions. If the insert fails, the
                // deletions stay committed and version 3 is not saved, so the step runs again next
                // time.
                this.database.beginTransaction();

                try {
                    iterator = toDeleteList.iterator();

                    while(iterator.hasNext()) {
                        DBExercise exercise = (DBExercise)iterator.next();
                        this.exerciseDao.delete(exercise);
                    }

                    this.database.setTransactionSuccessful();
                } finally {
                    this.database.endTransaction();
                }

                ArrayList scaleExercises = new ArrayList();
                ExerciseFactory.addScaleExercises(scaleExercises);
                this.database.beginTransaction();

                try {
                    Iterator insertIterator = scaleExercises.iterator();

                    while(insertIterator.hasNext()) {
                        DBExercise exercise = (DBExercise)insertIterator.next();
                        this.exerciseDao.insert(exercise);
                    }

                    this.database.setTransactionSuccessful();
                } finally {
                    this.database.endTransaction();
                }

                AppUtils.savePredefExercisesVersion(3, context);
            }

            // The step does its work only while no TrainingType 5 row exists; if such rows are
            // already there, the version is still raised to 4. It uses the same rule as step 2,
            // keeping every row that has results, but for TrainingType 1 rows.
            if (version <= 3) {
                QueryBuilder<DBExercise> builder = this.exerciseDao.queryBuilder();
                builder.where(DBExerciseDao.Properties.TrainingType.eq(5));
                if (builder.count() == 0L) {
                    builder = this.exerciseDao.queryBuilder();
                    builder.where(DBExerciseDao.Properties.TrainingType.eq(1));
                    List intervals = builder.list();
                    List toDeleteList = new ArrayList();
                    Iterator iterator = intervals.iterator();

                    while(iterator.hasNext()) {
                        DBExercise intervalEx = (DBExercise)iterator.next();
                        QueryBuilder<DBExerciseResult> resultBuilder = this.exerciseResultDao.queryBuilder();
                        resultBuilder.where(DBExerciseResultDao.Properties.ExerciseId.eq(intervalEx.getId()));
                        if (resultBuilder.count() == 0L) {
                            toDeleteList.add(intervalEx);
                        }
                    }

                    this.database.beginTransaction();

                    try {
                        iterator = toDeleteList.iterator();

                        while(iterator.hasNext()) {
                            DBExercise exercise = (DBExercise)iterator.next();
                            this.exerciseDao.delete(exercise);
                        }

                        this.database.setTransactionSuccessful();
                    } finally {
                        this.database.endTransaction();
                    }

                    // The replacement set joins addChordExercises and addChordInversionExercises
                    // into one list and inserts it in one transaction.
                    ArrayList chordExercises = new ArrayList();
                    ExerciseFactory.addChordExercises(chordExercises);
                    ExerciseFactory.addChordInversionExercises(chordExercises);
                    this.database.beginTransaction();

                    try {
                        Iterator insertIterator = chordExercises.iterator();

                        while(insertIterator.hasNext()) {
                            DBExercise exercise = (DBExercise)insertIterator.next();
                            this.exerciseDao.insert(exercise);
                        }

                        this.database.setTransactionSuccessful();
                    } finally {
                        this.database.endTransaction();
                    }
                }

                AppUtils.savePredefExercisesVersion(4, context);
            }

            // Every TrainingType 6 row is deleted whether or not results refer to it. The
            // checkResultsWithoutExercises pass later looks for results whose exercise id no
            // longer exists.
            if (version <= 4) {
                QueryBuilder<DBExercise> builder = this.exerciseDao.queryBuilder();
                builder.where(DBExerciseDao.Properties.TrainingType.eq(6));
                List singIntervalEx = builder.list();
                this.database.beginTransaction();

                try {
                    Iterator iterator = singIntervalEx.iterator();

                    while(iterator.hasNext()) {
                        DBExercise exercise = (DBExercise)iterator.next();
                        this.exerciseDao.delete(exercise);
                    }

                    this.database.setTransactionSuccessful();
                } finally {
                    this.database.endTransaction();
                }

                AppUtils.savePredefExercisesVersion(5, context);
            }

            // Steps 5 and 6 insert without checking for existing rows, so only the version guard
            // keeps each of them to a single run.
            if (version <= 5) {
                ArrayList noteEx = new ArrayList();
                ExerciseFactory.addSolfegeNoteExercises(noteEx);
                this.database.beginTransaction();

                try {
                    Iterator iterator = noteEx.iterator();

                    while(iterator.hasNext()) {
                        DBExercise exercise = (DBExercise)iterator.next();
                        this.exerciseDao.insert(exercise);
                    }

                    this.database.setTransactionSuccessful();
                } finally {
                    this.database.endTransaction();
                }

                AppUtils.savePredefExercisesVersion(6, context);
            }

            if (version <= 6) {
                ArrayList melodyEx = new ArrayList();
                ExerciseFactory.addSolfegeMelodyExercises(melodyEx);
                this.database.beginTransaction();

                try {
                    Iterator iterator = melodyEx.iterator();

                    while(iterator.hasNext()) {
                        DBExercise exercise = (DBExercise)iterator.next();
                        this.exerciseDao.insert(exercise);
                    }

                    this.database.setTransactionSuccessful();
                } finally {
                    this.database.endTransaction();
                }

                AppUtils.savePredefExercisesVersion(7, context);
            }

            // Built-in TrainingType 1 rows with one of two exact param strings get the group
            // "I4,2,4" appended. For example, "0;0;...I3,3,5" becomes "0;0;...I3,3,5I4,2,4".
            if (version <= 7) {
                QueryBuilder<DBExercise> builder = this.exerciseDao.queryBuilder();
                builder.where(DBExerciseDao.Properties.TrainingType.eq(1));
                List intervalExercises = builder.list();
                Iterator iterator = intervalExercises.iterator();

                while(iterator.hasNext()) {
                    DBExercise intervalEx = (DBExercise)iterator.next();
                    // Rows marked custom and rows tied to an exercise of the day keep their params
                    // untouched.
                    if (intervalEx.getCustom() != 0 || intervalEx.getExerciseOfTheDay() != null) {
                        continue;
                    }

                    String params;
                    if (intervalEx.getParams().equals("0;0;4,3,3I4,3,4I3,4,3I3,4,4I4,4,2I4,4,3I3,3,3I3,3,4I3,3,5")) {
                        params = "0;0;4,3,3I4,3,4I3,4,3I3,4,4I4,4,2I4,4,3I3,3,3I3,3,4I3,3,5I4,2,4";
                        intervalEx.setParams(params);
                    } else {
                        // Any params other than the two exact strings reach this continue, and the
                        // row is left as it is.
                        if (!intervalEx.getParams().equals("2;1;4,3,3I4,3,4I3,4,3I3,4,4I4,4,2I4,4,3I3,3,3I3,3,4I3,3,5")) {
                            continue;
                        }

                        params = "2;1;4,3,3I4,3,4I3,4,3I3,4,4I4,4,2I4,4,3I3,3,3I3,3,4I3,3,5I4,2,4";
                        intervalEx.setParams(params);
                    }

                    // A row with a server id also gets its last-update time set to the current
                    // time in milliseconds; a row without one keeps its stored value.
                    if (intervalEx.getServerId() != null) {
                        intervalEx.setLastUpdateDate(Long.valueOf(System.currentTimeMillis()));
                    }

                    // Each changed row is updated in its own transaction, so rows already updated
                    // stay changed if a later update throws.
                    this.database.beginTransaction();

                    try {
                        this.exerciseDao.update(intervalEx);
                        this.database.setTransactionSuccessful();
                    } finally {
                        this.database.endTransaction();
                    }
                }

                // The 24-element intervals exercise, the same one the version-0 list builds, is
                // inserted here with no check for an existing row.
                DBExercise majMin24Ex = ExerciseFactory.createExercise((String)null, ExerciseType.INTERVALS, "0;1;1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24", 12, null);
                this.database.beginTransaction();

                try {
                    this.exerciseDao.insert(majMin24Ex);
                    this.database.setTransactionSuccessful();
                } finally {
                    this.database.endTransaction();
                }

                AppUtils.savePredefExercisesVersion(8, context);
            }

            // Example: TrainingType 4 rows returned as A, B, then one whose params start with "X".
            // A and B are archived, the loop stops there, passed becomes false and no progression
            // rows are added. The builder sets no order, so where the loop stops depends on the
            // order SQLite returns the rows in.
            if (version <= 8) {
                QueryBuilder<DBExercise> builder = this.exerciseDao.queryBuilder();
                builder.where(DBExerciseDao.Properties.TrainingType.eq(4));
                List theoryExercises = builder.list();
                // archive old exercises until the first one already in the new "X"/"Y" format is found
                boolean passed = true;
                // The break only leaves the loop; setTransactionSuccessful still runs, so the rows
                // archived before the stop stay archived.
                this.database.beginTransaction();

                try {
                    Iterator iterator = theoryExercises.iterator();

                    while(iterator.hasNext()) {
                        DBExercise exercise = (DBExercise)iterator.next();
                        if (exercise.getParams().startsWith("X") || exercise.getParams().startsWith("Y")) {
                            passed = false;
                            break;
                        }

                        exercise.setArchived(1);
                        this.exerciseDao.update(exercise);
                    }

                    this.database.setTransactionSuccessful();
                } finally {
                    this.database.endTransaction();
                }

                // A database that already holds a row starting with "X" or "Y" gets no new chord
                // progression rows from this step.
                if (passed) {
                    ArrayList progressionEx = new ArrayList();
                    ExerciseFactory.addChordProgressionExercises(progressionEx);
                    this.database.beginTransaction();

                    try {
                        Iterator iterator = progressionEx.iterator();

                        while(iterator.hasNext()) {
                            DBExercise exercise = (DBExercise)iterator.next();
                            this.exerciseDao.insert(exercise);
                        }

                        this.database.setTransactionSuccessful();
                    } finally {
                        this.database.endTransaction();
                    }
                }

                AppUtils.savePredefExercisesVersion(9, context);
            }

            // Sing-interval exercises are added only when no TrainingType 8 row exists.
            if (version <= 9) {
                QueryBuilder<DBExercise> builder = this.exerciseDao.queryBuilder();
                builder.where(DBExerciseDao.Properties.TrainingType.eq(8));
                List singExercises = builder.list();
                if (singExercises.size() == 0) {
                    ArrayList singEx = new ArrayList();
                    ExerciseFactory.addSingIntervalExercises(singEx);
                    this.database.beginTransaction();

                    try {
                        Iterator iterator = singEx.iterator();

                        while(iterator.hasNext()) {
                            DBExercise exercise = (DBExercise)iterator.next();
                            this.exerciseDao.insert(exercise);
                        }

                        this.database.setTransactionSuccessful();
                    } finally {
                        this.database.endTransaction();
                    }
                }

                AppUtils.savePredefExercisesVersion(10, context);
            }

            // Rows with a LearnModeId are the ones queryExercises always leaves out. Group 1 is
            // added only when no such row exists at all.
            if (version <= 10) {
                QueryBuilder<DBExercise> builder = this.exerciseDao.queryBuilder();
                builder.where(DBExerciseDao.Properties.LearnModeId.isNotNull());
                List intervalExercises = builder.list();
                if (intervalExercises.size() == 0) {
                    ArrayList intervalEx = new ArrayList();
                    ExerciseFactory.addIntervalExercisesForGroup(1, intervalEx);
                    this.database.beginTransaction();

                    try {
                        Iterator iterator = intervalEx.iterator();

                        while(iterator.hasNext()) {
                            DBExercise exercise = (DBExercise)iterator.next();
                            this.exerciseDao.insert(exercise);
                        }

                        this.database.setTransactionSuccessful();
                    } finally {
                        this.database.endTransaction();
                    }
                }

                AppUtils.savePredefExercisesVersion(11, context);
            }

            // Example: with 15 rows that have a LearnModeId, the group 2 set is inserted; with 22
            // or more, it is skipped and only the version is raised.
            if (version <= 11) {
                QueryBuilder<DBExercise> builder = this.exerciseDao.queryBuilder();
                builder.where(DBExerciseDao.Properties.LearnModeId.isNotNull());
                List exercises = builder.list();
                if (exercises.size() < 22) {
                    ArrayList intervalEx = new ArrayList();
                    ExerciseFactory.addIntervalExercisesForGroup(2, intervalEx);
                    this.database.beginTransaction();

                    try {
                        Iterator iterator = intervalEx.iterator();

                        while(iterator.hasNext()) {
                            DBExercise exercise = (DBExercise)iterator.next();
                            this.exerciseDao.insert(exercise);
                        }

                        this.database.setTransactionSuccessful();
                    } finally {
                        this.database.endTransaction();
                    }
                }

                AppUtils.savePredefExercisesVersion(12, context);
            }

            // Rhythm exercises are added only when no TrainingType 9 row exists.
            if (version <= 12) {
                QueryBuilder<DBExercise> builder = this.exerciseDao.queryBuilder();
                builder.where(DBExerciseDao.Properties.TrainingType.eq(9));
                if (builder.count() == 0L) {
                    ArrayList rhythmEx = new ArrayList();
                    ExerciseFactory.addRhythmExercises(rhythmEx);
                    this.database.beginTransaction();

                    try {
                        Iterator iterator = rhythmEx.iterator();

                        while(iterator.hasNext()) {
                            DBExercise exercise = (DBExercise)iterator.next();
                            this.exerciseDao.insert(exercise);
                        }

                        this.database.setTransactionSuccessful();
                    } finally {
                        this.database.endTransaction();
                    }
                }

                AppUtils.savePredefExercisesVersion(13, context);
            }

            if (version <= 13) {
                QueryBuilder<DBExercise> builder = this.exerciseDao.queryBuilder();
                builder.where(DBExerciseDao.Properties.TrainingType.eq(1));
                List intervalExercises = builder.list();
                Iterator iterator = intervalExercises.iterator();
                boolean found = false;

                while(iterator.hasNext()) {
                    DBExercise exercise = (DBExercise)iterator.next();
                    // A match needs a non-null title equal to "Extended chords", custom other than
                    // 1, and no LearnModeId or CourseId. The null check comes before equals so
                    // that a row without a title is skipped instead of throwing.
                    if (exercise.getTitle() == null || !exercise.getTitle().equals("Extended chords") || exercise.getCustom() == 1 || exercise.getLearnModeId() != null || exercise.getCourseId() != null) {
                        continue;
                    }

                    found = true;
                    break;
                }

                // When no match is found, one exercise is inserted with the fixed title and params
                // shown, built with ExerciseType.CHORDS.
                if (!found) {
                    DBExercise exercise = ExerciseFactory.createExercise("Extended chords", ExerciseType.CHORDS, "0;0;4,3,3,5I4,4,2,3I4,3,3,4,7I4,3,3,10I4,3,3,11", 9, null);
                    this.database.beginTransaction();

                    try {
                        this.exerciseDao.insert(exercise);
                        this.database.setTransactionSuccessful();
                    } finally {
                        this.database.endTransaction();
                    }
                }

                AppUtils.savePredefExercisesVersion(14, context);
            }

            // The group 3 set is inserted one row at a time, skipping any row whose LearnModeId is
            // already stored. The existing list is read once before the loop, so two rows with the
            // same id inside the new set are both inserted. The query keeps only non-null
            // LearnModeIds, so the equals call cannot throw. Example: stored ids {1, 2} and new
            // ids {2, 3} mean only 3 is inserted.
            if (version <= 14) {
                QueryBuilder<DBExercise> builder = this.exerciseDao.queryBuilder();
                builder.where(DBExerciseDao.Properties.LearnModeId.isNotNull());
                List theoryExercises = builder.list();
                ArrayList addExercises = new ArrayList();
                ExerciseFactory.addIntervalExercisesForGroup(3, addExercises);
                this.database.beginTransaction();

                try {
                    Iterator iterator = addExercises.iterator();

                    while(iterator.hasNext()) {
                        DBExercise ex = (DBExercise)iterator.next();
                        boolean isNew = true;
                        Iterator existingIterator = theoryExercises.iterator();

                        while(existingIterator.hasNext()) {
                            DBExercise exercise = (DBExercise)existingIterator.next();
                            if (exercise.getLearnModeId().equals(ex.getLearnModeId())) {
                                isNew = false;
                            }
                        }

                        if (isNew) {
                            this.exerciseDao.insert(ex);
                        }
                    }

                    this.database.setTransactionSuccessful();
                } finally {
                    this.database.endTransaction();
                }

                AppUtils.savePredefExercisesVersion(15, context);
            }

            // Tonal melody exercises are added only when no TrainingType 10 row exists.
            if (version <= 15) {
                QueryBuilder<DBExercise> builder = this.exerciseDao.queryBuilder();
                builder.where(DBExerciseDao.Properties.TrainingType.eq(10));
                if (builder.count() == 0L) {
                    ArrayList exercisesWithout = new ArrayList();
                    ExerciseFactory.addTonalMelodyExercises(exercisesWithout);
                    this.database.beginTransaction();

                    try {
                        Iterator iterator = exercisesWithout.iterator();

                        while(iterator.hasNext()) {
                            DBExercise exercise = (DBExercise)iterator.next();
                            this.exerciseDao.insert(exercise);
                        }

                        this.database.setTransactionSuccessful();
                    } finally {
                        this.database.endTransaction();
                    }
                }

                AppUtils.savePredefExercisesVersion(16, context);
            }

            // Uses the same skip-by-LearnModeId rule as step 14, for the group 4 set.
            if (version <= 16) {
                QueryBuilder<DBExercise> builder = this.exerciseDao.queryBuilder();
                builder.where(DBExerciseDao.Properties.LearnModeId.isNotNull());
                List exercises = builder.list();
                ArrayList addExercises = new ArrayList();
                ExerciseFactory.addIntervalExercisesForGroup(4, addExercises);
                this.database.beginTransaction();

                try {
                    Iterator iterator = addExercises.iterator();

                    while(iterator.hasNext()) {
                        DBExercise ex = (DBExercise)iterator.next();
                        boolean isNew = true;
                        Iterator existingIterator = exercises.iterator();

                        while(existingIterator.hasNext()) {
                            DBExercise exercise = (DBExercise)existingIterator.next();
                            if (exercise.getLearnModeId().equals(ex.getLearnModeId())) {
                                isNew = false;
                            }
                        }

                        if (isNew) {
                            this.exerciseDao.insert(ex);
                        }
                    }

                    this.database.setTransactionSuccessful();
                } finally {
                    this.database.endTransaction();
                }

                AppUtils.savePredefExercisesVersion(17, context);
            }

            // The four theory sets are inserted together, and only when no TrainingType 12 row
            // exists. This is the last step, and it saves 18.
            if (version <= 17) {
                QueryBuilder<DBExercise> builder = this.exerciseDao.queryBuilder();
                builder.where(DBExerciseDao.Properties.TrainingType.eq(12));
                if (builder.count() == 0L) {
                    ArrayList exercisesWithout = new ArrayList();
                    ExerciseFactory.addTheoryIntervalNumberExercises(exercisesWithout);
                    ExerciseFactory.addTheoryIntervalExercises(exercisesWithout);
                    ExerciseFactory.addTheoryChordExercises(exercisesWithout);
                    ExerciseFactory.addTheoryScaleExercises(exercisesWithout);
                    this.database.beginTransaction();

                    try {
                        Iterator iterator = exercisesWithout.iterator();

                        while(iterator.hasNext()) {
                            DBExercise exercise = (DBExercise)iterator.next();
                            this.exerciseDao.insert(exercise);
                        }

                        this.database.setTransactionSuccessful();
                    } finally {
                        this.database.endTransaction();
                    }
                }

                AppUtils.savePredefExercisesVersion(18, context);
            }
        }

        AbstractDao<DBExercise, Long> exerciseDao = this.exerciseDao;
        SQLiteDatabase database = this.database;
        // Every exercise whose play mode is null gets mode 0 and empty play-mode params. The flag
        // is set only after the commit, so an exception leaves it unset and the pass runs again on
        // the next construction.
        if (!AppUtils.isDbHelperUpdateDone(context, "correctDB1to2Update")) {
            List exercises = exerciseDao.queryBuilder().list();
            database.beginTransaction();

            try {
                Iterator iterator = exercises.iterator();

                while(iterator.hasNext()) {
                    DBExercise ex = (DBExercise)iterator.next();
                    if (ex.getPlayMode() == null) {
                        ex.setPlayMode(0);
                        ex.setPlayModeParams("");
                        exerciseDao.update(ex);
                    }
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }

            AppUtils.setDbHelperUpdateDone(context, "correctDB1to2Update");
        }

        // The flag is set after the try/catch, so this pass runs at most once, even when it
        // throws; any exception is only reported.
        if (!AppUtils.isDbHelperUpdateDone(context, "checkWrongChordNotations")) {
            try {
                // The query covers chord and scale exercises, archived and exercise-of-the-day
                // rows included, but not rows with a LearnModeId.
                List exercises = queryExercises(ExerciseType.CHORDS, true, true, null);
                exercises.addAll(this.queryExercises(ExerciseType.SCALES, true, true, null));
                Iterator iterator = exercises.iterator();

                checkLoop:
                while(iterator.hasNext()) {
                    DBExercise ex = (DBExercise)iterator.next();
                    // A null or empty notation text marks an exercise whose params need
                    // correcting. Exercises with a notation are passed over by the continue.
                    String notation = ExerciseUtilsKt.createExercise(ex).getNotationText(context, false);
                    if (notation != null && notation.length() != 0) {
                        continue;
                    }

                    AnalyticsTracker.getInstance(context);
                    ex.getParams();
                    ex.getCustom();
                    ex.getId();
                    ex.getExerciseOfTheDay();
                    // correct the stored params, then check all exercises once more
                    ExerciseFactory.updateExerciseParams(context, this.exerciseDao);
                    List updatedExercises = queryExercises(ExerciseType.CHORDS, true, true, null);
                    updatedExercises.addAll(queryExercises(ExerciseType.SCALES, true, true, null));
                    Iterator updatedIterator = updatedExercises.iterator();

                    while(updatedIterator.hasNext()) {
                        DBExercise ex2 = (DBExercise)updatedIterator.next();
                        String notation2 = ExerciseUtilsKt.createExercise(ex2).getNotationText(context, false);
                        if (notation2 != null && notation2.length() != 0) {
                            continue;
                        }

                        AnalyticsTracker.getInstance(context);
                        (new Date()).toString();
                        Iterator detailIterator = updatedExercises.iterator();

                        while(detailIterator.hasNext()) {
                            DBExercise ex3 = (DBExercise)detailIterator.next();
                            this.getResultsForExercise(ex3.getId()).size();
                            AnalyticsTracker.getInstance(context);
                            ex3.getParams();
                            ex3.getCustom();
                            ex3.getId();
                            ex3.getExerciseOfTheDay();
                        }

                        // The labeled break leaves the outer loop after the first exercise that
                        // still has no notation, and the break below leaves it when none does. So
                        // updateExerciseParams runs at most once per pass.
                        break checkLoop;
                    }

                    AnalyticsTracker.getInstance(context);
                    break;
                }
            } catch (Exception exception) {
                AnalyticsTracker.reportException(exception);
            }

            AppUtils.setDbHelperUpdateDone(context, "checkWrongChordNotations");
        }

        // Runs before checkOldChordProgExercises, guarded by its own flag inside the method.
        this.deleteOrphanResults(context);
        AbstractDao<DBExercise, Long> oldChordDao = this.exerciseDao;
        SQLiteDatabase oldChordDb = this.database;
        // Unlike step 8, this archives every TrainingType 4 row whose params start with neither
        // "X" nor "Y", without stopping at the first such row. Example: rows A, "Xb", C mean A and
        // C are archived. Rows that are already archived are written again.
        if (!AppUtils.isDbHelperUpdateDone(context, "checkOldChordProgExercises")) {
            QueryBuilder<DBExercise> builder = oldChordDao.queryBuilder();
            builder.where(DBExerciseDao.Properties.TrainingType.eq(4));
            List theoryExercises = builder.list();
            oldChordDb.beginTransaction();

            try {
                Iterator iterator = theoryExercises.iterator();

                while(iterator.hasNext()) {
                    DBExercise exercise = (DBExercise)iterator.next();
                    if (!exercise.getParams().startsWith("X") && !exercise.getParams().startsWith("Y")) {
                        exercise.setArchived(1);
                        oldChordDao.update(exercise);
                    }
                }

                oldChordDb.setTransactionSuccessful();
            } finally {
                oldChordDb.endTransaction();
            }

            AppUtils.setDbHelperUpdateDone(context, "checkOldChordProgExercises");
        }

    }

    /**
     * Maps each exercise id to its exercise. If two rows share an id, the later one wins; an empty
     * list gives an empty map.
     */
    public static HashMap<Long, DBExercise> indexById(List<DBExercise> exercises) {
        HashMap result = new HashMap();
        Iterator iterator = exercises.iterator();

        while(iterator.hasNext()) {
            DBExercise exercise = (DBExercise)iterator.next();
            result.put(exercise.getId(), exercise);
        }

        return result;
    }

    /**
     * The method is synchronized on the class, so two threads calling at the same time build only
     * one instance. The constructor, with all its upgrade work, runs inside the lock.
     */
    public static synchronized ExerciseDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ExerciseDatabase(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Finds result rows whose ExerciseId matches no stored exercise, and deletes those results
     * with their details. Despite its name, resultIds holds exercise ids. Example: exercises {1,
     * 2} and result ExerciseIds 1, 3, 3 give the distinct set {1, 3}, so resultIds is [3] and
     * every result of exercise 3 is removed.
     */
    public void deleteOrphanResults(Context context) {
        SQLiteDatabase database = this.database;
        if (!AppUtils.isDbHelperUpdateDone(context, "checkResultsWithoutExercises")) {
            try {
                long start = (new Date()).getTime();
                List exercises = this.exerciseDao.queryBuilder().list();
                List exerciseIds = new ArrayList();
                Iterator iterator = exercises.iterator();

                while(iterator.hasNext()) {
                    DBExercise exercise = (DBExercise)iterator.next();
                    exerciseIds.add(exercise.getId());
                }

                // The distinct flag set to true returns each ExerciseId once, however many results
                // share it.
                Cursor cursor = this.database.query(true, "DBEXERCISE_RESULT", new String[]{DBExerciseResultDao.Properties.ExerciseId.columnName}, (String)null, (String[])null, (String)null, (String)null, (String)null, (String)null);
                // A null cursor returns before the flag is set, so the pass is tried again on the
                // next construction.
                if (cursor == null) {
                    AnalyticsTracker.getInstance(context);
                    return;
                }

                List resultIds = new ArrayList();
                try {
                    boolean exists = cursor.moveToFirst();
                    if (exists) {
                        do {
                            long resultExId = cursor.getLong(0);
                            // The long is boxed to Long, and ArrayList.contains compares by value
                            // with a linear scan for each distinct id.
                            if (!exerciseIds.contains(resultExId)) {
                                resultIds.add(resultExId);
                            }
                        } while(cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }

                // deleteResultsForExercise reports and swallows its own exceptions. A failure for
                // one exercise therefore does not stop the others, and the outer catch only sees
                // errors raised outside that call.
                database.beginTransaction();

                try {
                    Iterator idIterator = resultIds.iterator();

                    while(idIterator.hasNext()) {
                        long exerciseId = (Long)idIterator.next();
                        this.deleteResultsForExercise(exerciseId);
                    }

                    database.setTransactionSuccessful();
                } catch (Exception exception) {
                    AnalyticsTracker.reportException(exception);
                } finally {
                    database.endTransaction();
                }

                long end = (new Date()).getTime();
                long duration = end - start;
                if (resultIds.size() > 0) {
                    HashMap params = new HashMap();
                    // The duration is in milliseconds, padded with zeros to six digits: 1234
                    // becomes "001234", and longer values keep all their digits. These figures are
                    // sent only when at least one orphan id was found.
                    params.put("checkResultsWithoutExercises - duration", String.format(Locale.ENGLISH, "%06d", duration));
                    params.put("checkResultsWithoutExercises - missingExercises", String.valueOf(resultIds.size()));
                    params.put("checkResultsWithoutExercises - exercises", String.valueOf(exercises.size()));
                    AnalyticsTracker.iterateEntries(params);
                }
            } catch (Exception exception) {
                AnalyticsTracker.reportException(exception);
            }

            // The flag is set whether or not the pass threw, except on the early return for a null
            // cursor.
            AppUtils.setDbHelperUpdateDone(context, "checkResultsWithoutExercises");
        }
    }

    /**
     * Opens no transaction of its own; callers such as saveResult wrap it. Exceptions are reported
     * and swallowed, so the caller cannot tell whether every detail was removed.
     */
    public void deleteResultDetails(DBExerciseResult exerciseResult) {
        try {
            List details = this.getResultDetails(exerciseResult);
            Iterator iterator = details.iterator();

            while(iterator.hasNext()) {
                DBExerciseResultDetail det = (DBExerciseResultDetail)iterator.next();
                this.exerciseResultDetailDao.delete(det);
            }
        } catch (Exception exception) {
            AnalyticsTracker.reportException(exception);
        }

    }

    /**
     * Each result's details are deleted before the result itself. An exception stops the remaining
     * deletions without reaching the caller.
     */
    public void deleteResultsForExercise(long exerciseId) {
        try {
            List results = this.getResultsForExercise(exerciseId);
            Iterator resultIterator = results.iterator();

            while(resultIterator.hasNext()) {
                DBExerciseResult result = (DBExerciseResult)resultIterator.next();
                List details = this.getResultDetails(result);
                Iterator detailIterator = details.iterator();

                while(detailIterator.hasNext()) {
                    DBExerciseResultDetail det = (DBExerciseResultDetail)detailIterator.next();
                    this.exerciseResultDetailDao.delete(det);
                }

                this.exerciseResultDao.delete(result);
            }
        } catch (Exception exception) {
            AnalyticsTracker.reportException(exception);
        }

    }

    /**
     * All results from every exercise, newest date first.
     */
    public List<DBExerciseResult> getResultsNewestFirst() {
        QueryBuilder<DBExerciseResult> builder = this.exerciseResultDao.queryBuilder();
        builder.orderDesc(DBExerciseResultDao.Properties.Date);
        return builder.list();
    }

    /**
     * Counts rows with custom equal to 1 among those queryExercises returns without archived,
     * exercise-of-the-day or LearnModeId rows. A null type counts across all types.
     */
    public int countCustomExercises(ExerciseType type) {
        int result = 0;
        Iterator iterator = this.queryExercises(type, false, false, null).iterator();

        while(iterator.hasNext()) {
            DBExercise ex = (DBExercise)iterator.next();
            if (ex.getCustom() == 1) {
                ++result;
            }
        }

        return result;
    }

    /**
     * greenDAO load looks the row up by primary key and returns null when no row has that id.
     */
    public DBExercise getExerciseById(long exerciseId) {
        return (DBExercise)this.exerciseDao.load(exerciseId);
    }

    /**
     * A row whose Archived is NULL does not match "<> 1" in SQLite, so such rows are left out here
     * as well. No order is set, so with several matches, which row comes first depends on SQLite.
     */
    public DBExercise findByLearnModeId(int learnModeId) {
        QueryBuilder<DBExercise> builder = this.exerciseDao.queryBuilder();
        builder.where(DBExerciseDao.Properties.LearnModeId.eq(learnModeId));
        Property property = DBExerciseDao.Properties.Archived;
        builder.where(new WhereCondition.PropertyCondition(property, "<>?", (Object)1));
        List exercises = builder.list();
        return exercises.size() == 0 ? null : (DBExercise)exercises.get(0);
    }

    /**
     * LearnModeId rows are always excluded. Passing true for ofTheDay or archived means no filter
     * is applied, so those rows are included. A null inCoursesOnly applies no course filter, true
     * keeps rows with a CourseId, and false keeps rows without one. Results are sorted by
     * TrainingType, then by Difficulty.
     */
    public List<DBExercise> queryExercises(ExerciseType exerciseType, boolean ofTheDay, boolean archived, Boolean inCoursesOnly) {
        QueryBuilder<DBExercise> builder = this.exerciseDao.queryBuilder();
        Property property = DBExerciseDao.Properties.LearnModeId;
        builder.where(new WhereCondition.PropertyCondition(property, " IS NULL"));
        if (exerciseType != null) {
            // TrainingType is stored as the ExerciseType ordinal, so reordering the enum would
            // change which rows match.
            builder.where(DBExerciseDao.Properties.TrainingType.eq(exerciseType.ordinal()));
        }

        if (!ofTheDay) {
            property = DBExerciseDao.Properties.ExerciseOfTheDay;
            builder.where(new WhereCondition.PropertyCondition(property, " IS NULL"));
        }

        if (!archived) {
            property = DBExerciseDao.Properties.Archived;
            builder.where(new WhereCondition.PropertyCondition(property, "<>?", (Object)1));
        }

        if (inCoursesOnly != null) {
            if (inCoursesOnly) {
                builder.where(DBExerciseDao.Properties.CourseId.isNotNull());
            } else {
                property = DBExerciseDao.Properties.CourseId;
                builder.where(new WhereCondition.PropertyCondition(property, " IS NULL"));
            }
        }

        builder.orderAsc(DBExerciseDao.Properties.TrainingType, DBExerciseDao.Properties.Difficulty);
        return builder.list();
    }

    /**
     * No filter at all: learn-mode, archived and exercise-of-the-day rows are all included.
     */
    public List<DBExercise> getAllExercises() {
        QueryBuilder<DBExercise> builder = this.exerciseDao.queryBuilder();
        return builder.list();
    }

    /**
     * Sorting by date descending with a limit of 1 gives the newest result, or null when the
     * exercise has none.
     */
    public DBExerciseResult getLatestResultForExercise(long exerciseId) {
        QueryBuilder<DBExerciseResult> builder = this.exerciseResultDao.queryBuilder();
        builder.where(DBExerciseResultDao.Properties.ExerciseId.eq(exerciseId));
        builder.orderDesc(DBExerciseResultDao.Properties.Date);
        builder.limit(1);
        List results = builder.list();
        return results != null && results.size() > 0 ? (DBExerciseResult)results.get(0) : null;
    }

    public ArrayList<DBExerciseGroup> getCourseGroups() {
        // With no course id saved in preferences, an empty list is returned without any query.
        String courseId = PreferencesUtils.getPreferences(this.context).getString("KEY_COURSE_ID", (String)null);
        if (courseId == null) {
            return new ArrayList();
        } else {
            QueryBuilder<DBExerciseGroup> builder = this.exerciseGroupDao.queryBuilder();
            builder.where(DBExerciseGroupDao.Properties.CourseId.eq(courseId));
            builder.orderAsc(DBExerciseGroupDao.Properties.OrdinalNr);
            List groups = builder.list();
            ArrayList activeGroups = new ArrayList();
            Iterator iterator = groups.iterator();

            while(iterator.hasNext()) {
                DBExerciseGroup group = (DBExerciseGroup)iterator.next();
                // Groups whose Archived is null or 0 are kept, in OrdinalNr order; any other value
                // hides the group.
                if (group.getArchived() == null || group.getArchived() == 0) {
                    activeGroups.add(group);
                }
            }

            return activeGroups;
        }
    }

    public DBExerciseResult getResultById(long id) {
        QueryBuilder<DBExerciseResult> builder = this.exerciseResultDao.queryBuilder();
        builder.where(DBExerciseResultDao.Properties.Id.eq(id));
        List results = builder.list();
        // Throws IndexOutOfBoundsException when no result has this id, since the list is then
        // empty.
        return (DBExerciseResult)results.get(0);
    }

    public List<DBExerciseResultDetail> getResultDetails(DBExerciseResult result) {
        QueryBuilder<DBExerciseResultDetail> builder = this.exerciseResultDetailDao.queryBuilder();
        builder.where(DBExerciseResultDetailDao.Properties.ExerciseResultId.eq(result.getId()));
        return builder.list();
    }

    /**
     * Newest first; deleteResultsForExercise and the notation check both reuse this query.
     */
    public List<DBExerciseResult> getResultsForExercise(long exerciseId) {
        QueryBuilder<DBExerciseResult> builder = this.exerciseResultDao.queryBuilder();
        builder.where(DBExerciseResultDao.Properties.ExerciseId.eq(exerciseId));
        builder.orderDesc(DBExerciseResultDao.Properties.Date);
        return builder.list();
    }

    /**
     * The map is keyed by result id, not exercise id. Ids are unique, so the date order has no
     * effect on its contents, and HashMap iteration does not keep that order.
     */
    public HashMap<Long, DBExerciseResult> getResultMap() {
        QueryBuilder<DBExerciseResult> builder = this.exerciseResultDao.queryBuilder();
        builder.orderDesc(DBExerciseResultDao.Properties.Date);
        List results = builder.list();
        HashMap result = new HashMap();
        Iterator iterator = results.iterator();

        while(iterator.hasNext()) {
            DBExerciseResult r = (DBExerciseResult)iterator.next();
            result.put(r.getId(), r);
        }

        return result;
    }

    /**
     * Exceptions are not caught here: they roll back the insert and reach the caller.
     * updateExercise and updateResult follow the same pattern.
     */
    public void insertExercise(DBExercise exercise) {
        SQLiteDatabase database = this.database;
        database.beginTransaction();

        try {
            this.exerciseDao.insert(exercise);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Writes the value 1 to every result whose SyncStatus is NULL.
     */
    public void scheduleSync() {
        QueryBuilder<DBExerciseResult> builder = this.exerciseResultDao.queryBuilder();
        Property property = DBExerciseResultDao.Properties.SyncStatus;
        builder.where(new WhereCondition.PropertyCondition(property, " IS NULL"));
        List list = builder.list();
        SQLiteDatabase database = this.database;
        database.beginTransaction();

        try {
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
                DBExerciseResult res = (DBExerciseResult)iterator.next();
                res.setSyncStatus(1);
                // update runs through the DAO the entity was loaded with, so it belongs to this
                // transaction.
                res.update();
            }

            database.setTransactionSuccessful();
        } catch (Exception exception) {
            AnalyticsTracker.reportException(exception);
            // The finally block still runs after this return, and since the transaction was never
            // marked successful, every mark made so far is rolled back.
            return;
        } finally {
            database.endTransaction();
        }

    }

    public void updateExercise(DBExercise exercise) {
        SQLiteDatabase database = this.database;
        database.beginTransaction();

        try {
            this.exerciseDao.update(exercise);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * With a null result, a new result row is made from exerciseId and date. With an existing
     * result, its old details are removed and the result is reused, and exerciseId and date are
     * ignored. One detail row is then written per ElementScore: three scores give three rows. If
     * anything throws, the exception is reported, the whole batch rolls back and null is returned.
     */
    public DBExerciseResult saveResult(FragmentActivity context, long exerciseId, Date date, ScoreBoard scoreBoard, DBExerciseResult result) {
        SQLiteDatabase database = this.database;
        database.beginTransaction();

        try {
            if (result == null) {
                DBExerciseResult result0 = new DBExerciseResult();
                result0.setExerciseId(exerciseId);
                result0.setDate(date);
                // greenDAO sets the new row's id on insert, and the detail rows below need it to
                // link to this result through setExerciseResult.
                this.exerciseResultDao.insert(result0);
                result = result0;
            } else {
                this.deleteResultDetails(result);
            }

            Iterator iterator = scoreBoard.results.iterator();

            while(iterator.hasNext()) {
                ElementScore er = (ElementScore)iterator.next();
                DBExerciseResultDetail det = new DBExerciseResultDetail();
                det.setExerciseResult(result);
                det.setMusicElement(er.element.toCode());
                det.setCorrect(er.correct);
                det.setIncorrect(er.incorrect);
                this.exerciseResultDetailDao.insert(det);
            }

            database.setTransactionSuccessful();
            // Returning here still runs the finally block, which commits because
            // setTransactionSuccessful was called just before.
            return result;
        } catch (Exception exception) {
            AnalyticsTracker.reportException(exception);
        } finally {
            database.endTransaction();
        }

        return null;
    }

    /**
     * Overwrites the stored row with the entity's current fields, inside its own transaction.
     */
    public void updateResult(DBExerciseResult result) {
        SQLiteDatabase database = this.database;
        database.beginTransaction();

        try {
            this.exerciseResultDao.update(result);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }
}
