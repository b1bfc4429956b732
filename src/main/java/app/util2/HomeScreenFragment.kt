/*
 * Builds the home screen, wires each button to a HomeClickListener with its own action code and
 * re-adjusts visibility on every resume. Upgrade controls hide for premium users, the logo hides
 * on short screens, and the class button shows only when a course is configured and the database
 * holds course groups. The two public fields let the exercise-of-the-day click share its task and
 * cancel flag with the waiting thread it starts.
 */
package app.util2

import app.account.AccountManager
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.db.CompletionFlag
import com.calrilia.allevik.R
import daily.ExerciseOfTheDayTask
import display.DisplayUtils
import allevik.data.ExerciseDatabase
import exercise.ui.ExerciseGroupListFragment
import prefs.PreferencesUtils
import purchase.PurchaseUtils

class HomeScreenFragment : Fragment() {
    /**
     * Set by the exercise-of-the-day click; null until the first such click.
     */
    var exerciseOfTheDayTask: ExerciseOfTheDayTask? = null
    /**
     * Cancel flag for the current exercise-of-the-day wait dialog, replaced on each click that has
     * to wait.
     */
    var dialog: CompletionFlag? = null
    private lateinit var btnUpgrade: Button
    private lateinit var layoutUpgrade: FrameLayout
    private lateinit var buttonClass: Button
    private lateinit var imgLogo: ImageView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout root must be a RelativeLayout or the cast throws; each findViewById is
        // asserted non-null, so a missing id fails here at creation.
        val v = inflater.inflate(R.layout.home_screen_fragment, container, false) as RelativeLayout
        btnUpgrade = v.findViewById<Button>(R.id.upgradeBtn)!!
        layoutUpgrade = v.findViewById<FrameLayout>(R.id.upgradeLayout)!!
        val btnFollowUs: Button = v.findViewById<Button>(R.id.followUsButton)!!
        val layoutFollowUs: FrameLayout = v.findViewById<FrameLayout>(R.id.followUsLayout)!!
        buttonClass = v.findViewById<Button>(R.id.buttonClass)!!
        val btnExercises: Button = v.findViewById<Button>(R.id.buttonExercises)!!
        val btnExOfDay: Button = v.findViewById<Button>(R.id.buttonExOfDay)!!
        val btnCourses: Button = v.findViewById<Button>(R.id.buttonCourses)!!
        val btnStatistics: Button = v.findViewById<Button>(R.id.buttonStatistics)!!
        imgLogo = v.findViewById<ImageView>(R.id.imageViewLogo)!!

        // Upgrade and follow-us each have a button and a surrounding layout with distinct codes
        // that perform the same action.
        btnUpgrade.setOnClickListener(HomeClickListener(this, 0))
        layoutUpgrade.setOnClickListener(HomeClickListener(this, 1))
        btnFollowUs.setOnClickListener(HomeClickListener(this, 2))
        layoutFollowUs.setOnClickListener(HomeClickListener(this, 3))
        btnExercises.setOnClickListener(HomeClickListener(this, 4))
        btnExOfDay.setOnClickListener(HomeClickListener(this, 5))
        btnCourses.setOnClickListener(HomeClickListener(this, 6))
        btnStatistics.setOnClickListener(HomeClickListener(this, 7))

        updateCourseButton()
        return v
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.getInstance(context).logScreenView("HomeScreenFragment")
        val activity = requireActivity()
        // Assumes the host is an AppCompatActivity; any other host makes this cast throw.
        val x = (activity as AppCompatActivity).supportActionBar
        if (x != null) {
            x.setTitle(R.string.app_name)
        }
        x?.setSubtitle(null)
        // Must run before the logo check below, which reads the class button's visibility.
        updateCourseButton()

        if (PurchaseUtils.isPremium(context)) {
            layoutUpgrade.setVisibility(View.GONE)
            btnUpgrade.setVisibility(View.GONE)
        } else {
            layoutUpgrade.setVisibility(View.VISIBLE)
            btnUpgrade.setVisibility(View.VISIBLE)
        }
        // Below 450 dp the logo hides; from 450 to under 550 dp it hides only when the class
        // button is visible; at 550 dp or more it shows. For example, 500 dp with a course shown
        // hides it.
        if (DisplayUtils.getScreenHeightDp(this.activity) < 450) {
            imgLogo.setVisibility(View.GONE)
        } else if (DisplayUtils.getScreenHeightDp(this.activity) < 550 && buttonClass.getVisibility() == View.VISIBLE) {
            // only show logo if there is no "class" button
            imgLogo.setVisibility(View.GONE)
        } else {
            imgLogo.setVisibility(View.VISIBLE)
        }
        // One-shot flag: cleared before opening courses so the next resume, such as returning from
        // the course list, does not open it again.
        if (PreferencesUtils.getPreferences(context)
                .getBoolean("KEY_COURSE_SHOW_ON_STARTUP", false)
        ) {
            val settings: SharedPreferences = PreferencesUtils.getPreferences(context)
            val editor = settings.edit()
            editor.putBoolean("KEY_COURSE_SHOW_ON_STARTUP", false)
            editor.apply()
            openCourses()
        }
    }

    /**
     * Reached from the class button and from the startup flag; the back-stack entry lets Back
     * return home.
     */
    fun openCourses() {
        val coursesTabsFragment = ExerciseGroupListFragment()
        val transaction = this.requireActivity().supportFragmentManager.beginTransaction()
        transaction.replace(R.id.main_fragment, coursesTabsFragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    private fun updateCourseButton() {
        val context = context
        // The button shows only when courses are enabled, KEY_COURSE_ID is non-empty and the
        // database has at least one course group; every other case hides it.
        if (AccountManager.isCourseEnabled(PreferencesUtils.getPreferences(context))) {
            val courseId: String? = PreferencesUtils.getPreferences(context)
                .getString("KEY_COURSE_ID", null)
            if (!courseId.isNullOrEmpty() && ExerciseDatabase.getInstance(context).getCourseGroups()
                    .isNotEmpty()
            ) {
                val courseTitle: String = AccountManager.getCourseName(context)
                buttonClass.setText(courseTitle)
                // Action 8 has no case of its own in HomeClickListener and reaches openCourses
                // through its else branch.
                buttonClass.setOnClickListener(HomeClickListener(this, 8))
                buttonClass.visibility = View.VISIBLE
                return
            }
        }
        // hide course button by default
        buttonClass.setVisibility(View.GONE)
    }
}
