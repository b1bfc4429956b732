/*
 * Shows every lesson topic as a card with its description, lesson count and completion percentage,
 * and opens a topic when its card is tapped. onCreateView only inflates the layout and keeps the
 * card container. onResume clears and rebuilds all cards, so progress made in a lesson shows up on
 * return. Progress counts text lessons that have been read and exercises scoring at least 90
 * percent, the same tests LessonsListFragment applies to each row. Locked topics show a paid
 * marker instead of progress, and clicks go to TopicClickListener with kind 0.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;
import com.calrilia.allevik.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

import purchase.PurchaseUtils;
import display.DisplayUtils;
import prefs.PreferencesUtils;
import app.score.ExerciseScore;
import app.statistics.StatisticsFragment;
import app.util2.AnalyticsTracker;
import allevik.data.ExerciseDatabase;

public class TopicsListFragment extends Fragment {

  /**
   * Container for the topic cards; it is set in onCreateView and emptied and refilled on every
   * onResume.
   */
  public LinearLayout cardsLayout;

  public TopicsListFragment() {
    // Required empty public constructor
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setHasOptionsMenu(true);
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
    View topicsFragmentView = inflater.inflate(R.layout.learn_topics_list_fragment, container, false);

    cardsLayout = topicsFragmentView.findViewById(R.id.topicsCardsLayout);

    return topicsFragmentView;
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

    AnalyticsTracker.getInstance(getContext()).logScreenView("LearnTopicsListFragment");

    getActivity().setTitle("Courses");

    // Without clearing, each resume would append another full set of cards.
    cardsLayout.removeAllViews();

    LayoutInflater inflater = getActivity().getLayoutInflater();

    for (int i = 0; i < LessonTopic.values().length; i++) {
      LessonTopic topic = LessonTopic.values()[i];

      // Passing false means the card is attached only by addView below, after its fields are
      // filled.
      View v = inflater.inflate(R.layout.learn_topics_list_card, cardsLayout, false);

      TextView title = v.findViewById(R.id.topicTitle);
      TextView description = v.findViewById(R.id.topicDescr);
      TextView status = v.findViewById(R.id.topicStatus);
      TextView lessonsCount = v.findViewById(R.id.lessonsCount);
      ImageView paidTopic = v.findViewById(R.id.topicPaid);
      ProgressBar progressBar = v.findViewById(R.id.progressBar);

      title.setText(topic.titleRes);
      description.setText(topic.descriptionRes);

      int successRate = 0;
      // lessons.size() is called further down for every card, locked or not, so each topic needs a
      // lesson list here.
      List<LessonEntry> lessons = (List<LessonEntry>) LessonContent.lessonsByTopic.get(topic);
      boolean lockedTopic = topic == LessonTopic.INTERVALS_ADVANCED && !PurchaseUtils.isPremium(getContext());
      // Locked cards hide status and progress but keep their space and keep the paid marker
      // visible; unlocked cards remove the marker with GONE.
      if (lockedTopic) {
        status.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        
      } else {
    	paidTopic.setVisibility(View.GONE);
    	
        int lessonsSuccess = 0;
        for (LessonEntry lesson : lessons) {
          // Text sections count once read; every other entry is cast to ExerciseEntry, so any
          // other entry type would throw.
          if (lesson instanceof LessonSection) {
            if (PreferencesUtils.getPreferences(getContext()).getBoolean("KEY_COURSE_LESSON_READ_" + topic.key + "_" + lesson.key, false)) {
              lessonsSuccess++;
            }
          } else {
            DBExercise dbExercise = ExerciseDatabase.getInstance(getContext()).findByLearnModeId(((ExerciseEntry) lesson).exerciseId);
            ExerciseScore exerciseScore = ExerciseScore.create(getContext(), 1, dbExercise.getId(), null);
            // Exercises with no recent statistics do not count; with statistics, 90 percent or
            // more counts as done, the same test that turns the rate green in the lesson list.
            if (((ArrayList) exerciseScore.recentStatistics).size() > 0) {
              int successRat = exerciseScore.percent();
              if (successRat >= 90) {
                lessonsSuccess++;
              }
            }
          }
        }
        // Arguments go in as total lessons first, then lessons done; the result fills both the
        // status text and the progress bar.
        successRate = DisplayUtils.percentage(lessons.size(), lessonsSuccess);
        status.setText(successRate + "%");
        progressBar.setProgress(successRate);
      }
      
      // Show lesson count
      lessonsCount.setText(lessons.size() + " lessons");

      if (LessonContent.lessonsByTopic.get(topic) != null) {
        // The index i becomes the position that TopicClickListener maps back through
        // LessonTopic.values(), so card order must follow enum order.
        v.setOnClickListener(new TopicClickListener(i, 0, this));
      }

      cardsLayout.addView(v);
    }

    // Clear the action bar text
    ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
  }
}
