/*
 * Base class of the exercise editors. It keeps the edited DBExercise and a duplicate flag across
 * recreation, fills the shared title field, and hands type-specific fields to a subclass's
 * populateFromExercise. On Save it asks the subclass's saveToExercise to validate the widgets and
 * write them into the exercise. Saving then either inserts a new row, updates the row in place, or
 * archives the old row and inserts the edit as a new one when the params changed on an exercise
 * that already has results.
 */
package exercise.edit;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.exercise2.ExerciseType;
import app.settings2.LocaleClickListener;
import app.util2.AnalyticsTracker;
import allevik.data.ExerciseDatabase;
import sync.SyncWorker;
import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;

import java.util.Date;
import java.util.Locale;

public abstract class ExerciseEditFragment extends Fragment {

    /**
     * If this is still null after state is restored in onActivityCreated, a new empty DBExercise
     * is created there.
     */
    public DBExercise exercise = null;
    /**
     * When true, saving clears the id, server id and update date, so the edit is inserted as a new
     * exercise.
     */
    public boolean duplicate = false;

    public abstract void populateFromExercise(DBExercise exercise);

    public abstract boolean saveToExercise(boolean validate, DBExercise exercise, StringBuffer errorMessageBuffer);

    /**
     * Writes the title field into the exercise, sets custom to 1, and sets play mode and archived
     * to 0. Subclasses call it only after their validation passes.
     */
    public final void applyCommonFields(DBExercise exercise) {

        String title = ((EditText) getView().findViewById(R.id.exercise_edit_fragment_edit_name)).getText().toString();
        exercise.setTitle(title);
        exercise.setCustom(1);
        exercise.setPlayMode(0);
        exercise.setArchived(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Restored values replace whatever was set before recreation; ChordsEditFragment restores
        // its custom chords before calling this method.
        if (savedInstanceState != null) {
            exercise = (DBExercise)savedInstanceState.getSerializable("SAVED_INSTANCE_EXERCISE");
            duplicate = savedInstanceState.getBoolean("SAVED_INSTANCE_DUPLICATE");
        }

        // populateFromExercise runs only for an existing exercise and only after the view exists,
        // since the subclasses look up widgets with getView.
        if (exercise != null) {
            ((EditText)getActivity().findViewById(R.id.exercise_edit_fragment_edit_name)).setText(exercise.getTitle());
            populateFromExercise(exercise);
        } else {
            exercise = new DBExercise();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clears any existing menu items before inflating done and cancel, and the done item is
        // relabelled as Save.
        menu.clear();
        inflater.inflate(R.menu.done_cancel_menu, menu);

        MenuItem doneMenuItem = menu.findItem(R.id.menuitem_Done);
        doneMenuItem.setTitle(getActivity().getResources().getString(R.string.general_save));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == R.id.menuitem_Done) {

            // This snapshot is taken before saveToExercise changes the exercise, so its params can
            // be compared with the edited ones. Its id stays null until the archive path sets it.
            DBExercise oldExercise = new DBExercise(null, exercise.getTitle(), exercise.getTrainingType(),
                    exercise.getCustom(), exercise.getParams(), exercise.getDifficulty(),
                    exercise.getPlayMode(), exercise.getPlayModeParams(), exercise.getFavorite(), exercise.getExerciseOfTheDay(),
                    exercise.getServerId(), exercise.getLastUpdateDate(),
                    exercise.getArchived(), exercise.getCourseId(), exercise.getLearnModeId(), exercise.getOrdinalNr(), exercise.getGroupId(),
                    exercise.getQuestionCount(), exercise.getInputMethod(), exercise.getTempo(), exercise.getRange());

            StringBuffer errorMessageBuffer = new StringBuffer();
            // When validation fails, the dialog shows the subclass's message and the screen stays
            // open; returning true marks the menu event as handled.
            if (!saveToExercise(true, exercise, errorMessageBuffer)) {

                AlertDialog.Builder alertCancelBuilder = new AlertDialog.Builder(getActivity());
                alertCancelBuilder.setPositiveButton(getActivity().getResources().getString(R.string.general_ok), new LocaleClickListener(1));
                alertCancelBuilder.setMessage(errorMessageBuffer);
                alertCancelBuilder.create().show();

                return true;
            }

            // handle duplicate
            if (duplicate) {
                exercise.setId(null);
                exercise.setServerId(null);
                exercise.setLastUpdateDate(-1L);
            }

            // A null id, whether from a new exercise or from the duplicate path above, means
            // insert.
            if (exercise.getId() == null) {
                // new exercise
                ExerciseDatabase.getInstance(getContext()).insertExercise(exercise);
                Toast.makeText(getActivity(), "Exercise created", Toast.LENGTH_LONG).show();;
            } else {
                // An update that changes the params of an exercise with results keeps those
                // results on the old row. The snapshot is stored as archived under the old id, and
                // the edit is inserted with a fresh id and an update date of -1.
                if (!exercise.getParams().equals(oldExercise.getParams())) {
                    if (ExerciseDatabase.getInstance(getContext()).getResultsForExercise(exercise.getId()).size() > 0) {
                        // archive exercise and make a copy with a new id
                        oldExercise.setArchived(1);
                        oldExercise.setId(exercise.getId());
                        oldExercise.setLastUpdateDate(new Date().getTime());
                        exercise.setId(null);
                        exercise.setServerId(null);
                        exercise.setLastUpdateDate(-1L);

                        // save new exercise
                        ExerciseDatabase.getInstance(getContext()).insertExercise(exercise);

                        // update old exercise
                        ExerciseDatabase.getInstance(getContext()).updateExercise(oldExercise);

                        Toast.makeText(getActivity(), "Exercise updated (results archived)", Toast.LENGTH_LONG).show();;
                    } else {
                        exercise.setLastUpdateDate(new Date().getTime());
                        ExerciseDatabase.getInstance(getContext()).updateExercise(exercise);
                        Toast.makeText(getActivity(), "Exercise updated", Toast.LENGTH_LONG).show();;
                    }
                } else {
                    exercise.setLastUpdateDate(new Date().getTime());
                    ExerciseDatabase.getInstance(getContext()).updateExercise(exercise);
                    Toast.makeText(getActivity(), "Exercise updated", Toast.LENGTH_LONG).show();;
                }
            }

            // After saving, the activity closes and any running SyncWorker is woken.
            getActivity().finish();
            SyncWorker syncWorker = SyncWorker.instance;
            if (syncWorker != null) {
                syncWorker.setWakeUp(true);
            }
            return true;
        }
        else if (itemId == R.id.menuitem_Cancel) {
            getActivity().finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        super.onResume();

        // The training type is used as an index into ExerciseType.values(), so it must be a valid
        // ordinal. The logged screen name is "ExerciseEditFragment_" followed by the type's
        // lower-case name.
        ExerciseType exerciseType = ExerciseType.values()[exercise.getTrainingType()];

        AnalyticsTracker.getInstance(getContext()).logScreenView("ExerciseEditFragment_" + exerciseType.name().toLowerCase(Locale.ENGLISH));

        getActivity().setTitle(getActivity().getResources().getString(R.string.exercise_edit_screen_title));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // Widget state is written into the exercise without validation before the exercise is
        // serialised, so unsaved edits survive recreation.
        saveToExercise(false, exercise, new StringBuffer());

        savedInstanceState.putSerializable("SAVED_INSTANCE_EXERCISE", exercise);
        savedInstanceState.putBoolean("SAVED_INSTANCE_DUPLICATE", duplicate);
    }
}
