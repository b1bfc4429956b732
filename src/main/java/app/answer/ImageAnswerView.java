/*
 * Builds a grid of note and rest image buttons for rhythm answers and collects the taps into
 * userAnswer one element at a time. populateButtons takes a RhythmExercise, lists its elements
 * followed by its rests, and maps each one to a drawable through the static duration tables. Each
 * tap in onClick appends to userAnswer and compares it with the correct measure of the current
 * question. While the input is a correct but incomplete prefix, only the notation view is redrawn;
 * otherwise the input is wrapped as a BarExercise and sent to the fragment's checkAnswer.
 * saveState stores positions in elements, so restoreState needs populateButtons to have rebuilt
 * elements in the same order first.
 */
package app.answer;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;


import app.allevik.theory.BarExercise;
import app.exercise3.RhythmExercise;
import app.exercise2.Exercise;
import app.exercise2.ExerciseType;
import app.exercise2.Question;
import app.training.TrainingIdentFragment;
import display.DisplayUtils;

import com.calrilia.allevik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import music.theory.IntervalStack;
import music.theory.Note;
import music.theory.NoteDuration;
import music.theory.Playable;
import music.theory.PlacedInterval;
import music.theory.Rest;

public final class ImageAnswerView implements View.OnClickListener, AnswerView {

    private static final String SAVED_STATE_USER_ANSWER = "SAVED_STATE_USER_ANSWER";

    /**
     * Shared by every instance and filled once in the static block. Each table is keyed by a
     * duration and gives a drawable resource ID.
     */
    public static final HashMap<NoteDuration, Integer> noteImages = new HashMap<>();
    public static final HashMap<NoteDuration, Integer> restImages = new HashMap<>();

    public ScrollView scrollView;
    public LinearLayout contentLayout;

    public TrainingIdentFragment fragment;

    public int rowCount;
    public int buttonsPerRow;

    /** The choice buttons */
    public HashMap<Playable, ImageButton> buttonMap;

    /** The selected answer */
    public ArrayList<Playable> userAnswer;

    /**
     * Notes first, then rests, in the order the exercise lists them; saved answer positions index
     * into this order.
     */
    public ArrayList<Playable> elements;

