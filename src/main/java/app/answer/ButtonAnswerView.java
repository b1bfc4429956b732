/*
 * Builds a scrollable grid of text buttons, one per answer choice, and hands a tapped choice's
 * element to the fragment's checkAnswer. addAnswerView must run before populateButtons, because
 * populateButtons fills the contentLayout that addAnswerView creates. populateButtons also
 * rebuilds buttonMap, which markAnswer and setEnabled use to find the button for each element.
 * saveState stores the element list and any marked elements. restoreState rebuilds the buttons
 * from that list before it reapplies the marks.
 */
package app.answer;

import app.exercise.DispatchRunnable;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.exercise2.Exercise;
import app.exercise2.Question;
import app.training.TrainingIdentFragment;
import display.DisplayUtils;

import com.calrilia.allevik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import music.theory.Note;

public final class ButtonAnswerView implements View.OnClickListener, AnswerView {

    private static final String SAVED_STATE_MUSIC_ELEMENT_LIST = "SAVED_STATE_MUSIC_ELEMENT_LIST";
    private static final String SAVED_STATE_CORRECT_MUSIC_ELEMENT = "SAVED_STATE_CORRECT_MUSIC_ELEMENT";
    private static final String SAVED_STATE_INCORRECT_MUSIC_ELEMENT = "SAVED_STATE_INCORRECT_MUSIC_ELEMENT";

    public ScrollView scrollView;
    public LinearLayout contentLayout;

    public TrainingIdentFragment fragment;

    /**
     * Set by populateButtons, then used by getMargin to pick a tighter margin for taller grids.
     */
    public int rowCount;
    public int buttonsPerRow;

    /** The choice buttons */
    public HashMap<app.allevik.theory.Exercise, Button> buttonMap;

    /**
     * The list most recently passed to populateButtons, kept so saveState can store it.
     */
    public List<? extends app.allevik.theory.Exercise> elements;

    /**
     * The last elements passed to markAnswer. resetAnswer clears both, and saveState stores each
     * one only when it is non-null.
     */
    public app.allevik.theory.Exercise correctElement;
    public app.allevik.theory.Exercise incorrectElement;

