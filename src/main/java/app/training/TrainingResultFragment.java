/*
 * Builds the summary screen for one stored session. It loads the result by the id argument and the
 * exercise it belongs to. Each stored detail becomes one text row naming the answer with its right
 * and wrong counts. The same loop sums those counts into the score, and the stored duration is
 * shown as minutes and seconds.
 */
package app.training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExerciseResult;
import com.calrilia.allevik.dao.DBExerciseResultDetail;

import java.util.List;

import allevik.data.ExerciseDatabase;
import app.exercise2.Exercise;
import app.training2.ExerciseUtilsKt;

/**
 * The result of a finished session (argument PARAM_RESULT_ID): score, duration and the answers
 * with how often each was right and wrong.
 */
public final class TrainingResultFragment extends Fragment {

    public static final String PARAM_RESULT_ID = "PARAM_RESULT_ID";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.training_result_fragment, container, false);
        TextView scoreText = view.findViewById(R.id.textViewResultScore);
        TextView durationText = view.findViewById(R.id.textViewResultDuration);
        LinearLayout answersLayout = view.findViewById(R.id.layoutResultAnswers);

        ExerciseDatabase db = ExerciseDatabase.getInstance(getContext());
        // requireArguments throws when the fragment has no arguments. A missing id key reads as 0.
        DBExerciseResult result = db.getResultById(requireArguments().getLong(PARAM_RESULT_ID));
        // The exercise is needed to turn each stored music element into a readable name.
        Exercise exercise = ExerciseUtilsKt.loadExercise(requireContext(), result.getExerciseId());

        int correct = 0;
        int total = 0;
        List details = db.getResultDetails(result);
        // The list is untyped, so each element is cast to a detail.
        for (Object o : details) {
            DBExerciseResultDetail detail = (DBExerciseResultDetail) o;
            correct += detail.getCorrect();
            // Every answered round counts toward the total, right or wrong.
            total += detail.getCorrect() + detail.getIncorrect();
            String name = app.allevik.theory.Exercise.parse(detail.getMusicElement(), exercise)
                    .describe(getContext(), exercise);
            TextView row = new TextView(getContext());
            row.setText(getString(R.string.training_result_answer_row, name, detail.getCorrect(), detail.getIncorrect()));
            answersLayout.addView(row);
        }
        // Integer division truncates, so 2 of 3 gives 66. A session with no details shows 0 rather
        // than dividing by zero.
        int percent = total == 0 ? 0 : 100 * correct / total;
        scoreText.setText(getString(R.string.training_result_score, percent, correct, total));
        // A null duration counts as 0 seconds. For example, 125 seconds shows as 2 and 5.
        int seconds = result.getDuration() == null ? 0 : result.getDuration();
        durationText.setText(getString(R.string.training_result_duration, seconds / 60, seconds % 60));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title returns after another screen changed it.
        requireActivity().setTitle(R.string.training_result_title);
    }
}
