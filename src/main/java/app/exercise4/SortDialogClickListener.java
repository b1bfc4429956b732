/*
 * Handles the sorting dialog's buttons. Action 0 saves the selected sort type (as its ordinal) and
 * direction to shared preferences, refreshes the dialog's listener with its activity, then
 * dismisses. Any other action only dismisses.
 */
package app.exercise4;

import android.content.SharedPreferences;
import android.view.View;

import arrays.ArrayUtils;

import prefs.PreferencesUtils;

public final class SortDialogClickListener implements View.OnClickListener {

    public final int action;
    public final ExerciseSortDialogFragment dialog;

    public SortDialogClickListener(ExerciseSortDialogFragment dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // action 0 saves the chosen sorting; any other action just closes the dialog
        switch (action) {
            case 0:
                // The spinner position indexes ArrayUtils.values(4), so the spinner's order must
                // match that array.
                int selectedSortType = ArrayUtils.values(4)[dialog.sortTypeSpinner.getSelectedItemPosition()];
                boolean selectedSortAsc = dialog.sortOrderSpinner.getSelectedItemPosition() == 0;
                SharedPreferences.Editor e = PreferencesUtils.getPreferences(dialog.getContext())
                        .edit();
                // Each value gets its own editor and commit, so both are written synchronously
                // before refresh is called.
                e.putInt("KEY_EXERCISE_LIST_SORT_TYPE",
                        ArrayUtils.ordinal(selectedSortType));
                e.commit();
                e = PreferencesUtils.getPreferences(dialog.getContext())
                        .edit();
                e.putBoolean("KEY_EXERCISE_LIST_SORT_ASC", selectedSortAsc);
                e.commit();
                // The listener must be non-null by now, because it is dereferenced
                // unconditionally.
                dialog.listener.refresh(dialog.getActivity());
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
