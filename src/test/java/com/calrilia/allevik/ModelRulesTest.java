/*
 * Tests the model rules against a database opened from a freshly set-up MainActivity under
 * Robolectric. The rules covered are the seeded built-in exercises, a question generated and
 * judged for every stored row, a saved session with its per-element details, and the note order
 * inside a chord. Before each test, start() clears the static database instance and builds the
 * activity, and stop() closes the activity afterwards. Exercises are loaded by row id through
 * ExerciseUtilsKt.loadExercise, so each test goes from the stored rows to live Exercise objects.
 */
package com.calrilia.allevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calrilia.allevik.dao.DBExercise;
import com.calrilia.allevik.dao.DBExerciseResult;
import com.calrilia.allevik.dao.DBExerciseResultDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import allevik.data.ExerciseDatabase;
import app.exercise2.Exercise;
import app.exercise2.ExerciseType;
import app.exercise2.Question;
import app.exercise3.MelodyExercise3;
import app.training.ScoreBoard;
import app.training2.ExerciseUtilsKt;
import music.theory.Note;
import music.theory.PitchClass;
import notation.Accidental;
import prefs.PreferencesUtils;

/** The model rules the jobs rest on: seeded exercises, questions from stored rows, saved sessions. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * Holds the activity built in start(), so that stop() can close it after the test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ExerciseDatabase db;

    @Before
    public void start() {
        // Nulling the static instance makes getInstance below open the database again for this
        // test's activity.
        ExerciseDatabase.instance = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the tasks that setup posted to the main looper, so their effects are in place
        // before the database is read.
        shadowOf(Looper.getMainLooper()).idle();
        db = ExerciseDatabase.getInstance(activity);
    }

    @After
    public void stop() {
        controller.close();
    }

    @Test
    public void seededDatabaseHoldsBuiltInExercisesOfEveryTypeOnce() {
        List<DBExercise> all = db.getAllExercises();
        EnumSet<ExerciseType> types = EnumSet.noneOf(ExerciseType.class);
        for (DBExercise e : all) {
            assertEquals(0, e.getCustom());
            // The stored training type is used as an ordinal index into ExerciseType, so a value
            // outside its range would throw here.
            types.add(ExerciseType.values()[e.getTrainingType()]);
        }
        assertEquals(EnumSet.allOf(ExerciseType.class), types);
        // The seeding version is read from preferences with 0 as the default, so the assertion
        // fails if nothing was stored.
        assertEquals(18, PreferencesUtils.getPreferences(activity).getInt("KEY_PREDEF_EXERCISES_VERSION", 0));
        // opening the database again seeds nothing more
        ExerciseDatabase.instance = null;
        // Reopening with the instance cleared must leave the row count unchanged, so a second open
        // adds no duplicate built-in rows.
        assertEquals(all.size(), ExerciseDatabase.getInstance(activity).getAllExercises().size());
    }

    @Test
    public void everyBuiltInExerciseAsksAndJudges() {
        // commit() writes synchronously, so the range 48..72 is stored before any exercise below
        // is loaded.
        PreferencesUtils.getPreferences(activity).edit()
                .putInt("KEY_SINGING_RANGE_MIN_MIDI_VAL", 48).putInt("KEY_SINGING_RANGE_MAX_MIDI_VAL", 72).commit();
        for (DBExercise row : db.getAllExercises()) {
            // Used as the message of every assertion in the loop, so a failure shows which row's
            // type and params broke.
            String what = row.getTrainingType() + " " + row.getParams();
            Exercise exercise = ExerciseUtilsKt.loadExercise(activity, row.getId());
            assertEquals(what, ExerciseType.values()[row.getTrainingType()], exercise.type);
            assertFalse(what, exercise.getDisplayName(activity).isEmpty());
            // Generates a question with 0 as the second argument; its expected answer must be one
            // of the choices it offers.
            Question q = exercise.generateQuestion(activity, 0);
            assertTrue(what, q.choices.contains(q.getChoice()));
            if (exercise.type != ExerciseType.SING_INTERVAL) { // sung, shown by its own screen
                assertFalse(what, exercise.getCorrectAnswerText(activity, q).isEmpty());
            }
            if (exercise instanceof MelodyExercise3) {
                // piano answer: the melody after its given first note
                ArrayList<PitchClass> right = new ArrayList<>();
                for (Note n : q.getChoice().getNotes(q.answerNote, exercise)) right.add(new PitchClass(n.toMidi()));
                // For example, a melody of four notes leaves three pitch classes to be judged as
                // the answer.
                right.remove(0);
                assertTrue(what, exercise.isAcceptable(q, right));
                ArrayList<PitchClass> wrong = new ArrayList<>(right);
                // Raising the first answered pitch class by one semitone turns the right answer
                // into a wrong one that must be refused.
                wrong.set(0, new PitchClass(right.get(0).semitone + 1));
                assertFalse(what, exercise.isAcceptable(q, wrong));
            } else {
                for (Object choice : q.choices) {
                    // Every non-melody choice is cast to this type, so a choice of any other type
                    // fails the test with a ClassCastException.
                    app.allevik.theory.Exercise answer = (app.allevik.theory.Exercise) choice;
                    // Only the identical object may equal the expected answer, so a duplicate of
                    // the right choice elsewhere in the list fails.
                    assertEquals(what, choice == q.getChoice(), answer.equals(q.getChoice()));
                    assertNotNull(what, exercise.formatAnswer(activity, q, answer));
                }
            }
        }
    }

    @Test
    public void savingASessionStoresResultWithDetails() {
        DBExercise row = db.getAllExercises().get(0);
        Exercise exercise = ExerciseUtilsKt.loadExercise(activity, row.getId());
        Question q1 = exercise.generateQuestion(activity, 0);
        Question q2 = exercise.generateQuestion(activity, 1);
        ScoreBoard board = new ScoreBoard();
        board.record(q1.getChoice(), true);
        // A fixed instant, so the stored date can be compared exactly on read-back.
        Date date = new Date(1700000000000L);
        // With null as the last argument, saveResult stores a new result row and returns it.
        DBExerciseResult result = db.saveResult(activity, row.getId(), date, board, null);

        board.record(q2.getChoice(), false);
        // Passing the earlier result back must update that same row, which is why exactly one
        // result exists below.
        assertEquals(result, db.saveResult(activity, row.getId(), date, board, result));

        List<DBExerciseResult> results = db.getResultsForExercise(row.getId());
        assertEquals(1, results.size());
        assertEquals(date, results.get(0).getDate());
        List<DBExerciseResultDetail> details = db.getResultDetails(results.get(0));
        int correct = 0, incorrect = 0;
        for (DBExerciseResultDetail d : details) {
            correct += d.getCorrect();
            incorrect += d.getIncorrect();
        }
        // One stored detail is expected for each ScoreBoard entry. The sums then check the one
        // right and one wrong answer recorded.
        assertEquals(board.results.size(), details.size());
        assertEquals(1, correct);
        assertEquals(1, incorrect);
        // Expects the first detail to hold the element answered first, stored by its code.
        assertEquals(q1.getChoice().toCode(), details.get(0).getMusicElement());
        assertNotEquals(0, db.getResultsNewestFirst().size());
    }

    @Test
    public void chordOfOneColourStacksItsNotesUpwards() {
        // The notes come in with staff positions 5 then 4, and the assertions expect the
        // constructor to reorder them so position 4 comes first.
        app.notation.element.Chord chord = new app.notation.element.Chord(
                new ArrayList<>(Arrays.asList(new Note(2, 5, 0), new Note(0, 5, 0))),
                new ArrayList<>(Arrays.asList(5f, 4f)),
                new ArrayList<>(Arrays.asList(Accidental.NONE, Accidental.NONE)), new Integer[]{null});
        assertEquals(4f, chord.notes.get(0).staffPosition, 0f);
        assertEquals(5f, chord.notes.get(1).staffPosition, 0f);
    }
}