    public ImageAnswerView(TrainingIdentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public HashMap<String, Object> saveState() {
        HashMap<String, Object> data = new HashMap<>();

        // Positions in elements are saved instead of the objects, so restoreState needs elements
        // rebuilt in the same order. An element equal to several entries adds only its first
        // position: [x] against [x, y, x] saves [0].
        ArrayList<Integer> elementIndices = new ArrayList<>();
        for (Playable userElement : userAnswer) {
            for (int i = 0; i < elements.size(); i++) {
                if (userElement.equals(elements.get(i))) {
                    elementIndices.add(i);
                    break;
                }
            }
        }
        data.put(SAVED_STATE_USER_ANSWER, elementIndices);
        return data;
    }


    @Override
    public void addAnswerView(FrameLayout container) {
        scrollView = new ScrollView(fragment.getContext());
        contentLayout = new LinearLayout(fragment.getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        container.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void restoreState(Map data) {
        // Each saved position is looked up in the current elements, so populateButtons must
        // already have built it from the same exercise.
        List<Integer> saved_answer = (List<Integer>) data.get(SAVED_STATE_USER_ANSWER);

        userAnswer = new ArrayList<>();
        for (Integer i : saved_answer) {
            userAnswer.add(elements.get(i));
        }
    }

    @Override
    public void showAnswer(Note answer, Exercise currentExercise, List exerciseList, ArrayList elementList, int correct) {
        // This view collects answers through onClick, so this entry point rejects every call.
        throw new RuntimeException("wrong showAnswer method");
    }

    @Override
    public void markAnswer(app.allevik.theory.Exercise correctExercise, app.allevik.theory.Exercise incorrectExercise) {
        if (incorrectExercise != null) {
            ImageButton incorrectButton = buttonMap.get(incorrectExercise);
            if (incorrectButton != null) {
                incorrectButton.setBackgroundResource(R.drawable.answer_button_wrong);
            }
        }
        ImageButton correctButton = buttonMap.get(correctExercise);
        if (correctButton != null) {
            // Only the correct button's update is posted to the UI thread; the wrong button's
            // background is set directly on the calling thread.
            fragment.getActivity().runOnUiThread(() -> correctButton.setBackgroundResource(R.drawable.answer_button_correct));
        }
    }

    @Override
    public boolean isAnswerable() {
        return true;
    }

    @Override
    public void resetAnswer(Note rootNote, app.allevik.theory.Exercise questionExercise, Exercise answerOptionsExercise) {
        // A fresh list rather than clear(), so a list already stored elsewhere keeps its contents.
        userAnswer = new ArrayList<>();
    }

    public void populateButtons(Exercise exercise) {
        RhythmExercise e = (RhythmExercise) exercise;
        ArrayList<Playable> list = new ArrayList<>();
        // Rests are appended after the notes, so the grid shows all note buttons before any rest
        // button.
        list.addAll(e.getElementList());
        list.addAll(e.getRestList());
        elements = list;

        buttonMap = new HashMap<>();
        contentLayout.removeAllViews();

        int n = elements.size();
        // Determine number of buttons per row.
        buttonsPerRow = 2;
        // Wide screens get three columns unless there are exactly 2 or 4 choices.
        if (DisplayUtils.getScreenWidthDp(fragment.getActivity()) > 600 && n != 4 && n != 2) {
            buttonsPerRow = 3;
        }
        // Dictation doubles the column count. For example, 8 choices on a wide screen give 3 × 2 =
        // 6 per row and ceil(8/6) = 2 rows.
        if (fragment.exercise.type == ExerciseType.RHYTHM_DICTATION) {
            buttonsPerRow = buttonsPerRow * 2;
        }

        rowCount = (int) Math.ceil((float) n / buttonsPerRow);

        for (int row = 0; row < rowCount; row++) {

            // Collect the elements shown in this row
            ArrayList<Playable> rowFifths = new ArrayList<>();

            for (int i = buttonsPerRow * row; i < buttonsPerRow * (row + 1) && i < elements.size(); i++) {
                rowFifths.add(elements.get(i));
            }

            int columnCount = buttonsPerRow;

            double multiplier = 1.3;
            // Rows are 1.3 times the standard button height, so the notation images have more
            // room; the pixel value is truncated to an int.
            int height = (int) (fragment.getContext().getResources().getDimensionPixelSize(R.dimen.training_fragment_input_buttons_height) * multiplier);

            LinearLayout layout1 = new LinearLayout(fragment.getContext());

            for (int column = 0; column < columnCount; column++) {
                View view = null;

                if (column < rowFifths.size()) {
                    Playable playable = rowFifths.get(column);

                    ImageButton button = new ImageButton(fragment.getContext());
                    view = button;
                    // The element's class chooses the table and its duration chooses the image.
                    // Any element that is not a Note is cast to Rest, and its duration must be a
                    // key in the table, or unboxing the missing value to int fails.
                    HashMap<NoteDuration, Integer> map = (playable instanceof Note) ? noteImages : restImages;
                    int imageRes = map.get(playable instanceof Note ? ((Note) playable).duration : ((Rest) playable).duration);
                    button.setOnClickListener(this);
                    button.setTag(playable);
                    button.setImageResource(imageRes);
                    button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    button.setBackgroundResource(R.drawable.answer_button);

                    // Keyed by the element itself, which is also the tag that onClick reads back.
                    buttonMap.put(playable, button);

                } else {
                    // No element to show. Rows after the first get an empty button.

                    if (row > 0) {
                        Button b = new Button(fragment.getContext());
                        view = b;
                        b.setText(" ");
                        b.setVisibility(View.INVISIBLE);
                        b.setBackgroundResource(R.drawable.answer_button);
                        b.setMinHeight(fragment.getContext().getResources().getDimensionPixelSize(R.dimen.training_fragment_input_buttons_height));
                    }
                }

                if (view != null) {
                    int weight = 1;
                    // Every view in the row gets the same fixed height and an equal share of the
                    // width.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, weight);
                    int margin;

                    // Same margin choice as ButtonAnswerView.getMargin: 6 or more rows are
                    // tightest, then 4 or 5 rows, then the default.
                    if (rowCount >= 6) {
                        margin = fragment.getContext().getResources().getDimensionPixelSize(R.dimen.training_fragment_input_buttons_margin_6rows_buttons);
                    } else {
                        if (rowCount >= 4) {
                            margin = fragment.getContext().getResources().getDimensionPixelSize(R.dimen.training_fragment_input_buttons_margin_4rows_buttons);
                        } else {
                            margin = fragment.getContext().getResources().getDimensionPixelSize(R.dimen.training_fragment_input_buttons_margin);
                        }
                    }

                    params.setMargins(margin, margin, margin, margin);
                    layout1.addView(view, params);
                }
            }

            layout1.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentLayout.addView(layout1, params2);
        }
    }

    @Override
    public void onClick(View v) {
        Playable userElement = (Playable) v.getTag();
        // userAnswer must already be a list, as set by resetAnswer or restoreState.
        userAnswer.add(userElement);

        TrainingIdentFragment f = fragment;
        ArrayList<Playable> input = userAnswer;

        Question question = f.question;
        BarExercise choice = (BarExercise) question.getChoice();
        IntervalStack correctStack = choice.measure;

        boolean inputOk = true;
        int i = 0;

        ArrayList<PlacedInterval> intervals = correctStack.intervals;
        // Compares the input with the correct measure's intervals position by position and stops
        // at the first mismatch or at the end of the input. For example, with a correct measure of
        // quarter, quarter, half, the input quarter, eighth fails at position 1, while quarter
        // alone passes and stops at position 1 because the input ends there.
        while (i < intervals.size()) {

            PlacedInterval correctNote = intervals.get(i);
            if (i >= input.size()) {
                break;
            }

            inputOk = input.get(i).equals(correctNote.interval);
            if (!inputOk) {
                break;
            }
            i++;
        }

        // Build a new measure from the user's input, using the root of the correct one
        IntervalStack newBar = new IntervalStack(correctStack.root);
        for (Playable userElement2 : input) {
            newBar.addInterval(userElement2);
        }

        // A correct prefix shorter than the measure only redraws the score and waits for more
        // taps. A mismatch, or an input as long as the measure or longer, goes to checkAnswer.
        if (inputOk && input.size() < intervals.size()) {
            // The input is correct so far but not yet complete
            RhythmExercise exercise = (RhythmExercise) f.exercise;

            f.notationView.notation = exercise.buildScoreFromList(f.getContext(), newBar);
            f.notationView.invalidate();
            return;
        }

        // Wrapped as a BarExercise so the fragment's checkAnswer takes it in the same way as other
        // answers.
        BarExercise result = new BarExercise(newBar);
        f.checkAnswer(result);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (buttonMap != null) {
            for (ImageButton b : buttonMap.values()) {
                b.setEnabled(enabled);
            }
        }
    }

    static {
        // Keys are (duration, number of dots): whole = 4 down to thirty-second = 9, 0 to 2 dots
        noteImages.put(new NoteDuration(4, 0), R.drawable.note_whole);
        // Dot counts 1 and 2 below reuse the same six base durations, for 18 note images in all.
        noteImages.put(new NoteDuration(5, 0), R.drawable.note_half);
        noteImages.put(new NoteDuration(6, 0), R.drawable.note_quarter);
        noteImages.put(new NoteDuration(7, 0), R.drawable.note_eight);
        noteImages.put(new NoteDuration(8, 0), R.drawable.note_sixteenth);
        noteImages.put(new NoteDuration(9, 0), R.drawable.note_thirtysecond);
        noteImages.put(new NoteDuration(4, 1), R.drawable.note_whole_dot);
        noteImages.put(new NoteDuration(5, 1), R.drawable.note_half_dot);
        noteImages.put(new NoteDuration(6, 1), R.drawable.note_quarter_dot);
        noteImages.put(new NoteDuration(7, 1), R.drawable.note_eight_dot);
        noteImages.put(new NoteDuration(8, 1), R.drawable.note_sixteenth_dot);
        noteImages.put(new NoteDuration(9, 1), R.drawable.note_thirtysecond_dot);
        noteImages.put(new NoteDuration(4, 2), R.drawable.note_whole_dotdot);
        noteImages.put(new NoteDuration(5, 2), R.drawable.note_half_dotdot);
        noteImages.put(new NoteDuration(6, 2), R.drawable.note_quarter_dotdot);
        noteImages.put(new NoteDuration(7, 2), R.drawable.note_eight_dotdot);
        noteImages.put(new NoteDuration(8, 2), R.drawable.note_sixteenth_dotdot);
        noteImages.put(new NoteDuration(9, 2), R.drawable.note_thirtysecond_dotdot);

        // Uses the same keys as the note table, so a rest's image is found by its duration alone.
        restImages.put(new NoteDuration(4, 0), R.drawable.rest_whole);
        restImages.put(new NoteDuration(5, 0), R.drawable.rest_half);
        restImages.put(new NoteDuration(6, 0), R.drawable.rest_quarter);
        restImages.put(new NoteDuration(7, 0), R.drawable.rest_eight);
        restImages.put(new NoteDuration(8, 0), R.drawable.rest_sixteenth);
        restImages.put(new NoteDuration(9, 0), R.drawable.rest_thirtysecond);
        restImages.put(new NoteDuration(4, 1), R.drawable.rest_whole_dot);
        restImages.put(new NoteDuration(5, 1), R.drawable.rest_half_dot);
        restImages.put(new NoteDuration(6, 1), R.drawable.rest_quarter_dot);
        restImages.put(new NoteDuration(7, 1), R.drawable.rest_eight_dot);
        restImages.put(new NoteDuration(8, 1), R.drawable.rest_sixteenth_dot);
        restImages.put(new NoteDuration(9, 1), R.drawable.rest_thirtysecond_dot);
        restImages.put(new NoteDuration(4, 2), R.drawable.rest_whole_dotdot);
        restImages.put(new NoteDuration(5, 2), R.drawable.rest_half_dotdot);
        restImages.put(new NoteDuration(6, 2), R.drawable.rest_quarter_dotdot);
        restImages.put(new NoteDuration(7, 2), R.drawable.rest_eight_dotdot);
        restImages.put(new NoteDuration(8, 2), R.drawable.rest_sixteenth_dotdot);
        restImages.put(new NoteDuration(9, 2), R.drawable.rest_thirtysecond_dotdot);
    }
}
