/*
 * Edits a chord-progression exercise in one of two modes chosen by typeSpinner. At position 0 it
 * collects single chords in selectedChords; at position 1 it collects whole progressions, as lists
 * of MusicElement, in selectedProgressions. AddChordClickListener fills these lists through
 * rootNotes and chordQualities and then calls refreshChordList, which rebuilds the visible labels.
 * populateFromExercise reads the stored params through ChordProgressionExercise into the spinners
 * and lists, and saveToExercise encodes them back. The params string is a 'Y' or 'X' prefix plus
 * the scale code and ';', then the chord data, then the encoded harmony mode; in chord mode the
 * progression length follows as well.
 */
package exercise.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;

import app.allevik.theory.ChordProgression;
import app.exercise2.ExerciseType;
import app.exercise3.ChordProgressionExercise;
import app.listeners.ClickDispatcher;
import app.exercise.ItemClickListener;
import app.settings2.SettingsItemSelectedListener;
import app.proxy.ContextUtils;
import arrays.ArrayUtils;
import display.DisplayUtils;
import resources.DrawableMap;
import text.StringUtils;
import app.util2.AnalyticsTracker;
import piano.BlackKeyBitmapCache;
import music.theory.ChordTable;
import music.theory.ChordType;
import music.theory.Interval2;
import music.theory.MusicElement;
import music.theory.Scale;
import music.theory.ScaleTable;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides functionality of editing chord progression exercise.
 */
public class ChordProgressionsFragment extends ExerciseEditFragment {

    // Own records while editing
    public final ArrayList selectedProgressions = new ArrayList<>();
    public final ArrayList selectedChords = new ArrayList<>();

    /**
     * List index equals baseScaleSpinner position: saving uses get(position) and restoring uses
     * indexOf, which relies on Scale equality.
     */
    public static final ArrayList<Scale> baseScales = new ArrayList<>();
    static {
        baseScales.add(ScaleTable.majorType);
        baseScales.add(ScaleTable.majorScales.get(5));
    }
    /**
     * Spinner position i stands for mode harmonyModes[i]; e.g. position 0 is mode 3 and position 2
     * is mode 1.
     */
    public static final int[] harmonyModes = new int[] { 3, 2, 1 };
    
    /**
     * Indexed by the root-note spinner position in the add dialog; all 12 entries line up with
     * romanNumerals.
     */
    public final Interval2[] rootNotes = new Interval2[] {
        Interval2.PERFECT_UNISON,
        Interval2.MINOR_SECOND,
        Interval2.MAJOR_SECOND,
        Interval2.MINOR_THIRD,
        Interval2.MAJOR_THIRD,
        Interval2.PERFECT_FOURTH,
        Interval2.DIMINISHED_FIFTH,
        Interval2.PERFECT_FIFTH,
        Interval2.MINOR_SIXTH,
        Interval2.MAJOR_SIXTH,
        Interval2.MINOR_SEVENTH,
        Interval2.MAJOR_SEVENTH
    };
    
    public final String[] romanNumerals = {"I", "bII", "II", "bIII", "III", "IV", "bV", "V", "bVI", "VI", "bVII", "VII"};
    /**
     * Indexed by the quality spinner position; its 14 entries line up with qualityNames.
     */
    public final ChordType[] chordQualities = {ChordTable.major, ChordTable.minor, ChordTable.augmented, 
    	ChordTable.diminished, ChordTable.dominant7, ChordTable.major7, ChordTable.minor7, ChordTable.minorMajor7,
    	ChordTable.halfDiminished7, ChordTable.augmented7, ChordTable.dominant7Flat5, ChordTable.augmentedMajor7,
    	ChordTable.diminished7, ChordTable.minorMajor7Flat5};
    public final String[] qualityNames = {"maj", "min", "aug", "dim", "dom7", "maj7", "min7","mmaj7",
        	"m7(b5)", "7(#5)", "7(b5)", "maj7(#5)", "dim7", "mmaj7(b5)"};

    public TextView noteView;
    public Spinner baseScaleSpinner;
    public Spinner harmonySpinner;
    public Button addButton;
    public Spinner typeSpinner;
    public TextView titleView;
    public ListView chordListView;
    public Spinner lengthSpinner;

