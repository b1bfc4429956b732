/*
 * Shows the stored course's name, teacher, date range and intro from CourseSettings, and in
 * welcome mode adds a start button that marks the course started and opens it. The welcome flag
 * arrives as the PARAM_WELCOME extra from startCourseInfo and survives recreation through the
 * saved instance state under the same key.
 */
package com.calrilia.allevik.school;

import course.CourseSettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calrilia.allevik.R;
import com.calrilia.utils.MyLocaleAwareActivity;

import java.text.DateFormat;
import java.util.Date;

import analytics.AnalyticsTracker;
import navigation.CourseNavigator;

@SuppressWarnings("deprecation")
public class CourseInfoActivity extends MyLocaleAwareActivity {

	@SuppressWarnings("WeakerAccess")
	boolean welcome;

	public CourseInfoActivity() {
	}

	/**
	 * Pass true for welcome mode with the start button, false for a plain info view.
	 */
	public static void startCourseInfo(Activity activity, boolean welcome) {
		Intent intent = new Intent(activity, CourseInfoActivity.class);
		Bundle extras = new Bundle();
		extras.putBoolean("PARAM_WELCOME", welcome);
		intent.putExtras(extras);
		activity.startActivity(intent);
	}

	private void bindCourseInfo(final Context context, View parent, boolean welcome) {
		TextView nameTextView = (TextView)parent.findViewById(R.id.course_info_name);
		TextView teacherTextView = (TextView)parent.findViewById(R.id.course_info_teacher);
		TextView dateTextView = (TextView)parent.findViewById(R.id.course_info_date);
		TextView introTextView = (TextView)parent.findViewById(R.id.course_info_intro);

		String name = CourseSettings.getCourseName(context);
		String teacher = CourseSettings.getTeacherName(context);
		long startDate = CourseSettings.getStartDate(context);
		long endDate = CourseSettings.getEndDate(context);
		String intro = CourseSettings.getIntro(context);

		nameTextView.setText(name);
		teacherTextView.setText("by " + teacher);
		// A start date of 0 means no dates are stored, so the whole date row is hidden; otherwise
		// both ends are formatted in the medium date style.
		if (startDate == 0) {
			dateTextView.setVisibility(View.GONE);
		} else {
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
			String dateText = dateFormat.format(new Date(startDate)) + " - " + dateFormat.format(new Date(endDate));
			dateTextView.setText(dateText);
		}
		// A null or empty intro leaves the layout's own text in place.
		if (intro != null && intro.length() > 0) {
			introTextView.setText(intro);
		}

		// Without welcome mode both the welcome text and the start button are removed; with it a
		// click records the analytics event, saves the started flag, then opens the course.
		if (!welcome) {
			parent.findViewById(R.id.course_info_welcome).setVisibility(View.GONE);
			parent.findViewById(R.id.btnStartCourse).setVisibility(View.GONE);
		} else {
			parent.findViewById(R.id.btnStartCourse).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsTracker.getInstance(context).trackEvent("ServerServices", "JoinCourse-StartCourse", "");
					CourseSettings.setCourseStarted(CourseInfoActivity.this, true);
					CourseNavigator.openCourse(CourseInfoActivity.this);
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.course_info);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        toolbar.setSubtitleTextColor(0xFFFFFFFF);
        setSupportActionBar(toolbar);

		// First launch reads the flag from the intent extras; after recreation the copy stored by
		// onSaveInstanceState is used.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			welcome = extras.getBoolean("PARAM_WELCOME");
		} else {
			welcome = savedInstanceState.getBoolean("PARAM_WELCOME");
		}

		// The content root is passed as parent, so every lookup searches the whole layout.
		bindCourseInfo(this, findViewById(android.R.id.content), welcome);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("PARAM_WELCOME", welcome);
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsTracker.getInstance(this).trackScreen("CourseInfoActivity");
	}
}
