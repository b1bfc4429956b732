/*
 * Dialog for choosing how the exercise list is sorted: by one of four criteria, in ascending or
 * descending order. onCreateView builds the two spinners from the name arrays and preselects them
 * from the stored preferences. It then wires OK and Cancel to SortDialogClickListener instances
 * with actions 0 and 1. The listener field has to be set before OK is pressed, because the click
 * handler calls its refresh method.
 */
package app.exercise4;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.calrilia.allevik.R;

import arrays.ArrayUtils;

import purchase.PurchaseUtils;

public class ExerciseSortDialogFragment extends DialogFragment {

    /**
     * Spinner position doubles as the sort type's ordinal, both when preselecting and when saving
     * through ArrayUtils.values(4). Reordering these names would therefore store a different type
     * than the one shown.
     */
    public static final String[] SORT_TYPE_NAMES = new String[] {
            "default (fixed)",
            "last session date",
            "last session score",
            "sessions count"
    };

    /**
     * Position 0 must stay ascending; the preselection and the click listener both read it that
     * way.
     */
    public static final String[] SORT_ORDER_NAMES = new String[] {
            "ascending",
            "descending"
    };

    public ExerciseListViewModel listener;

    public Spinner sortTypeSpinner;
    public Spinner sortOrderSpinner;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the window's content is set, so it is called here,
        // before onCreateView inflates the layout.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.exercise_list_sorting_dialog, container);
        sortTypeSpinner = (Spinner) v.findViewById(R.id.spinnerSortType);
        sortOrderSpinner = (Spinner) v.findViewById(R.id.spinnerSortAscDesc);

        ArrayAdapter<String> sortTypeAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_small, SORT_TYPE_NAMES);
        ArrayAdapter<String> sortOrderAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_small, SORT_ORDER_NAMES);

        sortTypeSpinner.setAdapter(sortTypeAdapter);
        sortOrderSpinner.setAdapter(sortOrderAdapter);

        // Example: if the stored type has ordinal 2, the spinner opens on "last session score".
        sortTypeSpinner.setSelection(ArrayUtils.ordinal(PurchaseUtils.getExerciseListSortType(getContext())));
        sortOrderSpinner.setSelection(PurchaseUtils.isExerciseListSortAscending(getContext()) ? 0 : 1);

        v.findViewById(R.id.btnOK).setOnClickListener(new SortDialogClickListener(this, 0));
        v.findViewById(R.id.btnCancel).setOnClickListener(new SortDialogClickListener(this, 1));

        return v;
    }
}