    public ButtonAnswerView(TrainingIdentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public HashMap<String, Object> saveState() {
        HashMap<String, Object> data = new HashMap<>();
        // The element objects are stored as they are, so restoreState can pass them straight back
        // to populateButtons.
        data.put(SAVED_STATE_MUSIC_ELEMENT_LIST, elements);
        if (correctElement != null) {
            data.put(SAVED_STATE_CORRECT_MUSIC_ELEMENT, correctElement);
        }
        if (incorrectElement != null) {
            data.put(SAVED_STATE_INCORRECT_MUSIC_ELEMENT, incorrectElement);
        }
        return data;
    }

    @Override
    public void addAnswerView(FrameLayout container) {
        // Both views are created fresh, so calling this again replaces the content layout that
        // populateButtons fills.
        scrollView = new ScrollView(fragment.getContext());
        contentLayout = new LinearLayout(fragment.getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        container.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void restoreState(Map data) {
        // The buttons are rebuilt first because markAnswer looks up buttons in the buttonMap that
        // populateButtons creates.
        if (data.containsKey(SAVED_STATE_MUSIC_ELEMENT_LIST)) {
            populateButtons((List) data.get(SAVED_STATE_MUSIC_ELEMENT_LIST));
        }
        // The incorrect element is read before the correct one so that markAnswer below receives
        // both. If a state holds only an incorrect element, nothing is marked.
        if (data.containsKey(SAVED_STATE_INCORRECT_MUSIC_ELEMENT)) {
            incorrectElement = (app.allevik.theory.Exercise) data.get(SAVED_STATE_INCORRECT_MUSIC_ELEMENT);
        }
        if (data.containsKey(SAVED_STATE_CORRECT_MUSIC_ELEMENT)) {
            correctElement = (app.allevik.theory.Exercise) data.get(SAVED_STATE_CORRECT_MUSIC_ELEMENT);
            markAnswer(correctElement, incorrectElement);
        }
    }

    @Override
    public void showAnswer(Note answer, Exercise currentExercise, List exerciseList, ArrayList elementList, int correct) {
        // This view takes its choices through populateButtons and markAnswer, so this entry point
        // rejects every call.
        throw new RuntimeException("wrong showAnswer method");
    }

    @Override
    public void markAnswer(app.allevik.theory.Exercise correctExercise, app.allevik.theory.Exercise incorrectExercise) {
        correctElement = correctExercise;
        incorrectElement = incorrectExercise;
        if (incorrectExercise != null) {
            // Requires populateButtons to have run; an element with no button in the map is
            // skipped.
            Button incorrectButton = buttonMap.get(incorrectExercise);
            if (incorrectButton != null) {
                incorrectButton.setBackgroundResource(R.drawable.answer_button_wrong);
            }
        }
        Button correctButton = buttonMap.get(correctExercise);
        if (correctButton != null) {
            // Only the correct button's update is posted to the UI thread; the wrong button's
            // background is set directly on the calling thread.
            fragment.getActivity().runOnUiThread(new DispatchRunnable(correctButton, 19));
        }
    }

    @Override
    public boolean isAnswerable() {
        return true;
    }

    @Override
    public void resetAnswer(Note rootNote, app.allevik.theory.Exercise questionExercise, Exercise answerOptionsExercise) {
        // Only the remembered marks are cleared; the button backgrounds stay as they are until
        // populateButtons builds new buttons.
        correctElement = null;
        incorrectElement = null;
    }

    public void populateButtons(List<? extends app.allevik.theory.Exercise> elementList) {
        elements = elementList;
        buttonMap = new HashMap<>();
        // Clears any old rows, so calling this again replaces the whole grid instead of appending
        // to it.
        contentLayout.removeAllViews();

        int n = elements.size();
        // Determine number of buttons per row.
        buttonsPerRow = 2;
        // Wide screens get three columns, except when there are exactly 2 or 4 choices, which stay
        // in two columns. For example, 7 choices on a 700dp screen give 3 per row, while 4 choices
        // give 2 per row.
        if (DisplayUtils.getScreenWidthDp(fragment.getActivity()) > 600 && n != 4 && n != 2) {
            buttonsPerRow = 3;
        }

        // Rounds up so a partial last row still gets a row. For example, 7 choices at 3 per row
        // give ceil(7/3) = 3 rows, and the last row holds one choice.
        rowCount = (int) Math.ceil((float) n / buttonsPerRow);
        for (int row = 0; row < rowCount; row++) {

            // Collect the elements shown in this row
            ArrayList<app.allevik.theory.Exercise> rowElements = new ArrayList<>();
            // The range stops at the end of the list, so only the last row can come up short.
            for (int i = buttonsPerRow * row; i < buttonsPerRow * (row + 1) && i < elements.size(); i++) {
                rowElements.add(elements.get(i));
            }

            int columnCount = buttonsPerRow;

            LinearLayout layout1 = new LinearLayout(fragment.getContext());

            for (int column = 0; column < columnCount; column++) {
                Button button;

                if (column < rowElements.size()) {
                    app.allevik.theory.Exercise element = rowElements.get(column);

                    Exercise exercise = fragment.exercise;
                    Question question = fragment.question;

                    String title = element.describeWith(fragment.getContext(), exercise, question);
                    button = new Button(fragment.getContext());
                    button.setOnClickListener(this);
                    button.setTag(element);
                    button.setMinHeight(fragment.getContext().getResources().getDimensionPixelSize(R.dimen.training_fragment_input_buttons_height));
                    button.setBackgroundResource(R.drawable.answer_button);
                    button.setTextColor(Color.WHITE);
                    button.setText(title);
                    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getContext().getResources().getDimensionPixelSize(exercise.getScore(question)));
                    String accessibilityText = element.getSubtitle(fragment.getContext(), exercise);
                    if (accessibilityText != null) {
                        button.setContentDescription(accessibilityText);
                    }
                    // Keyed by the element so that markAnswer can find the button again; the same
                    // element is also the tag that onClick reads.
                    buttonMap.put(element, button);

                } else {
                    // No element to show. Fill with an empty button.
                    button = new Button(fragment.getContext());
                    // Invisible fillers keep their layout space, so a short last row keeps its
                    // buttons the same width as full rows.
                    button.setText(" ");
                    button.setVisibility(View.INVISIBLE);
                    button.setBackgroundResource(R.drawable.answer_button);
                    button.setMinHeight(fragment.getContext().getResources().getDimensionPixelSize(R.dimen.training_fragment_input_buttons_height));
                }

                // Zero width with weight 1 shares the row width equally among all buttonsPerRow
                // columns, fillers included.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                int margin = getMargin(rowCount, fragment.getContext());
                params.setMargins(margin, margin, margin, margin);

                layout1.addView(button, params);
            }

            layout1.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentLayout.addView(layout1, params2);
        }
    }

    public static int getMargin(int rowCount, Context context) {
        int margin;

        // 6 or more rows use the tightest margin and 4 or 5 rows the middle one; 3 or fewer use
        // the default. Each is read as a pixel size from the dimension resources.
        if (rowCount >= 6) {
            margin = context.getResources().getDimensionPixelSize(R.dimen.training_fragment_input_buttons_margin_6rows_buttons);
            return margin;
        }
        if (rowCount >= 4) {
            margin = context.getResources().getDimensionPixelSize(R.dimen.training_fragment_input_buttons_margin_4rows_buttons);
            return margin;
        }

        margin = context.getResources().getDimensionPixelSize(R.dimen.training_fragment_input_buttons_margin);
        return margin;
    }

    @Override
    public void onClick(View v) {
        // The tag was set to the choice's element in populateButtons; filler buttons have no
        // listener, so only real choices reach this.
        app.allevik.theory.Exercise element = (app.allevik.theory.Exercise) v.getTag();
        fragment.checkAnswer(element);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Before populateButtons has run there is no map, and the call does nothing.
        if (buttonMap != null) {
            for (Button button : buttonMap.values()) {
                button.setEnabled(enabled);
            }
        }
    }
}
