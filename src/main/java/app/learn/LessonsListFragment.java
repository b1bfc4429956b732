/*
 * Shows the lessons of one topic as a list, with each row marked as a text lesson or an exercise
 * and showing its progress. On first creation the topic comes from the fragment arguments;
 * onSaveInstanceState writes it back, so onCreate can restore it after recreation, and every later
 * step reads that field. onCreateView turns the topic's lesson entries into row maps for
 * LessonListAdapter. It takes exercise results from the exercise database and score records, and
 * read flags for text lessons from preferences. The options menu opens statistics or settings, and
 * onResume sets the title.
 */
package app.learn;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;
import com.calrilia.allevik.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.exercise.ItemClickListener;
import app.exercise2.ExerciseType;
import prefs.PreferencesUtils;
import app.score.ExerciseScore;
import app.statistics.StatisticsFragment;
import app.util2.AnalyticsTracker;
import allevik.data.ExerciseDatabase;

public class LessonsListFragment extends Fragment {

  public LessonTopic topic;

  public ListView lessonsList;
  /**
   * Holds one map per row, keyed by the DATA_KEY_ strings, in the same order as the topic's
   * lessons; the adapter is built on this list.
   */
  public ArrayList lessonItems;


  public LessonsListFragment() {
    // Required empty public constructor
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.setHasOptionsMenu(true);

    // A new fragment reads the topic from the arguments that TopicClickListener set, and a
    // recreated one reads the copy from onSaveInstanceState, so the key must match in all three
    // places.
    if (savedInstanceState == null) {
      this.topic = (LessonTopic) getArguments().getSerializable("SAVED_INSTANCE_LEARN_TOPIC");
    } else {
      this.topic = (LessonTopic) savedInstanceState.getSerializable("SAVED_INSTANCE_LEARN_TOPIC");
    }
  }


  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    // Remove all menu entries first
    menu.clear();

    // Inflate actions menu
    menuInflater.inflate(R.menu.learn_mode_menu, menu);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    View lessonFragmentView = inflater.inflate(R.layout.learn_lessons_list_fragment, container, false);

    lessonsList = lessonFragmentView.findViewById(R.id.lessonsList);

    this.lessonItems = new ArrayList<>();

    // The topic must map to a lesson list here, since size() is called on the result with no null
    // check.
    List<LessonEntry> lessons = (List<LessonEntry>) LessonContent.lessonsByTopic.get(topic);
    for (int i = 0; i < lessons.size(); i++) {
      Map<String, Object> lessonItem = new HashMap<>();
      
      LessonEntry lessonItm = lessons.get(i);
      // Row labels count from one, so the third lesson reads "LESSON 3".
      lessonItem.put("DATA_KEY_LESSON_NR", "LESSON " + (i+1));
      lessonItem.put("DATA_KEY_TITLE", getResources().getString(lessonItm.titleRes));

      if (lessonItm instanceof ExerciseEntry) {
        // Exercise rows get type 2 and text rows get type 1.
        lessonItem.put("DATA_KEY_TYPE", 2);

        ExerciseEntry exercise = ((ExerciseEntry) lessonItm);

        // Looks up the stored exercise by its learn-mode id to get its training type and its
        // database id for scoring.
        DBExercise dbExercise = ExerciseDatabase.getInstance(getContext()).findByLearnModeId(exercise.exerciseId);

        // The stored training type is used as an index into the ExerciseType constants, so it must
        // be a valid ordinal.
        ExerciseType exerciseType = ExerciseType.values()[dbExercise.getTrainingType()];
        lessonItem.put("DATA_KEY_SUBTITLE", exerciseType.loadName(getContext()) + " exercise");

        // Singing interval exercises get exercise type 2, and every other exercise type gets 1.
        if (exerciseType == ExerciseType.SING_INTERVAL) {
          lessonItem.put("DATA_KEY_EXERCISE_TYPE", 2);
        } else {
          lessonItem.put("DATA_KEY_EXERCISE_TYPE", 1);
        }

        // A rate is only shown once recent statistics exist, so an exercise that was never played
        // shows no rate.
        ExerciseScore exerciseScore = ExerciseScore.create(getContext(), 1, dbExercise.getId(), null);
        if (((ArrayList) exerciseScore.recentStatistics).size() > 0) {
          int successRate = exerciseScore.percent();
          // A lesson counts as passed from 90 percent on
          boolean successFullyFinished = successRate >= 90;
          // The rate is stored as text, so 95 becomes "95%"; the green flag is added only for a
          // pass, for example 95 but not 89.
          lessonItem.put("DATA_KEY_SUCCESS_RATE", successRate + "%");

          if (successFullyFinished) {
            lessonItem.put("DATA_KEY_SUCCESS_RATE_GREEN", true);
          }
        }

      } else {
        lessonItem.put("DATA_KEY_SUBTITLE", "Text");
        lessonItem.put("DATA_KEY_TYPE", 1);

        // The read flag key joins the prefix, the topic key, an underscore and the lesson key, and
        // an unread lesson defaults to false. A read lesson stores Boolean true under the same key
        // where exercises store rate text.
        boolean lessonRead = PreferencesUtils.getPreferences(getContext()).getBoolean("KEY_COURSE_LESSON_READ_" + topic.key + "_" + lessonItm.key, false);
        if (lessonRead) {
          lessonItem.put("DATA_KEY_SUCCESS_RATE", true);
        }
      }

      lessonItems.add(lessonItem);
    }

    LessonListAdapter simpleAdapter = new LessonListAdapter(getActivity(), lessonItems);
    lessonsList.setAdapter(simpleAdapter); // Assign adapter to ListView
    lessonsList.setOnItemClickListener(new ItemClickListener(this, 1)); // Attach listener to ListView

    return lessonFragmentView;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == R.id.menuitem_Statistics) {
      StatisticsFragment.show2(getActivity());
      return true;

    } else if (item.getItemId() == R.id.menuitem_Settings) {
      Intent intent = new Intent(getActivity(), SettingsActivity.class);
      getActivity().startActivity(intent);
      return true;

    } else {
      // If we got here, the user's action was not recognized.
      // Invoke the superclass to handle it.
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public final void onResume() {
    super.onResume();

    // The screen name carries the topic key, so each topic is logged as its own screen.
    AnalyticsTracker.getInstance(getContext()).logScreenView("LearnLessonsListFragment_".concat(topic.key));

    getActivity().setTitle(topic.titleRes);

    // Clear the action bar text
    ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Saves the topic under the key that onCreate reads, so the list can be rebuilt after
    // recreation.
    outState.putSerializable("SAVED_INSTANCE_LEARN_TOPIC", topic);
  }

}
