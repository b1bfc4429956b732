/*
 * Builds and drives a two-part interval answer grid: five quality buttons (diminished through
 * augmented) and seven number buttons (second through octave). Each button is wired to an
 * IntervalButtonListener, which records the tapped part in selectedInterval or selectedQuality and
 * calls submitAnswer once both parts are chosen. submitAnswer turns the pair into an
 * OctaveInterval that keeps the question's octave and root, and hands it to the fragment.
 * addAnswerView must run first, because it fills the button arrays that resetAnswer, markAnswer
 * and the listener index into. resetAnswer clears both selections so a new answer can start, and
 * markAnswer colours the grid from the fragment's question.
 */
package app.answer;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.calrilia.allevik.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.allevik.theory.Exercise;
import app.allevik.theory.OctaveInterval;

import app.exercise2.ExerciseType;

import app.training.TrainingIdentFragment;

import music.theory.Interval;
import music.theory.Interval2;
import music.theory.IntervalQuality;
import music.theory.Note;

/**
 * Button tags carry the restriction mark. setNumberButtonState and setQualityButtonState store
 * false on a button that doesn't fit the other part's current selection, and null otherwise. The
 * listener reads getTag() to decide whether a tap discards the other part.
 */
public final class IntervalAnswerView implements AnswerView {

    /** The interval number labels, in the order of {@link #INTERVALS}.
     */
    public static final int[] NUMBER_LABEL_IDS = {
            R.string.exercise_activity_interval_buttons_number_2,
            R.string.exercise_activity_interval_buttons_number_3,
            R.string.exercise_activity_interval_buttons_number_4,
            R.string.exercise_activity_interval_buttons_number_5,
            R.string.exercise_activity_interval_buttons_number_6,
            R.string.exercise_activity_interval_buttons_number_7,
            R.string.exercise_activity_interval_buttons_number_8,
            R.string.exercise_activity_interval_buttons_number_9,
            R.string.exercise_activity_interval_buttons_number_10,
            R.string.exercise_activity_interval_buttons_number_11,
            R.string.exercise_activity_interval_buttons_number_12,
            R.string.exercise_activity_interval_buttons_number_13,
            R.string.exercise_activity_interval_buttons_number_14,
            R.string.exercise_activity_interval_buttons_number_15};

    /**
     * Defines the valid intervals used in the grid of interval number buttons.
     */
    public static final List INTERVALS = Arrays.asList(new Interval[]{Interval.SECOND, Interval.THIRD,
            Interval.FOURTH, Interval.FIFTH, Interval.SIXTH, Interval.SEVENTH,
            Interval.OCTAVE, Interval.NINTH, Interval.TENTH, Interval.ELEVENTH,
            Interval.TWELFTH, Interval.THIRTEENTH, Interval.FOURTEENTH,
            Interval.FIFTEENTH});

    /**
     * The quality labels, in the order of {@link #QUALITIES} (d for diminished
     * to A for augmented).
     */
    public static final int[] QUALITY_LABEL_IDS = {
            R.string.exercise_activity_interval_buttons_quality_d,
            R.string.exercise_activity_interval_buttons_quality_m,
            R.string.exercise_activity_interval_buttons_quality_P,
            R.string.exercise_activity_interval_buttons_quality_M,
            R.string.exercise_activity_interval_buttons_quality_A};

    /**
     * Defines the valid interval qualities used in the grid of interval quality buttons.
     */
    public static final List QUALITIES = Arrays.asList(new IntervalQuality[]{
            IntervalQuality.DIMINISHED, IntervalQuality.MINOR,
            IntervalQuality.PERFECT, IntervalQuality.MAJOR,
            IntervalQuality.AUGMENTED});

    @Override
    public HashMap saveState() {
        return null; // nothing to save.
    }

    @Override
    public void showAnswer(Note note, app.exercise2.Exercise userAnswer, List answerList, ArrayList correctAnswerButtons, int correctIndex) {
        // Always throws a RuntimeException, so callers must not send interval exercises through
        // this method.
        throw new RuntimeException("NOT AVAILABLE");
    }

