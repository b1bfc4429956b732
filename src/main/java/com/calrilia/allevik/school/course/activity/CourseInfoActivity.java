/*
 * Shows a course's name, teacher, dates and introduction, read from the course-name lookup and
 * from the app's shared preferences file. The welcome flag decides whether the screen is
 * interactive. It comes from the intent's PARAM_WELCOME extra on first creation and from the saved
 * state afterwards. onSaveInstanceState writes it back so a recreated screen keeps the same mode.
 */
package com.calrilia.allevik.school.course.activity;

import app.account.AccountManager;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util2.AnalyticsTracker;

import app.songs.LinkClickListener;

import app.util.AppUtils;

import com.calrilia.allevik.R;

import prefs.PreferencesUtils;

import java.text.DateFormat;
import java.util.Date;

public class CourseInfoActivity extends AppCompatActivity {
    /**
     * When true, the welcome text and start button are shown; otherwise both are hidden.
     */
    public boolean welcome;
    public static final int DEFAULT_INT = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.configureStatusBar(this.getWindow(), this);
        setContentView(R.layout.course_info);

        View mainView = findViewById(R.id.main_layout);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        toolbar.setSubtitleTextColor(0xFFFFFFFF);
        this.setSupportActionBar(toolbar);

        AppUtils.applyRootInsets(mainView);
        AppUtils.applyStatusBarInsets(findViewById(R.id.status_bar_background));

        // On first creation the intent must carry extras, since getExtras() is used directly; a
        // missing PARAM_WELCOME key reads as false.
        if (savedInstanceState == null) {
            // get the parameters from the parent activity
            welcome = getIntent().getExtras().getBoolean("PARAM_WELCOME");
        }
        else {
            welcome = savedInstanceState.getBoolean("PARAM_WELCOME");
        }

        View rootView = this.findViewById(android.R.id.content);

        boolean interactive = welcome;

        TextView textViewName = (TextView) rootView.findViewById(R.id.course_info_name);
        TextView textViewTeacher = (TextView) rootView.findViewById(R.id.course_info_teacher);
        TextView textViewDate = (TextView) rootView.findViewById(R.id.course_info_date);
        TextView textViewIntro = (TextView) rootView.findViewById(R.id.course_info_intro);

        String courseName = AccountManager.getCourseName(this);
        // All four values come from the same preferences file; missing keys give an empty string
        // or 0, so an absent teacher name still displays as "by ".
        String teacherName = getSharedPreferences(PreferencesUtils.getPreferencesName
                (this), Context.MODE_PRIVATE).getString("KEY_TEACHER_NAME", "");
        long startDate = getSharedPreferences(PreferencesUtils.getPreferencesName
                (this), Context.MODE_PRIVATE).getLong("KEY_COURSE_START_DATE", 0);
        long endDate = getSharedPreferences(PreferencesUtils.getPreferencesName
                (this), Context.MODE_PRIVATE).getLong("KEY_COURSE_END_DATE", 0);
        String intro = getSharedPreferences(PreferencesUtils.getPreferencesName
                (this), Context.MODE_PRIVATE).getString("KEY_COURSE_INTRODUCTION", "");

        textViewName.setText(courseName);
        textViewTeacher.setText("by " + teacherName);

        // show the course dates if they are present
        if (startDate == 0) {
            // 0 is also the default for a missing start-date key, so a course with no stored start
            // date hides the date line.
            textViewDate.setVisibility(View.GONE);
        }
        else {
            // Both values are epoch milliseconds, formatted in MEDIUM style for the default locale
            // and joined as "start - end".
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            String startDateStr = dateFormat.format(new Date(startDate));
            String endDateStr = dateFormat.format(new Date(endDate));
            textViewDate.setText(startDateStr + " - " + endDateStr);
        }

        // show the course introduction if present
        if (intro != null && intro.length() > 0) {
            // With no introduction, the view keeps whatever text the layout gave it.
            textViewIntro.setText(intro);
        }

        if (!interactive) {
            // when we show the page in a non-interactive manner we don't show certain elements
            rootView.findViewById(R.id.course_info_welcome).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnStartCourse).setVisibility(View.GONE);
        }
        else {
            final View startCourseButton = rootView.findViewById(R.id.btnStartCourse);
            // Only the interactive welcome mode wires the start button; the activity is passed as
            // both the second and third listener argument.
            startCourseButton.setOnClickListener(new LinkClickListener(1, this, this));

        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Logged on every resume, not only on creation, so each return to the screen counts as
        // another view.
        AnalyticsTracker.getInstance(this).logScreenView("CourseInfoActivity");
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // Save whether the welcome elements are shown
        savedInstanceState.putBoolean("PARAM_WELCOME", welcome);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }
}
