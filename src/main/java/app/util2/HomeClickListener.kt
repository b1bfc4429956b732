/*
 * Routes clicks on the home screen to their destinations, with the action number given at
 * construction picking the branch. Most branches start an activity or replace the main fragment
 * container with a back-stack entry. The exercise-of-the-day branch shares state with the fragment
 * through its exerciseOfTheDayTask and dialog fields, which a background waiting thread reads
 * after the click handler has returned.
 */
package app.util2

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.db.CompletionFlag
import app.exercise.DispatchRunnable
import app.exercise.ExerciseGroupTabsFragment
import app.learn.TopicsListFragment
import app.statistics.StatisticsFragment
import app.training2.createExercise
import com.calrilia.allevik.AboutActivity
import com.calrilia.allevik.R
import com.calrilia.allevik.dao.DBExercise
import com.calrilia.allevik.dao.DBExerciseDao
import com.calrilia.allevik.inappbilling.UpgradeActivity
import daily.ExerciseOfTheDayTask
import de.greenrobot.dao.Property
import display.DisplayUtils
import allevik.data.ExerciseDatabase
import purchase.PurchaseUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HomeClickListener(
    private val fragment: HomeScreenFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Codes come from HomeScreenFragment: 0 and 1 upgrade, 2 and 3 follow-us, 4 exercises, 5
        // exercise of the day, 6 the courses button (which opens the topics list), 7 statistics; 8
        // from the class button falls to the else branch and opens courses.
        when (action) {
            0 -> fragment.startActivity(
                Intent(
                    fragment.activity,
                    UpgradeActivity::class.java
                )
            )

            1 -> fragment.startActivity(
                Intent(
                    fragment.activity,
                    UpgradeActivity::class.java
                )
            )

            2 -> {
                AnalyticsTracker.getInstance(fragment.context)
                AboutActivity.openFacebook(fragment.activity)
            }

            3 -> {
                AnalyticsTracker.getInstance(fragment.context)
                AboutActivity.openFacebook(fragment.activity)
            }

            4 -> {
                val exerciseGroupTabsFragment = ExerciseGroupTabsFragment()
                val transaction = fragment.requireActivity().supportFragmentManager.beginTransaction()
                // Replace plus addToBackStack so that Back returns to the home screen.
                transaction.replace(R.id.main_fragment, exerciseGroupTabsFragment)
                transaction.addToBackStack(null)
                transaction.commit()
            }

            5 -> {
                val date = Date()
                val tracker = AnalyticsTracker.getInstance(fragment.context)
                // The day key is yyyyMMdd with Locale.US, so its digits stay ASCII whatever the
                // device locale and match the stored key exactly.
                val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(date)
                val bundle = Bundle()
                bundle.putString("day", day)
                tracker.firebaseAnalytics.logEvent("selected_exercise_of_the_day", bundle)
                // check if the exerciseOfTheDay is already stored
                // if not, start thread and show cancelable dialog
                // otherwise, start training
                val activity: FragmentActivity? = fragment.activity
                // Fetches the one row with the highest non-null ExerciseOfTheDay value; if stored
                // values use the same yyyyMMdd form compared below, descending string order is
                // date order, so this is the newest stored exercise of the day.
                val queryBuilder = ExerciseDatabase.getInstance(activity).exerciseDao.queryBuilder()
                val properties: Array<Property> = arrayOf(DBExerciseDao.Properties.ExerciseOfTheDay)
                queryBuilder.where(properties[0].isNotNull())
                queryBuilder.orderDesc(*properties)
                queryBuilder.limit(1)
                val list = queryBuilder.list()
                val exerciseOfTheDayDb: DBExercise? =
                    if (list != null && list.size > 0) list[0] as DBExercise else null
                // The task only runs when no row exists or the newest row belongs to another day;
                // a row for today is reused without running the task.
                var startThread = true
                if (exerciseOfTheDayDb != null) {
                    val tempDate =
                        SimpleDateFormat("yyyyMMdd", Locale.US).format(date)
                    if (tempDate == exerciseOfTheDayDb.getExerciseOfTheDay()) {
                        startThread = false
                    }
                }
                // A fresh task is created on every click; on the reuse path it only carries the
                // exercise built from today's row and is never executed.
                val exerciseOfTheDayTask = ExerciseOfTheDayTask()
                exerciseOfTheDayTask.activity = activity
                exerciseOfTheDayTask.date = SimpleDateFormat(
                    "yyyyMMdd",
                    Locale.US
                ).format(date)
                if (startThread) {
                    exerciseOfTheDayTask.execute(null as Void?)
                } else {
                    exerciseOfTheDayTask.exercise = createExercise(exerciseOfTheDayDb!!)
                }
                // Kept on the fragment so the waiting thread can reach it; this replaces any task
                // from an earlier click.
                fragment.exerciseOfTheDayTask = exerciseOfTheDayTask

                // Now open the next activity:
                if (fragment.exerciseOfTheDayTask!!.exercise != null) {
                    val currentActivity = fragment.activity
                    val exercise = fragment.exerciseOfTheDayTask?.exercise
                    if (exercise != null && currentActivity != null) {
                        PurchaseUtils.startExercise(currentActivity, exercise)
                    }
                } else {
                    // first time, start thread and show cancelable dialog
                    fragment.dialog = CompletionFlag()
                    val waitDialog = DisplayUtils.showCancelableProgressDialog(
                        fragment.activity, fragment.requireActivity().resources.getString(R.string.exercise_of_the_day_title),
                        "Connecting to server...",
                        fragment.requireActivity().resources.getString(
                            R.string.general_cancel
                        ), fragment.dialog!!
                    )
                    // The dialog is stored on the flag so the waiting thread can dismiss it later
                    // from the UI thread.
                    fragment.dialog!!.listDialog = waitDialog

                    // start thread: waits for the task's exercise (30 s at most) unless the dialog is
                    // cancelled or the task ended without one, then, unless cancelled, starts it or
                    // tells that the server was not reached
                    Thread(
                        Runnable {
                            // Task and flag are read once, so a later click replacing the fragment
                            // fields does not change what this thread waits on.
                            val task = fragment.exerciseOfTheDayTask!!
                            val flag = fragment.dialog!!
                            // Polls every 100 ms and leaves as soon as any condition changes, or
                            // after 300 polls, which is 30000 ms.
                            var waited = 0
                            while (task.exercise == null && !flag.completed
                                && task.status != AsyncTask.Status.FINISHED && waited < 30000) {
                                Thread.sleep(100)
                                waited += 100
                            }
                            // If the fragment is no longer attached, the thread ends without
                            // dismissing the dialog or starting anything.
                            val waitActivity = fragment.activity ?: return@Runnable
                            // Dismissing the dialog and navigating must happen on the UI thread.
                            waitActivity.runOnUiThread {
                                flag.listDialog?.dismiss()
                                val exercise = task.exercise
                                if (exercise != null && !flag.completed) {
                                    PurchaseUtils.startExercise(waitActivity, exercise)
                                } else if (!flag.completed) {
                                    // Code 16 is handed to DispatchRunnable, and run() is called
                                    // inline on the UI thread rather than posted.
                                    DispatchRunnable(fragment, 16).run()
                                }
                            }
                        }
                    ).start()
                }
            }

            6 -> {
                val topicsListFragment = TopicsListFragment()
                val transaction = fragment.requireActivity().supportFragmentManager.beginTransaction()
                transaction.replace(R.id.main_fragment, topicsListFragment)
                transaction.addToBackStack(null)
                transaction.commit()
            }

            7 -> StatisticsFragment.show2(fragment.activity)
            else -> fragment.openCourses()
        }
    }
}
