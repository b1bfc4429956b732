/*
 * Opens the editor for one exercise type. The static launch method packs the type, and optionally
 * the stored exercise row and a duplicate flag, into the intent, logs an analytics event and
 * starts the activity. onCreate reads those extras back, picks the editor fragment that matches
 * the type and places it in the main container. The extra keys written in launch must match the
 * ones read in onCreate.
 */
package com.calrilia.allevik.exerciseedit;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.util2.AnalyticsTracker;

import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;

import allevik.data.ExerciseDatabase;

import display.DisplayUtils;

import exercise.edit.ChordInversionFragment;
import exercise.edit.ChordProgressionsFragment;
import exercise.edit.ChordsEditFragment;
import exercise.edit.ExerciseEditFragment;
import exercise.edit.IntervalOptionsFragment;
import exercise.edit.IntervalsEditFragment;
import exercise.edit.MelodyExerciseEditFragment;
import exercise.edit.MelodyOptionsFragment;
import exercise.edit.RhythmExerciseEditFragment;
import exercise.edit.ScaleExerciseEditFragment;
import exercise.edit.SingleNoteOptionsFragment;
import exercise.edit.TonalMelodiesExerciseFragment;

import app.exercise2.Exercise;
import app.exercise2.ExerciseType;

import app.util.AppUtils;

public class ExerciseEditActivity extends AppCompatActivity {

    /**
     * exercise may be null; then only TRAINING_TYPE is sent, so onCreate reads a null exercise and
     * false for duplicate, since getBoolean returns false for a missing key.
     */
    public static void launch(FragmentActivity activity, ExerciseType exType, Exercise exercise, boolean duplicate) {
        Intent launchIntent = new Intent(activity, ExerciseEditActivity.class);
        launchIntent.putExtra("TRAINING_TYPE", exType);
        if (null != exercise) {
            ExerciseDatabase mDB = ExerciseDatabase.getInstance(activity);
            // The row is loaded again by exerciseId and sent in place of the passed Exercise;
            // onCreate reads it back with getSerializable under the same key.
            launchIntent.putExtra("PARAM_EXERCISE", (DBExercise) mDB.exerciseDao.load(exercise.exerciseId));
            launchIntent.putExtra("PARAM_DUPLICATE", duplicate);
        }

        AnalyticsTracker tracker = AnalyticsTracker.getInstance(activity);
        Bundle eventParams = new Bundle();
        eventParams.putString("trainingType", exType.name());
        if (null != exercise) {
            eventParams.putString("exParams", exercise.params);
            // custom is an int here; only the value 1 logs exCustom as true, so 0 or 2 both log
            // false.
            eventParams.putBoolean("exCustom", exercise.custom == 1);
            eventParams.putBoolean("exDuplicate", duplicate);
        }
        // exParams, exCustom and exDuplicate appear in the event only when an exercise was given;
        // the event is logged before the activity starts.
        tracker.firebaseAnalytics.logEvent("selected_exercise_edit", eventParams);

        activity.startActivity(launchIntent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.configureStatusBar(this.getWindow(), this);
        setContentView(R.layout.activity_with_toolbar);

        View mainView = findViewById(R.id.main_layout);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        // 0xFFFFFFFF is opaque white in ARGB, applied to both title and subtitle.
        toolbar.setTitleTextColor(0xFFFFFFFF);
        toolbar.setSubtitleTextColor(0xFFFFFFFF);
        this.setSupportActionBar(toolbar);

        AppUtils.applyRootInsets(mainView);
        AppUtils.applyStatusBarInsets(findViewById(R.id.status_bar_background));

        // Runs only on first creation; when the activity is recreated, the fragment manager
        // restores the fragment already placed in main_fragment, so no new one is built.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                ExerciseEditFragment fragmentToLaunch = getChildFragment((ExerciseType) extras.getSerializable("TRAINING_TYPE"));

                DBExercise exercise = (DBExercise) extras.getSerializable("PARAM_EXERCISE");
                boolean duplicate = extras.getBoolean("PARAM_DUPLICATE");
                // Both fields are set before the transaction commits, so they are in place before
                // the fragment's own lifecycle starts.
                fragmentToLaunch.exercise = exercise;
                fragmentToLaunch.duplicate = duplicate;

                final FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.main_fragment, fragmentToLaunch, null);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Maps each of the eleven listed types to a new editor fragment by comparing enum constants
     * with ==, so SING_INTERVAL, for example, yields an IntervalOptionsFragment; any other type,
     * or null, returns null.
     */
    private ExerciseEditFragment getChildFragment(ExerciseType exType) {
        if (exType == ExerciseType.INTERVALS) {
            return new IntervalsEditFragment();
        }
        else if (exType == ExerciseType.CHORDS) {
            return new ChordsEditFragment();
        }
        else if (exType == ExerciseType.SCALES) {
            return new ScaleExerciseEditFragment();
        }
        else if (exType == ExerciseType.MELODIES) {
            return new MelodyExerciseEditFragment();
        }
        else if (exType == ExerciseType.CHORD_PROGRESSIONS) {
            return new ChordProgressionsFragment();
        }
        else if (exType == ExerciseType.CHORD_INVERSIONS) {
            return new ChordInversionFragment();
        }
        else if (exType == ExerciseType.SOLFEGE_NOTE) {
            return new SingleNoteOptionsFragment();
        }
        else if (exType == ExerciseType.SOLFEGE_MELODY) {
            return new MelodyOptionsFragment();
        }
        else if (exType == ExerciseType.SING_INTERVAL) {
            return new IntervalOptionsFragment();
        }
        else if (exType == ExerciseType.TONAL_MELODIES) {
            return new TonalMelodiesExerciseFragment();
        }
        else if (exType == ExerciseType.RHYTHM_DICTATION) {
            return new RhythmExerciseEditFragment();
        }

        return null;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.general_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The shared general-menu handler is tried first; only items it reports as unhandled reach
        // the default handling.
        if (DisplayUtils.handleGeneralMenuItemSelection(item, this)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
