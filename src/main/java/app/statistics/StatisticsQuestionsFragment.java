/*
 * Shows per-item answer accuracy grouped by exercise type. On every resume it clears the container
 * and loads statistics data. For each ExerciseType it keeps the result details whose exercise's
 * training type equals that type's ordinal. Each non-empty group is scored with ExerciseScore,
 * sorted by ascending accuracy and drawn as an orange heading followed by one row per tally, with
 * thin grey separators between rows. onCreateView must have found the container before onResume
 * runs.
 */
package app.statistics;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.exercise2.ExerciseType;
import app.util2.AnalyticsTracker;
import display.DisplayUtils;

import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;
import com.calrilia.allevik.dao.DBExerciseResult;
import com.calrilia.allevik.dao.DBExerciseResultDetail;

import app.score.ExerciseScore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class StatisticsQuestionsFragment extends Fragment {
  /**
   * Found in onCreateView and emptied and refilled on every onResume.
   */
  public LinearLayout questionsContainer;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.statistics_questions_fragment, container, false);

    questionsContainer = rootView.findViewById(R.id.questions);

    return rootView;
  }

  @Override
  public final void onResume() {
    super.onResume();

    AnalyticsTracker.getInstance(getContext()).logScreenView("StatisticsQuestionsFragment");

    // Clearing first stops repeated resumes from stacking duplicate sections.
    questionsContainer.removeAllViews();
    StatisticsData sessionStatistics = StatisticsLoader.getInstance().load(getContext());

    for (ExerciseType exerciseType : ExerciseType.values()) {
      ArrayList<DBExerciseResultDetail> exerciseTypeSessionResults = new ArrayList<>();
      for (DBExerciseResultDetail resultDetail : (ArrayList<DBExerciseResultDetail>) sessionStatistics.details) {
        // Every detail's result id must be a key in results, and that result's exercise id a key
        // in exercises, for the lookups below to succeed.
        DBExerciseResult statistic = ((HashMap<Long, DBExerciseResult>) sessionStatistics.results).get(resultDetail.getExerciseResultId());
        DBExercise exercise = ((HashMap<Long, DBExercise>) sessionStatistics.exercises).get(statistic.getExerciseId());
        // Matching is by enum ordinal, so stored training types must follow ExerciseType's
        // declaration order.
        if (exercise.getTrainingType() == exerciseType.ordinal()) {
          exerciseTypeSessionResults.add(resultDetail);
        }
      }

      if (exerciseTypeSessionResults.size() > 0) {
        // Scores only this type's details, passing the full result and exercise maps for lookups.
        ExerciseScore exerciseScore = ExerciseScore.create(getContext(), 2, null, exerciseTypeSessionResults, (HashMap) sessionStatistics.results, (HashMap) sessionStatistics.exercises);
        List<SessionStatsRow> sessionStatsRows = new ArrayList<>();
        List<AnswerTally> answerTallies = (ArrayList<AnswerTally>) exerciseScore.tallies;
        // Ascending accuracy lists the weakest items first; for example, 0.4 comes before 0.9.
        Collections.sort(answerTallies, (a, b) -> Float.compare(a.accuracy(), b.accuracy()));
        for (AnswerTally answerTally : answerTallies) {
          SessionStatsRow sessionStatsRow = new SessionStatsRow();
          sessionStatsRow.label = answerTally.name;
          sessionStatsRow.correctCount = answerTally.correct;
          sessionStatsRow.incorrectCount = answerTally.incorrect;
          sessionStatsRows.add(sessionStatsRow);
        }

        TextView trainingTypeLabel = new TextView(getContext());
        trainingTypeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        trainingTypeLabel.setTextColor(Color.parseColor("#ff8800"));
        trainingTypeLabel.setText(exerciseType.loadName(getContext()));
        // Headings get 15dp of top padding and 5dp of left padding to set each group apart.
        int paddingTop = DisplayUtils.dpToPx(15, getContext());
        trainingTypeLabel.setPadding(DisplayUtils.dpToPx(5, getContext()), paddingTop, 0, 0);
        questionsContainer.addView(trainingTypeLabel);

        int i = 0;
        for (SessionStatsRow row: sessionStatsRows) {
          // For 3 correct and 1 incorrect the total is 4, and the right-hand text reads
          // "<percent>% (3/4)".
          int total = row.correctCount + row.incorrectCount;
          int percent = DisplayUtils.percentage(total, row.correctCount);

          // Passing the container with attach set to false gives the row the container's layout
          // parameters, and it is then added explicitly below.
          RelativeLayout rowView = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.result_list_item, questionsContainer, false);
          TextView left = rowView.findViewById(R.id.textViewLeft);
          TextView right = rowView.findViewById(R.id.textViewRight);
          left.setText(row.label);
          right.setText(String.format("%d%% (%d/%d)", percent, row.correctCount, row.correctCount + row.incorrectCount));
          questionsContainer.addView(rowView);

          // Separators go only between rows, so 3 rows get 2 separators and the last row has none.
          if (i < sessionStatsRows.size()-1) {
            View separatorView = new View(getContext());
            separatorView.setBackgroundColor(Color.parseColor("#cccccc"));
            // Full width and 1 pixel high (not dp), inset 5dp on each side.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lp.leftMargin = DisplayUtils.dpToPx(5, getContext());
            lp.rightMargin = DisplayUtils.dpToPx(5, getContext());
            questionsContainer.addView(separatorView, lp);
          }

          i++;
        }
      }
    }
  }
}