    @Override
    public boolean isAnswerable() {
        return true;
    }

    @Override
    public void addAnswerView(FrameLayout parentLayout) {
        // The fragment must be set before this call, because both the inflater and the text-size
        // dimension come from it. The grid is inflated without a root and then added to
        // parentLayout.
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        View buttonLayout = inflater.inflate(R.layout.answerview_interval_buttons,
                null, false);
        parentLayout.addView(buttonLayout);

        intervalButton11 = (Button) buttonLayout.findViewById(R.id.button11);
        intervalButton12 = (Button) buttonLayout.findViewById(R.id.button12);
        intervalButton13 = (Button) buttonLayout.findViewById(R.id.button13);
        intervalButton21 = (Button) buttonLayout.findViewById(R.id.button21);
        intervalButton23 = (Button) buttonLayout.findViewById(R.id.button23);
        intervalButton31 = (Button) buttonLayout.findViewById(R.id.button31);
        intervalButton32 = (Button) buttonLayout.findViewById(R.id.button32);
        intervalButton33 = (Button) buttonLayout.findViewById(R.id.button33);
        intervalButton41 = (Button) buttonLayout.findViewById(R.id.button41);
        intervalButton42 = (Button) buttonLayout.findViewById(R.id.button42);
        intervalButton43 = (Button) buttonLayout.findViewById(R.id.button43);
        intervalButton51 = (Button) buttonLayout.findViewById(R.id.button51);
        intervalButton52 = (Button) buttonLayout.findViewById(R.id.button52);
        intervalButton53 = (Button) buttonLayout.findViewById(R.id.button53);
        intervalButton61 = (Button) buttonLayout.findViewById(R.id.button61);
        intervalButton62 = (Button) buttonLayout.findViewById(R.id.button62);
        intervalButton63 = (Button) buttonLayout.findViewById(R.id.button63);
        intervalButton71 = (Button) buttonLayout.findViewById(R.id.button71);
        intervalButton72 = (Button) buttonLayout.findViewById(R.id.button72);
        intervalButton73 = (Button) buttonLayout.findViewById(R.id.button73);

        // turn off unused buttons
        intervalButton51.setVisibility(View.INVISIBLE);
        // INVISIBLE keeps the space of 51 and 53 in row five around 52, whereas GONE also drops
        // the space that rows six and seven would take.
        intervalButton53.setVisibility(View.INVISIBLE);
        intervalButton61.setVisibility(View.GONE);
        intervalButton62.setVisibility(View.GONE);
        intervalButton63.setVisibility(View.GONE);
        intervalButton71.setVisibility(View.GONE);
        intervalButton72.setVisibility(View.GONE);
        intervalButton73.setVisibility(View.GONE);

        // allButtons holds the twelve buttons that stay visible, which is exactly the quality and
        // number buttons together. resetAnswer and markAnswer sweep it to reset visibility and
        // backgrounds.
        allButtons = new Button[]{intervalButton11, intervalButton12, intervalButton13,
                intervalButton21, intervalButton23,
                intervalButton31, intervalButton32, intervalButton33,
                intervalButton41, intervalButton42, intervalButton43,
                intervalButton52};

        // This order must match QUALITIES and QUALITY_LABEL_IDS: 21 is diminished, 11 minor, 12
        // perfect, 13 major and 23 augmented. The listener relies on this when it restricts 11, 12
        // and 13 by name.
        qualityButtons = new Button[]{intervalButton21, intervalButton11,
                intervalButton12, intervalButton13, intervalButton23};

        // These seven buttons map to the first seven INTERVALS entries, second through octave, so
        // 33 is the fourth, 41 the fifth and 52 the octave. The other seven number labels and
        // intervals get no button.
        numberButtons = new Button[]{intervalButton31, intervalButton32,
                intervalButton33, intervalButton41, intervalButton42, intervalButton43,
                intervalButton52};

        // Each listener gets its index into the matching array, plus mode 0 for a number button.
        // The quality loop below passes mode 1, which the listener handles in its default branch.
        for (int i = 0; i < numberButtons.length; i++) {
            numberButtons[i].setText(NUMBER_LABEL_IDS[i]);
            // COMPLEX_UNIT_PX is needed because getDimensionPixelSize already returns pixels; the
            // single-argument setTextSize would read the value as scaled pixels.
            numberButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    fragment.getResources().getDimensionPixelSize(R.dimen.training_fragment_input_buttons_text_size_small));
            numberButtons[i].setOnClickListener(new IntervalButtonListener(this, i, 0));
        }
        for (int i = 0; i < qualityButtons.length; i++) {
            qualityButtons[i].setText(QUALITY_LABEL_IDS[i]);
            qualityButtons[i].setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    fragment.getResources()
                            .getDimensionPixelSize(
                                    R.dimen.training_fragment_input_buttons_text_size_small));
            qualityButtons[i].setOnClickListener(new IntervalButtonListener(this, i, 1));

        }
    }

    @Override
    public void restoreState(Map state) {
        // nothing to do here.
    }

    /**
     * Both parameters are ignored. The correct and selected intervals are read from the fragment's
     * question, and degree and quality are compared separately so each grid gets its own verdict.
     */
    @Override
    public void markAnswer(Exercise userAnswer, Exercise choice) {

        // reset all buttons
        for (Button btn : allButtons) btn.setBackgroundResource(R.drawable.exercise_answer_button_inactive);

        // get the degree of each interval and its quality
        Interval correctDegree = ((OctaveInterval) fragment.question.getChoice()).interval.degree;
        Interval selectedDegree =
                ((OctaveInterval) fragment.question.answer).interval.degree;
        IntervalQuality correctQuality =
                ((OctaveInterval) fragment.question.getChoice()).interval.quality;
        IntervalQuality selectedQuality =
                ((OctaveInterval) fragment.question.answer).interval.quality;

        // determine the indexes of each degree and quality (for button selection)
        int correctDegreeBtnIndex =
                INTERVALS.indexOf(correctDegree);
        // indexOf gives -1 for a degree absent from INTERVALS, and numberButtons covers only its
        // first seven entries. Both degrees must therefore lie between second and octave for the
        // array lookups below.
        int selectedDegreeBtnIndex =
                INTERVALS.indexOf(selectedDegree);
        int correctQualityBtnIndex =
                QUALITIES.indexOf(correctQuality);
        int selectedQualityBtnIndex =
                QUALITIES.indexOf(selectedQuality);

        // always indicate correct buttons
        numberButtons[correctDegreeBtnIndex].setBackgroundResource(R.drawable.exercise_answer_button_correct);
        qualityButtons[correctQualityBtnIndex].setBackgroundResource(R.drawable.exercise_answer_button_correct);

        // only set incorrect buttons if they were not the correct buttons.
        if (selectedDegreeBtnIndex != correctDegreeBtnIndex) {
            // Example: a correct major third and a selected minor third give degree index 1 both
            // times, so button 32 is only marked correct. Quality indexes 3 and 1 mark 13 correct
            // and 11 incorrect.
            numberButtons[selectedDegreeBtnIndex].setBackgroundResource(R.drawable.exercise_answer_button_incorrect);
        }
        if (selectedQualityBtnIndex != correctQualityBtnIndex) {
            qualityButtons[selectedQualityBtnIndex].setBackgroundResource(R.drawable.exercise_answer_button_incorrect);
        }
    }


    @Override
    public void resetAnswer(Note note, Exercise questionChoice, app.exercise2.Exercise exercise) {
        // Clearing both selections matters beyond the UI. The listener ignores every tap while
        // both are set, so after a submitted answer the grid stays inert until this runs.
        selectedInterval = null;
        selectedQuality = null;

        // Enable quality and number buttons
        for (Button button : allButtons) {
            // Visibility is restored as well. Buttons 51 and 53 and rows six and seven are not in
            // allButtons, so they keep the hidden state set in addAnswerView.
            button.setVisibility(View.VISIBLE);
            button.setEnabled(true);
        }

        // Resize the text in the number and quality buttons.
        // The value from getScore is used as a dimension resource id for the button text size.
        int scoreTextId = exercise.getScore(fragment.question);
        int textSize = fragment.getContext().getResources().getDimensionPixelSize(scoreTextId);

        // The same size is applied to both arrays, replacing the small size set in addAnswerView.
        for (Button button : numberButtons) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // These backgrounds undo the correct and incorrect marks left by markAnswer and the
            // inactive marks set by the listener.
            button.setBackgroundResource(R.drawable.exercise_answer_button_intervals_number);
        }
        for (Button button : qualityButtons) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            button.setBackgroundResource(R.drawable.exercise_answer_button_intervals_quality);
        }
    }

    /**
     * Does nothing, so the grid can't be disabled through this interface; taps are gated only by
     * the selection state checked in the listener.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
    }

    /**
     * The fragment this view is being shown in
     */
    public TrainingIdentFragment fragment;

    /**
     * The currently selected interval (if any).
     */
    public Interval selectedInterval;

    /**
     * The currently selected quality (if any).
     */
    public IntervalQuality selectedQuality;

    /**
     * The interval answer buttons, named intervalButtonXY after the layout ids buttonXY.
     */
    public Button intervalButton11, intervalButton12, intervalButton13, intervalButton21,
            intervalButton23, intervalButton31, intervalButton32, intervalButton33, intervalButton41,
            intervalButton42, intervalButton43, intervalButton51, intervalButton52, intervalButton53,
            intervalButton61, intervalButton62, intervalButton63, intervalButton71, intervalButton72,
            intervalButton73;

    /**
     * Only the background and tag change, and the button stays clickable. enabled picks the number
     * drawable over the inactive one, and a restricted button gets the non-null tag that the
     * listener tests.
     */
    public static void setNumberButtonState(Button b, boolean enabled, boolean restricted) {
        if (enabled) {
            b.setBackgroundResource(R.drawable.exercise_answer_button_intervals_number);
        } else {
            b.setBackgroundResource(R.drawable.exercise_answer_button_inactive);
        }

        // mark buttons which don't fit the other selection
        if (restricted) {
            b.setTag(false);
        } else {
            b.setTag(null);
        }
    }

    /**
     * Uses the same scheme as setNumberButtonState with the quality drawable. In the listener, a
     * tap on a restricted quality clears a selected interval.
     */
    public static void setQualityButtonState(Button b, boolean enabled, boolean restricted) {
        if (enabled) {
            b.setBackgroundResource(R.drawable.exercise_answer_button_intervals_quality);
        } else {
            b.setBackgroundResource(R.drawable.exercise_answer_button_inactive);
        }

        // mark buttons which don't fit the other selection
        if (restricted) {
            b.setTag(false);
        } else {
            b.setTag(null);
        }
    }


    /**
     * The quality answer buttons, in the order of {@link #QUALITIES}.
     */
    public Button[] qualityButtons;

    /**
     * The interval number answer buttons, in the order of {@link #INTERVALS}.
     */
    public Button[] numberButtons;

    /**
     * All visible answer buttons.
     */
    public Button[] allButtons;

    /**
     * Submits the selected interval to the fragment.
     */
    public void submitAnswer() {
        // The listener calls this only when both selections are set. Octave and root are copied
        // from the correct choice, so the built answer differs from it at most in degree and
        // quality.
        OctaveInterval correctAnswer = (OctaveInterval) fragment.question.getChoice();
        OctaveInterval answer = new OctaveInterval(correctAnswer.octave, new Interval2(selectedInterval, selectedQuality, 3), correctAnswer.root);
        fragment.checkAnswer(answer);
    }
}