    /**
     * Rebuilt from scratch by every refreshChordList call and backs the list view's adapter.
     */
    public ArrayList chordLabels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.exercise_edit_fragment_chord_progs, container, false);

        // On screens narrower than 430dp the list title's top and bottom margins are set to zero.
        if (DisplayUtils.getScreenWidthDp(getActivity()) < 430) {
            ((RelativeLayout.LayoutParams) rootView.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).bottomMargin = 0;
            ((RelativeLayout.LayoutParams) rootView.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).topMargin = 0;
        }

        addButton = (Button) rootView.findViewById(R.id.exercise_edit_fragment_chord_progs_add_button);
        this.chordListView = (ListView) rootView.findViewById(R.id.exercise_edit_fragment_list);
        noteView = (TextView) rootView.findViewById(R.id.exercise_edit_fragment_chord_progs_note);
        titleView = (TextView) rootView.findViewById(R.id.exercise_edit_fragment_list_title);
        TextView textViewLengthInfo = rootView.findViewById(R.id.textViewLengthChangeInfo);

        ArrayList<Scale> scales = ChordProgressionsFragment.baseScales;
        int scRange = scales.size();
        String[] keys = new String[scRange];
        for(int i = 0; i < scRange; i++) {
            keys[i] = scales.get(i).getName(getContext());
        }
        ArrayAdapter<String> scaleAdapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item, keys);
        scaleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        baseScaleSpinner = (Spinner) rootView.findViewById(R.id.exercise_edit_options_chordprogs_basescale);
        baseScaleSpinner.setAdapter(scaleAdapter);

        int[] harmonyIntArr = ChordProgressionsFragment.harmonyModes;
        String[] harmonyKeys = new String[harmonyIntArr.length];
        for(int i = 0; i < harmonyKeys.length; i++) {
            int playModeCode = harmonyIntArr[i];
            int resId = DrawableMap.voicingLabelRes(playModeCode);
            harmonyKeys[i] = requireContext().getString(resId);
        }
        ArrayAdapter<String> harmonyAdapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item, harmonyKeys);
        harmonyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        harmonySpinner = (Spinner) rootView.findViewById(R.id.exercise_edit_options_chordprogs_harmony);
        harmonySpinner.setAdapter(harmonyAdapter);

        String[] elems = new String[] {"selected chords", "selected progressions"};
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item, elems);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner = (Spinner) rootView.findViewById(R.id.exercise_edit_options_chordprogs_type);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new SettingsItemSelectedListener(this, 2));

        // Offers lengths 2, 3 and 4, so position p means length p + 2; populate subtracts 2 and
        // save adds 2.
        String[] lengthContent = new String[3];
        for(int i = 0; i < lengthContent.length; i++) {
            lengthContent[i] = String.valueOf(i + 2);
        }
        ArrayAdapter<String> lengthSpinnerAdapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item, lengthContent);
        lengthSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lengthSpinner = (Spinner) rootView.findViewById(R.id.exercise_edit_options_chord_progs_length);
        lengthSpinner.setAdapter(lengthSpinnerAdapter);

        // refreshChordList reads typeSpinner and chordListView, so it can only run after both are
        // set above.
        refreshChordList();
        addButton.setOnClickListener(new ClickDispatcher(this, 13));
        chordListView.setOnItemClickListener(new ItemClickListener(this, 3));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView title = (TextView) getActivity().findViewById(R.id.exercise_edit_fragment_list_title);
        title.setText("Chords:");

    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setSubtitle(ExerciseType.CHORD_PROGRESSIONS.loadName(getActivity()));
    }

    @Override
    public void populateFromExercise(DBExercise exercise) {

        ChordProgressionExercise curEx = new ChordProgressionExercise(exercise);
        int randomTypeSetting = 0;
        // A 'Y' prefix marks chord mode and sets the flag to 1; anything else means progression
        // mode.
        if (((String) exercise.getParams()).startsWith("Y")) {
            randomTypeSetting = 1;
        }

        // XOR flips the flag into a spinner position: 'Y' (1) selects position 0 and 'X' (0)
        // selects position 1, matching the prefix that saveToExercise writes.
        typeSpinner.setSelection(randomTypeSetting ^ 1);
        // When no mode equals curEx.voicing, the harmony spinner keeps its current selection.
        for(int i = 0; i < harmonyModes.length; i++) {
            if(harmonyModes[i] == curEx.voicing)
                harmonySpinner.setSelection(i);
        }

        ArrayList<ChordProgression> progs = curEx.progressions;
        // Chord mode restores the stored length; progression mode takes it from the first
        // progression, e.g. three chords give position 1, and an empty list gives position 0.
        if (randomTypeSetting != 0) {
            lengthSpinner.setSelection(curEx.progressionLength - 2);
        } else {
            if (progs.size() > 0) {
                lengthSpinner.setSelection(progs.get(0).chordsInRootPos.size() - 2);
            } else {
                lengthSpinner.setSelection(0);
            }
        }

        int baseScaleIndex = baseScales.indexOf(curEx.scale);
        baseScaleSpinner.setSelection(baseScaleIndex);
        if (randomTypeSetting != 0) {
            // Entries are appended to the lists, which are not cleared first.
            for (String s : curEx.chordNames) {
                ChordProgressionsFragment.this.selectedChords.add(BlackKeyBitmapCache.parseChord(s));
            }
        } else {
        	for (ChordProgression p : progs) {
        		// Copied so that edits here do not change curEx's progression lists.
        		ArrayList<MusicElement> s = new ArrayList<>(p.chordsInRootPos);
        		selectedProgressions.add(s);
        	}
        }
        this.refreshChordList();
    }

    @Override
    public boolean saveToExercise(boolean validate, DBExercise exercise, StringBuffer errorMessage) {
        int typeSelection = typeSpinner.getSelectedItemPosition();
        if(validate) {
            // Only the list for the active mode is checked, and it needs at least two entries.
            if (typeSelection == 0 && this.selectedChords.size() < 2) {
                errorMessage.append("Select at least two chords");
                return false;
            } else if (typeSelection != 0 && this.selectedProgressions.size() < 2) {
                errorMessage.append("Select at least two progressions");
                return false;
            }
        }
        applyCommonFields(exercise);
        exercise.setTrainingType(4);
        // 'Y' for chord mode and 'X' for progression mode, matching populateFromExercise's
        // startsWith check.
        String prefix = (typeSelection == 0) ? "Y" : "X";
        int baseScaleSelection = baseScaleSpinner.getSelectedItemPosition();
        Scale baseScale = baseScales.get(baseScaleSelection);
        String scaleCode = ContextUtils.encodeScale(baseScale);
        String param1 = prefix + scaleCode + ";";
        String additionalParam = "";
        if (typeSelection == 0) {
            additionalParam = joinChords("I", this.selectedChords);
        } else {
            // The empty case is skipped so dropLast is never applied to an empty string.
            if (this.selectedProgressions.size() != 0) {
                // Each progression's codes are joined by ',' and followed by 'I', and then the
                // last 'I' is dropped; e.g. progressions [a,b] and [c,d] give "a,bIc,d".
                for (Object o : this.selectedProgressions) {
                    List progression = (List) o;
                    additionalParam = StringUtils.builder(additionalParam).append(joinChords(",", progression)).append("I").toString();
                }
                additionalParam = StringsKt.dropLast(additionalParam, 1);
            }
        }

        int harmonyPosition = harmonySpinner.getSelectedItemPosition();
        // Converts the spinner position back into the stored mode value through harmonyModes.
        int harmonyMode = ChordProgressionsFragment.harmonyModes[harmonyPosition];
        String param3 = "";

        StringBuilder paramBuilder = DrawableMap.withSeparator(param1 + additionalParam, ";");
        paramBuilder.append(ArrayUtils.ordinal(harmonyMode));
        param3 = paramBuilder.toString();

        String fullString;
        // Only chord mode stores a length, computed as spinner position + 2.
        if (typeSelection == 0) {
            fullString = DrawableMap.withSeparator(param3, ";").append(lengthSpinner.getSelectedItemPosition() + 2).toString();
        } else {
            fullString = param3;
        }

        exercise.setParams(fullString);
        AnalyticsTracker.getInstance(getContext());
        return true;
    }
    
    /**
     * Encodes each element with BlackKeyBitmapCache.encodeChord, appends the delimiter after each
     * one, then cuts the final delimiter; e.g. three chords with "I" give "c1Ic2Ic3". An empty
     * list returns "" early, so the cut length is never negative.
     */
    public static String joinChords(String delimiter, List chords) {
    	int elementsCount = chords.size();
    	if (elementsCount == 0) return "";
    	String result = "";
    	for (MusicElement el : (List<MusicElement>) chords) {
    		String chordCode = BlackKeyBitmapCache.encodeChord(el);
    		result = StringUtils.builder(result).append(chordCode).append(delimiter).toString();
    	}
    	int cutOffLength = result.length() - delimiter.length();
    	return result.substring(0, cutOffLength);
    }

    /**
     * Chord mode labels each chord with getName(false). Progression mode joins the names with " -
     * " and drops the last three characters, the trailing " - "; an empty progression gets "". A
     * new adapter replaces the old one on every call.
     */
    public void refreshChordList() {
        this.chordLabels = new ArrayList<>();
        String suffix;
        if (typeSpinner.getSelectedItemPosition() == 0) {
        	for (Object o2 : this.selectedChords){
        		MusicElement chord = (MusicElement) o2;
        		suffix = chord.getName(false);
        		this.chordLabels.add(suffix);
        	}
        } else {
        	for (Object o3 : this.selectedProgressions){
        		List c = (List) o3;
        		suffix = "";
        		if (c.size() != 0) {
        			for (Object o4 : c) {
        				MusicElement el = (MusicElement) o4;
        				suffix = StringUtils.builder(suffix).append(el.getName(false)).append(" - ").toString();
        			}
        			suffix = StringsKt.dropLast(suffix, 3);
        		}
        		this.chordLabels.add(suffix);
        	}
        }

        ArrayAdapter<String> chordListAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, this.chordLabels);
        this.chordListView.setAdapter(chordListAdapter);
    }
}
