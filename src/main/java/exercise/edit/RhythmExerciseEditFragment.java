/*
 * Edits a rhythm dictation exercise: the fragment keeps two lists of NoteDuration values, notes
 * and rests, and shows them in a list view beside a time-signature spinner and a bar-count
 * spinner. The add buttons open a dialog through NoteRestButtonListener, and that dialog's OK
 * handler appends to a list and calls refreshItemList. saveToExercise validates the lists and
 * encodes everything as notes;rests;bars;numerator;denominator, and populateFromExercise parses
 * that same layout back. onCreateView must run first, since the other methods use the spinners and
 * list view it assigns.
 */
package exercise.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util2.AnalyticsTracker;
import arrays.ArrayUtils;
import app.listeners.ClickDispatcher;
import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;
import androidx.appcompat.app.AlertDialog;
import app.exercise.ItemClickListener;
import music.theory.IntPair;
import music.theory.NoteDuration;
import text.StringUtils;
import app.allevik.theory.MusicUtils;
import app.exercise2.ExerciseType;

import java.util.ArrayList;

public class RhythmExerciseEditFragment extends ExerciseEditFragment {
    public static final String[] noteTypeNames = new String[] { "Normal", "Dotted", "Double dotted" };
    /**
     * Order matters: the time-signature spinner position indexes this array both when saving and
     * when restoring, and populateFromExercise searches exactly seven entries.
     */
    public static final IntPair[] timeSignatures = new IntPair[] { new IntPair(4, 4), new IntPair(2, 2), new IntPair(4, 2), new IntPair(3, 4), new IntPair(6, 8), new IntPair(5, 8), new IntPair(7, 8) };
    public Spinner timeSignatureSpinner;
    public Spinner lengthSpinner;
    public ListView listView;
    /**
     * Filled by AddItemConfirmListener and populateFromExercise; saveToExercise writes them out in
     * list order.
     */
    public final ArrayList<NoteDuration> notes = new ArrayList<>();
    public final ArrayList<NoteDuration> rests = new ArrayList<>();

