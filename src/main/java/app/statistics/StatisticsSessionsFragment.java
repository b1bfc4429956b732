/*
 * Lists past exercise sessions newest first, each with its accuracy, duration and a detail string,
 * and offers a context-menu action to share one. onResume loads statistics data and sums the
 * correct and incorrect counts of the details belonging to each result. It then builds one map of
 * display strings per session and hands the list to a LessonListAdapter. sessionRows keeps those
 * maps in list order, so a context-menu row position leads back to a result id.
 */
package app.statistics;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import app.learn.LessonListAdapter;
import app.share.ShareFragment;
import app.util2.AnalyticsTracker;
import display.DisplayUtils;

import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExerciseResult;
import com.calrilia.allevik.dao.DBExerciseResultDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import settings.AppSettings;

public class StatisticsSessionsFragment extends Fragment {

  public ListView sessionsList;
  /**
   * Replaced on each resume; list row positions index straight into it.
   */
  public ArrayList<Map<String, Object>> sessionRows;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    // The share entry is offered only for the sessions list, and its item id 0 is the one handled
    // in onContextItemSelected.
    if (v.getId() == R.id.listView) {
      menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.stats_sessions_list_share));
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.statistics_sessions_fragment, container, false);

    sessionsList = rootView.findViewById(R.id.listView);
    // Registering the list makes a long press on a row open the context menu built above.
    registerForContextMenu(sessionsList);

    return rootView;
  }

  @Override
  public final boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    final int position = info.position;
    // The long-pressed position indexes sessionRows, which is in the same order as the adapter's
    // data.
    final Long resultId = (Long)sessionRows.get(position).get("DATA_KEY_RESULT_ID");

    switch (item.getItemId()) {
      case 0:
        ShareFragment.newInstance(getActivity(), resultId);
        return true;
    }

    // Reports every selection as handled, including ids other than 0.
    return true;
  }


  @Override
  public final void onResume() {
    super.onResume();

    AnalyticsTracker.getInstance(getContext()).logScreenView("StatisticsSessionsFragment");

    FragmentActivity activity = getActivity();

    StatisticsData sessionStatistics = StatisticsLoader.getInstance().load(activity);
    final ArrayList<Map<String, Object>> localSessionRows = new ArrayList<>();

    List<DBExerciseResult> sortedSessionStats = new ArrayList<>(((HashMap<Long, DBExerciseResult>) sessionStatistics.results).values());
    // Comparing b to a gives descending dates, so the newest session comes first.
    Collections.sort(sortedSessionStats, (a, b) -> b.getDate().compareTo(a.getDate()));
    for (DBExerciseResult sessionResultStats : sortedSessionStats) {
      int correct = 0;
      int incorrect = 0;
      // Each session rescans every detail, so the work grows with sessions times details.
      for (DBExerciseResultDetail resultDetailStats : (ArrayList<DBExerciseResultDetail>) sessionStatistics.details) {
        if (resultDetailStats.getExerciseResultId() == sessionResultStats.getId()) {
          correct += resultDetailStats.getCorrect();
          incorrect += resultDetailStats.getIncorrect();
        }
      }
      int sumAnswers = correct + incorrect;
      int percent = DisplayUtils.percentage(sumAnswers, correct);

      // Date on the first line and time on the second, both in the device's locale formats.
      String sessionDate = new StringBuilder(DateFormat.getDateFormat(activity).format(sessionResultStats.getDate())).append("\n").append(DateFormat.getTimeFormat(activity).format(sessionResultStats.getDate())).toString();

      // For example, 7 correct out of 10 answers gives "<percent>% (7/10)" and a newline, with the
      // duration appended next.
      String sessionResultText = new StringBuilder().append(percent).append("%").toString() + " ("+correct+"/"+sumAnswers+")\n";
      if (sessionResultStats.getDuration() != null) {
        sessionResultText += DisplayUtils.formatDuration(sessionResultStats.getDuration());
      } else {
        // A single space keeps the second line non-empty when no duration is stored.
        sessionResultText += " ";
      }

      // DATA_KEY_RESULT_ID is read back in onContextItemSelected to find the session to share.
      Map<String, Object> dataMap = new HashMap<>();
      dataMap.put("DATA_KEY_RESULT_ID", sessionResultStats.getId());
      dataMap.put("DATA_KEY_DATETIME", sessionDate);
      dataMap.put("DATA_KEY_SESSION_RESULTS", sessionResultText);
      dataMap.put("DATA_KEY_DETAIL", AppSettings.getDetail(activity, sessionResultStats.getExerciseId()));

      localSessionRows.add(dataMap);
    }
    // The field is assigned only after the whole list is built.
    sessionRows = localSessionRows;

    final LessonListAdapter adapter = new LessonListAdapter(getActivity(), sessionRows, 3);
    sessionsList.setAdapter(adapter);
  }
}