    public RhythmExerciseEditFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exercise_edit_fragment_rhythm_dictation, container, false);

        timeSignatureSpinner = view.findViewById(R.id.exercise_edit_options_rhythmdict_timesig);
        lengthSpinner = view.findViewById(R.id.exercise_edit_options_rhythmdict_length);
        Button buttonAddNote = view.findViewById(R.id.exercise_edit_fragment_rhythmdict_add_note);
        Button buttonAddRest = view.findViewById(R.id.exercise_edit_fragment_rhythmdict_add_rest);
        listView = view.findViewById(R.id.exercise_edit_fragment_list);

        // Spinner labels are numerator/denominator, e.g. IntPair(6, 8) shows as "6/8".
        int spinnerItemCount = timeSignatures.length;
        String[] signatures = new String[spinnerItemCount];
        int n=0;
        for(IntPair s : timeSignatures) {
            signatures[n] = s.first + "/" + s.second;
            n++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, signatures);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSignatureSpinner.setAdapter(adapter);

        // Position p of the length spinner means p+1 bars.
        signatures = new String[] { "1 bar", "2 bars" };

        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, signatures);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lengthSpinner.setAdapter(adapter);

        // Called before the listeners are attached, so the list shows whatever notes and rests the
        // fields already hold.
        refreshItemList();

        buttonAddNote.setOnClickListener(new NoteRestButtonListener(this, 0));
        buttonAddRest.setOnClickListener(new NoteRestButtonListener(this, 1));
        listView.setOnItemClickListener(new ItemClickListener(this, 4));
        return view;

    }

    public final void showAddItemDialog(boolean isNote)
    {
        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        View addItemView = layoutInflaterAndroid.inflate(R.layout.exercise_edit_fragment_rhythm_dictation_add_item, null);

        TextView caption = addItemView.findViewById(R.id.captionView);
        Spinner dotsSpinner = addItemView.findViewById(R.id.spinnerDotted);
        // This local spinner is the dialog's length choice and shadows the bar-count field of the
        // same name.
        Spinner lengthSpinner = addItemView.findViewById(R.id.spinnerLength);

        caption.setText(isNote ? "Specify the note type" : "Specify the rest type");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, noteTypeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dotsSpinner.setAdapter(adapter);

        // Only entries from index 3 of values(9) onward are listed, so position n shows entry n+3;
        // AddItemConfirmListener adds 3 back to map the choice to the same entry.
        String[] values = new String[ArrayUtils.values(9).length - 3];
        for(int n=0; n<values.length; n++)
        {
            values[n] = MusicUtils.getDurationName(ArrayUtils.values(9)[n+3], getContext());
        }

        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lengthSpinner.setAdapter(adapter);
        // default length selection
        lengthSpinner.setSelection(2);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(addItemView);

        // The dialog is created before the buttons are wired because both button listeners need it
        // in order to close it.
        AlertDialog dialog = alertDialogBuilder.create();

        View buttonCancel = addItemView.findViewById(R.id.btnCancel);
        buttonCancel.setOnClickListener(new ClickDispatcher(dialog, 15));
        View buttonOk = addItemView.findViewById(R.id.btnOK);
        // OK gets the dialog's own spinners and isNote, so the chosen duration lands in notes or
        // rests.
        buttonOk.setOnClickListener(new AddItemConfirmListener(this, dotsSpinner, lengthSpinner, isNote, dialog));

        dialog.show();
    }

    public final void refreshItemList()
    {
        // Rebuilds the adapter from scratch on every call: all notes first, each labelled with "
        // note", then all rests with " rest", so list position k below notes.size() is a note.
        ArrayList<String> itemTitles = new ArrayList<String>();

        for (NoteDuration d : notes) {
            itemTitles.add(d.getLocalizedName(getContext()) + " note");
        }

        for (NoteDuration d : rests) {
            itemTitles.add(d.getLocalizedName(getContext()) + " rest");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, itemTitles);
        listView.setAdapter(adapter);
    }

    @Override
    public final boolean saveToExercise(boolean showWarnings, DBExercise exercise, StringBuffer log)
    {
        // Both checks run regardless of showWarnings: fewer than two items in total, or no note at
        // all, appends a message to log and returns false before exercise is changed.
        if(notes.size() + rests.size() < 2)
        {
            log.append("Add at least 2 items");
            return false;
        }
        if(notes.size() == 0)
        {
            log.append("Add at least one note");
            return false;
        }

        applyCommonFields(exercise);
        exercise.setTrainingType(9);

        // Bar count is spinner position plus one, the inverse of lengthSpinner.setSelection(bars -
        // 1) in populateFromExercise.
        int bars = lengthSpinner.getSelectedItemPosition() + 1;
        // ts = time signature
        int tsIx = timeSignatureSpinner.getSelectedItemPosition();
        IntPair timeSignature = timeSignatures[tsIx];

        String[] notesArray = new String[notes.size()];
        String[] restsArray = new String[rests.size()];


        // Each list becomes a comma-joined list of short names, kept in insertion order; an empty
        // list gives an empty field.
        for(int n=0; n<notesArray.length; n++)
        {
            notesArray[n] = notes.get(n).getShortName();
        }

        for(int n=0; n<restsArray.length; n++)
        {
            restsArray[n] = rests.get(n).getShortName();
        }

        String exerciseParams = MusicUtils.appendTwo(String.join(",", notesArray), ";", new StringBuilder(""));
        exerciseParams = MusicUtils.appendTwo(String.join(",", restsArray), ";", StringUtils.builder(exerciseParams));
        // The remaining fields are bars, numerator and denominator; e.g. two bars of
        // timeSignatures[4] end the string with 2;6;8.
        exerciseParams = StringUtils.builder(exerciseParams).append(bars).append(";").toString();

        exerciseParams = StringUtils.builder(exerciseParams).append(timeSignature.first).append(";").toString();
        exerciseParams = StringUtils.builder(exerciseParams).append(timeSignature.second).toString();

        exercise.setParams(exerciseParams);

        AnalyticsTracker.getInstance(getContext());
        return true;
    }

    @Override
    public final void populateFromExercise(DBExercise exercise)
    {
        ArrayList<NoteDuration> noteList = new ArrayList<>();
        ArrayList<NoteDuration> restList = new ArrayList<>();

        exercise.getId();

        ExerciseType trainingType = ExerciseType.values()[exercise.getTrainingType()];
        exercise.getTitle();

        String params = exercise.getParams();

        exercise.getExerciseOfTheDay();
        exercise.getCustom();
        exercise.getArchived();
        exercise.getCourseId();
        exercise.getInputMethod();
        exercise.getTempo();
        exercise.getQuestionCount();
        exercise.getRange();

        Integer playMode = null;
        exercise.getPlayModeParams();

        // Parts 0 to 4 are notes, rests, bars, numerator and denominator; an empty notes or rests
        // field is turned into no entries, since splitting an empty string would yield one empty
        // token.
        String[] parts = params.split(";");

        String[] notes = parts[0].length() == 0 ? new String[0] : parts[0].split(",");
        String[] rests = parts[1].length() == 0 ? new String[0] : parts[1].split(",");

        NoteDuration d;
        for(String nd : notes)
        {
            d = NoteDuration.parse(nd);
            // Parsed entries whose type ordinal is below 3 are dropped and never reach the lists.
            if(ArrayUtils.ordinal(d.type) >= 3)
                noteList.add(d);
        }
        for(String rs : rests)
        {
            d = NoteDuration.parse(rs);
            if(ArrayUtils.ordinal(d.type) >= 3)
                restList.add(d);
        }

        int bars = Integer.parseInt(parts[2]);
        int numerator = Integer.parseInt(parts[3]);
        int denominator = Integer.parseInt(parts[4]);

        int tsIx = -1;

        // Linear search for the stored time signature; if none matches, tsIx stays -1 and the
        // spinner keeps its current selection.
        for(int n=0; n<7; n++)
        {
            IntPair ip = timeSignatures[n];
            if(ip != null && numerator == ip.first && denominator == ip.second)
            {
                tsIx = n;
                break;
            }
        }

        if(tsIx >= 0)
            timeSignatureSpinner.setSelection(tsIx);

        lengthSpinner.setSelection(bars - 1);

        // Parsed entries are appended to what notes and rests already hold rather than replacing
        // it.
        this.notes.addAll(noteList);
        this.rests.addAll(restList);

        refreshItemList();
    }

    /**
     * Each resume sets the action bar subtitle to the rhythm dictation type's name.
     */
    @Override
    public final void onResume() {
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(ExerciseType.RHYTHM_DICTATION.loadName(getActivity()));
    }
}
